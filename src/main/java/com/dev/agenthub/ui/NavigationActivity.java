/*
 * Shows a map with the destination place passed in the launching intent and a driving route to it
 * from the device's current position. onCreate reads the place name, address and coordinates from
 * extras, takes the current position from LocationUpdates, stores the straight-line distance and
 * asks for the map asynchronously. onMapReady hands the map to setupMap, which sets up controls
 * and the marker and calls findDirections. The direction task, given this activity as its
 * GetDirectionListener, reports to handleGetDirectionsResult, which draws the route and fits the
 * camera. A 500 km limit on that distance gates route drawing and the camera choice.
 */
package com.dev.agenthub.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.dev.agenthub.utils.LocationUpdates;
import com.dev.agenthub.utils.Utils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.obbevo.impact.huluser.ImpactUserApplication;
import com.obbevo.impact.huluser.R;
import com.obbevo.impact.huluser.listeners.GetDirectionListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NavigationActivity extends FragmentActivity implements
		GetDirectionListener, OnMapReadyCallback {

	/**
	 * Set only in onMapReady; every method that draws on it runs after that callback, either
	 * directly from setupMap or from the direction result that setupMap requests.
	 */
	private GoogleMap map;

	private Polyline newPolyline;

	private static final String TAG = "Navigationscreen";
	/**
	 * Alternate route end and camera target, used when isTravelingToPlace is false at the point of
	 * use.
	 */
	private static final LatLng FRANKFURT = new LatLng(50.111772, 8.682632);
	/**
	 * Static, so both points are shared by every instance of this activity and keep their last
	 * values after it is destroyed; onCreate sets them before the map is requested.
	 */
	private static LatLng Source_Location = null;
	private static LatLng Destination_Location = null;
	/**
	 * Flipped by setupMap before the route request is sent, so the first request (to the
	 * destination) sets it true, and handleGetDirectionsResult, reading it later, fits the camera
	 * to source and destination.
	 */
	private boolean isTravelingToPlace = false;
	private LatLngBounds latlngBounds;
	ArrayList<LatLng> markerPoints;
	private SupportMapFragment fragment;
	/**
	 * Display size in pixels from getSreenDimanstions, passed as the map size to newLatLngBounds
	 * with 150 px padding.
	 */
	private int width;
	private int height;
	String place_name = "Not Found";
	String place_address, user_place_name, user_place_address;
	double latitude, longitude;
	/**
	 * Straight-line distance to the destination in metres, truncated to a whole number; distance /
	 * 1000 < 500 means under 500 km, e.g. 499999 m gives 499.999 and passes, while 500000 m gives
	 * 500.0 and fails.
	 */
	double distance;
	Button navigate;
	/**
	 * Boxed current coordinates from LocationUpdates; they are unboxed for the geocoder, the
	 * distance and the navigation link, so a null value would throw NullPointerException there.
	 */
	Double lat, lng;
	private ImageView street;
	private ImageView normal;

	private Tracker mTracker;

	/**
	 * Stops location updates on the shared Utils.locationUpdate; onDestroy does the same, and both
	 * rely on onCreate having created that object.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Remove location callback:
		Utils.locationUpdate.locationManager
				.removeUpdates(Utils.locationUpdate);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Remove location callback:
		Utils.locationUpdate.locationManager
				.removeUpdates(Utils.locationUpdate);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_navigation);

		// Initialize the SDK before executed before accessing Google Maps API's
		// :
		MapsInitializer.initialize(getApplicationContext());

		// Get tracker.
		mTracker = ((ImpactUserApplication) getApplication())
				.getDefaultTracker();
		// Set screen name.
		mTracker.setScreenName(TAG);

		// Send a screen view.
		mTracker.send(new HitBuilders.AppViewBuilder().build());

		// Label and snippet for the destination marker; an absent extra leaves the field null,
		// replacing the "Not Found" default.
		Intent intent = getIntent();
		place_name = intent.getStringExtra("google_place_name");
		place_address = intent.getStringExtra("google_place_address");
		// The LocationUpdates object lives in Utils so onStop and onDestroy can remove it; it is
		// created once, then asked for GPS updates before the stored coordinates are read.
		if (Utils.locationUpdate == null)
			Utils.locationUpdate = new LocationUpdates();
		Utils.locationUpdate.getGPSUpdates(this);
		lat = LocationUpdates.getLatitude(this);
		lng = LocationUpdates.getLongitude(this);
		Geocoder gcd = new Geocoder(this, Locale.getDefault());
		List<Address> addresses;
		try {
			// An IOException is printed and ignored, so a failed lookup does not stop onCreate.
			addresses = gcd.getFromLocation(lat, lng, 1);
			if (addresses.size() > 0)
				addresses.get(0).getLocality();

		} catch (IOException e) {
			e.printStackTrace();
		}

		Geocoder geocoder = new Geocoder(this, Locale.ENGLISH);
		List<Address> addresses1 = null;

		try {
			addresses1 = geocoder.getFromLocation(lat, lng, 1); // 1 represents
																// max location
																// result to
																// returned
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (null != addresses1 && addresses1.size() > 0) {
			Address address = addresses1.get(0);
			String result = "";

			StringBuilder sb = new StringBuilder();
			sb.append("Address:\n");

			for (int i = 0; i < address.getMaxAddressLineIndex(); i++) {
				sb.append(address.getAddressLine(i)).append("\n");
			}

			result = sb.toString();
		}

		// Uses the Double fields before the local Strings below shadow the names lat and lng.
		Source_Location = new LatLng(lat, lng);
		String lat = intent.getStringExtra("google_place_latitude");
		String lng = intent.getStringExtra("google_place_longitude");
		// A missing or non-numeric extra makes parseDouble throw; the exception is swallowed and
		// latitude and longitude keep their prior values, 0.0 on a new instance, giving a
		// destination at 0,0.
		try {
			latitude = Double.parseDouble(lat);
			longitude = Double.parseDouble(lng);
		} catch (Exception e) {
		}
		Destination_Location = new LatLng(latitude, longitude);

		// this.lat and this.lng reach the Double fields past the shadowing locals; the int cast
		// drops the fraction, e.g. 1234.7 m becomes 1234.0.
		distance = Utils.getDistanceInMeters(this.lat, this.lng,
				latitude, longitude);
		distance = (int) distance;
		// Initializing
		markerPoints = new ArrayList<LatLng>();

		// Getting device screen dimensions:

		getSreenDimanstions();

		fragment = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map));

		// The map arrives later in onMapReady, so nothing in onCreate may touch map.
		fragment.getMapAsync(this);

	}

	/**
	 * Stores the full display size in pixels in width and height through the deprecated Display
	 * getters.
	 */
	private void getSreenDimanstions() {
		Display display = getWindowManager().getDefaultDisplay();
		@SuppressWarnings("deprecation")
		/** getWidth deprecated */
		int width = display.getWidth();
		this.width = width;
		@SuppressWarnings("deprecation")
		/** getHeight deprecated */
		int height = display.getHeight();
		this.height = height;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Returns the smallest bounds holding both points, in either order, or null when either point
	 * is null.
	 */
	private LatLngBounds createLatLngBoundsObject(LatLng firstLocation,
			LatLng secondLocation) {
		if (firstLocation != null && secondLocation != null) {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			builder.include(firstLocation).include(secondLocation);

			return builder.build();
		}
		return null;
	}

	/**
	 * Packs the two coordinates and the travel mode as strings under fixed keys, e.g. 50.111772
	 * becomes "50.111772", and runs GetDirectionsAsyncTask with this activity as both context and
	 * listener.
	 */
	public void findDirections(double fromPositionDoubleLat,
			double fromPositionDoubleLong, double toPositionDoubleLat,
			double toPositionDoubleLong, String mode) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_current_lat",
				String.valueOf(fromPositionDoubleLat));
		map.put("user_current_long",
				String.valueOf(fromPositionDoubleLong));
		map.put("destination_lat",
				String.valueOf(toPositionDoubleLat));
		map.put("destination_long",
				String.valueOf(toPositionDoubleLong));
		map.put("directions_mode", mode);

		GetDirectionsAsyncTask asyncTask = new GetDirectionsAsyncTask(this,
				this);
		asyncTask.execute(map);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		// Every item finishes the activity and reports the event as handled.
		if (item.getItemId() == R.id.action_bar_title) {
			finish();
		} else {
			finish();
		}
		return true;
	}

	/**
	 * Draws only when the destination is under 500 km away; otherwise the route points are ignored
	 * and the camera stays where setupMap put it.
	 */
	@Override
	public void handleGetDirectionsResult(final ArrayList<LatLng> directionPoints, LatLng sourcePosition,
			LatLng destPosition) {
		if ((distance / 1000) < 500) {

			// The same points go into a wide 18 px line and a 10 px line of another blue, so the
			// route shows as a band with a border.
			PolylineOptions lineOptions = new PolylineOptions()
					.width(18).color(Color.parseColor("#004EFF"));
			PolylineOptions lineOptions2 = new PolylineOptions().width(10)
					.color(Color.parseColor("#2E77C6"));

			// Traversing through all the route points
			for (int i = 0; i < directionPoints.size(); i++) {
				lineOptions.add(directionPoints.get(i));
				lineOptions2.add(directionPoints.get(i));
			}

			// Removes the polyline kept from an earlier result before drawing; newPolyline ends up
			// holding the narrow line.
			if (newPolyline != null) {
				newPolyline.remove();
			}

			newPolyline = map.addPolyline(lineOptions);

			newPolyline = map.addPolyline(lineOptions2);

			// The bounds hold the source and whichever point matches the flag, fitted to the
			// screen size with 150 px padding.
			if (isTravelingToPlace) {
				latlngBounds = createLatLngBoundsObject(Source_Location,
						Destination_Location);
				map.animateCamera(CameraUpdateFactory.newLatLngBounds(
						latlngBounds, width, height, 150));
			} else {
				latlngBounds = createLatLngBoundsObject(Source_Location,
						FRANKFURT);
				map.animateCamera(CameraUpdateFactory.newLatLngBounds(
						latlngBounds, width, height, 150));
			}
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
		setupMap();
	}

	public void setupMap() {
		// Without a location permission the map is left unconfigured
		if (ActivityCompat.checkSelfPermission(this,
				android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat
						.checkSelfPermission(
								this,
								android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			// The early return also skips the marker, the map-type and navigation buttons and the
			// route request.
			return;
		}
		map.setMyLocationEnabled(true);
		map.getUiSettings().setZoomControlsEnabled(false);

		map.getUiSettings().setCompassEnabled(true);

		street = (ImageView) findViewById(R.id.street);
		normal = (ImageView) findViewById(R.id.normal);

		// The two image buttons swap: each sets its map type, hides itself and shows the other, so
		// only the button for the other type is visible.
		street.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
				street.setVisibility(View.GONE);
				normal.setVisibility(View.VISIBLE);

			}
		});
		normal.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				street.setVisibility(View.VISIBLE);
				normal.setVisibility(View.GONE);
			}
		});

		// Under 500 km the second moveCamera replaces the first, leaving the view centred on the
		// destination at the current zoom; farther away it animates to the destination at zoom 13.
		// Both branches add the same marker.
		if ((distance / 1000) < 500) {
			// Moving CameraPosition
			map.moveCamera(CameraUpdateFactory.newLatLng(Source_Location));
			map.moveCamera(CameraUpdateFactory.newLatLng(Destination_Location));
			// Setting marker for the destination
			map.addMarker(new MarkerOptions()
					.position(Destination_Location)
					.title(place_name)
					.snippet(place_address)
					.icon(BitmapDescriptorFactory
							.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));

		} else {
			CameraUpdate center = CameraUpdateFactory
					.newCameraPosition(new CameraPosition.Builder()
							.target(Destination_Location).zoom(13).build());
			map.animateCamera(center);
			map.addMarker(new MarkerOptions()
					.position(Destination_Location)
					.title(place_name)
					.snippet(place_address)
					.icon(BitmapDescriptorFactory
							.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
		}

		navigate = (Button) findViewById(R.id.bNavigation);

		navigate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Builds a maps link from the current position to the parsed destination;
				// setPackage limits the intent to the Google Maps app, so startActivity throws
				// ActivityNotFoundException when that app is not installed.
				String uri = "http://maps.google.com/maps?saddr="
						+ Double.toString(lat) + "," + Double.toString(lng)
						+ "&daddr=" + Double.toString(latitude) + ","
						+ Double.toString(longitude);
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse(uri));
				intent.addFlags(0);
				intent.setPackage("com.google.android.apps.maps");
				startActivity(intent);

			}
		});

		// The first call routes to the destination and sets the flag; a later call with the flag
		// set routes to FRANKFURT instead and clears it.
		if (!isTravelingToPlace) {
			isTravelingToPlace = true;
			// This is Common code for getting points that how to draw route.
			findDirections(Source_Location.latitude, Source_Location.longitude,
					Destination_Location.latitude,
					Destination_Location.longitude, "driving");

		} else {
			isTravelingToPlace = false;
			findDirections(Source_Location.latitude, Source_Location.longitude,
					FRANKFURT.latitude, FRANKFURT.longitude,
					"driving");
		}

		// Fits source and destination on screen only for a positive distance under 500 km; a
		// distance of 0, as when both points coincide, keeps the camera from the branch above.
		if ((distance > 0) && ((distance / 1000) < 500)) {
			latlngBounds = createLatLngBoundsObject(Source_Location,
					Destination_Location);
			map.moveCamera(CameraUpdateFactory.newLatLngBounds(latlngBounds,
					width, height, 150));
		}
	}

	public void handleGetDirectionsResult(ArrayList<LatLng> directionPoints) {
	}
}
