/*
 * Shows today's activities in a list and lets the user resend single activities or upload
 * everything held offline. onCreate starts fetchTodaysActivities, whose result fills both the list
 * and the aclst field that long-press sending reads. With offline functionality enabled, a long
 * press starts FetchActivityResponse. A positive server id marks the row saved, while -100 or -200
 * leads to SoftDeleteActivity, whose confirmation marks the row -1 and starts
 * AsyncUploadErroneousActivity, which then reloads the list. All tasks share the one progress
 * field: a task shows a dialog only when none is open, and whichever task finishes first dismisses
 * and clears it.
 */
package com.dev.agenthub.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.dev.agenthub.databases.DataSource;
import com.dev.agenthub.network.ActivityList;
import com.dev.agenthub.network.NetworkConnection;
import com.dev.agenthub.utils.MessageBean;
import com.dev.agenthub.utils.Utils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obbevo.impact.huluser.ImpactUserApplication;
import com.obbevo.impact.huluser.R;
import com.obbevo.impact.huluser.adapters.ActivityListAdapter;
import com.obbevo.impact.huluser.dataobjects.ActivityDO;
import com.obbevo.impact.huluser.dataobjects.ActivitySubmitObject;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityListActivity extends Activity {
	/**
	 * Shared by every background task; null means no dialog is showing, which is what each
	 * onPreExecute checks.
	 */
	private ProgressDialog progress = null;
	ListView lv;
	private Tracker mTracker;
	/**
	 * Null until the first load finishes, so long presses do nothing before then.
	 */
	ActivityList aclst;
	Button btnForceSend;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activitylistview);
		
		mTracker = ((ImpactUserApplication)getApplication()).getDefaultTracker();

		// set screen name
		mTracker.setScreenName(TAG);
		mTracker.send(new HitBuilders.AppViewBuilder().build());
		
		// A value above zero enables both long-press sending and the force-send button. Otherwise
		// the button is made INVISIBLE, which still keeps its space in the layout.
		int moffflag = Utils.getMobileOfflineFunctionality(getApplicationContext());
		
		lv = (ListView)findViewById(R.id.lv_activity);
		
		if (moffflag > 0)
		{
			lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int index, long id) {
					sendsingleoffline(index);
					// Returning false leaves the long click unconsumed, so the list may still
					// treat it as a normal click too.
					return false;
				}
				
			});
		}
		
		btnForceSend = (Button)findViewById(R.id.btnForceSendOfflineLogout);
		
		if (moffflag > 0)
		{
			btnForceSend.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View view) {
					// Checked on the main thread so no task starts without a network; the task
					// checks again in the background.
					if (isNetworkAvailable()) {
						OfflineDataUploadTask t = new OfflineDataUploadTask();
						t.execute();
					} else {
						tToast("Network Not Available");
					}
				}
			});
		} else {
			btnForceSend.setVisibility(View.INVISIBLE);
		}
		
		// Loads the list on every create; onRestart does not reload it.
		fetchTodaysActivities t = new ActivityListActivity.fetchTodaysActivities();
		t.execute();
	}
	@Override
	public void onDestroy() {
		// Dismissing here keeps a task's open dialog from outliving the activity's window.
		if (progress != null) {
			progress.dismiss();
			progress = null;
		}
		super.onDestroy();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onRestart() {
		super.onRestart();
		
		// Closes the screen when the user returns to it after logging out.
		if (!Utils.getLoginStatus(getApplicationContext()))
		{
			finish();
		}
	}
	
	private void tToast(String msg)
	{
		Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
	}
	
	private void startDialActivity(String pNumber) {
		// ACTION_DIAL only opens the dialer with the number filled in; the user still places the
		// call.
		Intent dialIntent = new Intent(Intent.ACTION_DIAL);
		dialIntent.setData(Uri.parse("tel:"+pNumber));
		startActivity(dialIntent);
	}
	
	@SuppressWarnings("unused")
	private boolean isTelephonyEnabled() {
		TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
	    if (tm != null) {
	        if (tm.getSimState() == TelephonyManager.SIM_STATE_READY)
	            return true;
	    }
	    return false;
	}
	
	private boolean isNetworkAvailable() {
		ConnectivityManager cn = (ConnectivityManager)
				getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nf = cn.getActiveNetworkInfo();
		// True only when there is an active network that reports itself connected; no active
		// network gives false.
		if (nf != null && nf.isConnected()==true ) {
  		    return true;
  		} else {
  			return false;
  		}
	}
	
	private void sendsingleoffline(int index) {
		// index is the list row position, used directly as an index into the last loaded activity
		// list.
		if (aclst == null) return;
		ActivityDO ado = aclst.getActivities().get(index);
		
		// A flag above zero means the server already accepted the activity, since
		// FetchActivityResponse sets it to 1. Both 0 and the -1 written by a soft delete pass this
		// check.
		if (ado.getSavedflag() > 0) {
			
			tToast("Already Saved");
			return;
			
		}
		
		String activityjson = ado.getActivityxml();
		
		try {
			// The stored text is parsed as JSON; invalid text ends in the JSONException toast
			// below and nothing is sent.
			JSONObject jo = new JSONObject(activityjson);
			
			// Marks the payload as an offline upload and stamps the device's local time of
			// sending, in yyyy-MM-dd HH:mm:ss form.
			jo.put("offlineFlag",1);
			jo.put("deviceTimeAtUpload",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			
			// The local key goes with the payload so the response handler can update the right
			// local rows.
			FetchActivityResponse t = new FetchActivityResponse(jo.toString(),ado.getPkey().intValue());
			t.execute();
		} catch (JSONException e) {
			e.printStackTrace();
			tToast("Json Exception");
		}
	}
	
	
	/**
	 * Fetches today's activities off the main thread, then installs a fresh adapter over the
	 * result.
	 */
	private class fetchTodaysActivities extends
	AsyncTask {
		private ActivityListAdapter adapter;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Creates a dialog only when no other task has one open.
			if (progress == null) {
				progress = new ProgressDialog(ActivityListActivity.this);
				progress.setMessage("Loading...");
				progress.setCancelable(false);
				progress.show();
			}
		}
		@Override
		protected Object doInBackground(Object... params) {
			return new NetworkConnection(ActivityListActivity.this).fetchTodaysActivities();
		}
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Replaces the list that long-press sends index into, so their positions follow the
			// newest load.
			aclst = (ActivityList) result;
			adapter = new ActivityListAdapter(ActivityListActivity.this, 
					aclst);
			lv.setAdapter(adapter);
			
			if (progress != null) {
				// Clearing the field lets the next task show its own dialog.
				progress.cancel();
				progress.dismiss();
				progress = null;
			}
		}
	}
	
	/**
	 * Uploads all offline data and reports the returned message as a toast. It shows no dialog and
	 * does not reload the list.
	 */
	private class OfflineDataUploadTask extends
	AsyncTask<Void,Void,MessageBean> {
		
		@Override
		protected MessageBean doInBackground(Void... params) {
			MessageBean iv;
			iv = new MessageBean();
			
			try {
			
					// Checked again here because the network may drop between the click and the
					// background run.
					if (!isNetworkAvailable()) {
						iv.setMessage("XX Network Not Available");
					} else {
						Utils.logMessage("in background -----", Log.ERROR);
						iv = new NetworkConnection(ActivityListActivity.this).sendOffline();
					}
				
				} catch (Exception e) {
					// The exception's message replaces the result message, so the toast shows it.
					Utils.logMessage(e.getMessage(), Log.ERROR);
					iv.setMessage(e.getMessage());
				}
			
			return iv;
		}
			@Override
			protected void onPostExecute(MessageBean result) {
				super.onPostExecute(result);
				tToast(result.getMessage());
				Utils.logMessage("on post execut --------------------------",Log.ERROR);
				
		}
	}
	
	/**
	 * Sends an activity flagged as erroneous, then always reloads today's list, whatever the
	 * reply.
	 */
	private class AsyncUploadErroneousActivity extends
	AsyncTask {
		
		String json = "";
		long activityid;
		
		public AsyncUploadErroneousActivity(String json,long activityid) {
			this.json = json;
			this.activityid = activityid;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progress == null) {
				progress = new ProgressDialog(ActivityListActivity.this);
				progress.setMessage("Please wait..");
				progress.setCancelable(false);
				progress.show();
			}
		}
		@Override
		protected Object doInBackground(Object... params) {
			MessageBean mb = new MessageBean();
			// Without a network nothing is sent and only the message is set; the list still
			// reloads afterwards.
			if (isNetworkAvailable()) {
					mb = new NetworkConnection(ActivityListActivity.this).sendErroneousActivity(this.json);
			} else {
				mb.setMessage("Network Not Available");
			}
			return mb;
		}
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			MessageBean msb = (MessageBean) result;
			if (progress != null) {
				progress.cancel();
				progress.dismiss();
				progress = null;
			}
			
			// The reload shows the -1 saved flag written before this task started.
			fetchTodaysActivities t = new ActivityListActivity.fetchTodaysActivities();
			t.execute();
	}
	}
	
	/**
	 * Does no background work. Its role is to ask for delete confirmation after the previous
	 * dialog has closed.
	 */
	private class SoftDeleteActivity extends
	AsyncTask {
		String encodedjson = "";
		long activityid;
		
		public SoftDeleteActivity(String json,long activityid) {
			this.encodedjson = json;
			this.activityid = activityid;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progress == null) {
				progress = new ProgressDialog(ActivityListActivity.this);
				progress.setMessage("Please wait ...");
				progress.setCancelable(false);
				progress.show();
			}
		}
		@Override
		protected Object doInBackground(Object... params) {
			return new MessageBean();
		}
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			MessageBean msb = (MessageBean) result;
			if (progress != null) {
				progress.cancel();
				progress.dismiss();
				progress = null;
			}
			
			AlertDialog ad = new AlertDialog.Builder(ActivityListActivity.this)
			.setMessage("Do You Want to Delete this Activity?")
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
			    	// Marks the local row -1 before the upload starts, so the row stays marked
			    	// even if the upload then fails.
			    	DataSource.getInstance(ActivityListActivity.this).updateActivitySavedFlag(SoftDeleteActivity.this.activityid,-1);

			    	AsyncUploadErroneousActivity a = new ActivityListActivity.AsyncUploadErroneousActivity(encodedjson,SoftDeleteActivity.this.activityid);
			    	a.execute();
					
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					// Cancel leaves the row and the list unchanged.
					dialog.dismiss();
				}
			}).create();
			
			ad.show();		
			
		}
	}
	
	/**
	 * Sends one activity's JSON, then updates local rows according to the activity id the server
	 * returns.
	 */
	private class FetchActivityResponse extends
	AsyncTask{
		
		String json = "";
		long activityid;
		
		public FetchActivityResponse(String json,long activityid) {
			
			this.json = json;
			this.activityid = activityid;
			
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progress == null) {
				progress = new ProgressDialog(ActivityListActivity.this);
				progress.setMessage("Please wait while sending activity info");
				progress.setCancelable(false);
				progress.show();
			}
		}

		@Override
		protected Object doInBackground(Object... params) {
			ActivitySubmitObject msb = new ActivitySubmitObject();
			// Without a network only the status message is set, and the dialog below shows it.
			if (isNetworkAvailable()) {
				msb = new NetworkConnection(ActivityListActivity.this).sendActivity(this.json);
			} else {
				msb.setStatusMessage("Network Not Available");
			}
			return msb;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			ActivitySubmitObject msb = (ActivitySubmitObject) result;
			if (progress != null) {
				progress.cancel();
				progress.dismiss();
				progress = null;
			} 
			// Shown only when the task produced no result object.
			String msg = "Error";
			
			if (msb != null) {
			msg = msb.getStatusMessage();
			String dtdy = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			// A positive server id means success. The local row is flagged 1, and pictures linked
			// to the local id are moved to the server id; for example, local 12 becomes server
			// 4051.
			if (msb.getActId() > 0) {
				
				// Save activity
				
			    	DataSource.getInstance(ActivityListActivity.this).updateActivitySavedFlag(this.activityid,1);
					// Update Meno/Pictures
			    	DataSource.getInstance(ActivityListActivity.this).updatePictureActivityId(this.activityid, msb.getActId());
				}
			}
			
			AlertDialog ad = new AlertDialog.Builder(ActivityListActivity.this)
			.setMessage(msg)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
	
					// -100 and -200 mark an erroneous activity, and the soft-delete flow starts
					// only after OK is pressed. Any other outcome just reloads the list.
					if ((msb != null) && ((msb.getActId() == -100) || (msb.getActId() == -200))) {
						
						// Erroneous Activity
						
						String encodedtext = null;
						
						try {
							// The JSON is URL-encoded as UTF-8 before being passed on; if encoding
							// fails, null is passed instead.
							encodedtext = URLEncoder.encode(json,"UTF-8");
						} catch (Exception e) {
						}
						
						SoftDeleteActivity t2 = new ActivityListActivity.SoftDeleteActivity(encodedtext,activityid);
						t2.execute();
						
					} else {
						fetchTodaysActivities t = new ActivityListActivity.fetchTodaysActivities();
						t.execute();
					}
					
				}
			}).create();
			
			ad.show();
		}
		
	}
	
    /**
     * Also sent as the analytics screen name in onCreate.
     */
    private static final String TAG = "Activitylist Screen";

}
