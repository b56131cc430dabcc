/*
 * Lets a signed-in user pick which workers are on duty (delivery boys, a driver, a cashier and a
 * count of temporary workers) and send that choice to the server. On start it fetches the worker
 * list in the background, splits it by worker type, pre-selects workers flagged as default and
 * fills a multi-choice dialog and two spinners with the results. Saving checks that the required
 * roles are chosen, packs the chosen workers into a wrapper serialized with Gson and posts it in a
 * second background task. A shared progress dialog field covers both tasks, and a successful save
 * or skip moves on to the customer list.
 */
package com.dev.agenthub.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.dev.agenthub.network.NetworkConnection;
import com.dev.agenthub.utils.MessageBean;
import com.dev.agenthub.utils.Utils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.obbevo.impact.huluser.ImpactUserApplication;
import com.obbevo.impact.huluser.R;
import com.obbevo.impact.huluser.adapters.CashierAdapter;
import com.obbevo.impact.huluser.adapters.DriverAdapter;
import com.obbevo.impact.huluser.adapters.OthersAdapter;
import com.obbevo.impact.huluser.adapters.TempAdapter;
import com.obbevo.impact.huluser.dataobjects.WorkerDO;
import com.obbevo.impact.huluser.dataobjects.WorkersWrapper;
import com.obbevo.impact.huluser.services.TrackerService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DataEntryActivity  extends Activity {


    /**
     * OthersSpinner is declared but never looked up or given an adapter here.
     */
    Spinner tempSpinner,customSpinner,driverSpinner,cashierSpinner,OthersSpinner;
    TextView ast1,ast2;
    /**
     * Holds positions into deliveryBoysList, listItems and checkedItems, in the order they were
     * ticked, not worker ids.
     */
    ArrayList<Integer> mUserItems = new ArrayList<Integer>();
    String drivervalue, cashiervalue, othersvalue,tempvalue,deliveryboy;
    TextView mItemSelected,text;
    /**
     * Parallel to checkedItems and to deliveryBoysList by index; both start empty and are rebuilt
     * once the worker list arrives, so the picker dialog shows no rows before that.
     */
    String [] listItems = {};
    boolean [] checkedItems = {};
    int tempw;
    DriverAdapter driveradapter;
    OthersAdapter othersAdapter;
    CashierAdapter cashierAdapter;
    TempAdapter tempAdapter;
    Button save,skip,clear;

    private static final String TAG = "Workerscreen";
    private Tracker mTracker;



    List<WorkerDO> deliveryBoysList;
    List<WorkerDO> driverList;
    List<WorkerDO> cashierList;
    List<WorkerDO> othersList;

    /**
     * The tmp counters run across each worker list to give each worker its position, while the
     * selected values keep the position of the default worker for each spinner.
     */
    int tmpDeliveryPos, selectedDeliveryPos;
    int selectedCashierPos=0,selectedDriverPos=0,selectedOtherPos=0;
    int tmpCashierPos=0, tmpDriverPos=0,tmpOtherPos=0;



    Map map;
    Button mOrder;


    /**
     * Shared by both background tasks; the non-null check in each onPreExecute keeps a second
     * dialog from opening over the first, and each onPostExecute closes it and sets it back to
     * null.
     */
    private ProgressDialog progress = null;

    /**
     * 1 means a delivery boy and a driver must be chosen before saving; the temporary worker
     * spinner sets it to 0 when more than zero temporary workers are picked.
     */
    private int mandatoryFlag = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_entry);

        // Obtain the shared Tracker instance.
        ImpactUserApplication application = (ImpactUserApplication) getApplication();
        // The screen name is set before the view hit so the hit is reported under it.
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName(TAG);
        mTracker.send(new HitBuilders.AppViewBuilder().build());



        skip = (Button) findViewById(R.id.skipbutton);
        save =(Button) findViewById(R.id.savebutton);
        clear = (Button) findViewById(R.id.clearbutton);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Builds the payload only when validation passes; validation shows its own alert
                // on failure.
                if(checkValidation()) {
                    List<WorkerDO> workerDOS = new ArrayList<WorkerDO>();
                    if ((mUserItems != null) && (mUserItems.size() > 0)) {

                        // Each stored position is turned back into its worker, e.g. mUserItems [2,
                        // 0] adds the third then the first delivery boy.
                        for (int item : mUserItems) {
                            WorkerDO wdo = deliveryBoysList.get(item);
                            workerDOS.add(wdo);
                        }



                    }
                    int driverLocation = driverSpinner.getSelectedItemPosition();
                    // Position 0 is the "Select Driver" placeholder inserted at the head of
                    // driverList, so only positions above 0 name a real driver.
                    if (driverLocation > 0) {
                        WorkerDO wdo = driverList.get(driverLocation);
                        workerDOS.add(wdo);
                        }


                    int cashierLocation = cashierSpinner.getSelectedItemPosition();
                    // Same placeholder rule as the driver: position 0 of cashierList is "Select
                    // Cashier".
                    if (cashierLocation > 0) {
                        WorkerDO wdo = cashierList.get(cashierLocation);
                        workerDOS.add(wdo);
                        }



                    WorkersWrapper wrapper = new WorkersWrapper();
                    wrapper.setWorkers(workerDOS);
                    // tempList holds "0" to "6" in order, so the spinner position equals the
                    // count; position 3 sends 3 temporary workers, and position 0 leaves the field
                    // unset.
                    int temp = tempSpinner.getSelectedItemPosition();
                    if(temp > 0) {
                        wrapper.setTemporaryWorkers(temp);
                    }

                    wrapper.setImei(Utils.getDeviceIMEI(getApplicationContext()));

                    Gson gson = new Gson();
                    String json = gson.toJson(wrapper);
                    System.out.println(json);

                    // Connectivity is checked on the main thread before starting the task so an
                    // offline save shows an alert instead of a network call.
                    if (isNetworkAvailable()) {
                        SaveworkersAsyc saveworkers = new SaveworkersAsyc(json);
                        saveworkers.execute();
                    } else  {
                        new AlertDialog.Builder(DataEntryActivity.this)
                                .setMessage("Network not available")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    }

                }

            }//onClick

        });

        clear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Resets the delivery boy label and ticks; the adapters are then set again, which
                // puts each spinner back on its first entry, the placeholder or "0".
                text.setText("Select Delivery Boy");
                for (int i = 0; i < checkedItems.length; i++) {
                    checkedItems[i] = false;
                    mUserItems.clear();
                    text.setText("Select Delivery Boy");
                }

                drivervalue = "Select Driver";
                driverSpinner.setAdapter(driveradapter);

                cashiervalue = "Select Cashier";
                cashierSpinner.setAdapter(cashierAdapter);

               tempvalue = "Select Temporary Worker";
               tempSpinner.setAdapter(tempAdapter);

            }//onClick
        });


        // Stores today's date as the last tracking start date in yyyy-MM-dd form.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String formattedDate = df.format(new Date());
        Utils.setLastTrackStartDate(this, formattedDate);


        ast1 = (TextView) findViewById(R.id.astrx1);
        ast2 = (TextView) findViewById(R.id.astrx2);



        text = (TextView) findViewById(R.id.selecttext);
        text.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                AlertDialog.Builder mBuilder = new AlertDialog.Builder(DataEntryActivity.this);
                mBuilder.setTitle("Select");
                // checkedItems is passed so the dialog opens with the ticks from earlier choices
                // or from the defaults sent by the server.
                mBuilder.setMultiChoiceItems(listItems, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                    public void onClick(DialogInterface dialogInterface, int position, boolean isChecked) {
                        if (isChecked) {
                            mUserItems.add(position);

                        } else {
                            // Integer.valueOf makes this remove the matching value rather than the
                            // element at that index; remove(int) with position 3 would drop the
                            // fourth entry instead of the entry equal to 3.
                            mUserItems.remove((Integer.valueOf(position)));

                        }

                    }

                });


                // Not cancelable, so the dialog closes only through OK or Clear all.
                mBuilder.setCancelable(false);
                mBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        String item = "";
                        // Joins the chosen names in tick order, e.g. listItems [A, B, C] with
                        // mUserItems [2, 0] gives "C, A"; with nothing ticked the label becomes
                        // empty.
                        for (int i = 0; i < mUserItems.size(); i++) {
                            item = item + listItems[mUserItems.get(i)];
                            if (i != mUserItems.size() - 1) {
                                item = item + ", ";
                            }
                        }
                        text.setText(item);
                        deliveryboy = item;
                    }

                });

                // Unticks every row and empties the chosen positions; the loop does nothing when
                // no workers have been loaded.
                mBuilder.setNeutralButton("Clear all", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (int i = 0; i < checkedItems.length; i++) {
                            checkedItems[i] = false;
                            mUserItems.clear();
                            text.setText("Select Delivery Boy");

                        }
                    }
                });


                AlertDialog mDialog = mBuilder.create();
                mDialog.show();
            }


        });

      tempSpinner = (Spinner) findViewById(R.id.TempWorker);
        driverSpinner = (Spinner) findViewById(R.id.driver);
        cashierSpinner = (Spinner) findViewById(R.id.cashier);
        // Choices 0 to 6 for temporary workers; their order matters because the save step and the
        // fetch step both treat a position as the count.
        List<String> tempList = new ArrayList<String>();
        tempList.add("0");
        tempList.add("1");
        tempList.add("2");
        tempList.add("3");
        tempList.add("4");
        tempList.add("5");
        tempList.add("6");

         tempAdapter = new TempAdapter(DataEntryActivity.this, R.layout.temp_spinner, tempList);
        tempSpinner.setAdapter(tempAdapter);

        tempSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                tempvalue = tempList.get(i) ;

                 if(tempvalue.equals("Select Temporary Worker")){

                }
             else{
                 // Picking any count above 0 makes delivery boy and driver optional and hides the
                 // two asterisk labels; picking 0 makes them required again and shows the
                 // asterisks.
                 if (Integer.parseInt(tempvalue)>0) {
                     mandatoryFlag = 0;
                     ast1.setVisibility(View.GONE);
                     ast2.setVisibility(View.GONE);

                 }else{
                     mandatoryFlag = 1;
                     ast1.setVisibility(View.VISIBLE);
                     ast2.setVisibility(View.VISIBLE);
                 }
                }
            }


            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // The worker fetch starts only when a connected network is present; otherwise the spinners
        // and the delivery boy list stay empty.
        if(isNetworkAvailable()) {
            workersAsyc fetchworkersAsyc = new workersAsyc();
            fetchworkersAsyc.execute();
        } else  {
            new AlertDialog.Builder(DataEntryActivity.this)
                    .setMessage("Network not available.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();

        }

    }





    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns false when there is no active network or it is not connected.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Shows a full-width dialog with a header, subheader and a thumbnail loaded from videoLink;
     * tapping the thumbnail opens the video player with that same link.
     */
    private void showCustomDialog(String header,String subHeader,final String videoLink) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_event);
        dialog.setCancelable(true);

        WindowManager.LayoutParams lp0 = new WindowManager.LayoutParams();
        lp0.copyFrom(dialog.getWindow().getAttributes());
        lp0.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp0.height = WindowManager.LayoutParams.WRAP_CONTENT;

        TextView tv_header = (TextView) dialog.findViewById(R.id.headerText);
        TextView tv_subHeader = (TextView) dialog.findViewById(R.id.subheaderText);
        tv_header.setText(header);
        tv_subHeader.setText(subHeader);
        final ImageView thumbnail = (ImageView) dialog.findViewById(R.id.video_thumbnail);
        thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DataEntryActivity.this, VideoStreamingActivity.class);
                intent.putExtra("videoFileName",videoLink);
                startActivity(intent);
            }
        });
        ImageButton closeButton = (ImageButton) dialog.findViewById(R.id.bt_close);
        final ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.progress);

        RequestOptions requestOptions = new RequestOptions();
        // ALL caches both the original and the transformed image on disk.
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(DataEntryActivity.this)
                .load(videoLink)
                .apply(requestOptions)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        // Returning false lets Glide go on to set the error or loaded image on the
                        // thumbnail; the listener only hides the spinner in both cases.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(thumbnail);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
        // The width and height from lp0 are applied to the window once the dialog is showing, so
        // it spans the screen width and wraps its content height.
        dialog.getWindow().setAttributes(lp0);
    }

    /**
     * Shows msg in a simple OK dialog; the custom title is an empty centered TextView, so no title
     * text appears.
     */
    private void AlertDialog(String msg){
        AlertDialog.Builder builder=new AlertDialog.Builder(DataEntryActivity.this);
        builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alert=builder.create();

        TextView myMsg =new TextView(DataEntryActivity.this);
        myMsg.setPadding(10, 10, 10, 10);
        myMsg.setGravity(Gravity.CENTER);
        myMsg.setTextSize(20);
        alert.setCustomTitle(myMsg);

        alert.setMessage(msg);
        alert.show();
    }

    private boolean checkValidation() {

        // Counts the ticked delivery boys; a null list counts as none.
        int count = (mUserItems == null) ? 0: mUserItems.size();
        if(mandatoryFlag == 1) {
            if (count == 0) {
                AlertDialog("Please Select Delivery Boy");
                return false;
            }
        }

        int driverLocation = driverSpinner.getSelectedItemPosition();
        if(mandatoryFlag == 1) {
            // Position 0 is the "Select Driver" placeholder; the cashier is never checked, so it
            // stays optional in both modes.
            if (driverLocation == 0) {
                AlertDialog("Please Select Driver");
                return false;
            }
        }

        return true;
    }






    @Override
    public void onRestart() {
        super.onRestart();
        System.out.println("On Restart called -- > DataEntryActivity");
        // Closes this screen on return if the stored login status is now false.
        if(!Utils.getLoginStatus(getApplicationContext())){
            finish();
        }
    }
    @Override
    public void onBackPressed() {



        // Back does not simply leave the screen; it asks whether to log out instead.
        new AlertDialog.Builder(DataEntryActivity.this)
                .setMessage("Do you want to Logout ?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // On Yes the login status is cleared, the tracking service is stopped and
                        // the session id removed before opening the login screen and closing this
                        // one.
                        Utils.setLoginStatus(getApplicationContext(),false);
                        dialog.dismiss();

                        stopService(new Intent(DataEntryActivity.this,TrackerService.class));
                        Log.e(TAG,"Tracking Service Stopped");

                        Utils.removeSessionId(getApplicationContext());
                        Intent i = new Intent(DataEntryActivity.this,LoginActivity.class);
                        startActivity(i);
                        finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();


    }


    /**
     * Posts the chosen workers JSON built in the save handler and handles the server's reply on
     * the main thread.
     */
    private class SaveworkersAsyc extends AsyncTask {
        private String json;

        public SaveworkersAsyc(String json) {
            super();
            this.json = json;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progress == null) {
                progress = new ProgressDialog(DataEntryActivity.this);
                progress.setMessage("Please wait while  saving  Workers data");
                progress.setCancelable(false);
                progress.show();
            }
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Reads the stored outlet and notification update times to build a small JSON body.
            String timestamp = Utils.getOutletsLastUpdatedTime(DataEntryActivity.this);
            Utils.getDistid(DataEntryActivity.this);
            Utils.getSpid(DataEntryActivity.this);

            JSONObject jsonbody = new JSONObject();
            try {
                jsonbody.put("outletsLastUpdated",timestamp);
                jsonbody.put("notificationsLastUpdated",Utils.getNotificationsLastUpdatedTime(DataEntryActivity.this));


            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The body is placed in a static field of Utils as a string before the network call is
            // made.
            Utils.SERVICE_BODY = jsonbody +"";

            NetworkConnection connection = new NetworkConnection(DataEntryActivity.this);
            // The result is expected to be a MessageBean, because onPostExecute casts it to one.
            return connection.SaveworkersAsyc(this.json);
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            if(o != null){
                MessageBean bean = (MessageBean)o;
                // A ret_no of 0 shows the server message and keeps the user here; any other value
                // opens the customer list and finishes this screen.
                if(bean.getRet_no() == 0) {
                    AlertDialog(bean.getMessage());
                } else {
                    Intent i = new Intent(DataEntryActivity.this, CustomerListActivity.class);
                    startActivity(i);
                    finish();
                }
            }
            // Runs whether or not a reply came back, so a null result only closes the progress
            // dialog.
            if (progress != null) {
                progress.cancel();
                progress.dismiss();
                progress = null;
            }


        }
    }
    /**
     * Fetches the worker list and the screen settings that come with it, then fills the pickers on
     * the main thread.
     */
    private class workersAsyc extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progress == null) {
                progress = new ProgressDialog(DataEntryActivity.this);
                progress.setMessage("Please wait while fetching Workers data");
                progress.setCancelable(false);
                progress.show();
            }
        }

        @Override
        protected Object doInBackground(Object... params) {
            String timestamp = Utils.getOutletsLastUpdatedTime(DataEntryActivity.this);
            Utils.getDistid(DataEntryActivity.this);
            Utils.getSpid(DataEntryActivity.this);

            JSONObject jsonbody = new JSONObject();
            try {
                jsonbody.put("outletsLastUpdated",timestamp);
                jsonbody.put("notificationsLastUpdated",Utils.getNotificationsLastUpdatedTime(DataEntryActivity.this));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            Utils.SERVICE_BODY = jsonbody +"";

            NetworkConnection connection = new NetworkConnection(DataEntryActivity.this);
            // The result is expected to be a WorkersWrapper, because onPostExecute casts it to
            // one.
            return connection.workersAsyc();


        }

        @Override
        protected void onPostExecute(Object response) {
            super.onPostExecute(response);
            if(response != null) {

                WorkersWrapper responseWrapper = (WorkersWrapper) response;


                int firstTime = responseWrapper.getFirsttimeFlag();


                // A first-time flag of 1 hides Skip so the user must save; any other value shows
                // Skip, which goes straight to the customer list.
                if (firstTime == 1) {
                    skip.setVisibility(View.GONE);
                } else {
                    skip.setVisibility(View.VISIBLE);
                    skip.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent i = new Intent(DataEntryActivity.this, CustomerListActivity.class);
                           startActivity(i);
                            finish();
                        }
                    });
                }

                 // The message dialog opens only when a header is present; the image link, if any,
                 // is stored separately even without a header.
                 if(responseWrapper.getEmergencyMessage() != null){
                    if(responseWrapper.getEmergencyMessage().getHeaderText() != null) {
                        showCustomDialog(responseWrapper.getEmergencyMessage().getHeaderText(), responseWrapper.getEmergencyMessage().getSubHeaderText(),responseWrapper.getEmergencyMessage().getVideolink());
                    }
                    if(responseWrapper.getEmergencyMessage().getImagelink() != null) {
                        Utils.setImageLink(DataEntryActivity.this, responseWrapper.getEmergencyMessage().getImagelink());
                    }
                }

                List<WorkerDO> workers = responseWrapper.getWorkers();

                deliveryBoysList = new ArrayList<WorkerDO>();
                driverList = new ArrayList<WorkerDO>();
                // Each spinner list starts with a placeholder worker with id 0, so real workers
                // begin at position 1.
                driverList.add(new WorkerDO(0, "Select Driver"));
                cashierList = new ArrayList<WorkerDO>();
                cashierList.add(new WorkerDO(0, "Select Cashier"));

                for (WorkerDO wdo : workers) {
                    // Workers are sorted by a case-insensitive type match; other types are dropped
                    // here.
                    if ("delivery boy".equalsIgnoreCase(wdo.getWorkertype()) ) {
                        if (wdo.getIsDefault() == 1) {
                            // tmpDeliveryPos is the index this delivery boy is about to get in
                            // deliveryBoysList, so a default worker is ticked by its position.
                            mUserItems.add(tmpDeliveryPos);
                        }
                        deliveryBoysList.add(wdo);
                        tmpDeliveryPos++;
                    }
                    if ("cashier".equalsIgnoreCase(wdo.getWorkertype())) {
                        // Incremented before the add so the count matches the index after the
                        // placeholder; e.g. the first cashier lands at position 1, and if it is
                        // the default the spinner selects 1.
                        tmpCashierPos++;
                        if (wdo.getIsDefault() == 1) {
                            selectedCashierPos = tmpCashierPos;
                        }
                        cashierList.add(wdo);
                    }
                    if ("driver".equalsIgnoreCase(wdo.getWorkertype())) {
                        tmpDriverPos++;
                        if (wdo.getIsDefault() == 1) {
                            selectedDriverPos = tmpDriverPos;
                        }
                        driverList.add(wdo);
                    }


                }//for

                // Sized to the delivery boys just collected; each name is copied and a row is
                // marked checked when its index is in mUserItems.
                listItems = new String[deliveryBoysList.size()];
                checkedItems = new boolean[deliveryBoysList.size()];

                for (int i = 0; i < deliveryBoysList.size(); i++) {
                    checkedItems[i] = false;
                    listItems[i] = deliveryBoysList.get(i).getName();
                    for (int j = 0; j < mUserItems.size(); j++) {
                        if (i == mUserItems.get(j)) {
                            checkedItems[i] = true;
                        }
                    }
                }

                String item = "";
                // With no defaults the label is reset to its prompt; otherwise the names of the
                // default delivery boys are joined with commas as in the dialog's OK handler.
                if (mUserItems.size() == 0) {
                    text.setText("Select Delivery Boy");
                }
                for (int i = 0; i < mUserItems.size(); i++) {
                    item = item + listItems[mUserItems.get(i)];
                    if (i != mUserItems.size() - 1) {
                        item = item + ", ";
                    }
                    text.setText(item);
                }


                // The server count is turned into a string to find its position; e.g. 2 becomes
                // "2", which is position 2 in tempList. If this changes the selection, the
                // temporary worker listener then updates the mandatory flag.
                tempSpinner.setSelection(tempAdapter.getPosition(responseWrapper.getTemporaryWorkers()+""));

                // These spinners get their lists only here, after the worker list arrives.
                driveradapter = new DriverAdapter(DataEntryActivity.this, R.layout.driver_spinner, driverList);
                driverSpinner.setAdapter(driveradapter);
                // Selects the default driver found above, or stays on the placeholder at 0 when no
                // driver is flagged as default.
                driverSpinner.setSelection(selectedDriverPos);
                driverSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Keeps the chosen driver's name; saving reads the spinner position
                        // directly rather than this value.
                        drivervalue = driverList.get(i).getName();
                        drivervalue.equals("Select Driver");
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                cashierAdapter = new CashierAdapter(DataEntryActivity.this,R.layout.cashier_spinner, cashierList );
                cashierSpinner.setAdapter(cashierAdapter);
                // Selects the default cashier found above, or the placeholder at 0.
                cashierSpinner.setSelection(selectedCashierPos);
                cashierSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        cashiervalue = cashierList.get(position).getName();
                        cashiervalue.equals("Select Cashier");

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

            }
            // The progress dialog closes even when the fetch returned null.
            if (progress != null) {
                progress.cancel();
                progress.dismiss();
                progress = null;
            }
        }
    }


}
