// Stand-in for the Google Play services Maps library (BitmapDescriptor), written for this project.
package com.google.android.gms.maps.model;

/** A default marker icon of the given hue. */
public final class BitmapDescriptor {
	private final float hue;

	BitmapDescriptor(float hue) {
		this.hue = hue;
	}

	public float getHue() {
		return hue;
	}
}
