package com.dev.agenthub.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Listens to the GPS and network providers and keeps the last fix for the whole app. One instance
 * is shared through Utils.locationUpdate; callers stop it with locationManager.removeUpdates.
 */
public class LocationUpdates implements LocationListener {

    private static Location lastLocation;

    public LocationManager locationManager;

    public LocationUpdates() {
    }

    /**
     * Starts updates from both providers. The providers' last known locations also count as fixes,
     * so a fix is there before the first update arrives; the newest fix is kept.
     */
    public void getGPSUpdates(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        requestUpdates(LocationManager.GPS_PROVIDER);
        requestUpdates(LocationManager.NETWORK_PROVIDER);
        keepNewer(lastKnown(LocationManager.GPS_PROVIDER));
        keepNewer(lastKnown(LocationManager.NETWORK_PROVIDER));
    }

    private static void keepNewer(Location location) {
        if (location != null && (lastLocation == null || location.getTime() >= lastLocation.getTime())) {
            lastLocation = location;
        }
    }

    private void requestUpdates(String provider) {
        try {
            locationManager.requestLocationUpdates(provider, 0, 0, this);
        } catch (SecurityException | IllegalArgumentException e) {
            // No permission, or the device has no such provider.
            e.printStackTrace();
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
     * Latitude of the last fix, 0 when there is none.
     */
    public static double getLatitude(Context context) {
        return lastLocation == null ? 0 : lastLocation.getLatitude();
    }

    /**
     * Longitude of the last fix, 0 when there is none.
     */
    public static double getLongitude(Context context) {
        return lastLocation == null ? 0 : lastLocation.getLongitude();
    }

    public boolean isGPSEnabled() {
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean isNetworkEnabled() {
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            lastLocation = location;
        }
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
}
