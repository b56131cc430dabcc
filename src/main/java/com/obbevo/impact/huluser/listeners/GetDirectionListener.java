/*
 * Callback that receives a route's map points together with its source and destination.
 */
package com.obbevo.impact.huluser.listeners;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public interface GetDirectionListener {
    void handleGetDirectionsResult(ArrayList<LatLng> directionPoints, LatLng source, LatLng destination);
}
