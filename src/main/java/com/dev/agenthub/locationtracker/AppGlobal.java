/*
 * Stores the running Application instance statically so code without a Context can get one.
 */
package com.dev.agenthub.locationtracker;

import android.app.Application;
import android.content.Context;

public final class AppGlobal extends Application{
    private static AppGlobal instance;
    public AppGlobal()
    {
        // Set when the platform builds the Application object; until then getContext returns null.
        instance=this;
    }

    public static Context getContext()
    {
        return instance;
    }

}
