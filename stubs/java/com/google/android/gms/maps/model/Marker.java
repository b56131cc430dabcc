// Stand-in for the Google Play services Maps library (Marker), written for this project.
package com.google.android.gms.maps.model;

/** Made by GoogleMap.addMarker, which gives the id. */
public final class Marker {
	private final String id;
	private final LatLng position;
	private final String title;
	private final String snippet;
	private final BitmapDescriptor icon;

	public Marker(String id, MarkerOptions options) {
		this.id = id;
		this.position = options.position;
		this.title = options.title;
		this.snippet = options.snippet;
		this.icon = options.icon;
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	/** Null when the options set none. */
	public BitmapDescriptor getIcon() {
		return icon;
	}
}
