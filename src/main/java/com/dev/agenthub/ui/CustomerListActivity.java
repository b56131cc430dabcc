/*
 * Lists a salesperson's outlets and lets them open one, filter the list, and record beat and
 * outlet start times. Outlets come either from the server (FetchOutlets) or from the local
 * SPOutlet table, where three spinners build the query in getOutletList and onItemSelected turns
 * the rows into SPOutlet objects. The search box fills filteredList, and click positions index
 * into filteredList when it holds matches and into outlets otherwise, so the two lists and the
 * adapter must stay in step. Before the tracker service starts or an outlet opens, location
 * permission, GPS and notification checks run in that order, each only if the previous one passed.
 * The three AsyncTasks share one progress dialog field, which the task that finishes dismisses and
 * sets back to null.
 */
package com.dev.agenthub.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.location.LocationManager;
import android.media.Image;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.dev.agenthub.databases.DataSource;
import com.dev.agenthub.listeners.AdapterListener;
import com.dev.agenthub.network.CustomerListAdapter;
import com.dev.agenthub.network.NetworkConnection;
import com.dev.agenthub.network.Notification;
import com.dev.agenthub.network.OutletBills;
import com.dev.agenthub.network.SPOutlet;
import com.dev.agenthub.utils.LocationUpdates;
import com.dev.agenthub.utils.MessageBean;
import com.dev.agenthub.utils.Utils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.obbevo.impact.huluser.ImpactUserApplication;
import com.obbevo.impact.huluser.LaunchReceiver;
import com.obbevo.impact.huluser.NearbyOutletsActivity;
import com.obbevo.impact.huluser.R;
import com.obbevo.impact.huluser.dataobjects.DeliverySKU;
import com.obbevo.impact.huluser.dataobjects.OutletTimes;
import com.obbevo.impact.huluser.dataobjects.OutletTimesList;
import com.obbevo.impact.huluser.dataobjects.SalesmanStatus;
import com.obbevo.impact.huluser.services.TrackerService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerListActivity extends Activity implements OnItemSelectedListener, AdapterListener {

	/**
	 * Besides log lines, this string is also the screen name sent to the analytics tracker in
	 * onCreate.
	 */
	private static final String TAG = "Outletsscreen";
	private ListView lv = null;
	private CustomerListAdapter adapter = null;
	private ProgressDialog progress = null;
	private Spinner spinner_3;
	/**
	 * Current outlet list behind the list view when no search result is in effect; replaced by
	 * onItemSelected from the database and by FetchOutlets from the server result.
	 */
	private List<SPOutlet> outlets = null;
	/**
	 * Search matches for the current text. An empty list means no search result is in effect,
	 * which is why onItemSelected clears it whenever the spinner query reloads outlets.
	 */
	private List<SPOutlet> filteredList = null;
	DataSource db = new DataSource(this); 
	int delsummflg;
	private Spinner daysdropdown,alldaysdropdown;
	private TextView tv_date;
	private Tracker mTracker;
	private static final int PERMISSIONS_REQUEST = 1;
	/**
	 * Both are requested together whenever fine location is missing, but
	 * onRequestPermissionsResult acts only on the fine location result.
	 */
	private static String[] PERMISSIONS_REQUIRED = {
			Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	String dayOfTheWeek;
	private ImageView link_activities;
	LinearLayout ll_spinner1 , ll_spinner3, ll_notifications;
	
	private ImageView imgMap,imgClick;
	private EditText searchBox;
	
	/**
	 * Rebuilds the shown list from outlets on every edit, so matching always runs against the full
	 * list and never against the previous matches.
	 */
	private TextWatcher filterTextWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable arg0) {
			// Cleared before the null check; a search with no match puts the shown matches back.
			List<SPOutlet> shownMatches = new ArrayList<SPOutlet>(filteredList);
			filteredList.clear();
			if (outlets == null) return;
			for (int i = 0; i < outlets.size(); i++) {
				// Case-insensitive substring match: with outlets "Ram Stores" and "Lakshmi Mart",
				// typing "MART" keeps only "Lakshmi Mart". Empty text is contained in every name,
				// so clearing the box puts every outlet into filteredList.
				if (outlets.get(i).getOutletName().toString().toLowerCase().contains(searchBox.getText().toString().toLowerCase())) {
					filteredList.add(outlets.get(i));
				}
			}
			// The adapter is not replaced here, so the list view keeps showing whatever it showed
			// before this edit while filteredList again holds the earlier matches the positions
			// refer to.
			if (filteredList.size() == 0 && searchBox.getText().toString().length() > 0) {
				filteredList.addAll(shownMatches);
				new AlertDialog.Builder(CustomerListActivity.this).setCancelable(false)
				.setMessage("No Outlets found !!")
				.setPositiveButton("Ok", new OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
				 
			} else if (filteredList.size() == 0 && searchBox.getText().toString().length() == 0) {
				// Because empty text matches every name, this branch is reached only when outlets
				// itself is empty, and the adapter is bound to that empty list.
				String[] values = new String[outlets.size()];
				for (int i = 0; i < outlets.size(); i++) {
					values[i] = outlets.get(i).getOutletName();
				}
				adapter = new CustomerListAdapter(CustomerListActivity.this, R.layout.listitem_a, outlets,
						CustomerListActivity.this);

				lv.setAdapter(adapter);
				
			} else {
				String[] values = new String[filteredList.size()];
				for (int i = 0; i < filteredList.size(); i++) {
					values[i] = filteredList.get(i).getOutletName();
				}
				// The adapter is bound to filteredList itself, so the later clear() in this
				// watcher or in onItemSelected empties the adapter's backing list too.
				adapter = new CustomerListAdapter(CustomerListActivity.this, R.layout.listitem_a, filteredList,
						CustomerListActivity.this);

				lv.setAdapter(adapter);
			}
			if (adapter == null) {
				adapter = new CustomerListAdapter(CustomerListActivity.this, R.layout.listitem_a, outlets,
						CustomerListActivity.this);
			}
			
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
			// afterTextChanged does the matching; a filter on the shown adapter here would empty
			// the list on no match.
		}
	};
	/**
	 * Shows "outlets covered today / outlets scheduled for today", for example "3/12", filled from
	 * getCount and getDayCount.
	 */
	TextView lastsentday_count;
	TextView tv_notificationcount;
	int dayofweekCount;
	int dayCount;
	/**
	 * Position from the last onItemSelected call of any spinner; FetchOutlets replays it when the
	 * server returns an empty list.
	 */
	private int selectedId;
	private int selectedDayId;
	/**
	 * Kept per spinner because the row filter in onItemSelected needs the Self/Extra choice even
	 * when a different spinner fired; spinner3selectedposition stays 0 (Self) until spinner3
	 * reports a selection.
	 */
	private int spinner1selectedposition, spinner3selectedposition;
	IntentFilter intentFilter;
	LaunchReceiver launchReceiver;
	private LinearLayout llMap;
	TextView username;
	Image nav_icon;
	private LinearLayout ll_start;
	private ImageView img_start;
	/**
	 * Wires every control, applies the once-per-day redirect, starts tracking when all checks
	 * pass, restores spinner positions from the launching intent, and loads outlets from the
	 * server or the database depending on the getfromserver extra.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_customer);

		BugSenseHandler.initAndStartSession(CustomerListActivity.this, Utils.MINT_KEY);
		mTracker = ((ImpactUserApplication) getApplication()).getDefaultTracker();
		mTracker.setScreenName(TAG);
		mTracker.send(new HitBuilders.AppViewBuilder().build());

		// Read once here; when it is 1 the spinner containers below are collapsed and today's date
		// is shown instead.
		delsummflg = Utils.getDeliverySummaryFlag(getApplicationContext());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String curr_date = sdf.format(new Date());
		String lastStartTrack = Utils.getLastTrackStartDate(CustomerListActivity.this);
		System.out.println("Last date : " +lastStartTrack);
		// Runs on the first creation of each calendar day, since the stored date is overwritten
		// with today before anything else.
		if (!curr_date.equalsIgnoreCase(lastStartTrack)) {
			Utils.setLastTrackStartDate(CustomerListActivity.this, curr_date);
			// An empty stored date means no earlier day was recorded, so the very first run never
			// redirects. finish() does not end this method, so the rest of onCreate still runs
			// after the redirect.
			if (Utils.getMobileWorkerFunctionality(getApplicationContext()) == 1 && !(lastStartTrack.equalsIgnoreCase(""))) {
				Intent intent = new Intent(CustomerListActivity.this, DataEntryActivity.class);
				System.out.println("called Double");
				startActivity(intent);
				finish();
			}
		}
		if (isServiceRunning(TrackerService.class)) {
			setTrackingStatus(R.string.tracking);
			Log.e(TAG, "SERVICE RUNNING YES");
		} else {
			// The && chain short-circuits, so at most one of the permission, GPS or notification
			// prompts is shown per attempt.
			if(checkLocationPermission() && checkGpsEnabled() && NotificationsCheck()) {  // asks to enable gps when it is off
				Log.e(TAG, "SERVICE RUNNING NO SO STARTED THE SERVICE");
				// Stores a time ten minutes from now, formatted HH:mm:ss, before the service
				// starts.
				Utils.setMinsAddTime(CustomerListActivity.this, getStaticMinsAddTime(10));
				startService(new Intent(CustomerListActivity.this, TrackerService.class));
			}
		}

		imgClick = (ImageView) findViewById(R.id.backtoentry);
		// The back-to-entry image is shown only in mobile worker mode, matching the daily redirect
		// above.
		if (Utils.getMobileWorkerFunctionality(getApplicationContext()) == 1) {
			imgClick.setVisibility(View.VISIBLE);
			imgClick.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Intent intent = new Intent(CustomerListActivity.this, DataEntryActivity.class);
					startActivity(intent);
					finish();
				}
			});
		} else {
			imgClick.setVisibility(View.GONE);
		}
		
		ll_spinner1 = (LinearLayout) findViewById(R.id.ll_spinner1);
		ll_spinner3 = (LinearLayout) findViewById(R.id.ll_spinner3);
		ll_notifications = (LinearLayout) findViewById(R.id.ll_messages);
		ll_notifications.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CustomerListActivity.this, NotificationList.class).putExtra("nottype", "sp"));
			}
		});

		dayCount = getCount();
		dayofweekCount = getDayCount();
		lastsentday_count = (TextView) findViewById(R.id.sry);
		lastsentday_count.setText(dayCount + "/" + dayofweekCount);

		tv_notificationcount = (TextView) findViewById(R.id.message_count);
		tv_notificationcount.setText("");

		link_activities = (ImageView) findViewById(R.id.imageView2);
		link_activities.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CustomerListActivity.this, ActivityListActivity.class);
				startActivityForResult(intent, 0);
			}
		});
		
		ll_start = (LinearLayout) findViewById(R.id.ll_start);
		img_start = (ImageView) findViewById(R.id.imageView3);
		ll_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				checkAndAlertStartStatus();
			}
		});

		username = (TextView) findViewById(R.id.txtveiw_username);
		username.setText(Utils.getUsername(CustomerListActivity.this));
		username.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Long-pressing the user name clears the outlets-updated stamp and deletes every
				// SPOUTLET row inside a transaction, so the fetch that follows sends an empty
				// outletsLastUpdated.
				Utils.setOutletsLastUpdatedTime(CustomerListActivity.this, "");
					DataSource.getInstance(getApplicationContext()).beginTransaction();
					DataSource.getInstance(getApplicationContext()).executeSqlQuery("DELETE FROM SPOUTLET");
					
					try {
						DataSource.getInstance(getApplicationContext()).closeTransaction();
					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					new FetchOutlets().execute();
					return true;
			}
		});
		
		
		tv_date = (TextView) findViewById(R.id.txtveiw_Date);

		Bundle extras = getIntent().getExtras();
		// An extra of 0 counts as absent, so position 0 ("All") can't be restored this way and
		// addItemsOnSpinner falls back to today's day.
		if (extras != null && getIntent().getExtras().getInt("selectedDayId", 0) != 0) {
			selectedDayId = getIntent().getExtras().getInt("selectedDayId");
		}
		daysdropdown = (Spinner) findViewById(R.id.spinner1);
		
		alldaysdropdown = (Spinner) findViewById(R.id.spinner2);
		List<String> allSpinnerList = new ArrayList<String>();
		allSpinnerList.add("All");
		allSpinnerList.add("Covered");
		allSpinnerList.add("Not Visited");
		
		ArrayAdapter<String> alldaySpinner = new ArrayAdapter<>(this,R.layout.spinner_item, allSpinnerList);
		alldaySpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		alldaysdropdown.setAdapter(alldaySpinner);
		alldaysdropdown.setOnItemSelectedListener(this);
		
		spinner_3 = (Spinner) findViewById(R.id.spinner3);
		List<String> list_3 = new ArrayList<String>();
		list_3.add("Self");
		list_3.add("Extra");
		
		ArrayAdapter<String> dataAdapter_3 = new ArrayAdapter<>(this,R.layout.spinner_item, list_3);
		dataAdapter_3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		spinner_3.setAdapter(dataAdapter_3);
		spinner_3.setOnItemSelectedListener(this);

		// Zero width with zero weight collapses both spinner containers in this layout row.
		if (delsummflg == 1) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0f);
			
			ll_spinner3.setLayoutParams(lp);
			ll_spinner1.setLayoutParams(lp);

			tv_date.setVisibility(View.VISIBLE);

			SimpleDateFormat formatter = new SimpleDateFormat("d MMM y");
			String currentDate = formatter.format(new Date());
			tv_date.setText(currentDate);
		}
		// -1 is the "not supplied" default for both restored positions; the values come back from
		// DetailsActivity or NearbyOutletsActivity launches that put the same keys.
		if (getIntent().getExtras() != null && getIntent().getExtras().getInt("selforother", -1) != -1) {
			int pos = getIntent().getExtras().getInt("selforother");
			spinner_3.setSelection(pos);
		}

		if (getIntent().getExtras() != null && getIntent().getExtras().getInt("filterpos", -1) != -1) {
			int pos = getIntent().getExtras().getInt("filterpos");
			alldaysdropdown.setSelection(pos);
		}
		
		lastsentday_count.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CustomerListActivity.this, TableList.class);
				startActivity(intent);
			}
		});

		// Defaults to true, so a launch without this extra always fetches from the server first.
		boolean getfromserver = getIntent().getBooleanExtra("getfromserver", true);
		filteredList = new ArrayList<SPOutlet>();
		searchBox = (EditText) findViewById(R.id.evSearch);
		searchBox.addTextChangedListener(filterTextWatcher);
		lv = (ListView) findViewById(android.R.id.list);
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				System.out.println("OUTLETS CLICK !! ");
				// The same gate as in onCreate; if any check fails, a prompt is shown and the
				// click is dropped without opening the outlet.
				if(checkLocationPermission() && checkGpsEnabled() && NotificationsCheck()) {  // asks to enable gps when it is off
				if (isServiceRunning(TrackerService.class)) {
					setTrackingStatus(R.string.tracking);
					Log.e(TAG, "SERVICE RUNNING YES");
				} else {
					Log.e(TAG, "SERVICE RUNNING NO SO STARTED THE SERVICE");
					Utils.setMinsAddTime(CustomerListActivity.this, getStaticMinsAddTime(10));
					startService(new Intent(CustomerListActivity.this, TrackerService.class));
				}
				
				// check and display alert message if beat not started
				SalesmanStatus sps = Utils.getSPStatusBeat(CustomerListActivity.this);
				String starttime = sps.getStartTime();
				String endTime = sps.getEndTime();
				// When the flag is nonzero, outlets open only while a beat is running: a missing
				// start time means not started, a present end time means already ended.
				if (Utils.getStartBeatMandatoryFlag(CustomerListActivity.this) != 0
						&& (starttime == null || endTime != null)) {
					final AlertDialog.Builder builder = new AlertDialog.Builder(
							CustomerListActivity.this);
					builder.setMessage(
							"Please start the beat by clicking play button.")
							.setCancelable(false)
							.setPositiveButton("Ok", new OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							})
							.setNegativeButton("Cancel", new OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							}).setTitle("Alert!").setIcon(R.drawable.start);
					final AlertDialog alert = builder.create();
					alert.show();
				} else {
					System.out.println("MANDATORY BEAT START CONDITION CHECKED !! ");
					SPOutlet o;
					// Click positions index into filteredList while a search has matches, otherwise
					// into outlets. An empty filteredList means no search result is in effect.
					if (filteredList.size() == 0) {
						o = outlets.get(pos);
					} else {
						o = filteredList.get(pos);
					}
					// Each fetch returns null when the table has no matching rows, so the details
					// screen may receive null bills, notifications or SKUs.
					o.setBills(fetchOutletBills(o.getOutletCode()));					
					o.setNotifications(fetchOutletNotifications(o.getOutletCode()));
					o.setSkus(fetchOutletSkus(o.getOutletCode(),o.getDistId()));
					gotoDetails(o);
				}
			}
		}});
		lv.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				SPOutlet o;
				// Same position rule as the click handler: filteredList when it has matches,
				// otherwise outlets.
				if (filteredList.size() == 0) {
					o = outlets.get(position);
				} else {
					o = filteredList.get(position);
				}
				// The position is carried into SaveOutletStartTime so the reply can recolour the
				// same row.
				checkAndAlertStartStatus(o.getOutletCode(), position);
				return true;
			}
		});

		Button btnLogout = (Button) findViewById(R.id.btnLogout);
		btnLogout.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				new AlertDialog.Builder(CustomerListActivity.this).setMessage("Do you want to Logout ?")
						.setPositiveButton("Yes", new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Login status and session are cleared and the tracker stopped
								// before LoginActivity starts; onRestart relies on the cleared
								// status to close this screen if it comes back.
								dialog.dismiss();
								Utils.setLoginStatus(getApplicationContext(), false);
								// stop tracker service
								stopService(new Intent(CustomerListActivity.this, TrackerService.class));
								Log.e(TAG, "Tracking Service Stopped");
								Utils.removeSessionId(getApplicationContext());
								System.out.println("SESSION CLEARED");
								Intent intent = new Intent(CustomerListActivity.this, LoginActivity.class);
								startActivity(intent);
								finish();
							}
						}).setNegativeButton("No", new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int arg1) {
								dialog.dismiss();
							}
						}).create().show();
			}
		});

		llMap = (LinearLayout) findViewById(R.id.location);
		llMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens the map only once outlets are loaded and non-empty, passing the current
				// spinner positions so the map screen can hand them back.
				if (outlets != null && outlets.size() != 0) {
					Intent intent = new Intent(CustomerListActivity.this, NearbyOutletsActivity.class);

					int selectedposition = alldaysdropdown.getSelectedItemPosition();
					int selectedPositionDay = daysdropdown.getSelectedItemPosition();
					int selforother = spinner_3.getSelectedItemPosition();

					intent.putExtra("selectedday", selectedPositionDay);
					intent.putExtra("selforother", selforother);
					intent.putExtra("filterpos", selectedposition);
					intent.putExtra("outlets", (ArrayList<SPOutlet>) outlets);
					startActivityForResult(intent, 1);
				}
			}
		});

		// The server path fills the day spinner only after the fetch completes; the database path
		// fills it at once.
		if (getfromserver) {
			Log.e(TAG, "onCreate: ------------- FETCHING OUTLETS FROM SERVER --------");
			new FetchOutlets().execute();
		} else {
			Log.e(TAG, "onCreate: ------------- FETCHING OUTLETS FROM DB --------");
			addItemsOnSpinner();
			addOnItemSelectedListener();
		}

	}

	/**
	 * Beat-level start prompt: the alert text comes from the stored salesman status, and "Yes"
	 * posts the start through SaveBeatStartTime.
	 */
	protected void checkAndAlertStartStatus() {
		String message = Utils.getSPStatusBeat(CustomerListActivity.this).getAlertMessage();
		AlertDialog.Builder ad = new AlertDialog.Builder(CustomerListActivity.this);
		ad.setCancelable(false);
		ad.setMessage(message)
		.setPositiveButton("Yes", new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				new SaveBeatStartTime().execute();
			}
		})
		.setNegativeButton("No", new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}

	// fetches the bills
	protected List<OutletBills> fetchOutletBills(String outletCode) {
		// Returns null when no bill matches and otherwise one OutletBills per row in cursor order;
		// getter indexes follow the SELECT column order.
		List<OutletBills> list = new ArrayList<>();
		String q = "SELECT outletid , outletCode , billno  , billdate , billamt , ageing FROM OutletBills  where outletCode =" 
				+ sqlLiteral(outletCode);
		Cursor curr = DataSource.getInstance(this).fetchData(q);
		if (curr != null)
		{
			if (curr.getCount() == 0)
			{
				curr.close();
				return null;
			} 
			else 
			{
				curr.moveToFirst();
				while (true) 
				{
					OutletBills o = new OutletBills();
					o.setOutletid(curr.getInt(0));
					o.setOutletCode(curr.getString(1));
					o.setBillno(curr.getString(2));
					o.setBilldate(curr.getString(3));
					o.setBillamt(curr.getString(4));
					list.add(o);
					if (!curr.moveToNext()) 
					{
						break;
					}
				}
			}
		}
		curr.close();
		return list;
	}
	
	// fetches the sku values
	private List<DeliverySKU> fetchOutletSkus(String outletCode) 
	{
		// Only SKU rows whose delivery date is today in local time are returned, sorted by product
		// name; no rows gives null rather than an empty list.
		List<DeliverySKU> list = new ArrayList<>();
		String q = " select   billno , billdate , skucode , skuname , mrp , tur , net_qty , net_value , billvalue , drskuid , actflg FROM OutletSkus" +
				" where outletCode=" + sqlLiteral(outletCode) +
				" and  date(deliverydate) = date('now','localtime')  order by skuname ";
		Cursor curr = DataSource.getInstance(this).fetchData(q);
		if (curr != null) {
			if (curr.getCount() == 0) {
				curr.close();
				return null;
			} else {
				curr.moveToFirst();
				while (true) {
					DeliverySKU o = new DeliverySKU();
					o.setBill_number(curr.getString(0));
					o.setBill_date(curr.getString(1));
					o.setSku_code(curr.getString(2));
					o.setProduct_name(curr.getString(3));
					o.setMrp(curr.getString(4));
					o.setTur(curr.getString(5));
					o.setNet_sales_qty(curr.getString(6));
					o.setNet_sales_value(curr.getString(7));
					o.setBill_value(curr.getString(8));
					o.setDrskuid(curr.getLong(9));
					o.setActflg(curr.getInt(10));
				
					list.add(o);
				
					if (!curr.moveToNext()) {
						break;
					}
				}
			}
		}
		curr.close();
		return list;
	} 
	/**
	 * Same as the one-argument variant with the rows further narrowed to one distributor; the
	 * click handler uses this form with the outlet's distId.
	 */
	private List<DeliverySKU> fetchOutletSkus(String outletCode,int distId) 
	{
		List<DeliverySKU> list = new ArrayList<>();
		String q = " select   billno , billdate , skucode , skuname , mrp , tur , net_qty , net_value , billvalue , drskuid , actflg FROM OutletSkus" +
				" where outletCode=" + sqlLiteral(outletCode) +
				" and distId= "+distId+" and  date(deliverydate) = date('now','localtime')  order by skuname ";
		Cursor curr = DataSource.getInstance(this).fetchData(q);
		if (curr != null) {
			if (curr.getCount() == 0) {
				curr.close();
				return null;
			} else {
				curr.moveToFirst();
				while (true) {
					DeliverySKU o = new DeliverySKU();
					o.setBill_number(curr.getString(0));
					o.setBill_date(curr.getString(1));
					o.setSku_code(curr.getString(2));
					o.setProduct_name(curr.getString(3));
					o.setMrp(curr.getString(4));
					o.setTur(curr.getString(5));
					o.setNet_sales_qty(curr.getString(6));
					o.setNet_sales_value(curr.getString(7));
					o.setBill_value(curr.getString(8));
					o.setDrskuid(curr.getLong(9));
					o.setActflg(curr.getInt(10));
				
					list.add(o);
				
					if (!curr.moveToNext()) {
						break;
					}
				}
			}
		}
		curr.close();
		return list;
	}

	/**
	 * Returns the texts of outlet-type notifications for this outlet whose date window covers
	 * today; a missing from or to date is replaced by today, so it never excludes the row.
	 */
	protected List<Notification> fetchOutletNotifications(String outletCode) {

		List<Notification> list = new ArrayList<>();
		String q = "SELECT notificationtxt FROM Notification where nottype='OT' and " +
				"shortcode="+sqlLiteral(outletCode)+" and ifnull(date(fromdt),date('now','localtime') ) <= date('now','localtime')  and  ifnull(date(todate),date('now','localtime') ) >= date('now','localtime')  ";
		Cursor curr = DataSource.getInstance(this).fetchData(q);
			if (curr != null) {
				if (curr.getCount() == 0) {
					curr.close();
					return null;
				} else {
					curr.moveToFirst();
					while (true) {
						Notification o = new Notification();
						o.setNotificationtxt(curr.getString(0));
						list.add(o);

						if (!curr.moveToNext()) {
							break;
						}
					}
				}
			}
			curr.close();
		
		return list;
		
	}
	
	/**
	 * String.valueOf turns a null code into the text "null" before escaping; a code such as Ram's
	 * becomes 'Ram''s'.
	 */
	private static String sqlLiteral(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Counts outlets whose lastSentDate equals today as yyyy-MM-dd; any failure, including a null
	 * cursor, yields 0.
	 */
	public int getCount() {
		 Date date = new Date();
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String curr_date = sdf.format(date);	
			
			String query="select * from SPOutlet where lastSentDate='"+curr_date+"'";
			Cursor cursor = DataSource.getInstance(this).fetchData(query);
			
			int count = cursor.getCount();
			cursor.close();
			return count;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Counts salesman notifications active today, with null from or to dates treated as open-ended
	 * in the same way as fetchOutletNotifications.
	 */
	private int getNotificationCount() {
		Cursor cr = DataSource.getInstance(this).fetchData("SELECT * FROM Notification" +
				" where nottype='SP' and ifnull(date(fromdt),date('now','localtime') ) <= date('now','localtime')  and  ifnull(date(todate),date('now','localtime') ) >= date('now','localtime')  ");
		
		int count = cr.getCount();
		cr.close();
		return count;
	}
	
	/**
	 * Counts outlets scheduled for today's weekday whose end date is not yet past; a null end date
	 * counts as still active, and any query failure leaves the count at 0.
	 */
	public int getDayCount() {
		int count=0;

		Calendar calendar = Calendar.getInstance();
		int today = calendar.get(Calendar.DAY_OF_WEEK);		
		String daysofweek = "";
		
		if ( Calendar.MONDAY == today){
			daysofweek = "Mon";
		}
		else if ( Calendar.TUESDAY == today){
			daysofweek = "Tue";
		}
		else if ( Calendar.WEDNESDAY == today){
			daysofweek = "Wed";
		}
		else if ( Calendar.THURSDAY == today){
			daysofweek = "Thu";
		}
		else if ( Calendar.FRIDAY == today){
			daysofweek = "Fri";
		}
		else if ( Calendar.SATURDAY == today){
			daysofweek = "Sat";
		}
		else if ( Calendar.SUNDAY == today){
			daysofweek = "Sun";
		}

		// On a Tuesday the filter is daysOfWeek='Tue'; the abbreviations above must match the
		// values stored in SPOutlet.
		final String mySql="select * from SPOutlet where daysOfWeek='"+daysofweek+"' and  ifnull(date(enddate),date('now','localtime') ) >= date('now','localtime')  ";

		try {
			Cursor curr = DataSource.getInstance(this).fetchData(mySql);
			count = curr.getCount();
			curr.close();
		}
		catch (Exception e) {
		}
		return count;
	}

	/**
	 * Attached after addItemsOnSpinner so the day spinner already has its adapter when selections
	 * start to arrive.
	 */
	private void addOnItemSelectedListener() {
		daysdropdown = (Spinner) findViewById(R.id.spinner1);
		daysdropdown.setOnItemSelectedListener(this);
	}
	
	// add items into spinner dynamically
	private void addItemsOnSpinner() {
		Date d = new Date();
		// Takes the first three letters of the full weekday name in the default locale, for
		// example "Wednesday" gives "Wed".
		dayOfTheWeek = new SimpleDateFormat("EEEE").format(d).substring(0, 3);
		daysdropdown = (Spinner) findViewById(R.id.spinner1);

		List<String> list = new ArrayList<>();
		list.add("All");
		list.add("Mon");
		list.add("Tue");
		list.add("Wed");
		list.add("Thu");
		list.add("Fri");
		list.add("Sat");
		list.add("Sun");

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		daysdropdown.setAdapter(dataAdapter);

		// Position 3 for "Wed"; ArrayAdapter.getPosition returns -1 when the locale's day name
		// does not begin with one of these English abbreviations.
		int position = dataAdapter.getPosition(dayOfTheWeek);
		// A nonzero selectedDayId from the launching intent overrides today's day.
		if (selectedDayId == 0) {
			daysdropdown.setSelection(position);
		}
		else {
			daysdropdown.setSelection(selectedDayId);
		}
	}
	

	// on pressing back button asks whether to log out
	@Override
	public void onBackPressed() {
		// Back press asks to log out and, on Yes, runs the same steps as the logout button, so
		// leaving this screen by back always means logging out.
		new AlertDialog.Builder(CustomerListActivity.this).setMessage("Do you want to Logout ?").setPositiveButton("Yes", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Utils.setLoginStatus(getApplicationContext(), false);
				// stop tracker service
				stopService(new Intent(CustomerListActivity.this, TrackerService.class));
				Log.e(TAG, "Tracking Service Stopped");
				Utils.removeSessionId(getApplicationContext());
				dialog.dismiss();
				Intent intent = new Intent(CustomerListActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
			}
		}).setNegativeButton("No", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
			}
		}).create().show();
	}

	@Override
	protected void onDestroy() {
		// Dismissing a still-showing progress dialog here keeps it from outliving the activity
		// window; the search watcher is detached as well.
		super.onDestroy();
		dismissProgressDialog();
		searchBox.removeTextChangedListener(filterTextWatcher);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Any spinner change discards search matches, so click positions refer to the freshly
		// queried outlets.
		filteredList.clear();
		int viewid = parent.getId();
			

		if (R.id.spinner1 == viewid) {
			spinner1selectedposition = position;
		}
		if (R.id.spinner3 == viewid) {
			spinner3selectedposition = position;
		}
		// The query is built from all three spinners' current positions, not only the spinner that
		// fired.
		String q = getOutletList();
		Log.d(TAG, " ------------- " + (+parent.getId()) + " " + R.id.spinner1 + " "+ R.id.spinner3);
		String item = String.valueOf(parent.getItemAtPosition(position));
		selectedId = position;

		Cursor curr = DataSource.getInstance(this).fetchData(q);

		if (curr != null) {
			List<SPOutlet> list = new ArrayList<>();
			if (curr.getCount() > 0) {
				curr.moveToFirst();
				do {
					SPOutlet o = new SPOutlet();

					// Column indexes follow the table's column order because the query is SELECT
					// *, so a schema change in SPOutlet shifts every getter here.
					o.setLastUpdBy(curr.getString(0));
					System.out.println("OUTLET CODE DB " +curr.getString(1) );
					o.setOutletCode(curr.getString(1));
					o.setOutletLocation(curr.getString(2));
					o.setLastUpdOn(curr.getString(3));
					o.setOutletMobile(curr.getString(4));
					o.setOutletName(curr.getString(5));
					o.setDayOfWeek(curr.getString(6));
					o.setSpId(curr.getInt(7));
					o.setSpOId(curr.getInt(8));
					o.setDistId(curr.getInt(9));
					o.setBeatname(curr.getString(10));
					o.setLastSentDate(curr.getString(11));
					o.setLandmark(curr.getString(12));
					o.setPincode(curr.getString(13));
					o.setLatitude(curr.getString(14));
					o.setLongitude(curr.getString(15));

					int ab = curr.getInt(16);
					// Column 16 flag against the Self/Extra choice: Self (0) drops rows flagged 1,
					// Extra (1) drops rows flagged 0, and any other combination is kept.
					if (spinner3selectedposition == 0 && ab == 1) {
						//skip
					} else if (spinner3selectedposition == 1 && ab == 0) {
						//skip
					} else {
						// For an Extra row, today at midnight must fall within the start and end
						// dates (columns 17 and 18, yyyy-MM-dd), both ends inclusive; a row
						// running from the first to the tenth is kept on the tenth but not on the
						// eleventh.
						if (spinner3selectedposition == 1 && ab == 1) { // check whether new outlet date range
							String sd = curr.getString(17);
							String ed = curr.getString(18);
							Date curDate = new Date();
					        Calendar cal= Calendar.getInstance();
					        cal.setTime(curDate);
					        cal.set(Calendar.HOUR_OF_DAY, 0);
					        cal.set(Calendar.MINUTE, 0);
					        cal.set(Calendar.SECOND, 0);
					        cal.set(Calendar.MILLISECOND, 0);
					        Date curDateWithMidnight=cal.getTime();
					        
					        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
					        Date sdate;
					        try {
					        	   sdate = formatter.parse(sd);
					        	} catch (Exception ex) {
					        		// An unparseable or null date becomes today's midnight, so
					        		// that bound always passes.
					        		sdate = curDateWithMidnight;
					        	}
					        
					        Date edate;
					        try {
					        	 edate = formatter.parse(ed);
					        	} catch (Exception ex) {
					        		edate = curDateWithMidnight;
					        	}
					        
					        
					        // continue inside do-while jumps to the moveToNext condition, so the
					        // cursor still advances past the skipped row.
					        if (!(curDateWithMidnight.compareTo(sdate) >= 0 && curDateWithMidnight.compareTo(edate) <= 0)) {
					        	//skip
					        	continue;
					        }
							
						}
						
						// These fields are set only for kept rows, after the filters above have
						// decided.
						o.setDeliveryvalue(curr.getString(19));
						o.setLastordervalue(curr.getString(20));
						o.setLocality(curr.getString(21));
						
						System.out.println("MT FLAG DB " +curr.getString(23) );
						o.setMtFlag(curr.getInt(23));
						
						list.add(o);
					}
				} while (curr.moveToNext());
			}
			curr.close();
			// The new list and adapter replace the old ones together; filteredList was cleared at
			// the top so positions map onto this list.
			this.outlets = list;
			adapter = new CustomerListAdapter(this, R.layout.listitem_a, this.outlets, this);

			lv.setAdapter(adapter);

		}
	}

	/**
	 * Builds the SPOutlet query from the three spinners; rows are always limited to those whose
	 * start and end dates bracket today, with null dates counting as today.
	 */
	private String getOutletList() {

		int selectedPosition1 = alldaysdropdown.getSelectedItemPosition();
		int selectedPositionDay = daysdropdown.getSelectedItemPosition();
		int selectedPosition3 = spinner_3.getSelectedItemPosition();
		
		String str = "";
		String query="";
		// Before addItemsOnSpinner fills the day spinner its position is -1, str stays empty, and
		// the else branch adds daysOfWeek=''.
		if (selectedPositionDay >= 0)
			str = daysdropdown.getItemAtPosition(selectedPositionDay).toString();

		// "All" drops the weekday filter; any other entry filters on its text, for example
		// daysOfWeek='Fri'.
		if (str.equalsIgnoreCase("All")) {
			query= "SELECT * FROM SPOutlet where ifnull(date(startdate),date('now','localtime') ) <= date('now','localtime')  and  ifnull(date(enddate),date('now','localtime') ) >= date('now','localtime')  ";
		} else {
			query="SELECT * FROM SPOutlet where ifnull(date(startdate),date('now','localtime') ) <= date('now','localtime')  and  ifnull(date(enddate),date('now','localtime') ) >= date('now','localtime')  "
					+ " and daysOfWeek='"
					+ str
					+ "'";
		}		
	
		// Position 1 ("Covered") keeps rows last sent today, position 2 ("Not Visited") keeps rows
		// last sent on another day, and position 0 ("All") adds nothing.
		if (selectedPosition1 > 0) {
			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String curr_date = sdf.format(date);
			if (selectedPosition1 == 1) {
				query = query + " and lastSentDate='"+curr_date+"'";
			}
			if (selectedPosition1 == 2) {
				query = query + " and lastSentDate!='"+curr_date+"'";
			}
		}	
		// Self and any unexpected position both select additionalbeatflag=0; only Extra selects 1.
		switch (selectedPosition3) {
	    case 0:
	    	query =query + " and additionalbeatflag=0 ";
	         break;
	    case 1:
	    	query =query + " and additionalbeatflag=1 ";
	    	break;
	    default: 
	    	query = query +" and additionalbeatflag=0 ";
	    	break;
		}
		
		// Ordering by seqno first keeps the route order, with locality and name breaking ties.
		query = query +" order by seqno ,  locality , outletName ";
		
		return query;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onMessage(Object object) {
	}

    @Override
	public void onRestart() {
		super.onRestart();
		// Closes this screen when it comes back to the foreground after the login status was
		// cleared.
		if (!Utils.getLoginStatus(getApplicationContext())) {
	    	finish();
		}
	}

    /**
     * Fetches the outlet list from the server in the background, then refreshes the list, the
     * covered/scheduled header and the day spinner on the UI thread.
     */
    private class FetchOutlets extends AsyncTask<Object, Object, Object> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is created only if no other task holds one, since all three tasks share
			// this field.
			if (progress == null) {
				progress = new ProgressDialog(CustomerListActivity.this);
				progress.setMessage("Please wait while fetching Outlets data");
				progress.setCancelable(false);
				progress.show();
			}
		}

		@Override
		protected Object doInBackground(Object... params) {
			// The stored last-updated stamps go into the request body; the long-press reset in
			// onCreate empties the outlets stamp.
			String lastupdatedtime = Utils.getOutletsLastUpdatedTime(CustomerListActivity.this);
			
			String distid = "" + Utils.getDistid(CustomerListActivity.this);
			String spid = "" + Utils.getSpid(CustomerListActivity.this);
			JSONObject bodyData = new JSONObject();
			try {
				bodyData.put("outletsLastUpdated", lastupdatedtime);
				bodyData.put("notificationsLastUpdated", Utils.getNotificationsLastUpdatedTime(CustomerListActivity.this));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String body = bodyData.toString();
			// The body is set on this shared static field just before fetchOutletsData runs and is
			// not passed as an argument, so these two steps must stay in this order.
			Utils.SERVICE_BODY = "" + body;
			NetworkConnection interfaceimpl = new NetworkConnection(CustomerListActivity.this);
			return interfaceimpl.fetchOutletsData();


		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Outcomes are fetched on a separate plain thread whatever the outlet result was.
			Runnable r = new Runnable() {
				@Override
				public void run() {
					NetworkConnection interfaceimpl = new NetworkConnection(CustomerListActivity.this);
					interfaceimpl.fetchOutcomes();
				}
			};
			new Thread(r).start();
			// A non-empty list is shown as the server returned it, without the spinner filters; a
			// null or non-list result leaves the current list as it is.
			if (result != null && result instanceof List) {
				outlets = (List<SPOutlet>) result;
				if (outlets.size() > 0) {
					String[] values = new String[outlets.size()];
					for (int i = 0; i < values.length; i++) {
						values[i] = outlets.get(i).getOutletName();
					}
					adapter = new CustomerListAdapter(CustomerListActivity.this, R.layout.listitem_a, outlets, CustomerListActivity.this);
					lv.setAdapter(adapter);
				} else {
					// An empty server list falls back to the local table by replaying the last
					// spinner selection through onItemSelected.
					onItemSelected(daysdropdown, daysdropdown, selectedId, 
							selectedId);
					lv.setAdapter(adapter);
				}
			}
			username = (TextView) findViewById(R.id.txtveiw_username);
			username.setText(Utils.getUsername(CustomerListActivity.this));

			// Counts are recomputed because the fetch may have changed the SPOutlet rows behind
			// them.
			dayCount = getCount();
			dayofweekCount = getDayCount();
			lastsentday_count = (TextView) findViewById(R.id.sry);

			lastsentday_count.setText(dayCount + "/" + dayofweekCount);
			// The day spinner is filled and its listener attached after every fetch, not only on
			// the first one.
			addItemsOnSpinner();
			addOnItemSelectedListener();
			// dismiss the progress dialog
			if (progress != null) {
				// Setting the field back to null lets the next task create a fresh dialog.
				progress.cancel();
				progress.dismiss();
				progress = null;
			}
		}

	}

	/**
	 * Posts the current beat status to the server and stores the status returned in the reply.
	 */
	private class SaveBeatStartTime extends AsyncTask<Object, Object, Object> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progress == null) {
				progress = new ProgressDialog(CustomerListActivity.this);
				progress.setMessage("Please wait ...");
				progress.setCancelable(false);
				progress.show();
			}
		}

		@Override
		protected Object doInBackground(Object... params) {
			String distid = "" + Utils.getDistid(CustomerListActivity.this);
			String spid = "" + Utils.getSpid(CustomerListActivity.this);
			SalesmanStatus sps = Utils.getSPStatusBeat(CustomerListActivity.this);
			// The status is sent with an empty imei.
			sps.setImei("");
			
			NetworkConnection interfaceimpl = new NetworkConnection(CustomerListActivity.this);
			return interfaceimpl.saveBeatStartStatus(sps);

		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (result != null && result instanceof MessageBean) {
				MessageBean m = (MessageBean) result;
				// Only a reply (1) holds a SalesmanStatus; 0 (no reply) and 3 ("<code> ::<body>")
				// leave the stored state as it is.
				if (m.getRet_no() == 1) {
				String message = m.getMessage();
				Gson googleJson = new Gson();
				SalesmanStatus sps = googleJson.fromJson(message, SalesmanStatus.class);
				// Only a colour beginning with "#" is applied to the start button; any other value
				// leaves the background unchanged, while the parsed status is stored either way.
				if (sps != null && sps.getColor() != null && sps.getColor().startsWith("#")) {
					ll_start.setBackgroundColor(Color.parseColor(sps.getColor()));
				}
				String json = new Gson().toJson(sps);
				Utils.setSPStatusBeat(CustomerListActivity.this, json);
				}
			}
			// dismiss the progress dialog
			if (progress != null) {
				progress.cancel();
				progress.dismiss();
				progress = null;
			}
		}

	}
	
	/**
	 * Fetches notifications, then shows the count of today's salesman notifications read from the
	 * local table, whatever the network result was.
	 */
	private class FetchNotifications extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {

			NetworkConnection interfaceimpl = new NetworkConnection(CustomerListActivity.this);
			return interfaceimpl.fetchNotifications();

		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			int count = getNotificationCount();
			tv_notificationcount.setText(Integer.toString(count));

		}

	}

	/**
	 * Passes the outlet and the three spinner positions to DetailsActivity and records the
	 * selection time before it starts.
	 */
	private void gotoDetails(SPOutlet o) {
		Intent intent = new Intent(CustomerListActivity.this, DetailsActivity.class);
		
		intent.putExtra("Outlet", o);
		int selectedposition = alldaysdropdown.getSelectedItemPosition();
		int selectedPositionDay = daysdropdown.getSelectedItemPosition();
		int selforother = spinner_3.getSelectedItemPosition();
		intent.putExtra("selectedday", selectedPositionDay);
		intent.putExtra("selforother", selforother);
		intent.putExtra("filterpos", selectedposition);
		Utils.setOutletSelectTime(this);
		startActivity(intent);
		// The location updater lives in a static field, created on first use and reused on later
		// opens.
		if (Utils.locationUpdate == null) {
			Utils.locationUpdate = new LocationUpdates();
		}
		Utils.locationUpdate.getGPSUpdates(CustomerListActivity.this);
	}

	/**
	 * Copies the app database file to a folder on external storage, deleting any earlier copy
	 * first; an IOException is only printed, and the toast appears only after a full copy.
	 */
	private void exportDB(){
	    File sd = Environment.getExternalStorageDirectory();
	    File data = Environment.getDataDirectory();
	    FileChannel source=null;
	    FileChannel destination=null;
	    String currentDBPath = "/data/com.obbevo.impact.huluser/databases/agenthub.db";
	    String backupDBPath = Environment.getExternalStorageDirectory().toString();
	    File currentDB = new File(data, currentDBPath);
	    File backupDB = new File(backupDBPath+"/Impact_Uploads");
	    backupDB.mkdirs();
	    File backupDB1 = new File(backupDB,"agenthub.db");
	    if(backupDB1.exists()){
	    	boolean b = backupDB1.delete();
	    }

	    try {
	        source = new FileInputStream(currentDB).getChannel();
	        destination = new FileOutputStream(backupDB1).getChannel();
	        destination.transferFrom(source, 0, source.size());
	        source.close();
	        destination.close();
	        Toast.makeText(this, "DB Exported!", Toast.LENGTH_LONG).show();
	    } catch(IOException e) {
	        e.printStackTrace();
	    }
	}

	private void setTrackingStatus(int statusResId) {
	}
	
	/**
	 * Outlet-level start prompt: looks up this outlet's stored times by code, or starts from a new
	 * OutletTimes carrying only the code, and on Yes posts it with the list position.
	 */
	protected void checkAndAlertStartStatus(final String oCode, final int position) {
		OutletTimesList otl = Utils.getOUTLETStatusBeat(CustomerListActivity.this);
		OutletTimes ots = null;
		if (otl == null) {
			ots = new OutletTimes();
			ots.setOutletcode(oCode);
		} else {
			// When the stored map has no entry for this code, get returns null and the check below
			// builds a new one.
			ots = otl.getOutlets().get(oCode);
		}
		if (ots == null) {
			ots = new OutletTimes();
			ots.setOutletcode(oCode);
		}
		String message = ots.getAlertMessage();
		final OutletTimes otsFinal = ots;
		AlertDialog.Builder ad = new AlertDialog.Builder(CustomerListActivity.this);
		ad.setMessage(message)
		.setPositiveButton("Yes", new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				new SaveOutletStartTime(otsFinal , position).execute();
			}

		})
		.setNegativeButton("No", new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}
	
	/**
	 * Posts one outlet's start status and, on a reply, stores the returned times, recolours that
	 * outlet's row and shows the server's display text.
	 */
	private class SaveOutletStartTime extends AsyncTask<Object, Object, Object> {
		
		OutletTimes ots;
		int position;
		
		public SaveOutletStartTime(OutletTimes ots, int position) {
			this.ots = ots;
			this.position = position;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progress == null) {
				progress = new ProgressDialog(CustomerListActivity.this);
				progress.setMessage("Please wait ...");
				progress.setCancelable(false);
				progress.show();
			}
		}

		@Override
		protected Object doInBackground(Object... params) {
			String distid = "" + Utils.getDistid(CustomerListActivity.this);
			String spid = "" + Utils.getSpid(CustomerListActivity.this);
			ots.setImei("");
			
			NetworkConnection interfaceimpl = new NetworkConnection(CustomerListActivity.this);
			return interfaceimpl.saveOutletStartStatus(ots);

		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// dismiss the progress dialog
			if (progress != null) {
				// The progress dialog is dismissed before the result dialog is shown.
				progress.cancel();
				progress.dismiss();
				progress = null;
			}
			if (result != null && result instanceof MessageBean) {
				MessageBean m = (MessageBean) result;
				
				String response;
				// Return code 0 shows the message text as it is; any other code is parsed as
				// OutletTimes JSON.
				if (m.getRet_no() == 0) {
					response = m.getMessage();
				} else {
					String message = m.getMessage();
					OutletTimes ots = new Gson().fromJson(message, OutletTimes.class);
					Utils.setOutletStatusBeat(CustomerListActivity.this, ots);
					SPOutlet o;
					// The position captured at long-press is resolved again here against whichever
					// list is current when the reply arrives.
					if (filteredList.size() == 0) {
						o = outlets.get(position);
					} else {
						o = filteredList.get(position);
					}
					if (ots.getColor() != null && ots.getColor().startsWith("#")) {
						o.setColor(ots.getColor());
					}
					response = ots.getDisplay();
					// The adapter is redrawn so the row picks up the new colour.
					adapter.notifyDataSetChanged();
				}
				new AlertDialog.Builder(CustomerListActivity.this).setMessage(response)
				.setPositiveButton("OK", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
			}
		}

	}
	
	
	/**
	 * Compares each running service's class name with the given class's fully qualified name.
	 */
	private boolean isServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Returns false right after requesting permissions; the user's answer arrives later in
	 * onRequestPermissionsResult, which does not retry the caller's action.
	 */
	private boolean checkLocationPermission() {
		// check for permissions
		int permission = ContextCompat.checkSelfPermission(
				this, Manifest.permission.ACCESS_FINE_LOCATION);

		if (permission != PackageManager.PERMISSION_GRANTED) {
			// we don't have permission so prompt the user
			ActivityCompat.requestPermissions(
					this,
					PERMISSIONS_REQUIRED,
					PERMISSIONS_REQUEST
			);

			return false;
		}
		return true;
	}

	/**
	 * When the GPS provider is off, shows a dialog whose OK opens the location settings, and
	 * returns false.
	 */
	private boolean checkGpsEnabled() {

		final LocationManager manager = (LocationManager) getSystemService( this.LOCATION_SERVICE );

		if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {

			reportGpsError();
			return false;

		}
		return true;
	}

	/**
	 * Only the fine location entry is examined: a denial shows the settings prompt, a grant goes
	 * on to the GPS check, and the storage result is not acted on.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		if (requestCode == PERMISSIONS_REQUEST) {
			for (int i = 0; i < permissions.length; i++) {
				if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
					if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
						reportPermissionsError();
					} else {
						checkGpsEnabled();
					}
				}
			}
		}
	}

	/**
	 * The dialog cannot be cancelled; its only button sends the user to the system location
	 * settings.
	 */
	private void reportGpsError()
	{
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);

		builder.setTitle( "Error" );
		builder.setMessage("Gps is not enabled");
		builder.setCancelable(false);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				CustomerListActivity.this.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}

		});

		builder.create().show();
	}

	/**
	 * OK opens this app's details page in system settings, where the permission can be granted by
	 * hand.
	 */
	private void reportPermissionsError() {

		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
		builder.setMessage("Location Permission required");
		builder.setCancelable(false);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				i.setData(Uri.parse("package:" + getPackageName()));
				CustomerListActivity.this.startActivity(i);
			}
		});
		builder.create().show();
	}

	/**
	 * Returns false and shows a non-cancelable prompt when notifications are off for the app or,
	 * on Android O and later, when the fixed channel is blocked; true only if every check passes.
	 */
	private Boolean NotificationsCheck(){
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		if ( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) {

			if ( !manager.areNotificationsEnabled() ) {

				android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
				builder.setCancelable(false);
				builder.setMessage("Notifications seems to be disabled. Press 'OK' to be enable it.");
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openNotificationSettings();
					}
				});
				builder.create().show();
				return false;
			}


		}else{

			NotificationManagerCompat manag = NotificationManagerCompat.from(this);
			if (!manag.areNotificationsEnabled()) {

				android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
				builder.setCancelable(false);
				builder.setMessage("Notifications seems to be disabled. Press 'OK' to be enable it.");
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openNotificationSettings();
					}
				});
				builder.create().show();
				return false;
			}
		}

		// The channel check runs only after app-level notifications are already known to be
		// enabled.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (isChannelBlocked("com.obbevo.impact.huluser")){

				android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
				builder.setCancelable(false);
				builder.setMessage("Notifications seems to be disabled. Press 'OK' to be enable it.");
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openChannelSettings("com.obbevo.impact.huluser");
					}
				});
				builder.create().show();
				return false;
			}
		}
		return true;
	}

	/**
	 * Android O and later open the app's notification settings page directly; older versions open
	 * the general app details page.
	 */
	private void openNotificationSettings(){
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Intent intent = new Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
			intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, getPackageName());

			startActivity(intent);
		}else {
			Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			i.setData(Uri.parse("package:" + getPackageName()));
			startActivity(i);
		}
	}

	/**
	 * A channel that does not exist counts as not blocked; only an existing channel with
	 * IMPORTANCE_NONE is blocked.
	 */
	@RequiresApi(api = Build.VERSION_CODES.O)
	private boolean isChannelBlocked(String channelId){

		NotificationManager manager = getSystemService(NotificationManager.class);
		NotificationChannel channel = manager.getNotificationChannel(channelId);
		return channel != null && channel.getImportance() == NotificationManager.IMPORTANCE_NONE;
	}

	private void openChannelSettings(String channelId){
		Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
		intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
		intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
		startActivity(intent);
	}

	// checks whether the current time is before the track-upto time
	private boolean checkTracktimings(String currentTime, String trackupto) {
		// "00:00:00" means no limit and always returns true; otherwise both times are parsed as
		// HH:mm:ss on the same day.
		String pattern = "00:00:00";
		if (trackupto.equalsIgnoreCase(pattern))
			return true;

		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		Log.e(TAG, "checktimings: CURRENT TIME --> " + currentTime);
		Log.e(TAG, "checktimings: TRACK UTO TIME --> " + trackupto);
		boolean difference = false;
		try {
			Date currentTimeDate = sdf.parse(currentTime);
			Date trackUptoTimeDate = sdf.parse(trackupto);

			// Strictly before: "17:59:59" against "18:00:00" gives true, equal times give false,
			// and a parse failure also gives false.
			difference = currentTimeDate.before(trackUptoTimeDate);

		} catch (ParseException e) {
			e.printStackTrace();
			return false;
		}

		if (difference)
			return true;

		return false;
	}

	/**
	 * Current local time as HH:mm:ss, the same format checkTracktimings parses.
	 */
	private String getTime() {
		SimpleDateFormat simpleDate =  new SimpleDateFormat("HH:mm:ss",Locale.getDefault());
		return simpleDate.format(new Date());
	}
	private String getStaticMinsAddTime(int mins){
		SimpleDateFormat simpleDate =  new SimpleDateFormat("HH:mm:ss",Locale.getDefault());
		// The product is int arithmetic, so mins must stay below 35792; 10 gives 600000 ms. The
		// result keeps only the clock time, so 23:58:00 plus 10 minutes becomes "00:08:00".
		long mins_to_sec = mins * 60 * 1000;

		return simpleDate.format(new Date(System.currentTimeMillis() + mins_to_sec));
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// True only when an active network exists and reports itself connected.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Dismisses only a dialog that is still showing; the field itself is left unchanged here.
	 */
	private void dismissProgressDialog() {
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
	}
}
