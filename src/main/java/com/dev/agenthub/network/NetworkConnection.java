/*
 * Talks to the app's backend over HTTP and mirrors parts of its answers into the local database
 * and stored preferences. validateLogin posts the service body, keeps the session cookie from the
 * Set-Cookie header and stores the user's settings through Utils. Most other requests send that
 * stored cookie back in a Cookie header along with an App-Version header, so they depend on a
 * login having run first. On a 401, most methods call gottoLoginScreen, which clears the session
 * and opens LoginActivity; sendLocation calls gotoTrackingStop, which stops TrackerService
 * instead. Several fetch methods parse the JSON on the calling thread and then replace whole
 * tables from a newly started thread, so their results reach the app through DataSource rather
 * than through the return value.
 */
package com.dev.agenthub.network;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.widget.Toast;

import com.dev.agenthub.databases.DataSource;
import com.dev.agenthub.ui.LoginActivity;
import com.dev.agenthub.utils.MessageBean;
import com.dev.agenthub.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obbevo.impact.huluser.dataobjects.ActivityDO;
import com.obbevo.impact.huluser.dataobjects.ActivitySubmitObject;
import com.obbevo.impact.huluser.dataobjects.DeliverySKU;
import com.obbevo.impact.huluser.dataobjects.OutletTimes;
import com.obbevo.impact.huluser.dataobjects.SalesmanStatus;
import com.obbevo.impact.huluser.dataobjects.WorkersWrapper;
import com.obbevo.impact.huluser.services.TrackerService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each HTTP method builds its own client and reads the whole response before returning, so an
 * instance carries no connection state between calls; the only shared state is the session cookie
 * and settings kept through Utils.
 */
public class NetworkConnection {

	/**
	 * Used for Utils preferences, DataSource access and starting LoginActivity or stopping
	 * TrackerService, so it must outlive any background writer thread these methods start.
	 */
	Context	context;
	public final static String TAG = "NETWORK CONNECTION";
	/**
	 * Connection timeout in milliseconds (60 seconds); the socket read timeouts are set separately
	 * to the same 60000, except in fetchTData, which uses 50000 for both.
	 */
	private final int timeoutConnection = 60000;

	public NetworkConnection(Context context) {
		this.context = context;
	}

	/**
	 * Logs in by posting Utils.SERVICE_BODY without a Cookie header and maps the outcome to
	 * ret_no: 1 when the JSON body's status is "200", 2 when it is "500" or any other value, and 3
	 * for HTTP 500/404 or any exception. On success it writes the user's settings into Utils
	 * before returning.
	 */
	public MessageBean validateLogin() {

		MessageBean mb = new MessageBean();
		try {

			BasicHttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParams, 60000);

			HttpClient client = new DefaultHttpClient(httpParams);
			Log.d(TAG, "URL-->" + Utils.getLoginUrl());

			HttpPost httppost = new HttpPost(Utils.getLoginUrl());
			final StringEntity entity = new StringEntity(Utils.SERVICE_BODY, "UTF-8");
			Log.d(TAG, "REQUEST -->" + Utils.SERVICE_BODY);

			httppost.setEntity(entity);
			httppost.addHeader("Content-Type", "application/json");
			httppost.addHeader("App-Version", "" + Utils.getAppVersionCode(context));

			HttpResponse response = client.execute(httppost);
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

			// Checked before the body is read, so an HTTP 500 or 404 returns ret_no 3, the same
			// code used for transport and parse failures; the message is the only way to tell them
			// apart.
			if (response.getStatusLine().getStatusCode() == 500 || response.getStatusLine().getStatusCode() == 404) {
				reader.close();
				mb.setRet_no(3);
				mb.setMessage("Please wait while we are checking ...");
				return mb;

			}

			// The session cookie is kept only on HTTP 200 and is stored before the body is
			// checked, so a body status of "500" still leaves the new session id saved.
			if (response.getStatusLine().getStatusCode() == 200) {
				Header header = response.getFirstHeader("Set-Cookie");

				if (header != null) {
					String value = header.getValue();
					// Only the name=value part is kept: a header such as "JSESSIONID=abc; Path=/;
					// HttpOnly" splits on ';' and stores "JSESSIONID=abc", which later methods
					// send back unchanged as the Cookie header.
					String [ ] bits = value.split(";");

					String cookie = bits[0];

					if (cookie != null) {

						Utils.setSessionId(context, cookie);
					}
				}
			}

			StringBuffer result1 = new StringBuffer();
			String line = "";

			try {
				while ((line = reader.readLine()) != null) {
					result1.append(line);
				}
				Log.d(TAG, "json response for login:  -->" + result1.toString());
				reader.close();
				String responseString = result1.toString();

				// "status" is a field inside the JSON body, separate from the HTTP status line; if
				// it is missing, get throws JSONException and the method returns ret_no 3 with
				// "Json Exception".
				final JSONObject jo = new JSONObject(responseString);
				int intLen = jo.length();
				String status = jo.get("status").toString();

				// toString on the raw value lets the comparison work whether the server sends the
				// status as a number or as a string.
				if(status.equalsIgnoreCase("500")){
					Log.d(TAG, "!! Invalid version name !!");
					mb.setRet_no(2);
					mb.setMessage(jo.get("statusMessage").toString());
					return mb;
				}
				else if(status.equalsIgnoreCase("200")){
					Log.d(TAG, "!! User is validated !!");
					// These six keys are required: if one is missing, getBoolean or getInt throws,
					// and any settings already written above it stay written while the caller gets
					// ret_no 3.
					Utils.setCustMobStatus(context, jo.getBoolean("cust_mob_fun_flag"));
					Utils.setCheckDistance(context, jo.getInt("chkdistancemeters"));
					Utils.setUsername(context, jo.get("userName").toString());
					Utils.setBinaryRole(context, jo.getInt("binaryrole"));
					Utils.setDistid(context, jo.getInt("distid"));
					// Optional keys are applied only when present, so an absent key leaves
					// whatever value an earlier login stored in Utils.
					if (jo.has("spid")) {
						Utils.setSpid(context, jo.getInt("spid"));
					}
					Utils.setTimetosleep(context, jo.getInt("millisecstosleep"));

					if(jo.has("maxAmount")) {
						Utils.setMaxAmount(context, jo.getInt("maxAmount"));
					}

					if(jo.has("picMandatoryForOutletClosed")) {
						Utils.setPicMandatory(context, jo.getInt("picMandatoryForOutletClosed"));
					}
					if(jo.has("deliverySummaryFlag")) {
						Utils.setDeliverySummaryFlag(context, jo.getInt("deliverySummaryFlag"));
					}
					if (jo.has("mobapppaymentoptionseq")) {
						Utils.setPaymentTypeSequence(context, jo.getString("mobapppaymentoptionseq"));
					}
					if (jo.has("mob_location_mandatory")) {
						Utils.setMobileLocaltionMandatory(context, jo.getInt("mob_location_mandatory"));
					}
					if (jo.has("mob_offline_functionality")) {
						Utils.setMobileOfflineFunctionality(context, jo.getInt("mob_offline_functionality"));
					}
					if (jo.has("mob_workerscreen_functionality")) {
						Utils.setMobileWorkerFunctionality(context, jo.getInt("mob_workerscreen_functionality"));
					}
					if (jo.has("mob_capturegps_functionality")) {
						Utils.setCaptureGpsFunctionality(context, jo.getInt("mob_capturegps_functionality"));
					}
					if (jo.has("notifyproblemflag")) {
						Utils.setNotifyProblemFlag(context, jo.getBoolean("notifyproblemflag"));
					}
					if (jo.has("mtFlag")) {
						Utils.setMTFlag(context, jo.getInt("mtFlag"));
					}
					if (jo.has("mob_startbeatmandatoryflag")) {
						Utils.setStartBeatMandatoryFlag(context, jo.getInt("mob_startbeatmandatoryflag"));
					}



					// A present but JSON-null beatstatus is skipped. Otherwise the value is parsed
					// into SalesmanStatus and serialized again, so the stored string holds only
					// the fields that class maps, because Gson ignores unknown keys.
					if (jo.has("beatstatus")) {
						if (!jo.isNull("beatstatus")) {
							JSONObject beatObject = jo.getJSONObject("beatstatus");
							Gson gson = new Gson();
							SalesmanStatus beatStatus = gson.fromJson(beatObject.toString(), SalesmanStatus.class);
							Utils.setSPStatusBeat(context, new Gson().toJson(beatStatus));
						}
					}


					mb.setRet_no(1);
					mb.setMessage("success");
					return mb;
				}
				else{
					mb.setRet_no(2);
					mb.setMessage("failure");
					return mb;
				}
			} catch (IOException e) {
				e.printStackTrace();
				mb.setRet_no(3);
				mb.setMessage("IO Exception");
				return mb;
			} catch (JSONException e) {
				e.printStackTrace();
				mb.setRet_no(3);
				mb.setMessage("Json Exception");
				return mb;
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			mb.setRet_no(3);
			mb.setMessage(e.getMessage());
			return mb;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			mb.setRet_no(3);
			mb.setMessage(e.getMessage());
			return mb;
		} catch (IOException e) {
			e.printStackTrace();
			mb.setRet_no(3);
			mb.setMessage(e.getMessage());
			return mb;
		} catch (Exception e) {
			e.printStackTrace();
			mb.setRet_no(3);
			mb.setMessage("Unknown Exception");
			return mb;
		}
	}

	/**
	 * Fetches the worker list by posting SERVICE_BODY with the session cookie and maps the body
	 * straight onto WorkersWrapper with Gson. IO failures return null; Gson parse errors are
	 * unchecked and are not among the caught exceptions. Gson returns null for an empty body.
	 */
	public WorkersWrapper workersAsyc() {
		try {
			BasicHttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParams, 60000);

			HttpClient client = new DefaultHttpClient(httpParams);

			HttpPost httppost = new HttpPost(Utils.getWorkerListUrl());

			Log.d(TAG, "URL-->" + Utils.getWorkerListUrl());

			StringEntity entity = new StringEntity(Utils.SERVICE_BODY, "UTF-8");
			httppost.setEntity(entity);

			// setting headers
			httppost.addHeader("Content-Type", "application/json");
			httppost.addHeader("Cookie", Utils.getSessionId(context));
			httppost.addHeader("App-Version", "" + Utils.getAppVersionCode(context));
			Log.d(TAG, "Request-->" + Utils.SERVICE_BODY);

			HttpResponse response = client.execute(httppost);

			// gottoLoginScreen does not end the request: the body of the 401 response is still
			// read and handed to Gson.
			if (response.getStatusLine().getStatusCode() == 401) {
				gottoLoginScreen();
			}

			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

			StringBuffer result = new StringBuffer();
			String line = "";

			while ((line = reader.readLine()) != null) {
				result.append(line);
			}
			Log.d(TAG, "json response for Worker outcomes: -->" + result.toString());
			reader.close();
			Gson gson = new Gson();
			return gson.fromJson(result.toString(), WorkersWrapper.class);

		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Posts the caller's JSON to the save-worker URL. ret_no is 0 for 404, any 5xx or any other
	 * 4xx, and 1 for anything below 400; the response body becomes the message except in the
	 * 404/5xx case. IO failures return null instead of a bean.
	 */
	public MessageBean SaveworkersAsyc(String jsonBody) {
		MessageBean messageBean = new MessageBean();

		try {
			BasicHttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParams, 60000);

			HttpClient client = new DefaultHttpClient(httpParams);

			HttpPost httppost = new HttpPost(Utils.saveWorkerUrl());

			Log.d(TAG, "URL-->" + Utils.saveWorkerUrl());

			final StringEntity entity = new StringEntity(jsonBody, "UTF-8");
			httppost.setEntity(entity);

			// setting headers
			httppost.addHeader("Content-Type", "application/json");
			httppost.addHeader("Cookie", Utils.getSessionId(context));
			httppost.addHeader("App-Version", "" + Utils.getAppVersionCode(context));
			Log.d(TAG, "Request-->" + Utils.SERVICE_BODY);

			HttpResponse response = client.execute(httppost);

			if (response.getStatusLine().getStatusCode() == 401) {
				gottoLoginScreen();
			}

			// Tested before the body is read, so 404 and 5xx bodies are never consumed and the
			// caller sees only the fixed wait message.
			if (response.getStatusLine().getStatusCode() >= 500 || response.getStatusLine().getStatusCode() == 404) {
				messageBean.setRet_no(0);
				messageBean.setMessage("Please wait while we are checking ...");
				return messageBean;
			}



			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

			StringBuffer result1 = new StringBuffer();
			String line = "";

			while ((line = reader.readLine()) != null) {
				result1.append(line);
			}
			Log.d(TAG, "json response for POST Worker outcomes: -->" + result1.toString());
			reader.close();

			// Example: a 401 first clears the session and opens the login screen, then falls
			// through here with ret_no 0 and the server's body as the message; a 201 gives ret_no
			// 1.
			if(response.getStatusLine().getStatusCode() >= 400) {
				messageBean.setRet_no(0);
				messageBean.setMessage(result1.toString());
			} else {
				messageBean.setRet_no(1);
				messageBean.setMessage(result1.toString());
			}


		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return messageBean;

	}

	/**
	 * Downloads outlets, SKUs, bills and notifications, saves their last-updated times into Utils
	 * right away, then starts a thread that replaces the matching tables. The method returns null
	 * on success and on every error, so callers get the data only through DataSource, and the rows
	 * may not be written yet when it returns.
	 */
	public ArrayList<SPOutlet> fetchOutletsData() {

		try {

			BasicHttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParams, 60000);

			HttpClient client = new DefaultHttpClient(httpParams);

			HttpPost httppost = new HttpPost(Utils.getStoresUrl());
			Log.d(TAG, "URL ---->   :" + Utils.getStoresUrl());
			final StringEntity entity = new StringEntity(Utils.SERVICE_BODY, "UTF-8");
			httppost.setEntity(entity);
			httppost.addHeader("Content-Type", "application/json");
			httppost.addHeader("Cookie", Utils.getSessionId(context));
			httppost.addHeader("App-Version", "" + Utils.getAppVersionCode(context));

			Log.d(TAG, "request code :" + Utils.SERVICE_BODY);

			HttpResponse response = client.execute(httppost);

			if (response.getStatusLine().getStatusCode() == 401) {
				gottoLoginScreen();
			}

			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

			StringBuffer result1 = new StringBuffer();
			String line = "";

			while ((line = reader.readLine()) != null) {
				result1.append(line);
			}
			Log.d(TAG, "json response for order outcomes: " + result1.toString());
			reader.close();
			System.out.println(result1.toString());
			final JSONObject jo = new JSONObject(result1.toString());
			final ArrayList<SPOutlet> outletList = new ArrayList<SPOutlet>();

			final List<DeliverySKU> skus = new ArrayList<DeliverySKU>();

			// skus and outletsLastUpdated are read only inside this block, so a response with SKUs
			// but a missing or null outlets entry leaves the SKU list empty and the SKU table
			// untouched.
			if (jo.has("outlets")) {
				if (!jo.isNull("outlets")) {
					JSONArray ja = jo.getJSONArray("outlets");
					if (ja != null) {
						// Each outlet must carry all the fields read with get... here; one missing
						// field throws JSONException, the method returns null, and no table
						// changes because the writer thread has not started yet.
						for (int i = 0; i < ja.length(); i++) {
							final JSONObject c = (JSONObject) ja.get(i);
							final SPOutlet spout = new SPOutlet();
							spout.setSpOId(c.getInt("spOId"));
							spout.setSpId(c.getInt("spId"));
							spout.setDistId(c.getInt("distId"));
							spout.setOutletCode(c.getString("outletCode"));
							spout.setOutletName(c.getString("outletName"));
							spout.setOutletMobile(c.getString("outletMobile"));
							spout.setOutletLocation(c.getString("outletLocation"));
							spout.setLastUpdBy(c.getString("lastUpdBy"));
							spout.setLastUpdOn(c.getString("lastUpdOn"));
							spout.setDayOfWeek(c.getString("dayOfWeek"));
							spout.setBeatname(c.getString("beatname"));
							spout.setLandmark(c.getString("landmark"));
							spout.setPincode(c.getString("pincode"));
							spout.setLatitude(c.getString("latitude"));
							spout.setLongitude(c.getString("longitude"));
							spout.setAdditionalbeatflag(c.getInt("additionalbeatflag"));
							spout.setStartdate(c.getString("startdate"));
							spout.setEnddate(c.getString("enddate"));
							// Optional fields are set only when present, so an absent one keeps
							// the SPOutlet default.
							if (c.has("lastsentdate"))
								spout.setLastSentDate(c.getString("lastsentdate"));

							if (c.has("deliveryvalue"))
								spout.setDeliveryvalue(c.getString("deliveryvalue"));
							if (c.has("lastordervalue"))
								spout.setLastordervalue(c.getString("lastordervalue"));
							if (c.has("locality"))
								spout.setLocality(c.getString("locality"));

							if (c.has("seqno"))
								spout.setSeqno(c.getInt("seqno"));

							if (c.has("mtFlag"))
								spout.setMtFlag(c.getInt("mtFlag"));

							outletList.add(spout);
						}
					}

					// The timestamp is saved during parsing, before the writer thread runs, so the
					// stored time can advance even when the later insert fails.
					if (jo.has("outletsLastUpdated")) {
						if (jo.getString("outletsLastUpdated") != null)
							Log.e(TAG, "fetchOutletsData: LAST UPDATED TIME ---> " + jo.getString("outletsLastUpdated"));
						Utils.setOutletsLastUpdatedTime(context, jo.getString("outletsLastUpdated"));
					}


					if (jo.has("skus")) {
						if (!jo.isNull("skus")) {
							JSONArray jsonArray = jo.getJSONArray("skus");
							Gson gson = new Gson();

							// The anonymous TypeToken subclass keeps the generic type
							// List<DeliverySKU>, which plain class literals lose to erasure, so
							// Gson builds DeliverySKU elements rather than maps.
							String sku_json = jsonArray.toString();
							Type skuType = new TypeToken<List<DeliverySKU>>() {
							}.getType();
							ArrayList<DeliverySKU> delSkus = gson.fromJson(sku_json, skuType);
							skus.addAll(delSkus);
						}
					}
				}
			}

			final ArrayList<OutletBills> billslist = new ArrayList<OutletBills>();


			// Bills are parsed whether or not outlets were present; the server's shortcode field
			// fills the bill's outlet code.
			if (jo.has("bills")) {
				if (!jo.isNull("bills")) {
					JSONArray ja = jo.getJSONArray("bills");
					if (ja != null) {
						for (int i = 0; i < ja.length(); i++) {
							final JSONObject c = (JSONObject) ja.get(i);

							final OutletBills bills = new OutletBills();

							bills.setAgeing(c.getInt("ageing"));
							bills.setBillamt(c.getString("billamt"));
							bills.setBilldate(c.getString("billdate"));
							bills.setBillno(c.getString("billno"));
							bills.setOutletCode(c.getString("shortcode"));
							bills.setOutletid(c.getInt("outletid"));

							billslist.add(bills);
						}
					}

					if (jo.has("billsLastUpdated")) {
						Utils.setBillsLastUpdatedTime(context, jo.getString("billsLastUpdated"));
					}
				}
			}

			final ArrayList<Notification> notificationlist = new ArrayList<Notification>();

			// Parsed the same way as in fetchNotifications, which replaces the same Notification
			// table.
			if (jo.has("notifications")) {
				if (!jo.isNull("notifications")) {
					JSONArray ja = jo.getJSONArray("notifications");
					if (ja != null) {
						for (int i = 0; i < ja.length(); i++) {
							final JSONObject c = (JSONObject) ja.get(i);

							final Notification notification = new Notification();

							notification.setNottype(c.getString("nottype"));
							notification.setShortcode(c.getString("shortcode"));
							notification.setNotificationtxt(c.getString("notificationtxt"));
							notification.setFromdt(c.getString("fromdt"));
							notification.setTodate(c.getString("todate"));
							notificationlist.add(notification);
						}
					}

					if (jo.has("notificationsLastUpdated")) {
						Utils.setNotificationsLastUpdatedTime(context, jo.getString("notificationsLastUpdated"));
					}
				}
			}


			// Three separate replacements run in order, each as beginTransaction, delete all rows,
			// insert the new rows, closeTransaction. A table is replaced only when its new list is
			// non-empty, so an empty array from the server keeps the old rows.
			Runnable run = new Runnable() {

				@Override
				public void run() {

					if (outletList.size() > 0) {
						System.out.println("INSERTING INTO DB OUTLETS::");
						DataSource.getInstance(context).beginTransaction();
						DataSource.getInstance(context).executeSqlQuery("DELETE FROM SPOUTLET");
						for (int i = 0; i < outletList.size(); i++) {
							final SPOutlet temp = outletList.get(i);
							if (temp.getLocality() != null) {
								if (!"".equalsIgnoreCase(temp.getLocality())) {
								}
							}
							temp.insertRow(context);
						}

						// SKUs are replaced inside the outlet transaction, so they change only
						// when at least one outlet arrived in the same response.
						if (skus.size() > 0) {
							DataSource.getInstance(context).executeSqlQuery("DELETE FROM OutletSkus");
							for (int j = 0; j < skus.size(); j++) {
								final DeliverySKU delskuTemp = skus.get(j);
								delskuTemp.insertRow(context);
							}
						}
						// A failure while closing the transaction is only logged; the thread goes
						// on to the bills and notifications blocks.
						try {
							DataSource.getInstance(context).closeTransaction();
						} catch (NullPointerException e) {
							Log.d(TAG, "saving data error: " + e.getMessage());
						} catch (Exception e) {
							Log.d(TAG, "saving data error: " + e.getMessage());
						}
					}

					if (billslist != null && billslist.size() > 0) {
						DataSource.getInstance(context).beginTransaction();
						DataSource.getInstance(context).executeSqlQuery("DELETE FROM OutletBills");
						for (int i = 0; i < billslist.size(); i++) {
							final OutletBills temp = billslist.get(i);
							temp.insertRow(context);
						}
						try {
							DataSource.getInstance(context).closeTransaction();
							Log.d(TAG, "saving data spoutlet.. transaction ends");
						} catch (NullPointerException e) {
							Log.d(TAG, "saving data error: " + e.getMessage());
						} catch (Exception e) {
							Log.d(TAG, "saving data error: " + e.getMessage());
						}
					}

					if (notificationlist.size() > 0) {
						Log.d(TAG, "saving data notification.. transaction begins");
						DataSource.getInstance(context).beginTransaction();
						DataSource.getInstance(context).executeSqlQuery("DELETE FROM Notification");
						for (int i = 0; i < notificationlist.size(); i++) {
							final Notification temp = notificationlist.get(i);
							temp.insertRow(context);
							Log.d(TAG, temp.getNottype() + " " + temp.getShortcode());
						}
						try {
							DataSource.getInstance(context).closeTransaction();
							Log.d(TAG, "saving data spoutlet.. transaction ends");
						} catch (NullPointerException e) {
							Log.d(TAG, "saving data error: " + e.getMessage());
						} catch (Exception e) {
							Log.d(TAG, "saving data error: " + e.getMessage());
						}
					}
				}
			};
			// The writer runs in parallel with the caller; anything reading SPOUTLET, OutletSkus,
			// OutletBills or Notification right after this returns can still see the old rows.
			new Thread(run).start();
			return null;

		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reports an activity by putting the device IMEI and the given text into the URL path, with no
	 * body and no Content-Type. Characters not legal in a URI make the HttpPost constructor throw
	 * IllegalArgumentException, which the final catch reports as ret_no -200.
	 */
	public MessageBean sendErroneousActivity(String xml) {

		MessageBean bean = new MessageBean();
		try {

			BasicHttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParams, 60000);

			HttpClient client = new DefaultHttpClient(httpParams);
			String imei = Utils.getDeviceIMEI(context);

			String postURL = Utils.getErroneousActivityUrl() + "/" + imei + "/" + xml;

			HttpPost httppost = new HttpPost(postURL);

			httppost.addHeader("Cookie", Utils.getSessionId(context));
			httppost.addHeader("App-Version", "" + Utils.getAppVersionCode(context));

			HttpResponse response = client.execute(httppost);

			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

			StringBuffer result1 = new StringBuffer();
			String line = "";

			while ((line = reader.readLine()) != null) {
				result1.append(line);
			}

			reader.close();

			JSONObject jo = new JSONObject(result1.toString());

			if (jo != null) {
				// actId is required: its value picks ret_no 0 when it is 0 and 1 otherwise, and
				// the message always comes from statusMessage; a missing key throws JSONException
				// and ends in ret_no -200.
				int actId = jo.getInt("actId");
				bean.setRet_no(1);
				bean.setMessage(jo.getString("statusMessage"));
				if (actId == 0) {
					bean.setRet_no(0);
				}

				return bean;
			} else {
				bean.setMessage("Empty Return");
			}

		} catch (MalformedURLException e) {
			// These two cases set only the message, so ret_no keeps whatever MessageBean's
			// constructor gives it.
			bean.setMessage("MalformedURLException");
			e.printStackTrace();
			return bean;
		} catch (SocketTimeoutException e) {
			bean.setMessage("Response Time Limit Exceeded");
			e.printStackTrace();
			return bean;
		} catch (IOException e) {
			bean.setRet_no(-100);
			bean.setMessage("ERR IOException -100:" + e.getMessage());
			e.printStackTrace();
			return bean;
		} catch (Exception e) {
			bean.setRet_no(-200);
			bean.setMessage("ERR Exception -200:" + e.getMessage());
			e.printStackTrace();
			return bean;
		}
		return bean;
	}

	/**
	 * Submits one activity as JSON and returns the server's ActivitySubmitObject with the HTTP
	 * code in respCode. On failure the original object carries actId -100 for IO errors or -200
	 * for other exceptions, while a timeout sets only the message.
	 */
	public ActivitySubmitObject sendActivity(String actvityJSON) {

		ActivitySubmitObject bean = new ActivitySubmitObject();
		try {

			BasicHttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParams, 60000);

			HttpClient client = new DefaultHttpClient(httpParams);

			HttpPost httppost = new HttpPost(Utils.getActivityUrl());

			Log.d(TAG, "URL ---->   :" + Utils.getActivityUrl());

			final StringEntity entity = new StringEntity(actvityJSON, "UTF-8");
			httppost.setEntity(entity);
			httppost.addHeader("Content-Type", "application/json");
			httppost.addHeader("Cookie", Utils.getSessionId(context));
			httppost.addHeader("App-Version", "" + Utils.getAppVersionCode(context));

			Log.d(TAG, "request: " + actvityJSON);

			HttpResponse response = client.execute(httppost);

			Utils.logMessage("response code :" + response.getStatusLine().getStatusCode(), Log.ERROR);

			// A 401 clears the session and opens the login screen but does not return; the body is
			// still read, and since 401 is not one of the parsed codes, the caller gets "Empty
			// Return".
			if (response.getStatusLine().getStatusCode() == 401) {
				gottoLoginScreen();
			}


			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

			StringBuffer result1 = new StringBuffer();
			String line = "";

			while ((line = reader.readLine()) != null) {
				result1.append(line);
			}
			Log.d(TAG, "json string: "+result1.toString());
			reader.close();

			// 200, 201 and 400 all parse the body into ActivitySubmitObject and record the HTTP
			// code in respCode. An empty body or any other status returns the initial empty object
			// with "Empty Return".
			if (result1.toString().trim().length() == 0) {
				bean.setStatusMessage("Empty Return");
			} else if (response.getStatusLine().getStatusCode() == 200) {
				// Gson replaces the bean entirely, so respCode has to be set after parsing; a body
				// that does not map onto ActivitySubmitObject throws and ends in the -200 branch.
				bean = new Gson().fromJson(result1.toString(), ActivitySubmitObject.class);
				bean.setRespCode(response.getStatusLine().getStatusCode());
			Log.e(TAG, "sendActivity: " + bean.toString());

				return bean;
			} else if (response.getStatusLine().getStatusCode() == 201) {
				bean = new Gson().fromJson(result1.toString(), ActivitySubmitObject.class);
				bean.setRespCode(response.getStatusLine().getStatusCode());
				Log.e(TAG, "sendActivity: " + bean.toString());
				return bean;
			} else if (response.getStatusLine().getStatusCode() == 400) {
				bean = new Gson().fromJson(result1.toString(), ActivitySubmitObject.class);
				bean.setRespCode(response.getStatusLine().getStatusCode());
				Log.e(TAG, "sendActivity: " + bean.toString());

				return bean;
			}
			else {
				bean.setStatusMessage("Empty Return");
			}
		} catch (SocketTimeoutException e) {
			bean.setStatusMessage("Network Error ... Please try again");
			e.printStackTrace();
			return bean;
		} catch (IOException e) {
			bean.setActId(-100);
			bean.setStatusMessage("Network Error ... Please try again");
			e.printStackTrace();
			return bean;
		} catch (Exception e) {
			bean.setActId(-200);
			bean.setStatusMessage("Exception -200:" + e.getMessage());
			e.printStackTrace();
			return bean;
		}
		return bean;
	}

	/**
	 * Collects every Activity row with savedflag 0 into an ActivityList stamped with the device's
	 * current local time in yyyy-MM-dd HH:mm:ss and returns it as Gson JSON. It returns null when
	 * the query yields no cursor or no rows, which sendOffline treats as nothing to upload.
	 */
	public String getOfflineData() {

		String[] args = { "0" };
		Cursor cursor = DataSource.getInstance(context).fetchData("select pkey , actid , activityxml ,  actdatetime ,savedflag from Activity where savedflag=?", args);
		if (cursor != null) {
			List<ActivityDO> dolist = new ArrayList<ActivityDO>();
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					ActivityDO ado = new ActivityDO();
					// Cursor indexes follow the select list: 0 pkey, 1 actid, 2 activityxml, 3
					// actdatetime, 4 savedflag; reordering the SQL columns requires changing these
					// numbers.
					ado.setActdatetime(cursor.getString(3));
					ado.setActid(cursor.getInt(1));
					ado.setActivityxml(cursor.getString(2));
					ado.setPkey(cursor.getInt(0));
					ado.setSavedflag(cursor.getInt(4));
					dolist.add(ado);
				} while (cursor.moveToNext());

				ActivityList list = new ActivityList();
				list.setActivities(dolist);
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				list.setDevicetimeAtUpload(format.format(new Date()));
				Gson gson = new Gson();
				String returnString = gson.toJson(list);
				cursor.close();
				return returnString;
			}
			cursor.close();
		}
		return null;
	}

	/**
	 * Uploads the unsent activities and applies the server's answer back to the database. Without
	 * unsent rows it returns a fresh bean and sends nothing; HTTP 400–600 gives ret_no 3 with
	 * "code ::body"; success gives ret_no 1 and a message listing each pkey and its new saved
	 * flag.
	 */
	public MessageBean sendOffline() {
		MessageBean bean = new MessageBean();
		try {
			String json = getOfflineData();
			if (json == null) {
				return bean;
			} else {
				BasicHttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
				HttpConnectionParams.setSoTimeout(httpParams, 60000);

				HttpClient client = new DefaultHttpClient(httpParams);
				Log.d(TAG, "URLxxxxxxxxxxxxxxxxxxxxxx ---->   :" + Utils.getOfflineDataUrl());

				HttpPost httppost = new HttpPost(Utils.getOfflineDataUrl());
				final StringEntity entity = new StringEntity(json, "UTF-8");
				httppost.setEntity(entity);
				httppost.addHeader("Content-Type", "application/json");
				httppost.addHeader("Cookie", Utils.getSessionId(context));
				httppost.addHeader("App-Version", "" + Utils.getAppVersionCode(context));

				HttpResponse response = client.execute(httppost);

				if (response.getStatusLine().getStatusCode() == 401) {
					gottoLoginScreen();
				}

				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

				StringBuffer result1 = new StringBuffer();
				String line = "";
				try {
					while ((line = reader.readLine()) != null) {
						result1.append(line);
					}
				} catch (IOException e) {
					// A read failure returns with only the message set, so ret_no stays at the
					// MessageBean default.
					bean.setMessage(e.getMessage());
					return bean;
				}
				reader.close();
				String responseString = result1.toString();

				int responseCode = response.getStatusLine().getStatusCode();

				// A 401 reaches this branch too, after gottoLoginScreen has run, and is reported
				// as ret_no 3.
				if (responseCode >= 400 && responseCode <= 600) {
					bean.setRet_no(3);
					bean.setMessage(responseCode + " ::" + responseString);
					return bean;
				} else {
					Log.d(TAG, "json response for login: " + result1.toString());

					final Gson gson = new Gson();
					ActivityList list = gson.fromJson(responseString, ActivityList.class);
					String output = "";
					// Each returned activity updates its own row without a surrounding
					// transaction. For example, pkeys 5 and 7 saved with flag 1 produce the
					// message "5->1;7->1;". If an entry has no act, getActId throws, the catch
					// sets ret_no 0, and the rows updated before it stay updated.
					for (ActivityDO ado : list.getActivities()) {
						output = output + ado.getPkey() + "->" + ado.getSavedflag() + ";";
						DataSource.getInstance(context).updateActivitySavedFlag(ado.getPkey(), ado.getSavedflag());
						DataSource.getInstance(context).updatePictureActivityId(ado.getPkey(), ado.getAct().getActId());
					}

					bean.setRet_no(1);
					bean.setMessage(output);
				}
			}
		} catch (Exception e) {
			bean.setRet_no(0);
			bean.setMessage(e.getMessage());
		}
		return bean;
	}

	/**
	 * Returns today's activities with savedflag of 0 or more, after first pruning old rows. The
	 * result is never null; when no rows match, the activities list is left as ActivityList's
	 * default.
	 */
	public ActivityList fetchTodaysActivities() {
		ActivityList list = new ActivityList();

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

		String[] args = { format.format(new Date()) };

		// Every call first deletes Activity rows whose date is not today, except unsent ones
		// (savedflag 0), which stay for getOfflineData to upload; only today's rows are listed.
		// The comparison uses the device's local date as yyyy-MM-dd against SQLite's date() of
		// actdatetime.
		DataSource.getInstance(context).deleteQuery("delete from Activity where date(actdatetime)!=? and savedflag!=0 ", args);

		// This query adds localxml as column 5, read below in addition to the five columns
		// getOfflineData uses.
		Cursor cursor =
				DataSource.getInstance(context).fetchData("select pkey , actid , activityxml ,  actdatetime ,savedflag , localxml  from Activity  where savedflag >= 0 and date(actdatetime)=? ", args);
		if (cursor != null) {
			List<ActivityDO> dolist = new ArrayList<ActivityDO>();
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					ActivityDO ado = new ActivityDO();
					ado.setActdatetime(cursor.getString(3));
					ado.setActid(cursor.getInt(1));
					ado.setActivityxml(cursor.getString(2));
					ado.setPkey(cursor.getInt(0));
					ado.setSavedflag(cursor.getInt(4));
					ado.setLocalxml(cursor.getString(5));
					dolist.add(ado);
				} while (cursor.moveToNext());
				list.setActivities(dolist);
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * Returns the activity recorded today for one outlet, or null when there is none. It runs the
	 * same pruning delete first. If several rows match, the loop keeps overwriting one object, so
	 * the last row the cursor returns wins; the query sets no ORDER BY.
	 */
	public ActivityDO fetchTodaysActivityForOutlet(String outletCode) {
		ActivityDO ado = new ActivityDO();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String[] args = { format.format(new Date()) };
		DataSource.getInstance(context).deleteQuery("delete from Activity where date(actdatetime)!=? and savedflag!=0 ", args);

		String[] arg2 = { outletCode, args[0] };
		Cursor cursor = DataSource.getInstance(context).fetchData(
				"select pkey , actid , activityxml ,  actdatetime ,savedflag , localxml , outletcode  from Activity  where savedflag >= 0 and outletCode=? and date(actdatetime)=? ", arg2);
		if (cursor != null) {
			if (cursor.getCount() == 0) {
				cursor.close();
				return null;
			} else {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						ado.setActdatetime(cursor.getString(3));
						ado.setActid(cursor.getInt(1));
						ado.setActivityxml(cursor.getString(2));
						ado.setPkey(cursor.getInt(0));
						ado.setSavedflag(cursor.getInt(4));
						ado.setLocalxml(cursor.getString(5));
						ado.setOutletCode(cursor.getString(6));
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		} else {
			return null;
		}

		return ado;
	}

	/**
	 * Same lookup also filtered by distid; distId is bound as a string parameter, so it must be
	 * passed in the form the column compares against.
	 */
	public ActivityDO fetchTodaysActivityForOutlet(String outletCode, String distId) {
		ActivityDO ado = new ActivityDO();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String[] args = { format.format(new Date()) };
		DataSource.getInstance(context).deleteQuery("delete from Activity where date(actdatetime)!=? and savedflag!=0 ", args);

		String[] arg2 = { outletCode, distId, args[0] };
		Cursor cursor = DataSource.getInstance(context).fetchData(
				"select pkey , actid , activityxml ,  actdatetime ,savedflag , localxml , outletcode  from Activity  where savedflag >= 0 and outletCode=? and distid=? and date(actdatetime)=? ", arg2);
		if (cursor != null) {
			if (cursor.getCount() == 0) {
				cursor.close();
				return null;
			} else {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						ado.setActdatetime(cursor.getString(3));
						ado.setActid(cursor.getInt(1));
						ado.setActivityxml(cursor.getString(2));
						ado.setPkey(cursor.getInt(0));
						ado.setSavedflag(cursor.getInt(4));
						ado.setLocalxml(cursor.getString(5));
						ado.setOutletCode(cursor.getString(6));
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		} else {
			return null;
		}

		return ado;
	}

	/**
	 * Sends a GPS fix stamped with the device's local time to the tracker URL. A 401 stops
	 * TrackerService through gotoTrackingStop and then returns "400 Error" like any other 4xx; 5xx
	 * returns "500 Error", in both cases without reading the body. On success the server's
	 * timetaken becomes the stored location update interval.
	 */
	public MessageBean sendLocation(double lat, double lng) {
		MessageBean bean = new MessageBean();
		System.out.println("latitude" + lat);
		System.out.println("longitude" + lng);

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateCreated = format.format(new Date());

		JSONObject jo = new JSONObject();
		try {
			// JSONObject.put with a double throws JSONException for NaN or infinite values; the
			// exception is only printed, so the request goes out with whatever keys were added
			// before it.
			jo.put("gpsLatitude", lat);
			jo.put("gpsLongitude", lng);
			jo.put("activityCreated", dateCreated);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String json = jo.toString();
		Log.d(TAG, "" + json);
		try {
			BasicHttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParams, 60000);

			HttpClient client = new DefaultHttpClient(httpParams);

			HttpPost httppost = new HttpPost(Utils.getTrackerUrl());

			Log.d(TAG, "URL ---->   :" + Utils.getTrackerUrl());
			final StringEntity entity = new StringEntity(json, "UTF-8");
			httppost.setEntity(entity);
			httppost.addHeader("Content-Type", "application/json");
			httppost.addHeader("Cookie", Utils.getSessionId(context));
			httppost.addHeader("App-Version", "" + Utils.getAppVersionCode(context));
			Log.d(TAG, "request: " + json);

			HttpResponse response = client.execute(httppost);
			int statusCode = response.getStatusLine().getStatusCode();
			Log.e(TAG, "response code : " + statusCode);

			if (response.getStatusLine().getStatusCode() == 401) {
				gotoTrackingStop();
			}

			if (statusCode >= 400 && statusCode < 500) {
				bean.setMessage("400 Error");
				return bean;
			}
			if (statusCode >= 500) {
				bean.setMessage("500 Error");
				return bean;
			}

			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

			StringBuffer result1 = new StringBuffer();
			String line = "";

			while ((line = reader.readLine()) != null) {
				result1.append(line);
			}
			Log.d(TAG, "json string: "+result1.toString());
			reader.close();

			JSONObject jo1 = new JSONObject(result1.toString());

			if (jo1 != null) {
				// timetaken and statusMessage are both required; if either is missing,
				// JSONException lands in the final catch and the message is "Error".
				int interval = jo1.getInt("timetaken");
				Utils.setLocationUpdateInterval(context, interval);
				bean.setRet_no(1);
				bean.setMessage(jo1.getString("statusMessage"));
				return bean;
			} else {
				bean.setMessage("Empty Return");
			}

		} catch (MalformedURLException e) {
			bean.setMessage("MalformedURLException");
			e.printStackTrace();
			return bean;
		} catch (SocketTimeoutException e) {
			bean.setMessage("Response Time Limit Exceeded");
			e.printStackTrace();
			return bean;
		} catch (IOException e) {
			bean.setMessage("IO Exception");
			e.printStackTrace();
			return bean;
		} catch (Exception e) {
			bean.setMessage("Error");
			e.printStackTrace();
			return bean;
		}

		return bean;
	}

	/**
	 * Fetches payment outcomes and dropdown values changed since the stored last-updated times and
	 * replaces the PAYMENTTYPE and Dropdownvalue tables, each from its own thread. Every path
	 * returns null, so results are visible only through DataSource once those threads finish.
	 */
	public ArrayList<PaymentType> fetchOutcomes() {

		try {

			BasicHttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParams, 60000);

			HttpClient client = new DefaultHttpClient(httpParams);
			HttpPost httppost = new HttpPost(Utils.getOutcomesUrl());
			Log.d(TAG, "URL ---->   :" + Utils.getOutcomesUrl());

			// getJsonStringForOutcomes reads the stored timestamps; the same string is rebuilt for
			// the log line below.
			final StringEntity entity = new StringEntity(getJsonStringForOutcomes(), "UTF-8");
			httppost.setEntity(entity);
			httppost.addHeader("Content-Type", "application/json");
			httppost.addHeader("Cookie", Utils.getSessionId(context));
			httppost.addHeader("App-Version", "" + Utils.getAppVersionCode(context));
			Log.d(TAG, "request code :" + getJsonStringForOutcomes());

			HttpResponse response = client.execute(httppost);

			if (response.getStatusLine().getStatusCode() == 401) {
				gottoLoginScreen();
			}


			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

			StringBuffer result1 = new StringBuffer();
			String line = "";

			while ((line = reader.readLine()) != null) {
				result1.append(line);
			}
			Log.d(TAG, "json response for outcomes: " + result1.toString());
			reader.close();

			final JSONObject jo = new JSONObject(result1.toString());
			if (jo.has("outcomeslist")) {
				if (!jo.isNull("outcomeslist")) {
					JSONArray ja = jo.getJSONArray("outcomeslist");
					final ArrayList<PaymentType> paymentTypes = new ArrayList<PaymentType>();
					if (ja != null) {
						for (int i = 0; i < ja.length(); i++) {
							final JSONObject c = (JSONObject) ja.get(i);
							final PaymentType paymentType = new PaymentType();
							paymentType.setDistId(c.getInt("distId"));
							paymentType.setOutcomeId(c.getInt("outcomeId"));
							paymentType.setOutcomeSequence(c.getInt("outcomeSeq"));
							paymentType.setOutcomeName(c.getString("outcomeName"));
							paymentType.setLastUpdBy(c.getString("lastUpdBy"));
							paymentType.setLastUpdOn(c.getString("lastUpdOn"));

							paymentTypes.add(paymentType);
						}
					}
					// The timestamp is saved during parsing, before the writer thread inserts the
					// rows it refers to.
					if (jo.has("outcomesLastUpdated")) {
						Utils.setOutcomesLastUpdatedTime(context, jo.getString("outcomesLastUpdated"));
					}

					// Here the DELETE is issued before beginTransaction, so in this method it runs
					// outside the transaction block that wraps the inserts; close errors are
					// dropped silently.
					Runnable PaymentTypesRun = new Runnable() {

						@Override
						public void run() {

							if (paymentTypes.size() > 0) {
								Log.d(TAG, "saving data payment type.. transaction begins");
								DataSource.getInstance(context).executeSqlQuery("DELETE FROM PAYMENTTYPE");
								DataSource.getInstance(context).beginTransaction();

								for (int i = 0; i < paymentTypes.size(); i++) {
									final PaymentType temp = paymentTypes.get(i);
									temp.insertRow(context);
								}
								try {
									DataSource.getInstance(context).closeTransaction();
									Log.d(TAG, "saving data payment type.. transaction ends");
								} catch (Exception ex) {
								}
							}
						}
					};
					new Thread(PaymentTypesRun).start();
				}

			}

			if (jo.has("dropdownlist")) {
				if (!jo.isNull("dropdownlist")) {
					JSONArray ja = jo.getJSONArray("dropdownlist");
					final ArrayList<Dropdownvalue> dropdownvalues = new ArrayList<Dropdownvalue>();
					if (ja != null) {
						for (int i = 0; i < ja.length(); i++) {
							final JSONObject c = (JSONObject) ja.get(i);

							final Dropdownvalue dvalue = new Dropdownvalue();

							dvalue.setDropdowntype(c.getString("type"));
							dvalue.setDropdownvalue(c.getString("value"));
							dvalue.setDropdownlabel(c.getString("label"));
							dvalue.setSequence(c.getInt("seqno"));
							dvalue.setIsdefault(c.getInt("isdefault"));
							dropdownvalues.add(dvalue);

						}
					}

					// The key is spelled exactly as in getJsonStringForOutcomes and must match
					// what the server returns, or the dropdown timestamp will never be saved.
					if (jo.has("dropdowsLastUpdated")) {
						Utils.setDropdownLastUpdatedTime(context, jo.getString("dropdowsLastUpdated"));
					}

					Runnable dropdownRun = new Runnable() {

						@Override
						public void run() {

							if (dropdownvalues.size() > 0) {
								DataSource.getInstance(context).executeSqlQuery("DELETE FROM Dropdownvalue");
								DataSource.getInstance(context).beginTransaction();

								for (int i = 0; i < dropdownvalues.size(); i++) {
									final Dropdownvalue temp = dropdownvalues.get(i);
									temp.insertRow(context);
								}
								try {
									DataSource.getInstance(context).closeTransaction();
									Log.d(TAG, "saving data dropdown.. transaction ends");
								} catch (Exception ex) {
								}
							}
						}
					};
					// This thread and the payment-type thread can run at the same time against the
					// same DataSource instance.
					new Thread(dropdownRun).start();
				}

			}

		} catch (Exception ex) {
			Log.d(TAG, "fetch outcomes error : " + ex.getMessage());
		}

		return null;
	}

	/**
	 * Fetches the summary table data with 50-second timeouts and returns it without storing it.
	 * The body must be a top-level JSON array of objects with sequence, key, value, acttype and
	 * table; the result may be an empty list, and any IO or JSON error returns null, including a
	 * 401 whose body is not an array.
	 */
	public ArrayList<Data> fetchTData() {

		try {

			BasicHttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 50000);
			HttpConnectionParams.setSoTimeout(httpParams, 50000);

			HttpClient client = new DefaultHttpClient(httpParams);
			HttpPost httppost = new HttpPost(Utils.getSummaryUrl());
			Log.d(TAG, "URL ---->   :" + Utils.getSummaryUrl());

			final StringEntity entity = new StringEntity(Utils.SERVICE_BODY, "UTF-8");
			httppost.setEntity(entity);
			httppost.addHeader("Content-Type", "application/json");
			httppost.addHeader("Cookie", Utils.getSessionId(context));
			httppost.addHeader("App-Version", "" + Utils.getAppVersionCode(context));

			Log.d(TAG, "request code :" + Utils.SERVICE_BODY);

			HttpResponse response = client.execute(httppost);

			if (response.getStatusLine().getStatusCode() == 401) {
				gottoLoginScreen();
			}

			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

			StringBuffer result1 = new StringBuffer();
			String line = "";

			while ((line = reader.readLine()) != null) {
				result1.append(line);
			}
			Log.d(TAG, "json response for table data for summary: " + result1.toString());
			reader.close();

			final JSONArray ja = new JSONArray(result1.toString());
			final ArrayList<Data> dataList = new ArrayList<Data>();

			if (ja != null) {
				for (int i = 0; i < ja.length(); i++) {
					final JSONObject c = (JSONObject) ja.get(i);

					final Data data = new Data();

					// Android's getString coerces non-string values, so a numeric sequence or
					// value still comes back as a string.
					data.setSequence(c.getString("sequence"));
					data.setKey(c.getString("key"));
					data.setValue(c.getString("value"));
					data.setActtype(c.getString("acttype"));
					data.setTable(c.getString("table"));
					dataList.add(data);
				}
			}
			return dataList;

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds the outcomes request body from the two stored timestamps. JSONObject.put with a null
	 * value removes the key, so a timestamp never stored is left out of the request entirely.
	 */
	public String getJsonStringForOutcomes() {
		String outcomesLastUpdatedTime = Utils.getOutcomesLastUpdatedTime(context);
		String dropdownLastUpdatedTime = Utils.getDropdownLastUpdatedTime(context);
		JSONObject jo = new JSONObject();

		try {
			jo.put("dropdowsLastUpdated", dropdownLastUpdatedTime);
			jo.put("outcomesLastUpdated", outcomesLastUpdatedTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jo.toString();
	}

	/**
	 * Alternate login request over HttpURLConnection with 10-second timeouts: urls[0] is the URL
	 * and urls[2] is the body. Unlike validateLogin, it stores the first Set-Cookie value whole,
	 * attributes included. The body is read only on 200, so any other code parses an empty string,
	 * fails, and returns null.
	 */
	private MessageBean createRequestN(String... urls) throws IOException {
		URL url;
		try {
			url = new URL(urls[0]);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
			out.write(urls[2]);
			out.close();
			int responseCode = conn.getResponseCode();
			Map<String, List<String>> headerFields = conn.getHeaderFields();
			List<String> cookiesHeader = headerFields.get("Set-Cookie");

			if (cookiesHeader != null && cookiesHeader.size() > 0) {

				Utils.setSessionId(context, cookiesHeader.get(0));
				for (String cookie : cookiesHeader) {
				}
			}
			StringBuilder result = new StringBuilder();
			if (responseCode == 200) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
				String line = null;
				while ((line = reader.readLine()) != null) {
					result.append(line + "\n");
				}
				reader.close();
			}
			final JSONObject jo = new JSONObject(result.toString());
			MessageBean mb = new MessageBean();
			int intLen = jo.length();
			String status = jo.get("status").toString();

			// Same body-status rules as validateLogin (ret_no 1, 2 or 2), though only the settings
			// below are stored and beatstatus and the optional flags are ignored.
			if(status.equalsIgnoreCase("500")){
				mb.setRet_no(2);
				mb.setMessage(jo.get("statusMessage").toString());	
				return mb;			
			}
			else if(status.equalsIgnoreCase("200")){

				Utils.setCustMobStatus(context, jo.getBoolean("cust_mob_fun_flag"));
				Utils.setCheckDistance(context, jo.getInt("chkdistancemeters"));
				Utils.setUsername(context, jo.get("userName").toString());
				Utils.setBinaryRole(context, jo.getInt("binaryrole"));
				Utils.setDistid(context,jo.getInt("distid"));
				Utils.setTimetosleep(context, jo.getInt("millisecstosleep"));
				if(jo.has("maxAmount"))
					Utils.setMaxAmount(context, jo.getInt("maxAmount"));
				
				mb.setRet_no(1);
				mb.setMessage("success");	
				return mb;			
			}
			else{
				mb.setRet_no(2);
				mb.setMessage("failure");	
				return mb;			
			}


		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}

	/**
	 * Fetches notifications changed since the stored notificationsLastUpdated time and replaces
	 * the Notification table from a background thread when the list is non-empty. It returns null
	 * on success and on error.
	 */
	public MessageBean fetchNotifications() {
		try {

			BasicHttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParams, 60000);

			HttpClient client = new DefaultHttpClient(httpParams);
			HttpPost httppost = new HttpPost(Utils.getNotificationsUrl());
			Log.d(TAG, "URL ---->   :" + Utils.getNotificationsUrl());

			final StringEntity entity = new StringEntity(getJsonStringForNotifications(), "UTF-8");
			httppost.setEntity(entity);
			httppost.addHeader("Content-Type", "application/json");
			httppost.addHeader("Cookie", Utils.getSessionId(context));
			httppost.addHeader("App-Version", "" + Utils.getAppVersionCode(context));

			Log.d(TAG, "request code :" + getJsonStringForNotifications());

			HttpResponse response = client.execute(httppost);

			if (response.getStatusLine().getStatusCode() == 401) {
				gottoLoginScreen();
			}

			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

			StringBuffer result1 = new StringBuffer();
			String line = "";

			while ((line = reader.readLine()) != null) {
				result1.append(line);
			}
			Log.d(TAG, "json response for order outcomes: " + result1.toString());
			reader.close();
			final JSONObject jo = new JSONObject(result1.toString());

			final ArrayList<Notification> notificationlist = new ArrayList<Notification>();

			if (jo.has("notifications")) {
				if (!jo.isNull("notifications")) {
					JSONArray ja = jo.getJSONArray("notifications");
					if (ja != null) {
						for (int i = 0; i < ja.length(); i++) {
							final JSONObject c = (JSONObject) ja.get(i);

							final Notification notification = new Notification();

							notification.setNottype(c.getString("nottype"));
							notification.setShortcode(c.getString("shortcode"));
							notification.setNotificationtxt(c.getString("notificationtxt"));
							notification.setFromdt(c.getString("fromdt"));
							notification.setTodate(c.getString("todate"));
							notificationlist.add(notification);
						}
					}

					// The new timestamp is saved even when the array was empty, so the next
					// request asks only for newer entries while the table keeps its old rows.
					if (jo.has("notificationsLastUpdated")) {
						Utils.setNotificationsLastUpdatedTime(context, jo.getString("notificationsLastUpdated"));
					}
				}
			}


			Runnable run = new Runnable() {

				@Override
				public void run() {

					if (notificationlist.size() > 0) {
						DataSource.getInstance(context).beginTransaction();
						DataSource.getInstance(context).executeSqlQuery("DELETE FROM Notification");
						for (int i = 0; i < notificationlist.size(); i++) {
							final Notification temp = notificationlist.get(i);
							temp.insertRow(context);
						}
						try {
							DataSource.getInstance(context).closeTransaction();
						} catch (Exception ex) {
						}
					}
				}
			};
			new Thread(run).start();
			return null;

		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A timestamp never stored makes put drop the key, so the request body becomes an empty JSON
	 * object.
	 */
	private String getJsonStringForNotifications() {
		JSONObject jo = new JSONObject();
		String notificationsLastUpdatedTime = Utils.getNotificationsLastUpdatedTime(context);
		try {
			jo.put("notificationsLastUpdated", notificationsLastUpdatedTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jo.toString();
	}






	/**
	 * Posts the beat start status serialized by Gson. A null status returns an empty bean with no
	 * request sent. ret_no is 3 for HTTP 400–600 with "code ::body", 1 otherwise with the body,
	 * and 0 on exceptions.
	 */
	public MessageBean saveBeatStartStatus(SalesmanStatus status) {
		MessageBean mb = new MessageBean();
		if (status == null) {
			return mb;
		}
		try {
			BasicHttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParams, 60000);
			HttpClient client = new DefaultHttpClient(httpParams);
			Log.d(TAG, "URLxxxxxxxxxxxxxxxxxxxxxx ---->   :" + Utils.getBeatStartStatusUrl());

			HttpPost httppost = new HttpPost(Utils.getBeatStartStatusUrl());
			final StringEntity entity = new StringEntity(new Gson().toJson(status), "UTF-8");

			httppost.setEntity(entity);
			httppost.addHeader("Content-Type", "application/json");
			httppost.addHeader("Cookie", Utils.getSessionId(context));
			httppost.addHeader("App-Version", "" + Utils.getAppVersionCode(context));
			Log.d(TAG, "request code :" + new Gson().toJson(status));

			HttpResponse response = client.execute(httppost);

			if (response.getStatusLine().getStatusCode() == 401) {
				gottoLoginScreen();
			}


			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

			StringBuffer result1 = new StringBuffer();
			String line = "";
			try {
				while ((line = reader.readLine()) != null) {
					result1.append(line);
				}
			} catch (IOException e) {
				mb.setMessage(e.getMessage());
				return mb;
			}
			reader.close();
			String responseString = result1.toString();

			int responseCode = response.getStatusLine().getStatusCode();

			if (responseCode >= 400 && responseCode <= 600) {
				mb.setRet_no(3);
				mb.setMessage(responseCode + " ::" + responseString);
			} else {


				mb.setRet_no(1);
				mb.setMessage(responseString);
			}

		} catch (Exception e) {
			mb.setRet_no(0);
			mb.setMessage(e.getMessage());
		}
		return mb;
	}


	/**
	 * Posts an outlet's start times serialized by Gson. Every return yields a MessageBean despite
	 * the Object return type, so callers must cast. HTTP 400–600 gives ret_no 0, the same code as
	 * an exception, whereas saveBeatStartStatus uses 3 for HTTP errors.
	 */
	public Object saveOutletStartStatus(OutletTimes status) {
		MessageBean mb = new MessageBean();

		if (status == null) {
			return mb;
		}
		try {
			BasicHttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParams, 60000);
			HttpClient client = new DefaultHttpClient(httpParams);
			HttpPost httppost = new HttpPost(Utils.getOutletStartStatusUrl());

			Log.d(TAG, "URL ---->   :" + Utils.getOutletStartStatusUrl());

			final StringEntity entity = new StringEntity(new Gson().toJson(status), "UTF-8");

			httppost.setEntity(entity);
			httppost.addHeader("Content-Type", "application/json");
			httppost.addHeader("Cookie", Utils.getSessionId(context));
			httppost.addHeader("App-Version", "" + Utils.getAppVersionCode(context));

			Log.d(TAG, "request code :" + new Gson().toJson(status));

			HttpResponse response = client.execute(httppost);

			if (response.getStatusLine().getStatusCode() == 401) {
				gottoLoginScreen();
			}

			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

			StringBuffer result1 = new StringBuffer();
			String line = "";
			try {
				while ((line = reader.readLine()) != null) {
					result1.append(line);
				}
			} catch (IOException e) {
				mb.setMessage(e.getMessage());
				return mb;
			}
			reader.close();
			String responseString = result1.toString();
			int responseCode = response.getStatusLine().getStatusCode();

			if (responseCode >= 400 && responseCode <= 600) {
				mb.setRet_no(0);
				mb.setMessage(responseCode + " ::" + responseString);
			} else {
				mb.setRet_no(1);
				mb.setMessage(responseString);
			}
		} catch (Exception e) {
			mb.setRet_no(0);
			mb.setMessage(e.getMessage());
		}

		return mb;
	}

	/**
	 * Clears the stored session and login flag, then starts LoginActivity. FLAG_ACTIVITY_NEW_TASK
	 * is needed because context may not be an Activity. The calling request keeps running after
	 * this returns.
	 */
	private void gottoLoginScreen() {
		Utils.removeSessionId(context);
		System.out.println("SESSION CLEARED");
		Utils.setLoginStatus(context, false);
		Intent intent = new Intent(context, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Toast.makeText throws on a thread without a Looper, so this can run only on the main thread
	 * or another Looper thread, not from the writer threads above.
	 */
	private void tToast(String text){
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}




	/**
	 * Used on a 401 from sendLocation: stops TrackerService and clears the session, but unlike
	 * gottoLoginScreen it leaves the login flag set and opens no screen.
	 */
	private void gotoTrackingStop() {

		Intent service = new Intent(context, TrackerService.class);
		context.stopService(service);
		Log.e("TrackerService" , " 401 CASE Tracking Service Stopped");


		Utils.removeSessionId(context);
		System.out.println("SESSION CLEARED");

	}



}
