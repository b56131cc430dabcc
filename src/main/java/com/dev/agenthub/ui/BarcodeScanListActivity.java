/*
 * Lets the user scan a barcode for each SKU product of an ActivitySubmitObject passed in the
 * intent, under a countdown, and then posts the scanned list for verification. onCreate reads the
 * extras, starts a CountDownTimer from the object's timer value and binds the list adapter. A row
 * tap reaches onClick, which stores the row and list and launches the scanner; onActivityResult
 * writes the barcode into that row, and SubmitValidation shows the submit button once every row is
 * flagged. Submit serializes the verification id and list with Gson into send, which
 * VerifyBarcodeAsync posts; on a 200 reply it updates local records and returns to
 * CustomerListActivity.
 */
package com.dev.agenthub.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.dev.agenthub.databases.DataSource;
import com.dev.agenthub.listeners.ClickListener;
import com.dev.agenthub.network.Httpclient;
import com.dev.agenthub.network.SPOutlet;
import com.dev.agenthub.utils.AlertDialogManager;
import com.dev.agenthub.utils.Utils;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.obbevo.impact.huluser.R;
import com.obbevo.impact.huluser.adapters.BarcodeListAdapter;
import com.obbevo.impact.huluser.dataobjects.ActivitySubmitObject;
import com.obbevo.impact.huluser.dataobjects.BarcodeSubmitObject;
import com.obbevo.impact.huluser.dataobjects.NetworkResponseObject;
import com.obbevo.impact.huluser.dataobjects.NetworkStatusObject;
import com.obbevo.impact.huluser.dataobjects.SkuProductObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class BarcodeScanListActivity extends AppCompatActivity implements ClickListener {

    private static final String TAG = "BarcodeScanListActivity";
    RecyclerView recyclerviewlist_skuproduct;
    BarcodeListAdapter barcodeListAdapter;
    /**
     * Starts as STOPPED, so the first pass through onCreate takes the branch that creates and
     * starts the countdown.
     */
    private TimerStatus timerStatus = TimerStatus.STOPPED;
    private ProgressDialog progress;
    private CountDownTimer countDownTimer;
    ActivitySubmitObject submitObject;
    AppCompatButton submit;
    /**
     * Row index of the scan in progress; onClick sets it before launching the scanner and
     * onActivityResult reads it when the result comes back.
     */
    int globalPostion;
    BarcodeSubmitObject sendObject;
    JSONObject jsonVerifySendObject;
    /**
     * The list the adapter passed to onClick; scan results are written into it and it becomes the
     * skuproducts of the request, so it stays null until a row has been tapped.
     */
    ArrayList<SkuProductObject> globalList;
    /**
     * JSON request body, built on the UI thread by the submit click and read later by
     * VerifyBarcodeAsync on its background thread.
     */
    String send;
    TextView timer_tv;
    /**
     * Stays 0 when the "activityId" extra is missing; after a successful submit it keys the local
     * saved-flag and picture updates.
     */
    private long activityId;
    private SPOutlet outlet;
    /**
     * These three values come in through the intent only so that they can be handed back to
     * CustomerListActivity after a successful submit.
     */
    int selectedDayId;
    int selforother;
    int filterpos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_barcode_scan_list);
        submit = (AppCompatButton) findViewById(R.id.submit);
        timer_tv = (TextView) findViewById(R.id.timer_tv);

        recyclerviewlist_skuproduct = (RecyclerView) findViewById(R.id.recyclerviewlist_skuproduct);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerviewlist_skuproduct.setLayoutManager(layoutManager);

        if (getIntent().getSerializableExtra("activitySubmitObj") != null) {
            submitObject = (ActivitySubmitObject) getIntent().getSerializableExtra("activitySubmitObj");
            Log.e(TAG, "TIMER --> " + submitObject.getTimer());
            Log.e(TAG, "VERIFICATION ID --> " + submitObject.getVerificationId());
            // The timer value is taken as seconds and converted for CountDownTimer, e.g. 300
            // becomes 300000 ms, with ticks every 1000 ms.
            long seconds = submitObject.getTimer();
            long millis = seconds * 1000;
            if (timerStatus == TimerStatus.STOPPED) {
                Log.e(TAG, "onClick: TIMER " + (int) (millis / 1000));

                timerStatus = TimerStatus.STARTED;
                // Count down once per second; the activity closes when time runs out
                countDownTimer = new CountDownTimer(millis, 1000) {
                    public void onTick(long millisUntilFinished) {
                        // Each tick shows the remaining time as hh:mm:ss through hmsTimeFormatter.
                        timer_tv.setText("" + hmsTimeFormatter(millisUntilFinished));
                    }

                    public void onFinish() {
                        countDownTimer.cancel();
                        // Resets the state and display before closing, so the screen ends without
                        // a submit once the time runs out.
                        timerStatus = TimerStatus.STOPPED;
                        timer_tv.setText("00:00:00");
                        Log.e(TAG, " TIMER ON FINISH CALLED");

                        // The location listener is held in the shared Utils field, so updates are
                        // removed here before the screen closes.
                        if (Utils.locationUpdate != null) {
                            Utils.locationUpdate.locationManager.removeUpdates(Utils.locationUpdate);
                        }

                        finish();
                    }
                }.start();
                countDownTimer.start();


            } else {
                timerStatus = TimerStatus.STOPPED;
                countDownTimer.cancel();
                Log.e(TAG, ": TIMER ELSE CALLED");
            }

            // The activity is passed in for the adapter's callbacks; a row tap comes back through
            // onClick(pos, list) from ClickListener.
            barcodeListAdapter = new BarcodeListAdapter(getApplicationContext(), submitObject.getSkuproducts(), this, this);
            recyclerviewlist_skuproduct.setAdapter(barcodeListAdapter);
        }

        // A value of 0 is read as "not supplied" and leaves activityId at its default.
        if (getIntent().getLongExtra("activityId", 0) != 0) {
            activityId = getIntent().getLongExtra("activityId", 0);
            Log.e(TAG, "ACTIVITY ID " + activityId);
        }

        if (getIntent().getSerializableExtra("SpOutlet") != null) {
            outlet = (SPOutlet) getIntent().getSerializableExtra("SpOutlet");
        }
        // A missing "selectedday" reads as 0 and is skipped; a real 0 gives the same field value
        // anyway.
        if (getIntent().getExtras() != null && getIntent().getExtras().getInt("selectedday", 0) != 0) {
            selectedDayId = getIntent().getExtras().getInt("selectedday");
        }

        // -1 marks a missing extra here, so the field keeps its default 0 unless a value was
        // passed.
        if (getIntent().getExtras() != null && getIntent().getExtras().getInt("selforother", -1) != -1) {
            selforother = getIntent().getExtras().getInt("selforother");
        }
        if (getIntent().getExtras() != null && getIntent().getExtras().getInt("filterpos", -1) != -1) {
            filterpos = getIntent().getExtras().getInt("filterpos");
        }

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is rebuilt on every click from the verification id and the current
                // globalList, so rows scanned since the last try are included.
                sendObject = new BarcodeSubmitObject();
                sendObject.setVerificationId(submitObject.getVerificationId());
                sendObject.setSkuproducts(globalList);
                Gson gson = new Gson();
                send = gson.toJson(sendObject);
                Log.e(TAG, "VERIFY BARCODE REQUEST ---> " + send);

                // Connectivity is checked first; when offline only an alert is shown and nothing
                // is sent.
                if (isNetworkAvailable()) {
                    new VerifyBarcodeAsync().execute();
                } else {
                    AlertDialogManager.showAlertOnly(BarcodeScanListActivity.this, "Network Error !", "Please check your internet connection and try again.", "ok");
                }


            }
        });
    }

    // Shows the submit button once every product has been scanned
    private void SubmitValidation(ArrayList<SkuProductObject> globalList) {
        // Collects the flag of each row already scanned (btnFlag 1), so its size is the scanned
        // count.
        List<Integer> flagList = new ArrayList();

        for (int i = 0; i < globalList.size(); i++) {
            SkuProductObject skuProductObject = globalList.get(i);
            System.out.println("INSIDE FOR. BUTTON FLAG --> " + skuProductObject.getBtnFlag());
            if (skuProductObject.getBtnFlag() == 1) {
                flagList.add(skuProductObject.getBtnFlag());
            }
        }
        // The button appears only when every row is flagged, e.g. flags 1,1,0 give 2 of 3 and
        // leave it as it is; an empty list gives 0 == 0 and shows it. The method never hides the
        // button again.
        if (globalList.size() == flagList.size()) {
            submit.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(int pos, ArrayList<SkuProductObject> skuproducts) {
        // The scan result arrives later in onActivityResult, so the row and list must be saved
        // here before the scanner starts.
        globalPostion = pos;
        globalList = skuproducts;
        IntentIntegrator integrator = new IntentIntegrator(this);
        // The scan runs in ScannerActivity, and its result comes back through onActivityResult.
        integrator.setCaptureActivity(ScannerActivity.class);
        integrator.initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for results that did not come from the scanner
        // integrator; those go on to super.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            // Null contents mean the scan was cancelled; the row stays unflagged.
            if (result.getContents() == null) {
                Toast.makeText(this, "Scan Cancelled", Toast.LENGTH_LONG).show();
            } else {
                System.out.println(result.getContents());
                // The scanned text passes through Uri.parse and back to a string before it is
                // stored as the row's barcode.
                Uri resultUri = Uri.parse(result.getContents());
                Log.e(TAG, "onActivityResult:SCANNED RESULTS -->  " + resultUri.toString());

                // Flagging the row is what SubmitValidation counts; notifyItemChanged redraws only
                // that row.
                globalList.get(globalPostion).setBtnFlag(1);
                globalList.get(globalPostion).setBarcode(resultUri.toString());
                barcodeListAdapter.notifyItemChanged(globalPostion);
                SubmitValidation(globalList);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }


    }

    // TIMER CODES
    private String hmsTimeFormatter(long milliSeconds) {
        // Hours are whole; minutes and seconds are what is left after the larger units, e.g.
        // 3725000 ms gives 1 h, 62 - 60 = 2 min, 3725 - 3720 = 5 s, shown as "01:02:05".
        String hms = String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(milliSeconds),
                TimeUnit.MILLISECONDS.toMinutes(milliSeconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliSeconds)),
                TimeUnit.MILLISECONDS.toSeconds(milliSeconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliSeconds)));
        return hms;
    }

    /**
     * Posts send to the verify URL and turns the reply into dialogs; the fields carry the reply
     * from doInBackground to onPostExecute, which reads them rather than its result argument.
     */
    private class VerifyBarcodeAsync extends AsyncTask<String, String, String> {

        /**
         * Set when no reply came back or parsing threw; onPostExecute then shows a generic network
         * error.
         */
        private boolean exception;
        NetworkStatusObject statusObject = new NetworkStatusObject();
        private JSONObject respObject;
        private NetworkResponseObject response;

        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
            progress = new ProgressDialog(BarcodeScanListActivity.this);
            progress.setMessage("Please wait while Verifying Barcode ..");
            progress.setCancelable(false);
            progress.show();
        }

        protected String doInBackground(String... strings) {
            try {
                Httpclient httpclient = new Httpclient(BarcodeScanListActivity.this);
                Log.e(TAG, "VERIFY BARCODE REQUEST ---> " + send);
                // The body is the JSON built by the submit click; the call runs off the UI thread
                // here.
                response = httpclient.SendHttpPostString(Utils.VerifyOTPUrl(), send);
                Log.e(TAG, "VERIFY BARCODE RESPONSE ---> " + response);

                // A null response means no HTTP result came back, and the user is shown a network
                // error, as for a body that does not parse.
                if (response == null) {
                    exception = true;
                    return null;
                } else {
                    exception = false;

                    // The body is parsed only for codes 200, 400, 401, 404 and 500; for any other
                    // code respObject stays null and onPostExecute shows nothing. A body that is
                    // not JSON throws and sets exception.
                    if (response.getResponseCode() == 200) {
                        respObject = new JSONObject(response.getResponseString());
                    }
                    if (response.getResponseCode() == 400 || response.getResponseCode() == 401) {
                        respObject = new JSONObject(response.getResponseString());
                    }
                    if (response.getResponseCode() == 404) {
                        respObject = new JSONObject(response.getResponseString());
                    }
                    if (response.getResponseCode() == 500) {
                        respObject = new JSONObject(response.getResponseString());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                exception = true;
            }
            // Returns the raw body when a reply exists; onPostExecute does not use this value.
            return response != null ? response.getResponseString() : null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismissed first so that every path below, including a caught exception, releases the
            // blocking dialog.
            progress.dismiss();
            try {
                if (response == null || exception) {
                    exception = true;
                    AlertDialogManager.showAlertCancelableFalse(BarcodeScanListActivity.this, "Error", "Network Error Occured...Please try again !", "OK");
                } else {
                    if (response.getResponseCode() == 200) {
                        if (respObject != null) {
                            // The sent date is stored in yyyy-MM-dd form as the outlet's last sent
                            // date.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            Date activitySentDate = new Date();
                            String currentDateTimeString = sdf.format(activitySentDate);

                            // The server's actId is written into the picture records of the local
                            // activityId, and the activity is marked saved with flag 1.
                            int activitySyncResponse = respObject.getInt("actId");
                            Log.e(TAG, "onPostExecute: Activity ID AFTER SUBMIT --> " + activityId);
                            DataSource.getInstance(BarcodeScanListActivity.this).updateLastSentDate(outlet.getSpOId(), currentDateTimeString);
                            DataSource.getInstance(BarcodeScanListActivity.this).updateActivitySavedFlag(activityId, 1);
                            DataSource.getInstance(BarcodeScanListActivity.this).updatePictureActivityId(activityId, activitySyncResponse);
                            // Stopped here so the countdown cannot close the screen while the
                            // success dialog waits for OK.
                            countDownTimer.cancel();
                            timerStatus = TimerStatus.STOPPED;


                            final AlertDialog.Builder activityDialog = new AlertDialog.Builder(BarcodeScanListActivity.this);
                            activityDialog.setMessage(respObject.getString("statusMessage"));
                            activityDialog.setCancelable(false);
                            activityDialog.setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();

                                            if (Utils.locationUpdate != null) {
                                                Utils.locationUpdate.locationManager.removeUpdates(Utils.locationUpdate);
                                            }
                                            // Goes back to the customer list without a server
                                            // reload and with the day, selforother and filter
                                            // values received at start.
                                            Intent intent = new Intent(BarcodeScanListActivity.this, CustomerListActivity.class);
                                            intent.putExtra("getfromserver", false);
                                            intent.putExtra("selectedDayId", selectedDayId);
                                            intent.putExtra("selforother", selforother);
                                            intent.putExtra("filterpos", filterpos);
                                            startActivity(intent);
                                            finish();

                                        }
                                    });
                            AlertDialog activityAlert = activityDialog.create();
                            activityAlert.show();
                        }
                    } else if (response.getResponseCode() == 400 || response.getResponseCode() == 401) {
                        // For 400 and 401 the server's statusMessage is shown, and OK only closes
                        // the dialog, so the user stays on this screen and can submit again.
                        statusObject.setStatusMessage(respObject.getString("statusMessage"));
                        final AlertDialog.Builder alert = new AlertDialog.Builder(BarcodeScanListActivity.this);
                        alert.setTitle("Error");
                        alert.setMessage(statusObject.getStatusMessage());
                        alert.setCancelable(false);
                        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alertDialog = alert.create();
                        alertDialog.show();

                    } else if (response.getResponseCode() == 404) {
                        // A 404 shows the server's message, while a 500 below shows a fixed text
                        // instead.
                        AlertDialogManager.showAlertCancelableFalse(BarcodeScanListActivity.this, "Error", respObject.getString("statusMessage"), "OK");
                    } else if (response.getResponseCode() == 500) {
                        AlertDialogManager.showAlertCancelableFalse(BarcodeScanListActivity.this, "Server Error", "There is problem connecting to server! Please try again", "OK");
                    }
                }
            } catch (Exception e) {
                // Any failure while handling the reply, such as a missing JSON key, is only
                // printed, and no dialog follows.
                e.printStackTrace();
            }
        }
    }

    private enum TimerStatus {
        STARTED,
        STOPPED
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when an active network exists and reports itself as connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops onFinish from running after the screen is gone, and dismissing
        // progress keeps a dialog from outliving its window.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (progress != null) {
            progress.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving needs confirmation: Yes stops the timer and location updates and closes without
        // submitting, while No keeps the scan going.
        new AlertDialog.Builder(this)
                .setMessage("Do you wish to cancel the activity ?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        countDownTimer.cancel();
                        timerStatus = TimerStatus.STOPPED;

                        if (Utils.locationUpdate != null) {
                            Utils.locationUpdate.locationManager.removeUpdates(Utils.locationUpdate);
                        }

                        finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).create().show();

    }
}
