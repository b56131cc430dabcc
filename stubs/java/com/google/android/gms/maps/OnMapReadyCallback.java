// Stand-in for the Google Play services Maps library (OnMapReadyCallback), written for this project.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
