/*
 * Started service that, on each start, runs a background task. The task calls
 * NetworkConnection.sendOffline when a connected network exists, and the service stops itself once
 * the task ends. mTask keeps a second start from launching another task while one is still
 * running.
 */
package com.obbevo.impact.huluser;

import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.dev.agenthub.network.NetworkConnection;
import com.dev.agenthub.utils.Utils;

public class OfflineDataUploadService extends Service {

	private ConnectivityManager cnnxManager;
	private OfflineDataUploadTask mTask;

	@Override
	public void onCreate() {
		super.onCreate();
		cnnxManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Utils.logMessage("service start -----",Log.ERROR);
		executeLogger();
	}

	private void executeLogger() {
		Utils.logMessage("in ecexute logger -----",Log.ERROR);
		// A start that arrives while a task is pending or running is ignored. Only a null or
		// finished task is replaced.
		if (mTask == null || mTask.getStatus() == AsyncTask.Status.FINISHED)
			mTask = (OfflineDataUploadTask) new OfflineDataUploadTask().execute();
	}

	private class OfflineDataUploadTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			Utils.logMessage("in background -----",Log.ERROR);
			try {
				NetworkInfo info = cnnxManager.getActiveNetworkInfo();
				// With no connected network nothing is sent, but onPostExecute still stops the
				// service.
				if (info == null || !info.isAvailable() || !info.isConnected()) {
					// network not available
				} else {
					Utils.logMessage("in background -----",Log.ERROR);
					NetworkConnection conn = new NetworkConnection(OfflineDataUploadService.this);
					conn.sendOffline();
				}
			} catch (Exception e) {
				
				// Any failure from sendOffline is only logged, and the service still stops
				// afterwards.
				Utils.logMessage(e.getMessage(), Log.ERROR);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Utils.logMessage("on post execut --------------------------", Log.ERROR);
			// Runs on the main thread after every pass, whether it succeeded or not.
			stopSelf();
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
