// Stand-in for the Google Play services Maps library (UiSettings), written for this project.
package com.google.android.gms.maps;

/** Only stores the flags. */
public final class UiSettings {
	private boolean zoomControlsEnabled = true;
	private boolean compassEnabled = true;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public boolean isZoomControlsEnabled() {
		return zoomControlsEnabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}

	public boolean isCompassEnabled() {
		return compassEnabled;
	}
}
