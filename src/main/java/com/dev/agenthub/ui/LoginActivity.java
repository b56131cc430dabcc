/*
 * Checks the two fields, puts them in the static Utils.SERVICE_BODY and starts LoginAsync. The
 * task's background step calls validateLogin, and its main-thread step acts on the returned
 * MessageBean. SERVICE_BODY has to be set before the task starts, because validateLogin takes its
 * body from there. The progress field links the dialog shown before the request with its dismissal
 * afterwards.
 */
package com.dev.agenthub.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dev.agenthub.network.NetworkConnection;
import com.dev.agenthub.utils.MessageBean;
import com.dev.agenthub.utils.Utils;
import com.obbevo.impact.huluser.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen. Posts {"username","password"} through NetworkConnection.validateLogin(); on
 * success sets the login flag and opens the worker screen (worker-screen setting 1) or the outlet
 * list; a rejected login shows the server's message. Also opens the server settings and the
 * device registration screens.
 */
public class LoginActivity extends AppCompatActivity {

	private TextInputLayout username_til;
	private TextInputLayout password_til;
	private EditText username_et;
	private EditText password_et;
	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		username_til = (TextInputLayout) findViewById(R.id.username_til);
		password_til = (TextInputLayout) findViewById(R.id.password_til);
		username_et = (EditText) findViewById(R.id.username_et);
		password_et = (EditText) findViewById(R.id.password_et);

		((Button) findViewById(R.id.loginbutton)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		((Button) findViewById(R.id.settingsbutton)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, SettingsDialogActivity.class));
			}
		});
		((Button) findViewById(R.id.registerbutton)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
			}
		});
	}

	private void login() {
		// Only the username is trimmed, so a name of blanks counts as empty while spaces in a
		// password are kept.
		String username = username_et.getText().toString().trim();
		String password = password_et.getText().toString();

		// Same style as RegisterActivity: stop at the first empty field, clear the others.
		if (username.length() == 0) {
			username_til.setError("Please enter username");
			return;
		} else {
			username_til.setError(null);
		}
		if (password.length() == 0) {
			password_til.setError("Please enter password");
			return;
		} else {
			password_til.setError(null);
		}

		JSONObject body = new JSONObject();
		try {
			body.put("username", username);
			body.put("password", password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// validateLogin() reads the request body from this static field.
		Utils.SERVICE_BODY = "" + body;
		new LoginAsync().execute();
	}

	private class LoginAsync extends AsyncTask<Object, Object, MessageBean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = new ProgressDialog(LoginActivity.this);
			progress.setMessage("Please wait ...");
			// Not cancelable, so the dialog stays over the screen and no second login starts while
			// this one runs.
			progress.setCancelable(false);
			progress.show();
		}

		@Override
		protected MessageBean doInBackground(Object... params) {
			// Network work stays on the background thread; a new NetworkConnection is made for
			// each attempt.
			return new NetworkConnection(LoginActivity.this).validateLogin();
		}

		@Override
		protected void onPostExecute(MessageBean mb) {
			super.onPostExecute(mb);
			if (progress != null) {
				progress.dismiss();
				progress = null;
			}
			// Only 1 counts as success; every other number shows mb's message. mb has to be
			// non-null here.
			if (mb.getRet_no() == 1) {
				// The flag is saved before the next screen opens.
				Utils.setLoginStatus(LoginActivity.this, true);
				Intent intent;
				// The worker-screen setting is read through the application context; any value
				// other than 1 opens the outlet list.
				if (Utils.getMobileWorkerFunctionality(getApplicationContext()) == 1) {
					intent = new Intent(LoginActivity.this, DataEntryActivity.class);
				} else {
					intent = new Intent(LoginActivity.this, CustomerListActivity.class);
				}
				startActivity(intent);
				// Finishing keeps the login screen out of the back stack, so back from the next
				// screen does not return here.
				finish();
			} else {
				// 2: rejected by the server; 3: unreachable server or unreadable reply.
				new AlertDialog.Builder(LoginActivity.this)
						.setMessage(mb.getMessage())
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The button only closes the alert; the fields keep their text for
								// another try.
								dialog.dismiss();
							}
						}).show();
			}
		}
	}
}
