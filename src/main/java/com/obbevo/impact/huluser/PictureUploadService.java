/*
 * Started service that runs one background pass per start. The pass calls
 * NetworkConnection.sendOffline when a connected network exists, then the service stops itself
 * when the task completes. mTask keeps overlapping starts from running two passes at once.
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

public class PictureUploadService extends Service {

	private ConnectivityManager cnnxManager;
	private UploadPictureTask mTask;
	@Override
	public void onCreate() {
		super.onCreate();
		cnnxManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// pkid is 0 when the extra is absent, or when the system restarts the sticky service with
		// no intent.
		int pkid = intent != null ? intent.getIntExtra("pkid", 0) : 0;
		executeLogger(pkid);
	}
	
	private void executeLogger(int pkid) {
		// Starts arriving while a task is still pending or running are dropped.
		if(mTask == null || mTask.getStatus() == AsyncTask.Status.FINISHED)
			mTask = (UploadPictureTask) new UploadPictureTask().execute();
	}
	
	private class UploadPictureTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			try
			{
				NetworkInfo info = cnnxManager.getActiveNetworkInfo();
				// A null NetworkInfo means there is no active network; in that case the pass sends
				// nothing.
				if(info == null || !info.isAvailable() || !info.isConnected())
				{
					//network not available
				}
				else
				{
					Utils.logMessage("in background -----",Log.ERROR);
					NetworkConnection conn = new NetworkConnection(PictureUploadService.this);
					conn.sendOffline();
				}
			}
			catch(Exception e)
			{
				
				// Exceptions are only logged, so a failed upload still ends with stopSelf.
				Utils.logMessage(e.getMessage(), Log.ERROR);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			Utils.logMessage("on post execut --------------------------", Log.ERROR);
			// Stops the service after each pass, whether or not anything was sent.
			stopSelf();
		}
		
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
