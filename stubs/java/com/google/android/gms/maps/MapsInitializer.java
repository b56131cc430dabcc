// Stand-in for the Google Play services Maps library (MapsInitializer), written for this project.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

	private MapsInitializer() {
	}

	/** Nothing to set up here; returns 0 (success). */
	public static int initialize(Context context) {
		return 0;
	}
}
