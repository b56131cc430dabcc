package com.obbevo.impact.huluser;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

/**
 * The manifest's application class. Every screen asks it for the analytics tracker, which is
 * created once, on first use.
 */
public class ImpactUserApplication extends Application {

    private Tracker mTracker;

    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = new Tracker();
        }
        return mTracker;
    }
}
