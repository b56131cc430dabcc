/*
 * Shows a splash layout, starts analytics and crash-reporting sessions, then after a two-second
 * delayed message restores the saved host and port and moves on. The handler copies saved values
 * from the save_host_details preferences into Utils.URL and Utils.PORT, or stores the current
 * Utils values there when none are saved, so after it runs both sides match. It then opens the
 * customer list when the user is logged in, otherwise the login screen, and finishes. A separate
 * GPS prompt, with onActivityResult, routes to the login screen.
 */
package com.dev.agenthub.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.bugsense.trace.BugSenseHandler;
import com.dev.agenthub.databases.DataSource;
import com.dev.agenthub.utils.Utils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obbevo.impact.huluser.ImpactUserApplication;
import com.obbevo.impact.huluser.R;

public class SplashScreenActivity extends Activity {

	private static final String TAG = "SplashScreen";
	SharedPreferences	settings;
	SharedPreferences.Editor editor;
	private Tracker mTracker;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_ui_splash);
		
		//Set for Google Analytics
		ImpactUserApplication application = (ImpactUserApplication) getApplication();
        mTracker = application.getDefaultTracker();
		// The screen name is set on the tracker before send, so the app-view hit built here is
		// recorded under SplashScreen.
		mTracker.setScreenName(TAG);
        mTracker.send(new HitBuilders.AppViewBuilder().build());
		
		//Set for Mint io
		BugSenseHandler.initAndStartSession(this, Utils.MINT_KEY);
		BugSenseHandler.startSession(this);
		BugSenseHandler.closeSession(this);
		BugSenseHandler.flush(this);

		// settings and editor are assigned before the message is posted, because handleMessage
		// reads both when it fires.
		settings = getApplicationContext().getSharedPreferences("save_host_details", MODE_PRIVATE);
	    editor = settings.edit();

		// Message id 0 is the one onDestroy removes; the delay is 2000 ms.
		splashHandler.sendEmptyMessageDelayed(0, 2000);

	}

	private Handler splashHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The handler was created on the main thread while the activity was built, so this
                // runs on the main thread and the shared DataSource is opened before the next
                // screen starts.
                DataSource imdatasource = DataSource.getInstance(SplashScreenActivity.this);
	 			imdatasource.openDatabase();

				boolean status = Utils.getLoginStatus(getApplicationContext());
				// Each key is handled on its own. Example: on a first launch nothing is saved, so
				// the Utils defaults are written; after the settings screen has saved a host, that
				// host replaces Utils.URL instead. One commit below writes whichever puts were
				// made.
				if(settings.getString("save_host_url", null) == null){
					editor.putString("save_host_url", Utils.URL);
				}
				else
					Utils.URL = settings.getString("save_host_url", null);
				if(settings.getString("save_host_ports", null) == null)
				{
					editor.putString("save_host_ports", Utils.PORT);
				}
				else
					Utils.PORT = settings.getString("save_host_ports", null);
				editor.commit();

				Intent intent;
				 // The login status read above picks the destination: true opens
				 // CustomerListActivity, false opens LoginActivity.
				 if (status) {
				        	intent = new Intent(SplashScreenActivity.this, CustomerListActivity.class);
				}
				else {
					intent = new Intent(SplashScreenActivity.this, LoginActivity.class);
				}
				startActivity(intent);
				 
				// finish takes the splash off the back stack, so Back from the next screen does
				// not return here.
				finish();

            }
	};

	@Override
	protected void onDestroy() {
		// Back during the delay leaves the app: the pending message must not open the next screen.
		splashHandler.removeMessages(0);
		super.onDestroy();
	}
	

	
    /**
     * The dialog cannot be dismissed without a choice: Yes opens the location settings with
     * request code 101, No goes straight to login and closes the splash.
     */
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
               .setCancelable(false)
               .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                   public void onClick(final DialogInterface dialog, final int id) {
                       dialog.cancel();
                      startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS),101);
						                     }
               })
               .setNegativeButton("No", new DialogInterface.OnClickListener() {
                   public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();

								Intent intent;
        	intent = new Intent(SplashScreenActivity.this, LoginActivity.class);
			        	startActivity(intent);

			
            finish();
                   }
               });


        final AlertDialog alert = builder.create();
        alert.show();
      
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       super.onActivityResult(requestCode, resultCode, data);
       // Any return from the location settings, whatever the resultCode, leads to the login
       // screen; other request codes pass through untouched.
       if (requestCode == 101) {
		        	startActivity(new Intent(this, LoginActivity.class));
			    finish();
       }
    }

}
