// Stand-in for the Google Analytics library (Tracker), written for this project. It only logs.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
	private static final String TAG = "Tracker";

	private String screenName;

	public Tracker() {
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
		Log.d(TAG, "screen " + screenName);
	}

	public void send(Map<String, String> params) {
		Log.d(TAG, "send " + screenName + " " + params);
	}
}
