// Stand-in for the Google Play services Maps library (GoogleMap), written for this project.
// Nothing is drawn: the map keeps its markers, polylines, map type and camera in fields, and shows
// each marker as a Button (text = title, tag = marker id) in the SupportMapFragment's view; a
// click on that Button calls the OnMarkerClickListener with the Marker. Each polyline shows as a
// line of text (its number of points and its two ends) until it is removed.
package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>() {
		@Override
		public boolean remove(Object polyline) {
			if (container != null) {
				container.removeView(container.findViewWithTag(polyline));
			}
			return super.remove(polyline);
		}
	};
	private final UiSettings uiSettings = new UiSettings();
	private int mapType = MAP_TYPE_NORMAL;
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
	private boolean myLocationEnabled;
	private OnMarkerClickListener onMarkerClickListener;
	private ViewGroup container;

	GoogleMap() {
	}

	/** Shows the markers in this view group (the fragment's view); called when that view is made. */
	void attach(ViewGroup container) {
		this.container = container;
		for (Marker marker : markers) {
			addMarkerView(marker);
		}
		for (Polyline polyline : polylines) {
			addPolylineView(polyline);
		}
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("m" + markers.size(), options);
		markers.add(marker);
		if (container != null) {
			addMarkerView(marker);
		}
		return marker;
	}

	private void addMarkerView(final Marker marker) {
		Button button = new Button(container.getContext());
		button.setText(marker.getTitle() != null ? marker.getTitle() : marker.getId());
		button.setTag(marker.getId());
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onMarkerClickListener != null) {
					onMarkerClickListener.onMarkerClick(marker);
				}
			}
		});
		container.addView(button);
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options, polylines);
		polylines.add(polyline);
		if (container != null) {
			addPolylineView(polyline);
		}
		return polyline;
	}

	private void addPolylineView(Polyline polyline) {
		List<LatLng> points = polyline.getPoints();
		TextView line = new TextView(container.getContext());
		line.setText("Route: " + points.size() + " points" + (points.isEmpty() ? "" : ", from "
				+ points.get(0).latitude + "," + points.get(0).longitude + " to "
				+ points.get(points.size() - 1).latitude + "," + points.get(points.size() - 1).longitude));
		line.setTag(polyline);
		container.addView(line);
	}

	public void moveCamera(CameraUpdate update) {
		LatLng target = update.bounds != null ? update.bounds.getCenter() : update.target;
		if (target == null) {
			return;
		}
		float zoom = Float.isNaN(update.zoom) ? cameraPosition.zoom : update.zoom;
		cameraPosition = new CameraPosition(target, zoom);
	}

	/** No animation: the camera moves at once. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public int getMapType() {
		return mapType;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	/** Markers in the order added (ids "m0", "m1", ...). */
	public List<Marker> getMarkers() {
		return markers;
	}

	/** Polylines on the map; a removed one is no longer listed. */
	public List<Polyline> getPolylines() {
		return polylines;
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}
}
