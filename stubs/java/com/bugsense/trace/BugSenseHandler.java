// Stand-in for the BugSense crash-reporting library (BugSenseHandler), written for this project. It only logs.
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

public class BugSenseHandler {
	private static final String TAG = "BugSenseHandler";

	private BugSenseHandler() {
	}

	public static void initAndStartSession(Context context, String apiKey) {
		Log.d(TAG, "initAndStartSession");
	}

	public static void startSession(Context context) {
		Log.d(TAG, "startSession");
	}

	public static void closeSession(Context context) {
		Log.d(TAG, "closeSession");
	}

	public static void flush(Context context) {
		Log.d(TAG, "flush");
	}
}
