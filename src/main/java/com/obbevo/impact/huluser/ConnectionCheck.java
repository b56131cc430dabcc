package com.obbevo.impact.huluser;

import android.content.Context;

/**
 * Holds the context it was created with. TrackerService creates one; no member is used yet.
 */
public class ConnectionCheck {

    private Context context;

    public ConnectionCheck(Context context) {
        this.context = context;
    }
}
