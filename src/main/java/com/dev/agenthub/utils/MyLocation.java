/*
 * getLocation answers at once from a cached fix. Otherwise it registers one listener with each
 * enabled provider and posts a timeout. Whichever comes first, an update or the timeout, calls
 * stop, which cancels the other, and then passes its result on. locationManager and locationResult
 * belong to the latest call, so an instance serves one request at a time.
 */
package com.dev.agenthub.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Delivers one location fix to a LocationResult: the last known location when there is one,
 * otherwise the first update from the GPS or network provider. gotLocation(null) is called when
 * neither provider is enabled or no fix comes within 20 seconds.
 */
public class MyLocation {

    private static final long TIMEOUT_MS = 20000;

    private LocationManager locationManager;
    private LocationResult locationResult;
    /**
     * Bound to the main looper, where the listener also runs, so the timeout and location updates
     * never run at the same time.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            // Stopping first means no update follows the null.
            stop();
            locationResult.gotLocation(null);
        }
    };

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // The first fix from either provider ends the wait for both.
            stop();
            locationResult.gotLocation(location);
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

    public void getLocation(Context context, LocationResult result) {
        locationResult = result;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // The GPS provider's cached fix is preferred over the network's; its age is not checked.
        Location last = lastKnown(LocationManager.GPS_PROVIDER);
        if (last == null) {
            last = lastKnown(LocationManager.NETWORK_PROVIDER);
        }
        if (last != null) {
            // Answered on the caller's thread with nothing registered, so no stop is needed.
            result.gotLocation(last);
            return;
        }

        boolean gpsEnabled = isEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = isEnabled(LocationManager.NETWORK_PROVIDER);
        if (!gpsEnabled && !networkEnabled) {
            // There is no provider to wait for, so null comes at once, without a timeout.
            result.gotLocation(null);
            return;
        }
        try {
            if (gpsEnabled) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener, Looper.getMainLooper());
            }
            if (networkEnabled) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // Removes a GPS registration made before the network request threw.
            stop();
            result.gotLocation(null);
            return;
        }
        // Posted only after registration worked; the 20 s count from here.
        handler.postDelayed(timeout, TIMEOUT_MS);
    }

    private void stop() {
        handler.removeCallbacks(timeout);
        locationManager.removeUpdates(listener);
    }

    private boolean isEnabled(String provider) {
        try {
            return locationManager.isProviderEnabled(provider);
        } catch (IllegalArgumentException e) {
            // An unknown provider counts as disabled.
            return false;
        }
    }

    private Location lastKnown(String provider) {
        try {
            return locationManager.getLastKnownLocation(provider);
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * gotLocation runs on the main looper, or on the caller's thread for a cached fix or an
     * immediate null.
     */
    public abstract static class LocationResult {
        public abstract void gotLocation(Location location);
    }
}
