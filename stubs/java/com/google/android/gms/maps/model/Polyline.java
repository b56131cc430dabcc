// Stand-in for the Google Play services Maps library (Polyline), written for this project.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** Made by GoogleMap.addPolyline; owner is the map's list of polylines. */
public final class Polyline {
	private final List<LatLng> points;
	private final float width;
	private final int color;
	private final List<Polyline> owner;

	public Polyline(PolylineOptions options, List<Polyline> owner) {
		this.points = new ArrayList<LatLng>(options.points);
		this.width = options.width;
		this.color = options.color;
		this.owner = owner;
	}

	/** Takes it off the map; removing it again does nothing. */
	public void remove() {
		owner.remove(this);
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public float getWidth() {
		return width;
	}

	public int getColor() {
		return color;
	}
}
