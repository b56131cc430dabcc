/*
 * Fetches summary rows from the server in a background task, sorts them into lists by their table
 * tag and activity type, and draws them as rows of a TableLayout. onCreate binds the table t2 and
 * starts FetchSummary. onPreExecute shows a blocking progress dialog, doInBackground sends the
 * request through NetworkConnection, and onPostExecute, on the UI thread, fills list1 to list4,
 * dismisses the dialog and calls loadData. loadData draws only list1 and list4; the other header
 * and row builders follow the same pattern for list2 and list3.
 */
package com.dev.agenthub.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.dev.agenthub.network.Data;
import com.dev.agenthub.network.NetworkConnection;
import com.dev.agenthub.utils.Utils;
import com.obbevo.impact.huluser.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TableList extends Activity {

	SharedPreferences.Editor editor;
    SharedPreferences prefs;
	
	/**
	 * t2 is the TableLayout with id maintable that every header and row builder appends to; it is
	 * bound in onCreate before FetchSummary starts, so it exists when loadData runs.
	 */
	TableLayout t1,t2;
	/**
	 * tr, TV and valueTV are scratch references reassigned for each row or cell built; after a
	 * render they point at the last ones created.
	 */
	TableRow tr;
	TextView TV;
	TextView valueTV;
	ImageButton iTV;
	String spid;
	String daa;
	Button btn;
	Button btn1;
	Button btn2;
	Button logout;
	Button but;
	List<Data> inff;
	/**
	 * Shared by FetchSummary and onDestroy. Null means no dialog is showing, which onPreExecute
	 * checks before creating one and onDestroy checks before dismissing.
	 */
	private ProgressDialog progress = null;
	
	/**
	 * Filled by FetchSummary.onPostExecute: list1 takes table t1, list2 table t2 with activity
	 * type P, list3 table t2 with type O, and list4 table t3. Nothing in this class clears them;
	 * they are only appended to.
	 */
	List<Data> list1 = new ArrayList<Data>();
	List<Data> list2 = new ArrayList<Data>();
	List<Data> list3 = new ArrayList<Data>();
	List<Data> list4 = new ArrayList<Data>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		prefs = getApplicationContext().getSharedPreferences("pass",MODE_PRIVATE);
		
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				// Below API level 26 the screen is fixed to portrait; from 26 up no orientation is
				// requested here.
				if (Build.VERSION.SDK_INT< Build.VERSION_CODES.O) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		        }
				setContentView(R.layout.view_data_infoo);
				
				t2 = (TableLayout)findViewById(R.id.maintable);
		
				Data inf = new Data();
				// inff gets a placeholder list here, but onPostExecute replaces it with the
				// fetched result before anything reads it.
				inff = new ArrayList<Data>();
				inff.add(new Data(inf.getKey()));
				// The task is started only once per onCreate, so the four lists are filled once
				// per activity instance.
				new FetchSummary().execute(); 
		
		
	}

	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		
		// When the stored login status has turned false while the activity was stopped, it closes
		// on return instead of showing stale data.
		if (!Utils.getLoginStatus(getApplicationContext())) {
			finish();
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
		// The dialog is dismissed and dropped if the activity is destroyed while the fetch is
		// still running, so no dialog window outlives the activity.
		if (progress != null) {
			progress.dismiss();
			progress = null;
		}
	}
	
	private void tToast(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * ACTION_DIAL opens the dialer with the number filled in but does not place the call; for curr
	 * "12345" the URI is "tel:12345".
	 */
	private void startDialActivity(String curr) {
		String dialNumber = "tel:" + curr;
		Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(dialNumber));
		startActivity(dialIntent);
	}
	
	private boolean isTelephonyEnabled() {
		TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		// Returns true only when the telephony service exists and the SIM reports READY; absent,
		// locked or unknown SIM states all give false.
		if (tm != null) {
			if (tm.getSimState() == TelephonyManager.SIM_STATE_READY)
				return true;
		}
		return false;
	}
	
	 /**
	  * The table is cleared first, so repeated calls don't duplicate rows. Order: Summary header,
	  * then list1 rows. When list4 has entries, a white spacer row, the "Persons Not Logged In"
	  * header and the list4 rows follow.
	  */
	 private void loadData() {
		 
		 if(!list4.isEmpty()){
			 t2.removeAllViews();
			 addHeaders2();
			 addData(list1);
			 addHeaders5();
			 addHeaders4();
			 addData(list4);
		 }else{
			 t2.removeAllViews();
			 addHeaders2();
			 addData(list1);
			 
		 }
			
	}
		  /**
		   * Builds a white row with an empty cell, used by loadData as a spacer between the list1
		   * rows and the list4 section.
		   */
		  private void addHeaders5() {
		        /** Create a TableRow dynamically **/
		        tr = new TableRow(this);
		        tr.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		        /** Creating a TextView to add to the row **/
		        TextView label_date = new TextView(this);
		        label_date.setText("");
		        label_date.setTextColor(Color.WHITE);
		        label_date.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		        label_date.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		        label_date.setPadding(5, 5, 5, 0);
		        tr.addView(label_date);


		       tr.setBackgroundColor(Color.WHITE);
		       t2.addView(tr, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		    }
		  
		  /**
		   * Builds the black header row labelled "Persons Not Logged In" that loadData places
		   * directly above the list4 rows.
		   */
		  private void addHeaders4() {
		        /** Create a TableRow dynamically **/
		        tr = new TableRow(this);
		        tr.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		        /** Creating a TextView to add to the row **/
		        TextView label_date = new TextView(this);
		        label_date.setText("Persons Not Logged In");
		        label_date.setTextColor(Color.WHITE);
		        label_date.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		        label_date.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		        label_date.setPadding(5, 5, 5, 0);
		        tr.addView(label_date);


		       tr.setBackgroundColor(Color.BLACK);
		       t2.addView(tr, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		    }
		  
		  /**
		   * Same row layout as addData but hard-wired to list2 with black text and fill-parent
		   * cells; it adds nothing when list2 is empty.
		   */
		  private void addData1()
		    {
		        for (int i=0;i<list2.size();i++)
		        {
		            Data inff = list2.get(i);

		            /** Create a TableRow dynamically **/
		            tr = new TableRow(this);
		            tr.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		            /** Creating a TextView to add to the row **/
		            TV = new TextView(this);
		            TV.setText(inff.getKey());
		            TV.setTextColor(Color.BLACK);
		            TV.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		            TV.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		            TV.setPadding(5, 5, 5, 5);
		            tr.addView(TV);


		            /** Creating the value TextView **/
		            valueTV = new TextView(this);
		            valueTV.setText(inff.getValue());
		            valueTV.setTextColor(Color.BLACK);
		            valueTV.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		            valueTV.setPadding(5, 5, 5, 5);
		            valueTV.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		            tr.addView(valueTV);

		            t2.addView(tr, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		        }

		    }
		  
		  /**
		   * Black header row labelled "Payment Activities", in the same style as the other
		   * single-cell headers.
		   */
		  private void addHeaders1() {
		        /** Create a TableRow dynamically **/
		        tr = new TableRow(this);
		        tr.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		        /** Creating a TextView to add to the row **/
		        TextView label_date = new TextView(this);
		        label_date.setText("Payment Activities");
		        label_date.setTextColor(Color.WHITE);
		        label_date.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		        label_date.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		        label_date.setPadding(5, 5, 5, 0);
		        tr.addView(label_date);


		       tr.setBackgroundColor(Color.BLACK);
		       t2.addView(tr, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		    }
		  
		  /**
		   * Black header row labelled "Order Activities", in the same style as the other
		   * single-cell headers.
		   */
		  private void addHeaders3() {
		        /** Create a TableRow dynamically **/
		        tr = new TableRow(this);
		        tr.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		        /** Creating a TextView to add to the row **/
		        TextView label_date = new TextView(this);
		        label_date.setText("Order Activities");
		        label_date.setTextColor(Color.WHITE);
		        label_date.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		        label_date.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		        label_date.setPadding(5, 5, 5, 0);
		        tr.addView(label_date);


		       tr.setBackgroundColor(Color.BLACK);
		       t2.addView(tr, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		    }
		  
		  /**
		   * Same row layout as addData1 but reading list3; it adds nothing when list3 is empty.
		   */
		  private void addData2()
		    {
		        for (int i=0;i<list3.size();i++)
		        {
		            Data inff = list3.get(i);

		            /** Create a TableRow dynamically **/
		            tr = new TableRow(this);
		            tr.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		            /** Creating a TextView to add to the row **/
		            TV = new TextView(this);
		            TV.setText(inff.getKey());
		            TV.setTextColor(Color.BLACK);
		            TV.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		            TV.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		            TV.setPadding(5, 5, 5, 5);
		            tr.addView(TV);


		            /** Creating the value TextView **/
		            valueTV = new TextView(this);
		            valueTV.setText(inff.getValue());
		            valueTV.setTextColor(Color.BLACK);
		            valueTV.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		            valueTV.setPadding(5, 5, 5, 5);
		            valueTV.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		            tr.addView(valueTV);

		            t2.addView(tr, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		        }

		    }
		  
		  /**
		   * Unlike the black headers, this row takes its colours from the headerfont and linefont
		   * resources and uses 14sp text, and it has two cells, the "Summary" title and a dashed
		   * line.
		   */
		  private void addHeaders2() {
		        /** Create a TableRow dynamically **/
		        tr = new TableRow(this);

		        /** Creating a TextView to add to the row **/
		        TextView label_date = new TextView(this);
		        label_date.setText("Summary");
		        // getColor(int) on Resources is the older form without a theme argument; it still
		        // returns the plain colour value.
		        label_date.setTextColor(getResources().getColor(R.color.headerfont));
		        label_date.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		        label_date.setPadding(5, 5, 5, 0);
		        label_date.setTextSize(14);
		        tr.addView(label_date);
		        
		        TextView label_date1 = new TextView(this);
		        label_date1.setText("-----------------");
		        label_date1.setTextColor(getResources().getColor(R.color.linefont));
		        label_date1.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		        label_date1.setPadding(5, 0, 0, 0);
		        label_date1.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		        tr.addView(label_date1);


		       tr.setBackgroundColor(getResources().getColor(R.color.linefont));
		       t2.addView(tr, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		    }

		    /** This function add the headers to the table **/
		    public void addHeaders() {
		        /** Create a TableRow dynamically **/
		        tr = new TableRow(this);
		        tr.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		        /** Creating a TextView to add to the row **/
		        TextView label_date = new TextView(this);
		        label_date.setText("Summary");
		        label_date.setTextColor(Color.BLACK);
		        label_date.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		        label_date.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		        label_date.setPadding(5, 5, 5, 0);
		        tr.addView(label_date);


		       
		        /** Creating another textview **/
		        TextView label_weight = new TextView(this);
		        label_weight.setText("Nomber");
		        label_weight.setTextColor(Color.BLACK);
		        label_weight.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		        label_weight.setPadding(5, 5, 5, 0);
		        label_weight.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		        tr.addView(label_weight);

		        /** We add the row to the table **/
		        t2.addView(tr, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		        
		        
		        tr = new TableRow(this);
		        tr.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		        
		        /** Creating a TextView to add to the row **/
		        TextView label_date1 = new TextView(this);
		        label_date1.setText("-----------------");
		        label_date1.setTextColor(Color.BLACK);
		        label_date1.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		        label_date1.setPadding(5, 0, 0, 0);
		        label_date1.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		        tr.addView(label_date1);
		        
		        TextView label_weight1 = new TextView(this);
		        label_weight1.setText("-------------------------");
		        label_weight1.setTextColor(Color.BLACK);
		        label_weight1.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		        label_weight1.setPadding(5, 0, 0, 0);
		        label_weight1.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		        tr.addView(label_weight1);
		        
		        t2.addView(tr, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		    }


		    /** This function add the data to the table **/
		   public void addData(List<Data> list)
		    {
		        // One row per entry of the list, key in the first column and value in the second,
		        // both 12sp bold.
		        for (int i=0;i<list.size();i++)
		        {
		            // Each row shows the key in the first column and the value in the second; an
		            // empty list adds no rows, so the table then holds only the headers already
		            // added.
		            Data inff = list.get(i); 

		            /** Create a TableRow dynamically **/
		            tr = new TableRow(this);

		            /** Creating a TextView to add to the row **/
		            TV = new TextView(this);
		            TV.setText(inff.getKey());
		            TV.setTextSize(12);
		            // Both cells take their colour from the fontcolor resource, so the data rows
		            // can be recoloured without touching this code.
		            TV.setTextColor(getResources().getColor(R.color.fontcolor));
		            TV.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		            
		            TV.setPadding(5, 5, 5, 5);
		            tr.addView(TV);
		            
		            valueTV = new TextView(this);
		            valueTV.setText(inff.getValue());
		            valueTV.setTextColor(getResources().getColor(R.color.fontcolor));
		            valueTV.setTextSize(12);
		            valueTV.setPadding(5, 5, 5, 5);
		            valueTV.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		            
		            	tr.addView(valueTV);

		            t2.addView(tr, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		        }

		    }

	/*********************************************
	 * Async task to fetch summary data from the server
	 * 
	 *******************************************/
	private class FetchSummary extends AsyncTask {
		/**
		 * The dialog is created only when none is showing and cannot be cancelled, so the user
		 * waits until onPostExecute dismisses it.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progress == null) {
				progress = new ProgressDialog(TableList.this);
				progress.setMessage("Please wait while fetching Summary data");
				progress.setCancelable(false);
				progress.show();
			}
		}

		@Override
		protected Object doInBackground(Object... params) {
			// The request body is a JSON object with a single key, imei, set to an empty string;
			// concatenating it with "" yields its JSON text.
			JSONObject jo = new JSONObject();
			try {
				jo.put("imei", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			
			// The body is handed over through the static Utils.SERVICE_BODY rather than as an
			// argument to fetchTData, so it is assigned before that call.
			Utils.SERVICE_BODY = "" + jo;
			NetworkConnection networkConnection = new NetworkConnection(TableList.this);
			// Whatever fetchTData returns becomes the result passed to onPostExecute, where it is
			// cast to a list of Data.
			return networkConnection.fetchTData();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			// A null result skips the sorting loop, leaving all lists empty, so loadData then
			// shows only the Summary header.
			inff = (ArrayList<Data>) result;
			
			
			if (inff != null) {
				for(int i=0; i<inff.size(); i++){
					Data inf = inff.get(i);
					
					// Table tags are compared ignoring case. Example: rows tagged T1, t2 with type
					// p, and t3 land in list1, list2 and list4, and loadData then shows the
					// Summary header, the T1 row, the spacer, the "Persons Not Logged In" header
					// and the t3 row. A t2 row whose type is neither P nor O, or a row with any
					// other tag, is dropped.
					if(inf.getTable().equalsIgnoreCase("t1")){
						
						list1.add(inf);
						  
					}
					else if(inf.getTable().equalsIgnoreCase("t2")){
						if(inf.getActtype().equalsIgnoreCase("P")){
							list2.add(inf);
						}
						if(inf.getActtype().equalsIgnoreCase("O")){
							list3.add(inf);
						}
					}
					else if(inf.getTable().equalsIgnoreCase("t3")){
						
						list4.add(inf);
					}
					
				}
			}

			// Nulling progress after dismissing lets a later onPreExecute create a fresh dialog
			// and lets onDestroy skip one that is already gone.
			if (progress != null) {
				progress.cancel();
				progress.dismiss();
				progress = null;
			}
			// loadData runs after the dialog is gone and on the UI thread, where onPostExecute
			// runs, so it can add views to t2.
			loadData();
			
		}
	}

}
