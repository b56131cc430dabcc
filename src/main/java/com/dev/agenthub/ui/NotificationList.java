/*
 * Shows a list of notification texts chosen by the "nottype" extra. For "sp" the header shows the
 * stored username and rows come from the local Notification table through getNotifications_SP; for
 * "ot" the header shows the "outletname" extra and the list is the serialized "notlst" extra. An
 * adapter is attached only for a non-empty list, and onRestart closes the screen when the login
 * status is false.
 */
package com.dev.agenthub.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dev.agenthub.databases.DataSource;
import com.dev.agenthub.network.Notification;
import com.dev.agenthub.utils.Utils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obbevo.impact.huluser.ImpactUserApplication;
import com.obbevo.impact.huluser.R;
import com.obbevo.impact.huluser.adapters.NotificationListAdapter;

import java.util.ArrayList;
import java.util.List;

public class NotificationList extends Activity {

	ListView lv_notification;
	TextView tv_header_notificationFor;

	private static final String TAG = "Notification screen";
	private Tracker mTracker;
	private ProgressDialog progress = null;
	List<Notification> notificationList;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notificationslist);

		// Get tracker.
		mTracker = ((ImpactUserApplication) getApplication())
				.getDefaultTracker();
		// Set screen name.
		mTracker.setScreenName(TAG);

		// Send a screen view.
		mTracker.send(new HitBuilders.AppViewBuilder().build());

		lv_notification = (ListView) findViewById(R.id.lst_notification);
		tv_header_notificationFor = (TextView) findViewById(R.id.header_notificationFor);

		Intent intent = getIntent();
		String nottype = intent.getStringExtra("nottype");

		// equalsIgnoreCase on the literal makes a null or unknown nottype match neither branch, so
		// notificationList stays null and the list shows nothing.
		if ("sp".equalsIgnoreCase(nottype)) {
			tv_header_notificationFor.setText(Utils
					.getUsername(NotificationList.this));
			notificationList = getNotifications_SP();
		}

		if ("ot".equalsIgnoreCase(nottype)) {
			String outletname = intent.getStringExtra("outletname");
			tv_header_notificationFor.setText(outletname);
			// The extra must be an ArrayList of Notification; another serialized type throws
			// ClassCastException here.
			notificationList = (ArrayList<Notification>) getIntent()
					.getSerializableExtra("notlst");
		}

		if (notificationList != null && notificationList.size() > 0) {

			
			NotificationListAdapter adapter = new NotificationListAdapter(
					NotificationList.this, notificationList);
			lv_notification.setAdapter(adapter);
		}

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Closes this screen on return when the stored login status is false.
	 */
	public void onRestart() {
		super.onRestart();
		if (!Utils.getLoginStatus(getApplicationContext())) {
			this.finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void tToast(String text) {
		Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Reads SP notifications valid today in local time: a null fromdt or todate counts as today,
	 * so open-ended ranges pass, while a todate of yesterday excludes the row. Only
	 * notificationtxt is copied into each Notification; a null cursor gives an empty list, and the
	 * cursor is closed once read.
	 */
	private List<Notification> getNotifications_SP() {
		List<Notification> notificationlist = new ArrayList<Notification>();
		DataSource db = DataSource.getInstance(NotificationList.this);
		
		Cursor cur = db.fetchData("SELECT notificationtxt FROM Notification where nottype='SP' and ifnull(date(fromdt),date('now','localtime') ) <= date('now','localtime')  and  ifnull(date(todate),date('now','localtime') ) >= date('now','localtime')  ");
		if (cur != null) {
			if (cur.getCount() > 0) {
				// getCount() > 0 means moveToFirst lands on a row, so the do-while reads the first
				// row before advancing.
				cur.moveToFirst();
				do {

					Notification notification = new Notification();
					notification.setNotificationtxt(cur.getString(0));
					notificationlist.add(notification);

				} while (cur.moveToNext());
			}
			cur.close();
		}
		return notificationlist;
	}

}
