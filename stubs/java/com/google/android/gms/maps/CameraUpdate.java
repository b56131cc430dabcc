// Stand-in for the Google Play services Maps library (CameraUpdate), written for this project.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** A camera move: a target (with an optional zoom) or bounds to fit; made by CameraUpdateFactory. */
public final class CameraUpdate {
	final LatLng target;
	final float zoom;
	final LatLngBounds bounds;

	CameraUpdate(LatLng target, float zoom, LatLngBounds bounds) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
	}
}
