package com.obbevo.impact.huluser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver type held by CustomerListActivity. Nothing registers it, and it does nothing.
 */
public class LaunchReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
