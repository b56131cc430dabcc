/*
 * Shows the outlets passed in the starting intent as map markers around the device's position. The
 * user picks one, then can draw a driving route, open the route in the Google Maps app, or open
 * the outlet's details. Two asynchronous inputs meet here: onMapReady stores the GoogleMap, and
 * the MyLocation callback places markers only once that map is set, deferring itself until then.
 * markerOutlets links each marker id to its outlet, so onMarkerClick can set selectedOutlet, which
 * the button handlers in onClick read. Route points are drawn by handleGetDirectionsResult, and
 * outlet bills and SKUs are loaded from local SQL tables just before DetailsActivity starts.
 */
package com.obbevo.impact.huluser;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dev.agenthub.databases.DataSource;
import com.dev.agenthub.network.OutletBills;
import com.dev.agenthub.network.SPOutlet;
import com.dev.agenthub.ui.DetailsActivity;
import com.dev.agenthub.ui.GetDirectionsAsyncTask;
import com.dev.agenthub.utils.LocationUpdates;
import com.dev.agenthub.utils.MyLocation;
import com.dev.agenthub.utils.Utils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.obbevo.impact.huluser.dataobjects.DeliverySKU;
import com.obbevo.impact.huluser.listeners.GetDirectionListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NearbyOutletsActivity extends FragmentActivity implements GoogleMap.OnMarkerClickListener, GetDirectionListener, View.OnClickListener, OnMapReadyCallback {
	/**
	 * Null until onMapReady runs; gotLocation checks it before touching the map.
	 */
	GoogleMap map;
	private LatLng currentLocation;

	private Map<String, SPOutlet> markerOutlets;
	private LinearLayout ll_outlet, ll_nav;
	private TextView text1, text2;
	private ImageView delete_icon, call_icon;
	private Button btnRoute, btnDirectiond, btnReset;
	private MarkerOptions currentplace1, destplace2;
	/**
	 * The two layers of the route currently drawn. They are always assigned together in
	 * handleGetDirectionsResult, so checking one for null covers both.
	 */
	private Polyline newPolylineLine, newPolylineRect;
	private LatLngBounds latlngBounds;
	private ArrayList<SPOutlet> outlets;
	/**
	 * Last device fix, used as the route origin in onClick. It stays 0,0 until gotLocation
	 * receives a non-null location.
	 */
	private double lat, lng;
	
	/**
	 * Null means no outlet is picked. onMarkerClick sets it, resetMap clears it, and each onClick
	 * branch except reset returns early while it is null.
	 */
	SPOutlet selectedOutlet;
	/**
	 * Created and shown once in onCreate, then dismissed and nulled by the first gotLocation call,
	 * so later calls skip it.
	 */
	private ProgressDialog progress = null;
	
	private SupportMapFragment mapfragment;
	/**
	 * These values and the two below are read from the intent and only passed on unchanged to
	 * DetailsActivity.
	 */
	private int selectedDayId;
	
	private int selforother, filterpos;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby_outlets);
		
		// Initialising the maps library lets BitmapDescriptorFactory build marker icons before the
		// map itself is ready.
		MapsInitializer.initialize(getApplicationContext());
		markerOutlets = new HashMap<String, SPOutlet>(); 
		
		mapfragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.nearbymap);
		// onMapReady is delivered later on the main thread; the location callback may run before
		// it.
		mapfragment.getMapAsync(this);
		
		// The map stays hidden until gotLocation has placed markers and moved the camera.
		mapfragment.getView().setVisibility(View.GONE);

		// Serialized outlet list from the caller, iterated in gotLocation to place one marker per
		// outlet.
		outlets = (ArrayList<SPOutlet>) getIntent().getSerializableExtra("outlets");
		if (getIntent().getExtras() != null) {
			// If the extra is absent or 0, selectedDayId keeps its default of 0.
			int x = getIntent().getExtras().getInt("selectedday", 0);
			if (x != 0) {
				selectedDayId = getIntent().getExtras().getInt("selectedday");
			}
		}
		if(getIntent().getExtras() != null) {
			// -1 is the "absent" sentinel, so a missing extra leaves the field at its default 0.
			if(getIntent().getExtras().getInt("selforother", -1) != -1){
				selforother = getIntent().getExtras().getInt("selforother");
			}
			
			if(getIntent().getExtras().getInt("filterpos", -1) != -1){
				filterpos = getIntent().getExtras().getInt("filterpos");
			}
		}

		ll_outlet = (LinearLayout) findViewById(R.id.ll_outlet);
		ll_outlet.setOnClickListener(this);
		ll_nav = (LinearLayout) findViewById(R.id.nav_icon);
		ll_nav.setVisibility(View.INVISIBLE);
		delete_icon = (ImageView) findViewById(R.id.delete_icon);
		call_icon = (ImageView) findViewById(R.id.call_icon);

		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.address);
		btnRoute = (Button) findViewById(R.id.btnroute);
		btnDirectiond = (Button) findViewById(R.id.btnderections);
		btnReset = (Button) findViewById(R.id.btnReset);
		btnRoute.setOnClickListener(this);
		btnDirectiond.setOnClickListener(this);
		btnReset.setOnClickListener(this);

		// Not cancelable, so the user waits on it until the first location result arrives.
		if (progress == null) {
			progress = new ProgressDialog(this);
			progress.setMessage("Loading");
			progress.setCancelable(false);
			progress.show();
		}

		// Needs the views bound above. It hides the route buttons and icons until a marker is
		// picked.
		resetMap();
		// Bound to the main looper so the "GPS not Available" toast is shown on the UI thread,
		// whichever thread calls gotLocation.
		final Handler mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message mesg) {
				Toast.makeText(NearbyOutletsActivity.this, "GPS not Available", Toast.LENGTH_LONG).show();
			}
		};
		MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {

			@Override
			public void gotLocation(final Location location) {
				// A fix can come before onMapReady (a last known one comes at once): it is handled
				// again once the map is ready.
				if (map == null) {
					mapfragment.getMapAsync(new OnMapReadyCallback() {
						@Override
						public void onMapReady(GoogleMap googleMap) {
							gotLocation(location);
						}
					});
					return;
				}
				if (progress != null) {
					progress.cancel();
					progress.dismiss();
					progress = null;
				}
				// Stops the updates that the outlet-details branch of onClick starts on the shared
				// Utils.locationUpdate, if any exist.
				if (Utils.locationUpdate != null) {
					Utils.locationUpdate.locationManager.removeUpdates(Utils.locationUpdate);
				}
				// No fix: the toast is shown, no markers are added and the map stays hidden.
				if (location == null) {
					mHandler.sendMessage(new Message());
					return;
				}
				lat = location.getLatitude();
				lng = location.getLongitude();
				currentLocation = new LatLng(lat, lng);

                // The current-position marker is added on the UI thread. It is not put in
                // markerOutlets, so it cannot be selected.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        map.addMarker(new MarkerOptions()
                                .position(currentLocation)
                                .title("I am Here")
                                .snippet("I am Here")
                                .icon(BitmapDescriptorFactory
                                        .defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));

                    }
                });


				for (SPOutlet outlet : outlets) {
					double latitude = outlet.getLatitudeDbl();
					double longitude = outlet.getLongitudeDbl();
					// An outlet at exactly 0,0 is treated as having no coordinates and gets no
					// marker.
					if (latitude == 0 && longitude == 0) {
						continue;
					}
					LatLng outletlatlng = new LatLng(latitude, longitude);
			
					
					Date d = new Date();
					// Today's date in the device time zone. An outlet whose last-sent date string
					// matches it, ignoring case, gets a green marker; every other outlet gets a
					// red one.
					String sd = new SimpleDateFormat("yyyy-MM-dd").format(d);
					
					float fcolor = BitmapDescriptorFactory.HUE_RED;
					
					if(outlet.getLastSentDate().equalsIgnoreCase(sd))
					{
						fcolor = BitmapDescriptorFactory.HUE_GREEN;
					}
					
					Marker newmarker = map.addMarker(new MarkerOptions().position(outletlatlng).title(outlet.getOutletName())
							.icon(BitmapDescriptorFactory.defaultMarker(fcolor)));
					String id = newmarker.getId();
					// Lets onMarkerClick find the outlet behind the clicked marker.
					markerOutlets.put(id, outlet);
				}
				
					// Centres on the device at zoom level 14, whatever the spread of the outlets.
					map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 14));
				
			

				Log.d("gotLocation: ", String.valueOf(mapfragment.getView()));
				
				// The map is made visible only when the fragment has a view.
				if(mapfragment.getView() != null)
				{
					mapfragment.getView().setVisibility(View.VISIBLE);
				}
				else
				{
					System.out.println("MAP FRAGMENT ELSE CALLED ---> NEARBY OUTLETS ACTIVITY");
				}
				
			}

		};
		MyLocation myLocation = new MyLocation();
		myLocation.getLocation(this, locationResult);

	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		String id = marker.getId();
		// A false return here, and below, leaves the map's default click handling (info window and
		// centring) in place.
		if (markerOutlets == null || markerOutlets.size() == 0)
			return false;
		if (!markerOutlets.containsKey(id))
			return false;
		selectedOutlet = markerOutlets.get(id);
		if (selectedOutlet == null) {
			return false;
		}

		text1.setTextSize(12);
		// The details panel shows the outlet name and location. The text size set by resetMap
		// shrinks from 16 to 12.
		text2 = (TextView) findViewById(R.id.address);
		text1.setText(selectedOutlet.getOutletName());
		text2.setText(selectedOutlet.getOutletLocation());
		
		Date d = new Date();
		String sd = new SimpleDateFormat("yyyy-MM-dd").format(d);
		
		// Uses the same today's-date test as the marker colour, so the icon matches the marker:
		// success for green, the other drawable for red.
		if(selectedOutlet.getLastSentDate().equalsIgnoreCase(sd))
		{
			delete_icon.setImageResource(R.drawable.success2);
		}
		else
		{
			delete_icon.setImageResource(R.drawable.delete1);
		}
		
		delete_icon.setVisibility(View.VISIBLE);
		call_icon.setVisibility(View.VISIBLE);
		btnRoute.setVisibility(View.VISIBLE);
		btnDirectiond.setVisibility(View.VISIBLE);
		// Returning false still lets the map show the marker title and centre on it.
		return false;
	}

	/**
	 * Packs the coordinates as strings under the keys GetDirectionsAsyncTask receives. onClick
	 * passes the last fix as origin and "driving" as mode.
	 */
	public void findDirections(double fromPositionDoubleLat, double fromPositionDoubleLong, double toPositionDoubleLat,
			double toPositionDoublelong, String mode) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("user_current_lat", String.valueOf(fromPositionDoubleLat));
		map.put("user_current_long", String.valueOf(fromPositionDoubleLong));
		map.put("destination_lat", String.valueOf(toPositionDoubleLat));
		map.put("destination_long", String.valueOf(toPositionDoublelong));
		map.put("directions_mode", mode);

		// This activity is passed both as the context and as the GetDirectionListener.
		new GetDirectionsAsyncTask(this, this).execute(map);
	}

	@Override
	public void handleGetDirectionsResult(ArrayList<LatLng> directionPoints, LatLng start, LatLng end) {

		
		// Both polylines get the same points. The width-18 line is added first and the width-10
		// line on top, so the route looks outlined.
		PolylineOptions rectLine2 = new PolylineOptions().width(18).color(Color.parseColor("#004EFF"));
		PolylineOptions rectLine = new PolylineOptions().width(10).color(Color.parseColor("#2E77C6"));

		for (int i = 0; i < directionPoints.size(); i++) {
			rectLine2.add(directionPoints.get(i));
			rectLine.add(directionPoints.get(i));
		}

		// Removes the previous route before drawing a new one, so repeated route requests do not
		// stack lines.
		if (newPolylineRect != null) {
			newPolylineRect.remove();
			newPolylineLine.remove();
		}

		newPolylineRect = map.addPolyline(rectLine2);
		newPolylineLine = map.addPolyline(rectLine);

		// The bounds cover only the start and end points, not the intermediate route points.
		latlngBounds = createLatLngBoundsObject(start,end);
		
		Display display = this.getWindowManager().getDefaultDisplay();
		int width = display.getWidth();  // deprecated
		int height = display.getHeight();  // deprecated
		
		// Fits those bounds into the full display size with 150 px of padding on each side.
		map.animateCamera(CameraUpdateFactory.newLatLngBounds(latlngBounds, width, height, 150));
	}

	
	/**
	 * Returns the smallest bounds holding both points, or null when either point is null.
	 */
	private LatLngBounds createLatLngBoundsObject(LatLng firstLocation, LatLng secondLocation) {
	   
		if(firstLocation!=null && secondLocation!=null){
	        LatLngBounds.Builder builder = new LatLngBounds.Builder();
	        builder.include(firstLocation).include(secondLocation);
	        
	        return builder.build();
        }
       
        return null;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnReset:
			resetMap();
			break;
		case R.id.btnroute:
			if (selectedOutlet == null)
				return;
			// Origin is the last fix, and the destination is the selected outlet's numeric
			// coordinates.
			findDirections(lat, lng, selectedOutlet.getLatitudeDbl(), selectedOutlet.getLongitudeDbl(), "driving");
			break;
		case R.id.btnderections:
			if (selectedOutlet == null)
				return;
			try {
				// Builds a saddr/daddr maps URL. The destination uses the outlet's own latitude
				// and longitude getters rather than the double getters.
				String uri = "http://maps.google.com/maps?saddr=" + Double.toString(lat) + "," + Double.toString(lng) + "&daddr="
						+ selectedOutlet.getLatitude() + "," + selectedOutlet.getLongitude();

				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
				intent.addFlags(0);
				// Limits the intent to the Google Maps app package. If that app is not installed,
				// startActivity throws, and the catch below only prints the trace.
				intent.setPackage("com.google.android.apps.maps");
				startActivity(intent);

			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		case R.id.ll_outlet:
			if (selectedOutlet == null)
				return;
			Intent detailsIntent = new Intent(this, DetailsActivity.class);
			// Bills and SKUs are loaded and attached before putExtra, so they travel serialized
			// with the outlet. Either may be null when its table has no matching rows.
			selectedOutlet.setBills(this.fetchOutletBills(selectedOutlet.getOutletCode()));
			selectedOutlet.setSkus(this.fetchOutletSkus(selectedOutlet.getOutletCode(),selectedOutlet.getDistId()));
			detailsIntent.putExtra("Outlet", selectedOutlet);
			
			detailsIntent.putExtra("selectedday", selectedDayId);
			detailsIntent.putExtra("selforother", selforother);
			detailsIntent.putExtra("filterpos", filterpos);
			Utils.setOutletSelectTime(this);
			startActivity(detailsIntent);
			// Creates the shared LocationUpdates once and starts GPS updates. gotLocation and
			// onBackPressed stop them again.
			if (Utils.locationUpdate == null) {
				Utils.locationUpdate = new LocationUpdates();
			}
			Utils.locationUpdate.getGPSUpdates(this);
			break;

		}
	}

	/**
	 * Builds a Directions web service URL. For example, origin 1.0,2.0, destination 3.0,4.0 and
	 * mode "driving" give ...json?origin=1.0,2.0&destination=3.0,4.0&mode=driving&key= followed by
	 * the key from resources.
	 */
	private String getUrl(LatLng origin, LatLng dest, String directionMode) {
		// Origin of route
		String str_origin = "origin=" + origin.latitude + "," + origin.longitude;
		// Destination of route
		String str_dest = "destination=" + dest.latitude + "," + dest.longitude;
		// Mode
		String mode = "mode=" + directionMode;
		// Building the parameters to the web service
		String parameters = str_origin + "&" + str_dest + "&" + mode;
		// Output format
		String output = "https://maps.googleapis.com/maps/api/directions/json?";

		String googleKey = this.getString(R.string.google_maps_key);

		// Building the url to the web service
		String url = output + parameters + "&key=" + googleKey;
		return url;
	}

	/**
	 * Clears the selection, restores the prompt text, hides the per-outlet controls and removes
	 * any drawn route. The polyline fields keep their references afterwards.
	 */
	public void resetMap() {
		selectedOutlet = null;
		text1.setTextSize(16);
		text1.setText("Select Outlet On The Map");
		text2.setText("");
		btnRoute.setVisibility(View.INVISIBLE);
		btnDirectiond.setVisibility(View.INVISIBLE);
		delete_icon.setVisibility(View.INVISIBLE);
		call_icon.setVisibility(View.INVISIBLE);
		if (newPolylineLine != null)
			newPolylineLine.remove();

		if (newPolylineRect != null)
			newPolylineRect.remove();

	}

	@Override
	public void onRestart() {
		super.onRestart();

		// If the login status is false when the user comes back to this screen, the activity
		// closes instead of showing stale data.
		if (!Utils.getLoginStatus(getApplicationContext())) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Stops the shared GPS updates before the activity finishes.
		if (Utils.locationUpdate != null)
			Utils.locationUpdate.locationManager.removeUpdates(Utils.locationUpdate);

		finish();
	}

	// Doubles single quotes so a value can sit inside a quoted SQL literal
	private static String escapeQuotes(String value) {
		// For example, O'Neil becomes O''Neil. A null input returns null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Returns null when no bill rows match, otherwise one OutletBills per row in cursor order.
	 */
	protected List<OutletBills> fetchOutletBills(String outletCode) {
		List<OutletBills> bills = new ArrayList<OutletBills>();
		DataSource ds = DataSource.getInstance(this);
		String query = "SELECT outletid , outletCode , billno  , billdate , billamt , ageing " + "FROM OutletBills  where outletCode ='" + escapeQuotes(outletCode) + "'";
		Cursor c = ds.fetchData(query);
		if (c != null) {
			if (c.getCount() == 0) {
				c.close();
				return null;
			}
			c.moveToFirst();
			do {
				OutletBills bill = new OutletBills();
				// Cursor indexes follow the SELECT column order. The sixth column, ageing, is not
				// read into the bill.
				bill.setOutletid(c.getInt(0));
				bill.setOutletCode(c.getString(1));
				bill.setBillno(c.getString(2));
				bill.setBilldate(c.getString(3));
				bill.setBillamt(c.getString(4));
				bills.add(bill);
			} while (c.moveToNext());
		}
		c.close();
		return bills;
	}

	/**
	 * Matches only rows whose delivery date is today in local time, ordered by SKU name. Returns
	 * null when none match.
	 */
	private List<DeliverySKU> fetchOutletSkus(String outletCode) {
		List<DeliverySKU> skus = new ArrayList<DeliverySKU>();
		DataSource ds = DataSource.getInstance(this);
		
		String query = " select   billno , billdate , skucode , skuname , mrp , tur , net_qty , net_value , billvalue , drskuid , actflg "
				+ "FROM OutletSkus where outletCode='" + escapeQuotes(outletCode) + "' and  date(deliverydate) = date('now','localtime')  order by skuname ";
		Cursor c = ds.fetchData(query);
		if (c != null) {
			if (c.getCount() == 0) {
				c.close();
				return null;
			}
			c.moveToFirst();
			do {
				DeliverySKU sku = new DeliverySKU();
				sku.setBill_number(c.getString(0));
				sku.setBill_date(c.getString(1));
				sku.setSku_code(c.getString(2));
				sku.setProduct_name(c.getString(3));
				sku.setMrp(c.getString(4));
				sku.setTur(c.getString(5));
				sku.setNet_sales_qty(c.getString(6));
				sku.setNet_sales_value(c.getString(7));
				sku.setBill_value(c.getString(8));
				// Index 9 is drskuid, read as long, and index 10 is actflg, read as int; the
				// earlier columns are read as strings.
				sku.setDrskuid(c.getLong(9));
				sku.setActflg(c.getInt(10));
				skus.add(sku);
			} while (c.moveToNext());
		}
		c.close();
		return skus;
	}
	
	/**
	 * Same query as the one-argument version, further limited to the given distributor id, which
	 * is concatenated as a number.
	 */
	private List<DeliverySKU> fetchOutletSkus(String outletCode, int distId) {
		List<DeliverySKU> skus = new ArrayList<DeliverySKU>();
		DataSource ds = DataSource.getInstance(this);
		
		String query = " select   billno , billdate , skucode , skuname , mrp , tur , net_qty , net_value , billvalue , drskuid , actflg "
				+ "FROM OutletSkus where outletCode='" + escapeQuotes(outletCode) + "' and distId= "+distId+" and " +
				"  date(deliverydate) = date('now','localtime')  order by skuname ";
		Cursor c = ds.fetchData(query);
		if (c != null) {
			if (c.getCount() == 0) {
				c.close();
				return null;
			}
			c.moveToFirst();
			do {
				DeliverySKU sku = new DeliverySKU();
				sku.setBill_number(c.getString(0));
				sku.setBill_date(c.getString(1));
				sku.setSku_code(c.getString(2));
				sku.setProduct_name(c.getString(3));
				sku.setMrp(c.getString(4));
				sku.setTur(c.getString(5));
				sku.setNet_sales_qty(c.getString(6));
				sku.setNet_sales_value(c.getString(7));
				sku.setBill_value(c.getString(8));
				sku.setDrskuid(c.getLong(9));
				sku.setActflg(c.getInt(10));
				skus.add(sku);
			} while (c.moveToNext());
		}
		c.close();
		return skus;
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
        // Stored for gotLocation; a fix that arrived earlier is re-run through its own getMapAsync
        // callback.
        map = googleMap;
        map.setOnMarkerClickListener(this);
        UiSettings settings = map.getUiSettings();
        settings.setCompassEnabled(true);
        

	}
}
