/*
 * Collects rscode, van name and a six-character app code, validates them on submit and posts them
 * with the device's ANDROID_ID as a registration request. The click handler checks fields in
 * order, stops at the first failure with an error on its TextInputLayout, fills the shared
 * jsonSendObject and, when a connected network exists, starts RegisterAsync. RegisterAsync shows a
 * blocking progress dialog, posts jsonSendObject to Utils.registerUrl() through Httpclient off the
 * UI thread and keeps the response and parsed body in its fields. onPostExecute turns those fields
 * into a dialog.
 */
package com.dev.agenthub.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.dev.agenthub.network.Httpclient;
import com.dev.agenthub.utils.AlertDialogManager;
import com.dev.agenthub.utils.Utils;
import com.obbevo.impact.huluser.R;
import com.obbevo.impact.huluser.dataobjects.NetworkResponseObject;
import com.obbevo.impact.huluser.dataobjects.NetworkStatusObject;

import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {

	private static final String TAG = "Registerscreen";

	/**
	 * Filled on the UI thread before RegisterAsync starts and read in its doInBackground; each
	 * click replaces it.
	 */
	JSONObject jsonSendObject;
	private ProgressDialog progress;
	
	private TextInputLayout rscode_til;
	private EditText rscode_et;
	private TextInputLayout vanname_ti1;
	private EditText vanname_et;

	private TextInputLayout appcode_ti1;
	private EditText appcode_et;

	Button submitbutton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		rscode_et = (EditText) findViewById(R.id.rscode_et);
		vanname_et = (EditText) findViewById(R.id.vanname_et);
		appcode_et = (EditText) findViewById(R.id.appcode_et);

		rscode_til = (TextInputLayout) findViewById(R.id.rscode_til);
		vanname_ti1 = (TextInputLayout) findViewById(R.id.vanname_ti1);
		appcode_ti1 = (TextInputLayout) findViewById(R.id.appcode_ti1);

		submitbutton = (Button) findViewById(R.id.submitbutton);

		submitbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Each check returns at the first empty field, so later fields keep whatever error
				// they showed before; all-space input counts as empty after trim.
				if (rscode_et.getText().toString().trim().length() == 0) {
					rscode_til.setError("Please enter rscode");
					return;
				} else {
					rscode_til.setError(null);
				}

				if (vanname_et.getText().toString().trim().length() == 0) {
					vanname_ti1.setError("Please enter van name");
					return;
				} else {
					vanname_ti1.setError(null);
				}

				if (appcode_et.getText().toString().trim().length() == 0) {
					appcode_ti1.setError("Please enter app code");
					return;
				} else {
					appcode_ti1.setError(null);
				}

				// Counts characters of the untrimmed text: "123456" passes, while " 123456" has
				// length 7 and fails even though the trimmed value sent would be six characters.
				if(appcode_et.getText().toString().length()!= 6){
					appcode_ti1.setError("App code should be six digits");
					return;
				}else {
					appcode_ti1.setError(null);
				}

				String android_id = Settings.Secure.getString(
						RegisterActivity.this.getContentResolver(),
						Settings.Secure.ANDROID_ID);

				Log.e(TAG, "ANDROID ID  --------->  " + android_id);

				jsonSendObject = new JSONObject();

				// A put failure is only printed; the request still goes out with whatever keys
				// were set.
				try {

					jsonSendObject.put("otp", appcode_et.getText().toString()
							.trim());
					jsonSendObject.put("rscode", rscode_et.getText().toString()
							.trim());
					// vehicle is sent untrimmed, unlike otp and rscode.
					jsonSendObject.put("vehicle", vanname_et.getText().toString());
					jsonSendObject.put("androidUniqueCode", android_id);

				} catch (Exception e) {
					e.printStackTrace();
				}

				// Without a connected network only an alert is shown and nothing is sent.
				if (isNetworkAvailable()) {
					new RegisterAsync().execute();
				} else {
					AlertDialogManager
							.showAlertOnly(
									RegisterActivity.this,
									"Network Error !",
									"Please check your internet connection and try again.",
									"ok");
				}
			}
		});

	}

	private void checkValidation() {

	}

	/**
	 * Results pass from doInBackground to onPostExecute through the fields response, respObject
	 * and exception, not through the returned string.
	 */
	private class RegisterAsync extends AsyncTask<String, String, String> {

		private NetworkResponseObject response;
		private JSONObject respObject;
		NetworkStatusObject statusObject = new NetworkStatusObject();
		private boolean exception;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// display progress dialog
			progress = new ProgressDialog(RegisterActivity.this);
			progress.setMessage("Please wait while register ..");
			// Non-cancelable, so the form cannot be resubmitted until onPostExecute dismisses it.
			progress.setCancelable(false);
			progress.show();

		}

		@Override
		protected String doInBackground(String... params) {

			try {
				Httpclient httpclient = new Httpclient(RegisterActivity.this);

				response = httpclient.SendHttpPost(Utils.registerUrl(),
						jsonSendObject);

				Log.e(TAG, "REGISTER RESPONSE ---> " + response);

				// A null reply marks an exception and skips the status checks below.
				if (response == null) {
					exception = true;
					return null;
				} else {
					exception = false;
					// Only 200, 400, 401, 404 and 500 bodies are parsed; any other code leaves
					// respObject null. A body that is not JSON throws, and the catch sets
					// exception so onPostExecute reports a network error.
					if (response.getResponseCode() == 200) {
						respObject = new JSONObject(
								response.getResponseString());
					}

					if ((response.getResponseCode() == 400)
							|| (response.getResponseCode() == 401)) {
						respObject = new JSONObject(
								response.getResponseString());

					}
					if ((response.getResponseCode() == 404)) {
						respObject = new JSONObject(
								response.getResponseString());
					}

					if ((response.getResponseCode() == 500)) {
						respObject = new JSONObject(
								response.getResponseString());
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				exception = true;
			}
			return response != null ? response.getResponseString() : null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// The dialog is dismissed and the keyboard hidden before any result dialog is shown.
			progress.dismiss();
			hideKeyboard();

			// Outcome by status. No reply, or a body that did not parse, shows a network error.
			// 200 shows statusMessage and finishes on OK. 400, 401 or 404 shows statusMessage as
			// an error. 500 shows a server error. Other codes show nothing. JSON errors are logged.
			try {
				if (response == null || exception) {
					exception = true;
					AlertDialogManager
							.showAlertCancelableFalse(
									RegisterActivity.this,
									"Error",
									"Network Error Occured...Please try again !",
									"OK");
				} else {
					if (response.getResponseCode() == 200) {
						// With a 200 reply, parsing either set respObject or set exception, which
						// took the branch above, so respObject is set here.
						if (respObject != null) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									RegisterActivity.this);
							builder.setMessage(respObject
									.getString("statusMessage"));

							builder.setCancelable(false);
							builder.setPositiveButton(
									"OK",
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											dialog.dismiss();

											// The screen closes only after the user taps OK on the
											// success message.
											RegisterActivity.this.finish();
										}
									});

							final AlertDialog alert = builder.create();

							alert.show();

							
						} // end of IF

					}

					else if ((response.getResponseCode() == 400)
							|| (response.getResponseCode() == 401)) {
						// A body without statusMessage throws JSONException here; the catch below
						// prints it and no dialog appears.
						statusObject.setStatusMessage(respObject
								.getString("statusMessage"));

						AlertDialog.Builder builder = new AlertDialog.Builder(
								RegisterActivity.this);

						builder.setTitle("Error");
						builder.setMessage(statusObject.getStatusMessage());
						builder.setCancelable(false);

						// Add the buttons
						builder.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										dialog.dismiss();
									}
								});

						final AlertDialog alert = builder.create();

						alert.show();
					}

					else if ((response.getResponseCode() == 404)) {
						AlertDialogManager.showAlertCancelableFalse(RegisterActivity.this, "Error",
								respObject.getString("statusMessage"), "OK");
					}

					else if ((response.getResponseCode() == 500)) {

						AlertDialogManager
								.showAlertCancelableFalse(
										RegisterActivity.this,
										"Server Error",
										"There is problem connecting to server!  Please try again",
										"OK");
					}
				}
			} catch (Exception e) {

				e.printStackTrace();
			}

		}

	}

	private void hideKeyboard() {
		// Only when a view has focus:
		View view = RegisterActivity.this.getCurrentFocus();
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) RegisterActivity.this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void onRestart() {
		super.onRestart();
		if (!Utils.getLoginStatus(getApplicationContext())) {
			this.finish();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		RegisterActivity.this.finish();
	}

	/**
	 * getActiveNetworkInfo returns null when no network is active, so true needs an active network
	 * that reports itself connected.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
}
