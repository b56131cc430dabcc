/*
 * Shows the server host and port held in Utils.URL and Utils.PORT as a small settings screen, lets
 * the user switch into edit mode, and on save writes the trimmed values both to the
 * save_host_details preferences and back into Utils. onCreate binds the views and routes all three
 * buttons to onClick, which switches on the view id.
 */
package com.dev.agenthub.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dev.agenthub.utils.Utils;
import com.obbevo.impact.huluser.R;

public class SettingsDialogActivity extends Activity implements OnClickListener{

TextView tvURL, tvPort;	
EditText evURL, evPort;
Button btnSave,btnCancel,btnEdit;

    @Override
protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
           
			// Window features have to be requested before setContentView or the platform throws;
			// the left icon drawable can only be set afterwards, once the content exists.
			requestWindowFeature(Window.FEATURE_LEFT_ICON);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.settingsactivity);
            
			getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_dialog_alert);

            tvURL = (TextView) findViewById(R.id.tvUrl);
           	tvURL.setText("HOST: " + Utils.URL);
			tvPort = (TextView) findViewById(R.id.tvPort);
			tvPort.setText("PORT: " + Utils.PORT);
			evURL = (EditText) findViewById(R.id.evUrl);
			evPort = (EditText) findViewById(R.id.evPort);
			evURL = (EditText) findViewById(R.id.evUrl);
			evPort = (EditText) findViewById(R.id.evPort);
			
			btnSave = (Button) findViewById(R.id.btnSave);
			btnSave.setOnClickListener(this);
			
			btnCancel = (Button) findViewById(R.id.btnCancel);
			btnCancel.setOnClickListener(this);
			
			btnEdit = (Button) findViewById(R.id.btnEdit);
			btnEdit.setOnClickListener(this);
        }

		@Override
public void onClick(View v) {
			switch(v.getId()){
				case R.id.btnSave:
					// The labels are refreshed and the inputs hidden, but finish() follows, so the
					// screen closes right after. The same trimmed text, for example " host "
					// becoming "host", goes to the labels, the preferences and Utils.
					tvURL.setText("HOST: " + evURL.getText().toString().trim());
					tvPort.setText("PORT: " + evPort.getText().toString().trim());
					tvURL.setVisibility(View.VISIBLE);
					tvPort.setVisibility(View.VISIBLE);
					evURL.setVisibility(View.GONE);
					evPort.setVisibility(View.GONE);
					
					// These are the keys the splash screen reads at start-up, so a saved host and
					// port take effect on the next launch; commit writes synchronously before the
					// activity closes.
					SharedPreferences settings1 = getApplicationContext().getSharedPreferences("save_host_details", MODE_PRIVATE);
					SharedPreferences.Editor editor = settings1.edit();
					editor.putString("save_host_url", evURL.getText().toString().trim());
					editor.putString("save_host_ports", evPort.getText().toString().trim());
					editor.commit();
					
					Utils.URL = evURL.getText().toString().trim();
					Utils.PORT = evPort.getText().toString().trim();
					
					finish();
					break;
				case R.id.btnCancel:
					finish();
					break;
				case R.id.btnEdit:
					tvURL.setVisibility(View.GONE);
					tvPort.setVisibility(View.GONE);
					evURL.setVisibility(View.VISIBLE);
					evPort.setVisibility(View.VISIBLE);
					// Edit mode fills the inputs from the current Utils values, not from the
					// labels, and swaps the Edit button for Save and Cancel.
					evURL.setText(Utils.URL);
					evPort.setText(Utils.PORT);
					btnCancel.setVisibility(View.VISIBLE);
					btnSave.setVisibility(View.VISIBLE);
					btnEdit.setVisibility(View.GONE);
					break;
			}
		}

    }
