// Stand-in for the Google Play services Location library (FusedLocationProviderApi), written for
// this project. Fixes come from Android's LocationManager of the client's context (GPS, and network
// when that provider exists), with the request's interval as minTime, delivered on the main looper.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike the library, it ignores the request's priority and fastest interval, and a missing
 * location permission is only logged per provider rather than thrown as a SecurityException.
 */
public class FusedLocationProviderApi {
	private static final String TAG = "FusedLocationApi";

	private final Map<LocationListener, List<android.location.LocationListener>> registered =
			new HashMap<LocationListener, List<android.location.LocationListener>>();

	FusedLocationProviderApi() {
	}

	public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
		removeLocationUpdates(client, listener);
		LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
		List<android.location.LocationListener> forwarders = new ArrayList<android.location.LocationListener>();
		List<String> providers = new ArrayList<String>();
		providers.add(LocationManager.GPS_PROVIDER);
		if (manager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
			providers.add(LocationManager.NETWORK_PROVIDER);
		}
		for (String provider : providers) {
			android.location.LocationListener forwarder = forwarder(listener);
			try {
				manager.requestLocationUpdates(provider, request.getInterval(), 0, forwarder, Looper.getMainLooper());
				forwarders.add(forwarder);
			} catch (SecurityException e) {
				Log.e(TAG, "No location permission for " + provider, e);
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "No location provider " + provider, e);
			}
		}
		registered.put(listener, forwarders);
	}

	public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
		List<android.location.LocationListener> forwarders = registered.remove(listener);
		if (forwarders == null) {
			return;
		}
		LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
		for (android.location.LocationListener forwarder : forwarders) {
			manager.removeUpdates(forwarder);
		}
	}

	private static android.location.LocationListener forwarder(final LocationListener listener) {
		return new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
	}
}
