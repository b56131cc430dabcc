package com.obbevo.impact.huluser;

import com.google.android.gms.maps.model.PolylineOptions;

/**
 * Receives the route polyline built by PointsParser.
 */
public interface TaskLoadedCallback {
    void onTaskDone(PolylineOptions polylineOptions);
}
