/*
 * Records the outcome of one field visit to an outlet and sends it to the server as a JSON
 * activity. onCreate reads the outlet from the Intent and builds the delivery, collection and
 * order sections from the caller's role bits. Three AsyncTasks fill the outcome spinners from the
 * local PaymentType table, or from the network when that table is empty. In delivery summary mode
 * the outlet's SKUs are grouped into the static bills map, and each bill carries its own outcomes;
 * otherwise the screen uses a single set of spinners plus editable bill rows. Send runs
 * checkValidation, then the distance check in sendClick, then FetchActivityResponse. That task
 * saves the JSON built by getSendMessage locally and posts it, and a 201 reply leads to OTP or
 * scan verification.
 */
package com.dev.agenthub.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.PersistableBundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.dev.agenthub.databases.DataSource;
import com.dev.agenthub.network.Dropdownvalue;
import com.dev.agenthub.network.Httpclient;
import com.dev.agenthub.network.NetworkConnection;
import com.dev.agenthub.network.OutletBills;
import com.dev.agenthub.network.PaymentType;
import com.dev.agenthub.network.SPOutlet;
import com.dev.agenthub.network.SavedPicture;
import com.dev.agenthub.utils.AlertDialogManager;
import com.dev.agenthub.utils.LocationUpdates;
import com.dev.agenthub.utils.Utils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ibm.icu.text.NumberFormat;
import com.obbevo.impact.huluser.ImpactUserApplication;
import com.obbevo.impact.huluser.R;
import com.obbevo.impact.huluser.dataobjects.ActivityBill;
import com.obbevo.impact.huluser.dataobjects.ActivityDO;
import com.obbevo.impact.huluser.dataobjects.ActivitySubmitObject;
import com.obbevo.impact.huluser.dataobjects.DeliveryBill;
import com.obbevo.impact.huluser.dataobjects.DeliverySKU;
import com.obbevo.impact.huluser.dataobjects.NetworkResponseObject;
import com.obbevo.impact.huluser.dataobjects.NetworkStatusObject;
import com.obbevo.impact.huluser.services.TrackerService;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for one outlet visit. It is its own TextWatcher, and only the bill amount fields
 * register it, so that the read-only total in etAmount is recomputed on every keystroke. It is
 * also the click listener for the section headers, the returns button, the summary bill rows and
 * their delete icons; onClick tells them apart by view id.
 */
public class DetailsActivity extends Activity implements View.OnClickListener, TextWatcher {
	public static final String MOBILENUM = "mobilenum";
	private String mobilenum;
	private ArrayList<SPOutlet> objects;
	/**
	 * Labels shown in spin_collection. FetchPaymentModes and the delivery spinner listener rebuild
	 * it together with list, so position i here is always list.get(i) and selectedId can index
	 * both.
	 */
	private String[] vals={"check","paid","cash","shop closed"};
	/**
	 * Replaced by getCollectionOutcomes with the names of the 'Bill Paid' rows; the initial
	 * contents are only a placeholder.
	 */
	private String[] vals1={"check","paid","cash","shop closed"};
	/**
	 * Replaced by getFullReturnCollectionOutcomes with the names of all outcomeSequence 2 rows.
	 */
	private String[] vals2={"check","paid","cash","shop closed"};
	/**
	 * Order spinner labels. The array can be one longer than listorder when an extra "--DO NOT
	 * CONSIDER--" entry is appended, so positions at or beyond listorder.size() have no
	 * PaymentType behind them.
	 */
	private String[] valsorder = new String[0];
	/**
	 * Delivery spinner labels, index-aligned with listdelivery. It stays empty when
	 * FetchDeliveryModes finds no matching rows.
	 */
	private String[] valsdelivery={};
    /**
     * Labels for every per-bill payment type spinner. getSendMessage also indexes this array with
     * selectedPaymentType.
     */
    private String[] paymentTypes={"Cash","Cheque","Signed Bill"};
    /**
     * One progress dialog shared by all the AsyncTasks. A task creates it only when it is null,
     * and each onPostExecute dismisses it and sets it back to null. When several loads overlap,
     * the first to finish therefore removes the dialog for all of them.
     */
    private ProgressDialog progress=null;
	public static final String OUTLETCODE = "outletcode";
	private String outletcode;
	private SPOutlet outlet;
	public static final String STORENAME = "outletstorename";
	private String storeaddress;
	public static final String STOREADDRESS = "outletstoreaddress";
	/**
	 * selectedId indexes list and orderselectedId indexes valsorder; the spinner listeners set
	 * both, and both become -1 when nothing is selected. deliveryselectedId is re-read from
	 * spin_delivery inside getSendMessage.
	 */
	private int selectedId, orderselectedId, deliveryselectedId;
    private int  selectedPaymentType;
	private TextView tvStorename, tv_lastordervalue, tv_deliveryvalue, tvOrderAmt;
	private Spinner spin2, spin3, spin_collection, spin_delivery, spin_complainttypes;
	public static final String SPOID="spoid";
	private String spoid, lastordervalue;
	TextView t1, username;
	private TextView tvReturnAmount, tvOption2;
	private EditText etBillNum, etAmount,etDeliverAmt, etOrderAmt, etReturnValue;
	LinearLayout orderamountlayout, amountlayout, ll_deliveryamount;
	private LinearLayout ll_custmob=null;
	private LinearLayout ll_messages;
	LinearLayout ll_deliveryline_inner2;
    private LinearLayout ll_notifyinner;
	LinearLayout ll_paymentline2, ll_orderline1, ll_paymentline1;
	int delsummflg;	// flag for delivery summary screen
	LinearLayout ll_deliveryline1;
	private LinearLayout border_ll;
	private Spinner mtSpinner;
	List<String> mtSpinnerList;
	private TextView typeofoutlet;
	private ImageButton btnReturns;
	private Button allbilsdelbtn;
	private Button allbilsfrbtn;
	private String outcomeColl;
	private String outcomeDelFr;
	private String firstPaymentType;
	private String outcomeDelivery;
	private String selectedResonEntry;
	/**
	 * Bill number to the inflated summary row for that bill. It is built only in the summary
	 * branch of onCreate and is read by resumeCode and by the delete icon handler.
	 */
	public Map<String, LinearLayout> billLinearLayouts;
	private String beatname;
	private Tracker mTracker;
	/**
	 * Lower-case collection outcome names offered after "Partial Delivery". The delivery spinner
	 * listener lower-cases each outcome name before the contains test, so entries here must stay
	 * lower case.
	 */
	List<String> deliveryPartialReturnList = Arrays.asList("no order", "wrong product",
			"product short/not available", "less money", "damaged product");

	/**
	 * Lower-case collection outcome names offered after "Full Return", matched the same way as the
	 * partial list.
	 */
	List<String> deliveryFullReturnList = Arrays.asList("no order/wrong order", "outlet closed",
			"owner not available", "no money", "delayed delivery", "outlet not found", "outlet not attempted");

	/**
	 * Lower-case collection outcome names offered after "Delivered".
	 */
	List<String> deliveryDeliveredList = Arrays.asList("bill paid", "part payment");

	private static final String TAG="Activityscreen";
	/**
	 * Role switches decoded from binaryrole in onCreate. Each one shows or hides a whole section
	 * of the screen and starts that section's outcome loader.
	 */
	boolean salesflg, deliveryflg, paymentflg;
	int binaryrole;
	private String cust_mobile;
	private String cust_landmark;
	private String cust_address;
	private String cust_pin;
	private EditText etCustMob, etCustAdd, etCustLandmark, etCustPincode;
	private TextView tvChangeCustDetails, tv_message_count;
	private boolean sendcustdetails;
	/**
	 * list holds the collection outcomes currently shown and masterlist the full set loaded by
	 * FetchPaymentModes; listorder and listdelivery back the order and delivery spinners. The *1
	 * and masterList2 lists are filled by the get*Outcomes helpers.
	 */
	ArrayList<PaymentType> list, masterlist, listTemp, paymentlist, listdelivery,listorder, masterList2,paymentlist1,masterlist1,listdelivery1,listdeliveryFr1;
	int spinPos=0;
	/**
	 * Role numbers are bit positions counted from one: role n is present when bit 2^(n-1) of
	 * binaryrole is set. So delivery is 1, sales is 2 and payments is 4.
	 */
	public static final int ROLE_DELIVERY=1, ROLE_SALES=2, ROLE_PAYMENTS=3;
	/**
	 * Full-return reasons (outcomeSequence 2) listed in the all-bills full return dialog; fullMap
	 * maps each of these names to its outcome id.
	 */
	List<String> fulretList1;
	String selectedSpinValue;						// outlet type
	private static final String JSON_PATH = "otpscreen.json";
	/**
	 * STARTED while an OTP countdown runs. openDialogOTP, the cancel button, onFinish and
	 * VerifyOtpAsync switch it back to STOPPED.
	 */
	private TimerStatus timerStatus = TimerStatus.STOPPED;
	AlertDialog alertVerifydialog;
	private CountDownTimer countDownTimer;
	JSONObject jsonVerifySendObject;
	/**
	 * Ten digits where the first is 1-9. For example "9876543210" matches, while "0987654321" and
	 * "987654321" do not.
	 */
	Pattern tendigitpattern = Pattern.compile("[1-9][0-9]{9}");					// for mobile number
	/**
	 * ICU number format with Indian digit grouping, so 123456.5 is shown as 1,23,456.5.
	 */
	Format format = NumberFormat.getNumberInstance(new Locale("en", "in"));
	private enum TimerStatus {
		STARTED,
		STOPPED
	}
	String rpsymb;

	boolean custmandatory;
    /**
     * Static, so the SKU list and bill map can be reached without passing them through an Intent;
     * onCreate replaces both each time the screen is created. bills maps a bill number to its
     * DeliveryBill, and each DeliveryBill holds that bill's SKUs.
     */
    public static ArrayList<DeliverySKU> skus;
    public static Map<String,DeliveryBill> bills;
    ImageView img_custdetails_toggle, img_notify_toggle;
    private boolean sendproblem;
    private EditText etProblem;
	LinearLayout ll_changecustdetails;
	LinearLayout ll_notifyproblem;
	private LinearLayout ll_notifyheader=null;
	/**
	 * Editable payment rows used outside summary mode; getSendMessage, checkValidation and
	 * onTextChanged all iterate this list.
	 */
	private List<BillViews> billrows=new ArrayList<>();
    /**
     * Once true, later sends skip the distance check. It is set by ignoreDistanceandcontinue.
     */
    private boolean ignoredistance;

	private String[] valsdeliveryoutcomes = {};
	private String[] valsfrdeliveryoutcomes = {};
	/**
	 * outMap and delMap are rebuilt inside their loaders' loops, so each ends up holding only the
	 * last row read. fullMap collects every full-return reason, and fullDelMap holds the 'Full
	 * Return' delivery outcome.
	 */
	Map<String, Integer> outMap,delMap,fullMap,fullDelMap;

	public static final String BEATNAME="beatname";
	int dayCount, dayofweekCount;
    /**
     * Value of the "gpspicturesent" extra returned by GPSPhoto. It is sent only when GPS capture
     * is enabled.
     */
    int gpspicturesentflag;
    TextView currentday_count;
    TextView lastsentday_count;
    TextView link_activities;
	int selforother;
	int filterpos;
	private int selectedDayId;
	private long activityid;
	/**
	 * File name of the picture taken for this visit, or null. Validation checks it when a picture
	 * is mandatory, and it is cleared when the camera returns without RESULT_OK.
	 */
	private String pictureFilename;


	/**
	 * Builds the screen from the "Outlet" extra and the role bits. Only the sections for the
	 * caller's roles are shown, and in summary mode the per-bill rows replace the single delivery
	 * and payment lines.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.detailslayout);
        // Google Analytics screen tracking
        mTracker = ((ImpactUserApplication) getApplication()).getDefaultTracker();
        mTracker.setScreenName(TAG);
        mTracker.send(new HitBuilders.AppViewBuilder().build());
        // When this flag is positive, the screen works per bill. Bills come from the outlet's
        // SKUs, are validated by checkSummaryValidation and are sent from the bills map.
        delsummflg = Utils.getDeliverySummaryFlag(getApplicationContext());                   // application level flag for the delivery process
        // Both static collections are replaced here, so bills or SKUs left over from an earlier
        // outlet are not shown or sent for this one.
        skus=new ArrayList<>();
        bills=new HashMap<>();

        rpsymb = getResources().getString(R.string.rupee) + " ";
        // Both counts are computed from SPOutlet when the screen opens and only stored.
        dayCount = getCount();
        dayofweekCount = getDayCount();

        allbilsdelbtn=(Button)findViewById(R.id.allbillsDelbtn);
        // Marks every bill as delivered and fully paid. Each bill gets the 'Bill Paid' collection
        // outcome (sequence 1) and the 'Delivered' delivery outcome (sequence 5). Its delivery and
        // collection amounts become the sum of its SKUs' bill values, and every SKU's return data
        // is cleared. For SKU bill values "100.5" and "49.5" both amounts become 150.00.
        allbilsdelbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("All bills delivery Button clicked");
                Set<Map.Entry<String, DeliveryBill>> entries =  bills.entrySet();
                // mark every bill as delivered and fully paid
                for(Map.Entry<String, DeliveryBill> entry : entries)
                {
                    System.out.println(entry.getKey()+"/"+entry.getValue());
                    DeliveryBill individualbill=entry.getValue();

                    individualbill.setOutcome_collection(outcomeColl);
                    individualbill.setOutcome_collection_seq(1);
                    // outMap and delMap are filled later in onCreate by getCollectionOutcomes and
                    // getDeliveryOutcomes, which finish before any click can reach this handler.
                    individualbill.setOutcomeid_collection(outMap.get("Bill Paid"));
                    individualbill.setOutcome_delivery(outcomeDelivery);
                    individualbill.setOutcome_delivery_seq(5);
                    individualbill.setOutcomeid_delivery(delMap.get("Delivered"));
                    BigDecimal billdeliveryValue=new BigDecimal(0);
                    for(DeliverySKU sku: individualbill.getSkus()) {
                       billdeliveryValue= billdeliveryValue.add(new BigDecimal(sku.getBill_value()));
                        sku.setReturn_value(0);
                        sku.setOutcomeId(0);
                        sku.setOutcomeName(null);
                    }
                    // firstPaymentType is the first code in the configured payment mode sequence,
                    // resolved at the end of onCreate.
                    individualbill.setPaymentType(firstPaymentType);
                    // Amounts are kept at two decimals with HALF_UP rounding, so 150.005 becomes
                    // 150.01.
                    individualbill.setReturnAmount(new BigDecimal(0).setScale(2,RoundingMode.HALF_UP));
                    individualbill.setDeliveryAmount(billdeliveryValue.setScale(2,RoundingMode.HALF_UP));
                    individualbill.setCollectionAmount(billdeliveryValue.setScale(2,RoundingMode.HALF_UP));
                    // Refreshes the texts of all bill rows from the bills map. It runs once per
                    // bill, so the last pass shows every updated bill.
                    resumeCode();
                }

            }
        });

        allbilsfrbtn=(Button)findViewById(R.id.allbillsFRbtn);
        allbilsfrbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("All bills Full Return Button clicked");

				// Asks for one full-return reason and applies it to every bill. The spinner lists
				// fulretList1, the sequence 2 reasons loaded by getFullReturnCollectionOutcomes.
				AlertDialog.Builder builder = new AlertDialog.Builder(DetailsActivity.this);
				LayoutInflater inflater = getLayoutInflater();
				View dialogLayout = inflater.inflate(R.layout.dialog_spinner, null);
				builder.setTitle("Select Reason Entry");
				final Spinner frselectSpinner = (Spinner) dialogLayout.findViewById(R.id.spinner);
				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(DetailsActivity.this,
						android.R.layout.simple_spinner_item, fulretList1);
				dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				frselectSpinner.setAdapter(dataAdapter);
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						System.out.println(" ok clicked");
						selectedResonEntry = frselectSpinner.getSelectedItem().toString();
						dialog.dismiss();

						Set<Map.Entry<String, DeliveryBill>> entries = bills.entrySet();
						// mark every bill as a full return with the chosen reason
						for (Map.Entry<String, DeliveryBill> entry : entries) {
							System.out.println(entry.getKey() + "/" + entry.getValue());
							DeliveryBill individualbill = entry.getValue();

							// The collection side records the chosen reason with sequence 2 and
							// its id from fullMap. The delivery side becomes the 'Full Return'
							// outcome with sequence 5.
							individualbill.setOutcome_collection(selectedResonEntry);
							individualbill.setOutcome_collection_seq(2);
							individualbill.setOutcomeid_collection(fullMap.get(selectedResonEntry));

							individualbill.setOutcome_delivery(outcomeDelFr);                    //full return
							individualbill.setOutcome_delivery_seq(5);
							individualbill.setOutcomeid_delivery(fullDelMap.get("Full Return"));     //full return
							BigDecimal frbillValue = new BigDecimal(0);
							for (DeliverySKU sku : individualbill.getSkus()) {
								frbillValue = frbillValue.add(new BigDecimal(sku.getBill_value()));
								// Each SKU returns its whole net sales quantity, tagged with the
								// same reason id and name.
								sku.setReturn_value(Integer.valueOf(sku.getNet_sales_qty()));
								sku.setOutcomeId(fullMap.get(selectedResonEntry));                     // return reason
								sku.setOutcomeName(selectedResonEntry);
							}
							// The return amount is the sum of the SKU bill values and the delivery
							// amount is zero. For bill values "80" and "20" the return is 100.00
							// and the delivery is 0.00. The collection amount is left as it was.
							individualbill.setReturnAmount(frbillValue.setScale(2, RoundingMode.HALF_UP));               // full return, return value = bill value
							individualbill.setDeliveryAmount(new BigDecimal(0).setScale(2, RoundingMode.HALF_UP));

							resumeCode();
						}
					}
				});
                builder.setCancelable(true);
                builder.setView(dialogLayout);
                builder.create().show();
            }
        });


    	ll_messages = (LinearLayout)findViewById(R.id.ll_messages);
    	tv_message_count = (TextView) findViewById(R.id.message_count);
		username=(TextView)findViewById(R.id.txtveiw_username);
		username.setText(Utils.getUsername(DetailsActivity.this));

    	t1=(TextView)findViewById(R.id.tvOption1);
    	// each role is one bit of the binary role
    	binaryrole=Utils.getBinaryRole(getApplicationContext());
    	if((binaryrole & (int) Math.pow(2, ROLE_DELIVERY -1)) > 0)
    	{
    		deliveryflg=true;
			t1.setText("Reason entry");
    	}
        if((binaryrole & (int) Math.pow(2, ROLE_SALES -1)) > 0)
    	{
    		salesflg=true;
    	}
        if((binaryrole & (int) Math.pow(2, ROLE_PAYMENTS -1)) > 0)
    	{
    		paymentflg=true;
    	}

        spin_collection = (Spinner)findViewById(R.id.paymentVals);
        spin3 = (Spinner)findViewById(R.id.orderVals);
        spin_delivery = (Spinner)findViewById(R.id.deliveryVals);

    	// In summary mode the delivery outcome comes from each bill, so the single delivery
    	// spinner cannot be changed directly.
    	if(Utils.getDeliverySummaryFlag(getApplicationContext()) > 0){
    		spin_delivery.setEnabled(false);								//this spinner is now not clickable independent.
    	}
        spin_complainttypes=(Spinner)findViewById(R.id.sp_complaintType);
        amountlayout=(LinearLayout)findViewById(R.id.payment_amount_layout);
		tvStorename = (TextView)findViewById(R.id.tvStorename);
		tvReturnAmount = (TextView)findViewById(R.id.tvReturnAmount);
		tvOption2 = (TextView)findViewById(R.id.tvOption2);
		etCustMob=(EditText)findViewById(R.id.evCustMob);
		// GenericTextWatcher sets sendcustdetails on any edit, so customer details are sent only
		// when the user changes one of these fields.
		etCustMob.addTextChangedListener(new GenericTextWatcher(etCustMob));
		etCustAdd=(EditText)findViewById(R.id.evCustAddress);
		etCustAdd.addTextChangedListener(new GenericTextWatcher(etCustAdd));
		etCustLandmark=(EditText)findViewById(R.id.evCustLandmark);
		etCustLandmark.addTextChangedListener(new GenericTextWatcher(etCustLandmark));
		etCustPincode=(EditText)findViewById(R.id.evCustPin);
		etCustPincode.addTextChangedListener(new GenericTextWatcher(etCustPincode));
		orderamountlayout = (LinearLayout)findViewById(R.id.ll_orderamount);
		tvOrderAmt = (TextView)findViewById(R.id.tvOrderAmount);
		etOrderAmt = (EditText)findViewById(R.id.etOrderAmount);
		ll_deliveryamount=(LinearLayout)findViewById(R.id.ll_deliveryamount);
		etDeliverAmt =(EditText)findViewById(R.id.etDeliveryAmount);
		etProblem = (EditText) findViewById(R.id.et_notifyproblem);
		etProblem.addTextChangedListener(new GenericTextWatcher(etProblem));
		ll_changecustdetails=(LinearLayout) findViewById(R.id.ll_changecustdetails);
		ll_paymentline1=(LinearLayout) findViewById(R.id.ll_pamentline1);
		ll_paymentline2=(LinearLayout) findViewById(R.id.ll_paymentline2);
		ll_orderline1=(LinearLayout) findViewById(R.id.ll_orderline1);
		ll_deliveryline1=(LinearLayout) findViewById(R.id.ll_deliveryline1);
		ll_deliveryline_inner2 = (LinearLayout)findViewById(R.id.ll_deliveryline_inner2);
		etReturnValue = (EditText)findViewById(R.id.etReturnAmount);
    	img_custdetails_toggle=(ImageView) findViewById(R.id.img_custdetails_toggle);
        img_notify_toggle=(ImageView) findViewById(R.id.img_notifyproblem_toggle);
    	ll_custmob=(LinearLayout) findViewById(R.id.le);
		ll_changecustdetails.setOnClickListener(this);
        // notify problem section
        ll_notifyproblem = (LinearLayout) findViewById(R.id.ll_notifyproblem);
        ll_notifyinner = (LinearLayout) findViewById(R.id.ll_notifyprobleminner);
		ll_notifyheader = (LinearLayout) findViewById(R.id.ll_notifyheader);
		ll_notifyheader.setOnClickListener(this);
		tvChangeCustDetails = (TextView) findViewById(R.id.tvCustDetails);
		// The customer details panel starts collapsed; ll_changecustdetails toggles it.
		hide_custdetails();

		btnReturns=(ImageButton) findViewById(R.id.btnReturns);
		btnReturns.setOnClickListener(this);

		// configuring the outlet type
		mtSpinnerList=new ArrayList<String>();
		mtSpinnerList.add("Select");
		mtSpinnerList.add("DC");
		mtSpinnerList.add("Outlet");
		border_ll=(LinearLayout)findViewById(R.id.border_ll);
		typeofoutlet=(TextView) findViewById(R.id.tv_outletselect);
		mtSpinner = (Spinner) findViewById(R.id.MtSpinner);
		ArrayAdapter<String> outletAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,
				mtSpinnerList);
		outletAdapter
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// logout
        Button btnlogout = (Button) findViewById(R.id.btnLogout);
        // Logout stops location updates and the TrackerService, clears the session id and login
        // status, then opens LoginActivity and finishes this screen.
        btnlogout.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		new AlertDialog.Builder(DetailsActivity.this)
                .setMessage("Do you want to Logout ?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {

						dialog.dismiss();
						Utils.locationUpdate.locationManager.removeUpdates(Utils.locationUpdate);
						stopService(new Intent(
								DetailsActivity.this,
								TrackerService.class));


						Log.e(TAG
								+ "",
								"Tracking Service Stopped");

						Utils.removeSessionId(getApplicationContext());
                        System.out.println("SESSION CLEARED");
						Utils.setLoginStatus(getApplicationContext(), false);
						Intent i = new Intent(
								DetailsActivity.this,
								LoginActivity.class);
						startActivity(i);
						finish();

					}
				})
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
										int which) {

						dialog.dismiss();


					}
				}).create().show();
        }
    });

        Utils.logMessage("Before"+mobilenum, Log.ERROR);

        Utils.logMessage(" xxxxxxxxxxxxxxx removing updates ", Log.ERROR);
        // Feature flags decide whether the change-customer-details and notify-problem sections
        // appear.
        boolean custMobstatus = Utils.getCustMobStatus(getApplicationContext());
        boolean notifyProblemFlag = Utils.getNotifyProblemFlag(getApplicationContext());
        Utils.logMessage(custMobstatus ?"true":"false", Log.ERROR);
        if(custMobstatus){
    		ll_changecustdetails.setVisibility(LinearLayout.VISIBLE);
        }else {
    		ll_changecustdetails.setVisibility(LinearLayout.GONE);
        }
        if(notifyProblemFlag) {
            ll_notifyproblem.setVisibility(LinearLayout.VISIBLE);
        } else {
            ll_notifyproblem.setVisibility(LinearLayout.GONE);
        }

        // When present, the serialized outlet prefills the customer detail fields.
        if(getIntent().getExtras()!=null&&getIntent().getExtras().getSerializable("Outlet")!=null){
			outlet = (SPOutlet)getIntent().getExtras().getSerializable("Outlet");
            Utils.logMessage("outlet mabile  ----------------- "+outlet.getOutletMobile(), Log.ERROR);
            Utils.logMessage("outlet address  ----------------- "+outlet.getOutletLocation(), Log.ERROR);
			etCustMob.setText(outlet.getOutletMobile());
			etCustAdd.setText(outlet.getOutletLocation());
			etCustLandmark.setText(outlet.getLandmark());
			etCustPincode.setText(outlet.getPincode());
			// Reset after the setText calls above. Those calls fire the GenericTextWatcher
			// instances added earlier, which would otherwise mark the details as changed by the
			// user.
			sendcustdetails=false;
			// When the outlet has no mobile or no address, the customer details become mandatory.
			// checkValidation then requires a mobile and an address for the outcomes it checks.
			if(outlet.getOutletMobile()==null||outlet.getOutletMobile().equalsIgnoreCase("")|| outlet.getOutletLocation()==null || outlet.getOutletLocation().equalsIgnoreCase("")){
				tvChangeCustDetails.setText("Hide Customer Details");
				custmandatory = true;
			}
			// outlet type selection is shown only for outlets with the MT flag
			if(outlet.getMtFlag() == 1) {
				typeofoutlet.setVisibility(View.VISIBLE);
				mtSpinner.setVisibility(View.VISIBLE);
				border_ll.setVisibility(LinearLayout.VISIBLE);
				// The adapter is attached only for MT outlets. checkSummaryValidation then requires
				// a choice other than Select.
				mtSpinner.setAdapter(outletAdapter);

				mtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
											   int position, long id) {

						selectedSpinValue = mtSpinnerList.get(position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
			}

		}

		// From here the outlet is used without a null check, so the Intent must carry the "Outlet"
		// extra.
		int messageCount = (outlet.getNotifications() == null) ? 0 : outlet.getNotifications().size();
		tv_message_count.setText(Integer.toString(messageCount));
		ll_messages.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(DetailsActivity.this, NotificationList.class);
				intent.putExtra("nottype", "ot");
				intent.putExtra("outletname", outlet.getOutletName());
				// The notifications are copied into an ArrayList because Intent.putExtra needs a
				// Serializable value, and a List is not one.
				intent.putExtra("notlst", outlet.getNotifications() == null ? null : new ArrayList<com.dev.agenthub.network.Notification>(outlet.getNotifications()));
				startActivity(intent);
			}
		});

		outletcode = outlet.getOutletCode();

		System.out.println("GET OUTLET CODE "+outletcode);

		beatname=outlet.getBeatname();
        tvStorename.setText(outlet.getOutletName());
          storeaddress= outlet.getOutletLocation();

		spoid=Integer.toString(outlet.getSpOId ());
		mobilenum=outlet.getOutletMobile ();

		// The selected day, list choice and filter position are only carried through. They go back
		// to the customer list, or on to the scan screen, so that screen can restore its state.
		if(getIntent().getExtras() != null && getIntent().getExtras().getInt("selectedday",0) != 0) {
			selectedDayId = getIntent().getExtras().getInt("selectedday");
		}

		if(getIntent().getExtras() != null && getIntent().getExtras().getInt("selforother",-1) != -1) {
			selforother = getIntent().getExtras().getInt("selforother");
		}

		if(getIntent().getExtras() != null && getIntent().getExtras().getInt("filterpos",-1) != -1) {
			filterpos = getIntent().getExtras().getInt("filterpos");
		}
		Button btnSend=(Button) findViewById(R.id.btnSend);
        // Send runs checkValidation first; sendClick then applies the location checks before
        // anything is saved or posted.
        btnSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Utils.logMessage("send clicked", Log.ERROR);
				if(checkValidation()){
					sendClick(v);
				}
			}
		});

		etBillNum=(EditText)findViewById(R.id.evBill);
		etAmount=(EditText)findViewById(R.id.evAmount);
		// The total field is not editable. onTextChanged fills it with the formatted sum of the
		// bill amounts.
		etAmount.setFocusable(false);
		Button btnCancel=(Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Location updates are stopped before leaving, as they are on back and logout.
				if(Utils.locationUpdate!=null){
					Utils.locationUpdate.locationManager.removeUpdates(Utils.locationUpdate);
				}
				finish();
			}
		});

        Button btnTakepic=(Button) findViewById(R.id.btnTakepic);
        btnTakepic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				takePicture();
			}
		});


        // Delivery role: show the delivery line and load its outcomes asynchronously.
        if(deliveryflg){
        	ll_deliveryline1.setVisibility(ll_deliveryline1.VISIBLE);
        	// In summary mode the per-bill rows replace both the single delivery line and the
        	// payment line.
        	if(delsummflg > 0){
        		ll_deliveryline1.setVisibility(ll_deliveryline1.GONE);
        		ll_paymentline1.setVisibility(ll_paymentline1.GONE);
        	}


            new FetchDeliveryModes().execute();

            // last order value, delivery value

            if(outlet.getDeliveryvalue()!=null){
        		try{
        			BigDecimal deliveryvalue=new BigDecimal(outlet.getDeliveryvalue());
        			String message="Bill Value: "+rpsymb+format.format(deliveryvalue);
        			tv_deliveryvalue=(TextView)findViewById(R.id.tvDeliveryValue);
        			tv_deliveryvalue.setText(message);
        			tv_deliveryvalue.setVisibility(tv_deliveryvalue.VISIBLE);
					etDeliverAmt.setText(deliveryvalue.toString());
        		}catch(Exception n){

        		}
        	}

        	// The raw last order value string is kept in the lastordervalue field and sent with
        	// the delivery fields.
        	if(outlet.getLastordervalue()!=null){
				try{
					BigDecimal lastordervalue=new BigDecimal(outlet.getLastordervalue());
					String message="Last Order Value: "+rpsymb + format.format(lastordervalue);
					tv_lastordervalue=(TextView)findViewById(R.id.tvLastOrderValue);
					tv_lastordervalue.setText(message);
					tv_lastordervalue.setVisibility(tv_lastordervalue.VISIBLE);
					this.lastordervalue=outlet.getLastordervalue();
				}catch(Exception n){

				}
			}

			// When the outlet has SKUs, the returns section is shown and the static skus list
			// takes the outlet's list.
			if(outlet.getSkus()!=null && outlet.getSkus().size()>0){
				ll_deliveryline_inner2.setVisibility(ll_deliveryline_inner2.VISIBLE);
				skus=(ArrayList<DeliverySKU>)outlet.getSkus();
				tvReturnAmount.setOnClickListener(this);
			}

        }else{
        ll_deliveryline1.setVisibility(ll_deliveryline1.GONE);
        }

        // Payment role: load the collection outcomes and build the bill rows.
        if(paymentflg){

			new FetchPaymentModes().execute();

			ll_paymentline1.setVisibility(ll_paymentline1.VISIBLE);
			ll_paymentline2.setVisibility(ll_paymentline2.VISIBLE);
        	if(delsummflg > 0){
        		ll_paymentline1.setVisibility(ll_paymentline1.GONE);
        	}

			// This local bills is the outlet's OutletBills list and shadows the static bills map.
			// The static map is written as DetailsActivity.bills below.
			List<OutletBills> bills=outlet.getBills();
			// The summary branch needs summary mode, the delivery role and at least one SKU;
			// otherwise the bill rows come from the outlet's bills.
			if(delsummflg > 0 && deliveryflg && skus!=null && skus.size()>0) {
				// prefill the bills from today's saved activity for this outlet, if any
				ActivityDO savedactivityDO = new NetworkConnection(getApplicationContext()).fetchTodaysActivityForOutlet(outlet.getOutletCode(), "" + outlet.getDistId());
				List<ActivityBill> savedbills = null;
				Map<String, ActivityBill> savedbillmap = null;
				if (savedactivityDO != null) {
					String xml = savedactivityDO.getLocalxml();
					Gson gson = new Gson();
					com.obbevo.impact.huluser.dataobjects.Activity activity = gson.fromJson(xml, com.obbevo.impact.huluser.dataobjects.Activity.class);
					savedbills = activity.getBills();
					savedbillmap = new HashMap<>();
					if (activity.getOutletType() != null) {
						// Restores the saved outlet type choice in the MT spinner.
						int spinnerPosition = outletAdapter.getPosition(activity.getOutletType());
						mtSpinner.setSelection(spinnerPosition);
					}
					// This skus is local to the if block; after the block the name refers again to
					// the static list.
					ArrayList<DeliverySKU> skus = (ArrayList<DeliverySKU>) activity.getSkus();
					for (ActivityBill bill : savedbills) {
						savedbillmap.put(bill.getBillno(), bill);
					}
					// For every bill saved today, the downloaded SKUs are dropped and the saved
					// SKUs appended. The copy lets the loop remove items from DetailsActivity.skus
					// while it iterates. For example, with bills A and B downloaded and A saved,
					// A's downloaded SKUs go and the saved activity's SKUs are added.
					List<DeliverySKU> tempSkus = new ArrayList<>();
					tempSkus.addAll(DetailsActivity.skus);
					for (DeliverySKU sku : tempSkus) {
						if (savedbillmap.containsKey(sku.getBill_number())) {
							DetailsActivity.skus.remove(sku);
						}
					}
					for (DeliverySKU sku : skus) {
						DetailsActivity.skus.add(sku);
					}
				}
				// group the SKUs by bill number
				for (DeliverySKU sku : skus) {
					String billno = sku.getBill_number();
					DeliveryBill bill;
					if (!DetailsActivity.bills.containsKey(billno)) {
						bill = new DeliveryBill();
						bill.setActflg(sku.getActflg());
						if (savedbills != null) {
							ActivityBill savedbill = savedbillmap.get(billno);
							if (savedbill != null) {
								setBillFromSavedBill(bill, savedbill);
							}
						}
						DetailsActivity.bills.put(billno, bill);
					}
					DetailsActivity.bills.get(billno).getSkus().add(sku);
				}
                // One inflated row per bill, kept by bill number so resumeCode can refresh it and
                // the delete icon can hide it.
                billLinearLayouts= new HashMap<>();
				Set<Map.Entry<String, DeliveryBill>> entries =  DetailsActivity.bills.entrySet();
				for(Map.Entry<String, DeliveryBill> entry : entries)
				{
					String invoiceno = entry.getKey();
					DeliveryBill bill = entry.getValue();
					LayoutInflater inflater = LayoutInflater.from(this);
					LinearLayout collectionline2_dynamic = (LinearLayout)inflater.inflate(R.layout.deliverybill_dynamic, null);
					billLinearLayouts.put(invoiceno,collectionline2_dynamic);
					// The row and its delete icon both carry the bill number as their tag. onClick
					// uses it to open that bill's SKU list or to exclude the bill.
					collectionline2_dynamic.setTag(invoiceno);
					collectionline2_dynamic.setOnClickListener(this);
					ImageView deleteIcon=(ImageView)collectionline2_dynamic.findViewWithTag("deleteIcon");
					deleteIcon.setTag(invoiceno);
					deleteIcon.setOnClickListener(this);
					ll_paymentline2.addView(collectionline2_dynamic);
					((TextView)collectionline2_dynamic.findViewWithTag("lbl_billno")).setText(invoiceno);
					((TextView)collectionline2_dynamic.findViewWithTag("lbl_billamt")).setText(rpsymb+format.format(bill.getOriginalDeliveryAmount()));
					ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
							R.layout.spinner_item, paymentTypes);
					dataAdapter.setDropDownViewResource(R.layout.spinnerlist);
				}

			}else if(bills==null||bills.size()==0){

			LayoutInflater inflater = LayoutInflater.from(this);
			View collectionline2 = inflater.inflate(R.layout.collectionline2, null);
			ll_paymentline2.addView(collectionline2);
			Spinner  paymentdropdn = (Spinner)collectionline2.findViewWithTag("paymenttype");

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
					R.layout.spinner_item, paymentTypes);


			dataAdapter.setDropDownViewResource(R.layout.spinnerlist);
			paymentdropdn.setAdapter(dataAdapter);
			EditText etBillNo=(EditText)collectionline2.findViewWithTag("billno");
			EditText etBillAmt=(EditText)collectionline2.findViewWithTag("billamt");
			// This constructor keeps the bill number EditText, so getBillno reads whatever the
			// user typed.
			BillViews billrow=new BillViews(etBillAmt, etBillNo, paymentdropdn);
			etBillAmt.addTextChangedListener(this);
			billrows.add(billrow);
			}

			else{
				for(OutletBills bill : bills){
					LayoutInflater inflater = LayoutInflater.from(this);
					LinearLayout collectionline2_dynamic = (LinearLayout)inflater.inflate(R.layout.collectionline2_dynamic, null);
					ll_paymentline2.addView(collectionline2_dynamic);
					((TextView)collectionline2_dynamic.findViewWithTag("lbl_billno")).setText(bill.getBillno());
					((TextView)collectionline2_dynamic.findViewWithTag("lbl_billamt")).setText(rpsymb+format.format(new BigDecimal(bill.getBillamt())));
					ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
							R.layout.spinner_item, paymentTypes);
					dataAdapter.setDropDownViewResource(R.layout.spinnerlist);

					Spinner paymenttype=(Spinner)collectionline2_dynamic.findViewWithTag("paymenttype");
					paymenttype.setAdapter(dataAdapter);
					EditText etBillAmt=(EditText)collectionline2_dynamic.findViewWithTag("billamt");
					// Each amount field reports to this activity's onTextChanged, which recomputes
					// the total.
					etBillAmt.addTextChangedListener(this);
					BillViews billrow=new BillViews(etBillAmt, bill.getBillno(), paymenttype);
					billrows.add(billrow);
				}
			}

        }else{
        	ll_paymentline1.setVisibility(ll_paymentline1.GONE);
        	ll_paymentline2.setVisibility(ll_paymentline2.GONE);
        }

        // Sales role: the order outcomes load asynchronously.
        if(salesflg){

			new FetchOrderModes().execute();
        	ll_orderline1.setVisibility(ll_orderline1.VISIBLE);
        }else{
        	ll_orderline1.setVisibility(ll_orderline1.GONE);
        }

		// These loads run on the UI thread after the async tasks have started. They fill outMap,
		// delMap, fullMap, fulretList1 and the outcome names used by the two all-bills buttons.
		addComplainttypesSpinner();
		getDeliveryOutcomes();
		getFRDeliveryOutcomes();
		getCollectionOutcomes();
		getFullReturnCollectionOutcomes();

        // The setting is a string of payment codes, S, C or Q, in order of preference; only its
        // first character is used. "CQS" makes "Cash" the type applied by the all-bills delivered
        // button. The string needs at least one character.
        String defltpymnt_setting = Utils.getPaymentTypeSequence(DetailsActivity.this);
        Map<String,String> paymentModesmap = new HashMap<>();
        paymentModesmap.put("S","Signed Bill");
        paymentModesmap.put("C","Cash");
        paymentModesmap.put("Q","Cheque");
            List<String> payOptionslist = new ArrayList<>();
        String firstPaymentCode = String.valueOf(defltpymnt_setting.charAt(0));		// first option in the payment mode sequence
            System.out.println("Payment mode ---> "+paymentModesmap.get(firstPaymentCode));
            firstPaymentType=paymentModesmap.get(firstPaymentCode);
        payOptionslist.add(paymentModesmap.get(firstPaymentCode));

        // A pending image link is shown once in a centered dialog.
        if (Utils.getImageLink(this) != null) {
			showDialogImageCenter(Utils.getImageLink(this));
		}

    }

	/**
	 * Shows the image at url in a borderless, cancelable dialog. Glide loads it with full disk
	 * caching; a failed load hides the spinner and closes the dialog. Both listener methods return
	 * false, so Glide still applies its default handling. The link is removed from Utils before
	 * the load completes, so it is not shown again even if the load fails.
	 */
	private void showDialogImageCenter(String url) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_image_center);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setCancelable(true);
		final ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.progress);
		ImageView  imgLink = (ImageView) dialog.findViewById(R.id.img_link);
		RequestOptions requestOptions = new RequestOptions();
		requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
		Glide.with(this).load(url).apply(requestOptions).listener(new RequestListener<Drawable>() {
			@Override
			public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
				progressBar.setVisibility(View.GONE);
				dialog.dismiss();
				return false;
			}

			@Override
			public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
				progressBar.setVisibility(View.GONE);
				return false;
			}
		}).into(imgLink);
		Utils.removeImageLink(this);
		dialog.show();
	}


	/**
	 * Loads the 'Full Return' delivery outcome (outcomeSequence 5). Rows are read only when
	 * PaymentType has any rows. Columns are 0 distId, 1 outcomeSequence, 2 outcomeId, 3
	 * outcomeName, 4 lastUpdBy and 5 lastUpdOn.
	 */
	private void getFRDeliveryOutcomes() {
		Cursor checkcursor = DataSource.getInstance(DetailsActivity.this).fetchData("SELECT count(*) FROM PaymentType   ");
		if(checkcursor!=null){
			checkcursor.moveToFirst();
			int servercount=checkcursor.getInt(0);
			checkcursor.close();
			if(servercount!=0) {
				String queryFullreturn = "SELECT * FROM PaymentType  where outcomeSequence = 5 and outcomeName= 'Full Return' ";
				Cursor cursordel = DataSource.getInstance(DetailsActivity.this).fetchData(queryFullreturn);
				if (cursordel != null) {
					listdeliveryFr1 = new ArrayList<>();
					while (cursordel.moveToNext()) {
						PaymentType delresult = new PaymentType();
						delresult.setLastUpdBy(cursordel.getString(4));
						delresult.setLastUpdOn(cursordel.getString(5));
						delresult.setOutcomeName(cursordel.getString(3));
						delresult.setOutcomeId(cursordel.getInt(2));
						delresult.setOutcomeSequence(cursordel.getInt(1));
						delresult.setDistId(cursordel.getInt(0));
						listdeliveryFr1.add(delresult);
					}
					valsfrdeliveryoutcomes = new String[listdeliveryFr1.size()];
					for (int i = 0; i < valsfrdeliveryoutcomes.length; i++) {
						valsfrdeliveryoutcomes[i] = listdeliveryFr1.get(i).getOutcomeName();
						System.out.println("DELIVERY LIST DB ----> " + listdeliveryFr1.get(i).getOutcomeId());
						System.out.println("DELIVERY LIST DB ----> " + listdeliveryFr1.get(i).getOutcomeName());
						System.out.println("DELIVERY LIST DB ----> " + listdeliveryFr1.get(i).getOutcomeSequence());
						// The map is recreated on each pass, so it keeps only the last row.
						fullDelMap = new HashMap<String, Integer>();
						fullDelMap.put(listdeliveryFr1.get(i).getOutcomeName(), listdeliveryFr1.get(i).getOutcomeId());
						System.out.println(fullDelMap.keySet());
						// outcomeDelFr takes the key set's text with brackets and commas removed,
						// so "[Full Return]" becomes "Full Return".
						outcomeDelFr = fullDelMap.keySet().toString().replaceAll("[\\[\\],]", "");
					}
				}
				cursordel.close();
			}
		}
	}

    /**
     * Loads the 'Delivered' delivery outcome the same way. delMap ends up with the last matching
     * row, and outcomeDelivery holds its name without brackets.
     */
    private void getDeliveryOutcomes() {
        Cursor checkcursor = DataSource.getInstance(DetailsActivity.this).fetchData("SELECT count(*) FROM PaymentType   ");
        if(checkcursor!=null){
            checkcursor.moveToFirst();
            int servercount=checkcursor.getInt(0);
            checkcursor.close();
            if(servercount!=0) {
                String queryDelivered = "SELECT * FROM PaymentType  where outcomeSequence = 5 and outcomeName= 'Delivered' ";
                Cursor cursordel = DataSource.getInstance(DetailsActivity.this).fetchData(queryDelivered);
                if (cursordel != null) {
                    listdelivery1 = new ArrayList<>();
                    while (cursordel.moveToNext()) {
                        PaymentType delresult = new PaymentType();
                        delresult.setLastUpdBy(cursordel.getString(4));
                        delresult.setLastUpdOn(cursordel.getString(5));
                        delresult.setOutcomeName(cursordel.getString(3));
                        delresult.setOutcomeId(cursordel.getInt(2));
                        delresult.setOutcomeSequence(cursordel.getInt(1));
                        delresult.setDistId(cursordel.getInt(0));
                        listdelivery1.add(delresult);
                    }
                    valsdeliveryoutcomes = new String[listdelivery1.size()];
                    for (int i = 0; i < valsdeliveryoutcomes.length; i++) {
                        valsdeliveryoutcomes[i] = listdelivery1.get(i).getOutcomeName();
                        System.out.println("DELIVERY LIST DB ----> " + listdelivery1.get(i).getOutcomeId());
                        System.out.println("DELIVERY LIST DB ----> " + listdelivery1.get(i).getOutcomeName());
                        System.out.println("DELIVERY LIST DB ----> " + listdelivery1.get(i).getOutcomeSequence());
                        delMap = new HashMap<String, Integer>();
                        delMap.put(listdelivery1.get(i).getOutcomeName(), listdelivery1.get(i).getOutcomeId());
                        System.out.println(delMap.keySet());
                        outcomeDelivery = delMap.keySet().toString().replaceAll("[\\[\\],]", "");
                    }
                }
                cursordel.close();
            }
        }
    }

    /**
     * Loads the 'Bill Paid' collection outcome (sequence 1). outMap and outcomeColl feed the
     * all-bills delivered button.
     */
    private void getCollectionOutcomes() {

        Cursor checkcursor = DataSource.getInstance(DetailsActivity.this).fetchData("SELECT count(*) FROM PaymentType   ");
        if(checkcursor!=null) {
            checkcursor.moveToFirst();
            int servercount=checkcursor.getInt(0);
            checkcursor.close();
            if(servercount!=0) {
                String q1 = "SELECT * FROM PaymentType  where outcomeSequence = 1 and outcomeName= 'Bill Paid' ";
                Cursor cursor=DataSource.getInstance(DetailsActivity.this).fetchData(q1);
                if(cursor!=null){
                    paymentlist=new ArrayList<>();
                    while(cursor.moveToNext()){
                        PaymentType result=new PaymentType();
                        result.setLastUpdBy(cursor.getString(4));
                        result.setLastUpdOn(cursor.getString(5));
                        result.setOutcomeName(cursor.getString(3));
                        result.setOutcomeId(cursor.getInt(2));
                        result.setOutcomeSequence(cursor.getInt(1));
                        result.setDistId(cursor.getInt(0));
                        paymentlist.add(result);
                    }
                    Gson gson3 = new Gson();
                    String json2 = gson3.toJson(paymentlist);
                    Type collectionType = new TypeToken<ArrayList <PaymentType>>() { }.getType();
                    // A Gson round trip gives masterlist1 separate PaymentType objects from
                    // paymentlist.
                    masterlist1 = gson3.fromJson(json2, collectionType);
                    vals1=new String[paymentlist.size()];
                    for (int i = 0; i < vals1.length; i++) {
                        vals1[i] = paymentlist.get(i).getOutcomeName();
                        System.out.println("OUTCOMES LIST DB ----> " + paymentlist.get(i).getOutcomeId());
                        System.out.println("OUTCOMES LIST DB ----> " + paymentlist.get(i).getOutcomeName());
                        System.out.println("OUTCOMES LIST DB ----> " + paymentlist.get(i).getOutcomeSequence());
                        outMap=new HashMap<String, Integer>();
                        outMap.put(paymentlist.get(i).getOutcomeName(), paymentlist.get(i).getOutcomeId());
                        System.out.println(outMap.keySet());
                        outcomeColl = outMap.keySet().toString().replaceAll("[\\[\\],]","");
                    }
                }
                cursor.close();
            }
        }
    }

    /**
     * Loads every sequence 2 collection outcome, the full-return reasons. Unlike the other
     * helpers, fulretList1 and fullMap keep every row, which the full return dialog needs.
     */
    private void getFullReturnCollectionOutcomes() {
        Cursor checkcursor = DataSource.getInstance(DetailsActivity.this).fetchData("SELECT count(*) FROM PaymentType   ");
        if(checkcursor!=null) {
            checkcursor.moveToFirst();
            int servercount=checkcursor.getInt(0);
            checkcursor.close();
            if(servercount!=0) {
                String q1 = "SELECT * FROM PaymentType  where outcomeSequence = 2 ";
                Cursor cursor=DataSource.getInstance(DetailsActivity.this).fetchData(q1);
                 if(cursor!=null){
				fulretList1=new ArrayList<>();
				fullMap=new HashMap<String, Integer>();
				paymentlist1=new ArrayList<>();
                    while(cursor.moveToNext()){
                        PaymentType result=new PaymentType();
                        result.setLastUpdBy(cursor.getString(4));
                        result.setLastUpdOn(cursor.getString(5));
                        result.setOutcomeName(cursor.getString(3));
                        result.setOutcomeId(cursor.getInt(2));
                        result.setOutcomeSequence(cursor.getInt(1));
                        result.setDistId(cursor.getInt(0));
                        paymentlist1.add(result);
                    }
				Gson gson4 = new Gson();
				String json3 = gson4.toJson(paymentlist1);
				Type collectionType1 = new TypeToken<ArrayList <PaymentType>>() { }.getType();
				masterList2 = gson4.fromJson(json3, collectionType1);
				vals2=new String[paymentlist1.size()];
				for (int i = 0; i < vals2.length; i++) {
					vals2[i]=paymentlist1.get(i).getOutcomeName();
					System.out.println("FULL RETURN OUTCOME LIST DB ----> " + paymentlist1.get(i).getOutcomeName());
					System.out.println("FULL RETURN OUTCOME LIST DB ----> " + paymentlist1.get(i).getOutcomeSequence());
					System.out.println("FULL RETURN OUTCOME LIST DB ----> "+paymentlist1.get(i).getOutcomeId());
					fulretList1.add(paymentlist1.get(i).getOutcomeName());
					fullMap.put(paymentlist1.get(i).getOutcomeName(),paymentlist1.get(i).getOutcomeId());
				}

			}
			cursor.close();
			}
		}
	}

    /**
     * Copies values saved today onto a new DeliveryBill. The collection amount, outcome name and
     * ids are copied only when non-empty or non-zero, so unset saved fields leave the bill's
     * defaults. The delivery amount, delivery outcome name, payment type and return amount are
     * copied as they are, nulls included.
     */
    private void setBillFromSavedBill(DeliveryBill bill, ActivityBill savedbill) {
        if(savedbill.getBillamt()!=null && !"".equalsIgnoreCase(savedbill.getBillamt())) {
            bill.setCollectionAmount(new BigDecimal(savedbill.getBillamt()));
        }
        bill.setDeliveryAmount(savedbill.getDeliveryValue());
        if(savedbill.getOutcomeId()!=0)
            bill.setOutcomeid_collection(savedbill.getOutcomeId());
        if(savedbill.getOutcomeSeqId()!=0)
            bill.setOutcome_collection_seq(savedbill.getOutcomeSeqId());
        if(savedbill.getOutcomeName()!=null && !"".equalsIgnoreCase(savedbill.getOutcomeName())) {
            bill.setOutcome_collection(savedbill.getOutcomeName());
        }
        if(savedbill.getDeliveryoutcomeSeqId()!=0)
            bill.setOutcome_delivery_seq(savedbill.getDeliveryoutcomeSeqId());
        if(savedbill.getDeliveryoutcomeId()!=0)
            bill.setOutcomeid_delivery(savedbill.getDeliveryoutcomeId());
        bill.setOutcome_delivery(savedbill.getDeliveryoutcomeName());
        bill.setPaymentType(savedbill.getPaymenttype());
        bill.setReturnAmount(savedbill.getReturnAmt());
    }


    /**
     * Fills the complaint type spinner from Dropdownvalue rows of type 'Complainttype', in
     * sequence order. Column 1 is the value, column 2 the label and column 4 the default flag.
     * With no rows the spinner gets no adapter, and getSendMessage then finds no selected item and
     * sends no complaint.
     */
    private void addComplainttypesSpinner() {

        List<Dropdownvalue> result_lst = new ArrayList<Dropdownvalue>();


		Cursor cursor= DataSource.getInstance(DetailsActivity.this).fetchData("SELECT * FROM Dropdownvalue  where dropdowntype ='Complainttype' order by sequence ");
		int selectedPosition=0;
		if(cursor!=null){
            if (cursor.getCount() == 0) {
                cursor.close();
                return;
            }
            cursor.moveToFirst();
            while (!cursor.isAfterLast()  ) {
				   Dropdownvalue result = new Dropdownvalue();
				   result.setDropdownvalue(cursor.getString(1));
                   result.setDropdownlabel(cursor.getString(2));

                  // first row flagged as default becomes the initial selection
				  if(cursor.getInt(4)>0 && selectedPosition == 0){
					  selectedPosition=cursor.getPosition();
				  }

                   result_lst.add(result);
                   cursor.moveToNext();
            }
        }

		cursor.close();
		ArrayAdapter<Dropdownvalue> dataAdapter = new ArrayAdapter<Dropdownvalue>(this,
                R.layout.spinner_item, result_lst);
        dataAdapter.setDropDownViewResource(R.layout.spinnerlist);
        spin_complainttypes.setAdapter(dataAdapter);
        spin_complainttypes.setSelection(selectedPosition);
	}

	/**
	 * Flips the customer details panel between VISIBLE and GONE and updates the header text and
	 * arrow. Any other visibility state is left unchanged.
	 */
	private void toggle_custdetails() {
 		if(ll_custmob.getVisibility()==LinearLayout.VISIBLE){
 			ll_custmob.setVisibility(LinearLayout.GONE);
			   	tvChangeCustDetails.setText("Change Customer Details");
			  	img_custdetails_toggle.setImageResource(R.drawable.arrow_down_16_l);
 		}else if(ll_custmob.getVisibility()==LinearLayout.GONE){
 			ll_custmob.setVisibility(LinearLayout.VISIBLE);
			   	tvChangeCustDetails.setText("Hide Customer Details");
			   	img_custdetails_toggle.setImageResource(R.drawable.arrow_up_16_l);
 		}
 	}

	/**
	 * Collapses the customer details panel whatever its current state.
	 */
	private void hide_custdetails() {
 			ll_custmob.setVisibility(LinearLayout.GONE);
			   	tvChangeCustDetails.setText("Change Customer Details");
			  	img_custdetails_toggle.setImageResource(R.drawable.arrow_down_16_l);
 	}
    /**
     * Flips the notify-problem body and its arrow, the same way as the customer details toggle.
     */
    private void toggle_notifyproblem() {
        if(ll_notifyinner.getVisibility()==LinearLayout.VISIBLE){
            ll_notifyinner.setVisibility(LinearLayout.GONE);
            img_notify_toggle.setImageResource(R.drawable.arrow_down_16_l);
        }else if(ll_notifyinner.getVisibility()==LinearLayout.GONE){
            ll_notifyinner.setVisibility(LinearLayout.VISIBLE);
            img_notify_toggle.setImageResource(R.drawable.arrow_up_16_l);
        }
    }

    /**
     * Counts SPOutlet rows whose lastSentDate equals today's date formatted as yyyy-MM-dd.
     */
    public int getCount() {
        Date d = new Date();
        String query1="select * from SPOutlet where lastSentDate='"
                + new SimpleDateFormat("yyyy-MM-dd").format(d) + "'";
        Cursor cursor =DataSource.getInstance(this).fetchData(query1);
        int count1=cursor.getCount();
        cursor.close();
        return count1;

    }

	/**
	 * Counts outlets scheduled for today's weekday that have not ended. Calendar numbers the days
	 * from 1 for Sunday to 7 for Saturday, and each number is mapped to a three-letter name.
	 * ifnull treats a null enddate as today, so outlets without an end date are counted.
	 */
	public int getDayCount() {
		String day="";
		int dayiid=Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		if(2==dayiid)day="Mon";
		else if(3==dayiid)day="Tue";
		else if(4==dayiid)day="Wed";
		else if(5==dayiid)day="Thu";
		else if(6==dayiid)day="Fri";
		else if(7==dayiid)day="Sat";
		else if(1==dayiid)day="Sun";
		String query2="select * from SPOutlet where daysOfWeek='"+day +"' and  ifnull(date(enddate),date('now','localtime') ) >= date('now','localtime')  ";
		Cursor cursor =DataSource.getInstance(this).fetchData(query2);
		int count=cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * Hides the collection label and spinner when no collection outcomes were loaded.
	 */
	public void hidepayments(){


		if(list==null || list.isEmpty()){
			TextView t3=(TextView)findViewById(R.id.tvOption2);
			t1.setVisibility(TextView.INVISIBLE);
			if(t3!=null)t3.setVisibility(TextView.INVISIBLE);
			spin_collection.setVisibility(Spinner.INVISIBLE);
		}



	}
	/**
	 * Hides the order label and spinner when no order outcomes were loaded.
	 */
	public void hideorders(){
		if(listorder==null || listorder.isEmpty()){
			TextView t2=(TextView)findViewById(R.id.tvOption1a);
			t2.setVisibility(TextView.INVISIBLE);
			spin3.setVisibility(Spinner.INVISIBLE);
		}

	}


	/**
	 * Builds the activity JSON from the current selections, saves it locally with savedflag 0 and
	 * returns the text to post. A second copy with the readable outcome names and outlet name is
	 * stored as the local JSON. Any picture is recorded against the new local activity id.
	 */
	public String getSendMessage() {
		String paymentmode="", billnum="";
        String orderamount, deliveryAmount=null;
		int whichspin, whichspinner;
		EditText etAmount = (EditText)findViewById(R.id.evAmount);
		EditText etBill = (EditText)findViewById(R.id.evBill);
		final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = formatter.format(new Date());

		// The outlet selection time is parsed with the same pattern. If it cannot be parsed, now
		// is used, so timetaken comes out near zero.
		String timestring = Utils.getOutletSelectTime(this);
        Date startdate= null;
        try {
            startdate = formatter.parse(timestring);
        } catch (Exception exception) {
            startdate = new Date();
        }
        // seconds since the outlet was selected
	long timetaken= (new Date().getTime()-startdate.getTime())/1000;



		// Only a sequence 1 collection outcome (payment taken) sends a payment mode and bill
		// number.
		if(list!=null && list.size()>0 && list.get(selectedId).getOutcomeSequence() == 1){
            paymentmode=paymentTypes[selectedPaymentType];
			if(etAmount!=null)
				etAmount.getText().toString();
			if(etBill!=null)
				billnum=etBill.getText().toString();
		}
		whichspinner=0;
		// The bound check excludes the extra "--DO NOT CONSIDER--" entry, which has no
		// PaymentType; choosing it leaves whichspinner at 0.
		if(listorder!=null&&listorder.size()>0 && orderselectedId < listorder.size()){
            whichspinner= listorder.get(orderselectedId).getOutcomeSequence();
    	}
    	// The order value is captured only for order sequence 3; sequence 4 outcomes, and an
    	// empty amount (summary mode does not ask for one), send no value.
    	if(whichspinner== 3 && etOrderAmt!= null && etOrderAmt.getText().length() > 0)
			orderamount=etOrderAmt.getText().toString();
    	else orderamount=null;

    	// The delivery position is re-read from the spinner because its listener does not store
    	// it.
    	if(listdelivery!=null&& listdelivery.size()>0){
    		deliveryselectedId= spin_delivery.getSelectedItemPosition();
    		whichspin=  listdelivery.get(deliveryselectedId).getOutcomeSequence();
    	}else whichspin= 0;
    	if(whichspin==5 && etDeliverAmt!= null)
            deliveryAmount=etDeliverAmt.getText().toString();

		// Defaults when nothing is selected: ids and sequences "0", names empty. An order outcome
		// id of "0" means no order fields are sent.
		String selectedPaymentId = "0";
		String selectedPaymentSeq = "0";
		String selectedPaymentName = "";

		String selectedOrderId="0";
		String selectedOrderSeq = "0";
		String selectedOrderName = "";

		String selectedDeliveryId="0";
		String selectedDeliverySeq="0";
		String selectedDeliveryName="";


		if(selectedId != -1 && list!=null&& list.size()!=0){
			selectedPaymentId = Integer.toString(list.get(selectedId).getOutcomeId());
            selectedPaymentSeq = Integer.toString(list.get(selectedId).getOutcomeSequence());
			selectedPaymentName = list.get(selectedId).getOutcomeName();
		}
		if(orderselectedId != -1 && listorder!=null&& listorder.size()!=0 && orderselectedId < listorder.size()){
            selectedOrderId = Integer.toString(listorder.get(orderselectedId).getOutcomeId());
            selectedOrderSeq = Integer.toString(listorder.get(orderselectedId).getOutcomeSequence());		//3 or 4
			selectedOrderName = listorder.get(orderselectedId).getOutcomeName();
		}
		if(deliveryselectedId != -1 && listdelivery!=null&& listdelivery.size()!=0){
			selectedDeliveryId = Integer.toString(listdelivery.get(deliveryselectedId).getOutcomeId());
		}
		if(deliveryselectedId != -1 && listdelivery!=null&& listdelivery.size()!=0){
			selectedDeliverySeq = Integer.toString(listdelivery.get(deliveryselectedId).getOutcomeSequence());
		}
		if(deliveryselectedId != -1 && listdelivery!=null&& listdelivery.size()!=0){
			selectedDeliveryId = Integer.toString(listdelivery.get(deliveryselectedId).getOutcomeId());
			selectedDeliverySeq = Integer.toString(listdelivery.get(deliveryselectedId).getOutcomeSequence());
			selectedDeliveryName = listdelivery.get(deliveryselectedId).getOutcomeName();
		}


		cust_mobile=etCustMob.getText().toString();
		cust_address=etCustAdd.getText().toString();
		cust_landmark=etCustLandmark.getText().toString();
		cust_pin=etCustPincode.getText().toString();


		double latitude=LocationUpdates.getLatitude(this);
        double longitude=LocationUpdates.getLongitude(this);

		JsonObject jsonObject = new JsonObject();
		JSONObject obj = new JSONObject();
		String msg=null,localmsg=null;
		try {

			int checkdistance=Utils.getCheckDistance(getApplicationContext());
			obj.put("deliverySummaryFlag", delsummflg);
			obj.put("distanceallowed", checkdistance);
			obj.put("spOId", spoid);
			obj.put("outletCode", outletcode);
            obj.put("beatname",beatname);
			obj.put("outcomeId",selectedPaymentId);
			obj.put("outcomeSeqId",selectedPaymentSeq);
            if(!selectedOrderId.equalsIgnoreCase("0")) {
                obj.put("orderoutcomeId", selectedOrderId);
                obj.put("orderoutcomeSeqId",selectedOrderSeq);

            }
            // The outlet type is sent only for MT outlets. Its value is null if the MT spinner
            // never reported a selection.
            if(outlet.getMtFlag() == 1) {
                obj.put("outletType", selectedSpinValue);
            }
			// Delivery fields go only when the single delivery line is visible, that is with the
			// delivery role outside summary mode. The delivery value is added only for sequence 5.
			if(ll_deliveryline1.getVisibility()==LinearLayout.VISIBLE){
				int whichspinner2=0;
				if(listdelivery!=null&&listdelivery.size()>0){
					whichspinner2=listdelivery.get(deliveryselectedId).getOutcomeSequence();
				}
				obj.put("deliveryoutcomeId", selectedDeliveryId);
				obj.put("deliveryoutcomeSeqId",selectedDeliverySeq);
				obj.put("lastordervalue",lastordervalue);
				if(whichspinner2==5)
				obj.put("deliveryValue",deliveryAmount);
			}
			obj.put("paymentType", paymentmode);
			obj.put("billNumber", billnum);
			obj.put("spMobile", mobilenum) ;

			obj.put("gpsLatitude", latitude);
			obj.put("gpsLongitude", longitude);
			obj.put("location", "");
			obj.put("activityCreated", date);

			obj.put("timetaken", timetaken);

			// Changed customer details are sent only after the user edited one of the four fields.
			if(sendcustdetails){

				obj.put("custdetailsflag", 1);										// changed customer details
				obj.put("custmobile", cust_mobile);
				obj.put("custlandmark", cust_landmark);
				obj.put("custaddress", cust_address);
				obj.put("custpin", cust_pin);

			}

			if(whichspinner == 3){
				obj.put("orderValue", orderamount);
			}

			// A complaint is sent only after the problem text was edited and a complaint type
			// exists.
			if(sendproblem){
				Dropdownvalue selectedItem = (Dropdownvalue) spin_complainttypes.getSelectedItem();
				if(selectedItem!=null){
					obj.put("complainttype", selectedItem.getDropdownvalue());
				obj.put("complaint", etProblem.getText().toString());
				}
			}

			JSONArray array = new JSONArray();
            // In summary mode there is one entry per bill, skipping bills marked do-not-send. The
            // delivery value is added only for delivery sequence 5, and the payment type and
            // amount only for collection sequence 1.
            if(delsummflg > 0) {
                Set<Map.Entry<String, DeliveryBill>> entries = bills.entrySet();
                for (Map.Entry<String, DeliveryBill> entry : entries) {
                    DeliveryBill bill=entry.getValue();
                    if(bill.getDonotsend()==1) continue;
                    String billno=entry.getKey();
                    JSONObject json = new JSONObject();
                    json.put("billno",billno);

                    json.put("outcomeId",bill.getOutcomeid_collection());
                    json.put("outcomeSeqId",bill.getOutcome_collection_seq());
                    json.put("outcomeName",bill.getOutcome_collection());

                    json.put("deliveryoutcomeId",bill.getOutcomeid_delivery());
                    json.put("deliveryoutcomeSeqId",bill.getOutcome_delivery_seq());
                    json.put("deliveryoutcomeName",bill.getOutcome_delivery());
                    json.put("returnAmt",bill.getReturnAmount());
                    json.put("billValue", bill.getOriginalDeliveryAmount());

                    if(bill.getOutcome_delivery_seq()==5){
                        json.put("deliveryValue", bill.getDeliveryAmount());
                    }
                    if(bill.getOutcome_collection_seq()==1){
                        json.put("paymenttype", bill.getPaymentType());
                        json.put("billamt", bill.getCollectionAmount());
                    }

                    array.put(json);
                }
            }
			else
            {
            	// Outside summary mode each payment row sends its bill number, the raw amount text
            	// and the selected payment type.
            	for (BillViews billrow:billrows ){
                 JSONObject json = new JSONObject();
                 json.put("billno",billrow.getBillno());
                 json.put("billamt",billrow.getBillamt());
                 json.put("paymenttype",billrow.getPaymentType());
                 array.put(json);
            }
            }


            obj.put("bills", array);
            // Every SKU is listed, including SKUs of bills excluded from the bills array.
            if(skus.size()>0) {
                JSONArray skuarray = new JSONArray();
                for (DeliverySKU sku : skus) {
                    JSONObject json = new JSONObject();
                    json.put("bill_number", sku.getBill_number());
                    json.put("bill_date", sku.getBill_date());
                    json.put("sku_code", sku.getSku_code());
                    json.put("product_name", sku.getProduct_name());
                    json.put("mrp", sku.getMrp());
                    json.put("tur", sku.getTur());
                    json.put("net_sales_qty", sku.getNet_sales_qty());
                    json.put("net_sales_value", sku.getNet_sales_value());
                    json.put("bill_value", sku.getBill_value());

                    // editable fields
                    json.put("return_value", sku.getReturn_value());

                    json.put("drskuid", sku.getDrskuid());
                    json.put("outcomeId", sku.getOutcomeId());
                    json.put("outcomeName", sku.getOutcomeName());
                    skuarray.put(json);
                }
                obj.put("skus", skuarray);
            }

            obj.put("outletsLastUpdated",Utils.getOutletsLastUpdatedTime(this));
            // The GPS picture flag is sent only when GPS capture is enabled.
            if (Utils.getCaptureGpsFunctionality(getApplicationContext())==1){
                obj.put("gpspicturesentflag",gpspicturesentflag);
            }

            // The server payload is captured before the display fields are added, so only the
            // local copy carries the outlet name and outcome names.
            msg=obj.toString();
            // the local copy additionally keeps the readable outcome names
            obj.put("outletname", outlet.getOutletName());
            obj.put("paymentoutcome", selectedPaymentName);
            obj.put("orderoutcome", selectedOrderName);
            obj.put("deliveryoutcome", selectedDeliveryName);
            localmsg=obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Save the activity in phone
		com.dev.agenthub.network.Activity act= new com.dev.agenthub.network.Activity();
        act.setOutletCode(outletcode);
        act.setActdatetime(date);
        act.setActivityxml(msg);
        act.setLocalxml(localmsg);
        act.setSavedflag(0);
        act.setDistid(outlet.getDistId());
		if(pictureFilename!=null)
        act.setPicturefilename(pictureFilename);


        // The local row id is kept so the saved flag and the picture link can be updated after the
        // server replies.
        activityid = act.insertRow(this);

		if(pictureFilename!=null){
			SavedPicture pictureDO=new SavedPicture();
			pictureDO.setLocalactid(activityid);
			pictureDO.setPicturefilename(pictureFilename);
			pictureDO.insertRow(this);
		}

		// Returns the server payload, or null if JSON building failed.
		return msg;
	}

	/**
	 * Shows the OTP entry dialog with a countdown of time seconds; 120 gives 120000 ms, counting
	 * down from about 00:02:00. When the timer ends it closes the dialog. If a countdown is
	 * already running, this call cancels it and starts none, so the new dialog shows no countdown.
	 */
	public void openDialogOTP(final String verificationId, int time) {
		AlertDialog.Builder alertDialog=new AlertDialog.Builder(this);
		alertDialog.setCancelable(false);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view=inflater.inflate(R.layout.dailog_otp, null);
		final EditText et_enteredOtp=(EditText)view.findViewById(R.id.entered_otp_et);
		final  TextView textviewtime = (TextView)view.findViewById(R.id.textviewtime);
			Button btn_verifyotp=(Button)view.findViewById(R.id.verify_Otp_btn);
			Button btn_cancel=(Button)view.findViewById(R.id.cancel_btn);
			long totalMillis = time * 1000;

		if (timerStatus == TimerStatus.STOPPED) {
			Log.e(TAG + "", "onClick: TIMER " + (int) (totalMillis / 1000));
			timerStatus = TimerStatus.STARTED;
			countDownTimer  = new CountDownTimer(totalMillis, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					textviewtime.setText("OTP Will Expire in " + hmsTimeFormatter(millisUntilFinished));
				}

				@Override
				public void onFinish() {
					countDownTimer.cancel();
					timerStatus = TimerStatus.STOPPED;
					textviewtime.setText("00:00:00");
					Log.e(TAG + "", " TIMER ON FINISH CALLED");
					alertVerifydialog.cancel();
					hideKeyboard();
				}
			}.start();
			countDownTimer.start();

		} else {

			timerStatus = TimerStatus.STOPPED;
			countDownTimer.cancel();
			Log.e(TAG + "", ": TIMER ELSE CALLED");
		}

		alertDialog.setView(view);
		alertVerifydialog=alertDialog.create();
		alertVerifydialog.show();


		// Cancel closes the dialog and stops the countdown without sending anything.
		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertVerifydialog.cancel();
				countDownTimer.cancel();
				timerStatus = TimerStatus.STOPPED;
				hideKeyboard();
			}
		});


		btn_verifyotp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// a 6 digit OTP is expected
				if(et_enteredOtp.getText()!=null) {
					int  otpLength=	et_enteredOtp.getText().length();
					if (et_enteredOtp.getText().toString() != null && !et_enteredOtp.getText().toString().equalsIgnoreCase("")) {
						if (otpLength == 6) {
							hideKeyboard();
							jsonVerifySendObject = new JSONObject();
							try {
								jsonVerifySendObject.put("verificationId", verificationId);
								jsonVerifySendObject.put("otp", et_enteredOtp.getText().toString());
							} catch (JSONException e1) {
								e1.printStackTrace();
							}

							if (isNetworkAvailable()) {
								new VerifyOtpAsync().execute();
							} else {
								AlertDialogManager.showAlertOnly(DetailsActivity.this, "Network Error !", "Please check your internet connection and try again.", "ok");
							}
						} else {
							et_enteredOtp.setError("OTP Field should be six digits.");
						}
					} else {
						et_enteredOtp.setError("OTP Field cannot be empty.");
					}
				}
				else {
					et_enteredOtp.setError("OTP Field cannot be empty.");
				}
			}
		});
	}


	/**
	 * Location updates are stopped when leaving with back, as they are on cancel.
	 */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		if(Utils.locationUpdate!=null){
			Utils.locationUpdate.locationManager.removeUpdates(Utils.locationUpdate);
		}

		finish();
    }

	@Override
    public void onRestart(){
        super.onRestart();
		if(!Utils.getLoginStatus(getApplicationContext())){
            finish();
        }
    }

    @Override
    protected void onResume() {
        // Refreshes the bill rows each time the screen returns, so changes made to the shared
        // bills map on the SKU list screen are shown.
        super.onResume();
		resumeCode();

    }

	/**
	 * Writes each bill's outcomes and amounts into its row; null fields show as empty text. The
	 * collection type and amount appear only for collection sequence 1 or 0 (not yet set). Any
	 * exception, for example with no rows built outside summary mode, is swallowed and leaves the
	 * rows as they are.
	 */
	private void resumeCode() {
		try{
		if(bills!=null && bills.size()>0) {
			Set<Map.Entry<String, DeliveryBill>> entries1 = bills.entrySet();
			for (Map.Entry<String, DeliveryBill> entry : entries1) {
				String invoiceno = entry.getKey();
				DeliveryBill bill = entry.getValue();
				LinearLayout deliverybill_dynamic = billLinearLayouts.get(invoiceno);
				TextView delOutcome = (TextView) deliverybill_dynamic.findViewById(R.id.tvDeliveryOutcome);
				TextView rtnReason = (TextView) deliverybill_dynamic.findViewById(R.id.tvReturnReason);
				TextView collnType = (TextView) deliverybill_dynamic.findViewById(R.id.tvCollectionType);
				TextView delAmt = (TextView) deliverybill_dynamic.findViewById(R.id.tvDeliveryAmount);
                TextView rtnAmt = (TextView) deliverybill_dynamic.findViewById(R.id.tvReturnAmount);
				TextView collnAmt = (TextView) deliverybill_dynamic.findViewById(R.id.tvCollectionAmount);

                if (bill.getOutcome_collection_seq() == 1 || bill.getOutcome_collection_seq() == 0) {
                    collnType.setVisibility(View.VISIBLE);
					collnAmt.setVisibility(View.VISIBLE);
                } else {
                    collnType.setVisibility(View.GONE);
					collnAmt.setVisibility(View.GONE);
                }



                String delOutcomeText = bill.getOutcome_delivery() == null ? "" : bill.getOutcome_delivery();
                String reasonText = bill.getOutcome_collection() == null ? "" : bill.getOutcome_collection();
                String paymentTypeText = bill.getPaymentType() == null ? "" : bill.getPaymentType();
                String deliveryAmtText = bill.getDeliveryAmount() == null ? "" : bill.getDeliveryAmount().toString();
                String returnVal = bill.getReturnAmount() == null ? "" : bill.getReturnAmount().toString();
				String billamt = bill.getCollectionAmount() == null ? "" : bill.getCollectionAmount().toString();
				delOutcome.setText(delOutcomeText);
                rtnReason.setText(reasonText);
                collnType.setText(paymentTypeText);
                delAmt.setText(deliveryAmtText);
                rtnAmt.setText(returnVal);
				collnAmt.setText(billamt);
				}
		}
	} catch(Exception e){

		}
	}


	/**
	 * Sets ignoredistance, which stays set for later sends from this screen, and continues the
	 * send.
	 */
	private void ignoreDistanceandcontinue(View v) {
        ignoredistance=true;
        continueSend(v);
    }

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view id: section toggles, the returns list, a summary bill
		// row, or a bill's delete icon.
		switch (v.getId()) {
			case R.id.ll_changecustdetails:
				if(ll_custmob!=null)
					toggle_custdetails();
				break;
			case R.id.ll_notifyheader:
				if(ll_notifyinner!=null)
					toggle_notifyproblem();
				break;
			case R.id.btnReturns:
				Intent returnintent=new Intent(this,DeliverySKUListActivity.class);
				// Passes the whole SKU list, for all bills, to the SKU list screen.
				returnintent.putExtra("SKUS", skus);
				startActivity(returnintent);
				break;

				case R.id.collectionline2_dynamic:
					// A bill row opens the SKU list for that bill only, identified by the bill
					// number in the row's tag.
					Intent intent = new Intent(this,DeliverySKUListActivity.class);
					intent.putExtra("BILLNO", (String) v.getTag());
					intent.putExtra("outletname", outlet.getOutletName());
					startActivity(intent);
					break;
				case R.id.imageDelete:
					// exclude the bill from the activity sent to the server
					String tag=(String)v.getTag();
					DeliveryBill individualbill=bills.get(tag);
					individualbill.setDonotsend(1);
					LinearLayout linearlayout=billLinearLayouts.get(tag);
					linearlayout.setVisibility(View.GONE);
					Toast.makeText(this,"bill "+v.getTag()+" "+individualbill.getActflg(),Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
		}
	}


    /**
     * Offers the location settings screen only when both GPS and network location are off. The
     * send button is made clickable again first, so the user can retry after enabling location.
     */
    private void enableGPS(final View v) {
        if (!Utils.locationUpdate.isGPSEnabled() && !Utils.locationUpdate.isNetworkEnabled()) {
            v.setClickable(true);
            new AlertDialog.Builder(DetailsActivity.this)
                    .setMessage("Your GPS seems to be disabled, do you want to enable it?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                            startActivityForResult(new Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS), 101);
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                        }
                    }).create().show();

        }
    }



    /**
     * Runs the location checks before the send. The button is disabled at once to stop double
     * submits. Each branch either shows a dialog and returns, after making the button clickable
     * again where it does so, or reaches continueSend.
     */
    private void sendClick(final View v) {
		v.setClickable(false);

			final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE );
        // When location is mandatory, a send needs GPS or network location enabled; otherwise the
        // enable-location prompt is shown and nothing is sent.
        if(Utils.getMobileLocaltionMandatory(getApplicationContext()) == 1) {
            if (!Utils.locationUpdate.isGPSEnabled() && !Utils.locationUpdate.isNetworkEnabled()) {
                enableGPS(v);
                return;
            }
        }

        if (Utils.locationUpdate == null) {
            Utils.locationUpdate = new LocationUpdates();
        }
        Utils.locationUpdate.getGPSUpdates(this);

        double latitudeCurrent = LocationUpdates.getLatitude(this);
        double longitudeCurrent = LocationUpdates.getLongitude(this);

		double latitude=outlet.getLatitudeDbl();
		double longitude=outlet.getLongitudeDbl();

        // When location is mandatory, a zero latitude or longitude means no fix yet, so the send
        // is refused with a retry message.
        if(Utils.getMobileLocaltionMandatory(getApplicationContext()) == 1 ) {
            if (latitudeCurrent == 0 || longitudeCurrent == 0) {
                v.setClickable(true);
                new AlertDialog.Builder(DetailsActivity.this)
                        .setMessage(
                                "Location Update Failed."
                                        + "Please Try after few Seconds")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();

                return;
            }
        }
                int checkdistance=Utils.getCheckDistance(getApplicationContext());
        if(!ignoredistance) {

            // Example: with checkdistance 200, a distance of 350 m shows a dialog and 150 m goes
            // straight to continueSend.
            double distanceinmeters = Utils.getDistanceInMeters(latitudeCurrent, longitudeCurrent, latitude, longitude);
            // A limit of 0 turns the check off, and an outlet with zero coordinates has no fixed
            // location to compare against.
            if(checkdistance>0 && latitude!=0 && longitude!=0) {
                if (distanceinmeters > checkdistance) {           // too far from the outlet's fixed location

					// With GPS capture enabled, the user may ignore the distance, cancel, or set
					// the outlet location through GPSPhoto; a confirmed GPSPhoto result continues
					// the send in onActivityResult.
					if (Utils.getCaptureGpsFunctionality(getApplicationContext()) == 1) {
						System.out.println("calling capture gpsssssssssssssssss");
                    v.setClickable(true);
                    new AlertDialog.Builder(DetailsActivity.this)
                            .setMessage(
                                    "You are more than " + checkdistance + " mts away from the fixed location of outlet. If your fixed location is wrong, suggest correct location of outlet.")
                            .setNeutralButton("Ignore & Continue",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {

                                            dialog.dismiss();
                                            ignoreDistanceandcontinue(v);

                                        }
                                    })
                            .setNegativeButton("Cancel",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                        }
                                    })
                            .setPositiveButton("Set the outlet location now",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            if (Utils.locationUpdate == null) {
                                                Utils.locationUpdate = new LocationUpdates();
                                            }

                                            callGPSPhotoActivity();
                                        }
                                    }).create().show();
                    return;

                }else{
                    // Without GPS capture, the user can only confirm saving anyway or cancel.
                    new AlertDialog.Builder(DetailsActivity.this).setCancelable(false)
                            .setMessage("Your Current Location is More Than " + checkdistance + " Meters Away From The Outlet. Do you want to Save?").
                            setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    ignoreDistanceandcontinue(v);
                                }
                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
											v.setClickable(true);
                        }
                    }).create().show();
                    return;
                }
                }
                continueSend(v);
        } else{
                continueSend(v);
            }

        } else{
            continueSend(v);
        }
	}

	/**
	 * Makes the button clickable again and starts FetchActivityResponse. getSendMessage runs
	 * inside that task, so the activity is saved when the task runs, not here.
	 */
	private void continueSend(View v)
	{
		if(v!=null) {
			v.setClickable(true);
		}
		new FetchActivityResponse().execute();
	}


	/**
	 * Validates the single-spinner form before sending. Summary mode is delegated to
	 * checkSummaryValidation. The checks are the delivery amount, the order amount, the total of
	 * the bill amounts, a mandatory picture for 'Outlet Closed', then the customer details. The
	 * first failure sets an error or a toast and returns false.
	 */
	private boolean checkValidation(){
	    if(deliveryflg&&delsummflg>0){
	        return checkSummaryValidation();
        }

		if(selectedId == -1){
			AlertDialog("Please select payment option");
			return false;
		}

		if(listdelivery!=null&&listdelivery.size()>0){
			if(listdelivery.get(spin_delivery.getSelectedItemPosition()).getOutcomeSequence()==5){
			if(etDeliverAmt.getText().toString().trim().length() == 0){
				etDeliverAmt.setError("Please enter Delivery Value");

				return false;
			}
			String billAmt=etDeliverAmt.getText().toString().trim();
			BigDecimal BillAmt=new BigDecimal(0);
			try{
				BillAmt= new BigDecimal(billAmt);
				int max_val=Utils.getMaxAmount(this);
				// compareTo returns 1 only when the amount is greater, so the maximum itself is
				// accepted. With a maximum of 50000, "50000" passes and "50000.01" is rejected.
				if(BillAmt.compareTo(new BigDecimal(max_val))==1)
				{
					String msg="Max Amount is "+max_val;
					etDeliverAmt.setError(msg);

					return false;
				}
			}catch (Exception e)
			{

				etDeliverAmt.setError("Please enter Valid Amount");

				return false;
			}
			}


			if("Outlet Closed".equalsIgnoreCase(listdelivery.get(spin_delivery.getSelectedItemPosition()).getOutcomeName())){
				if(Utils.getPicMandatory(this)==1 && pictureFilename==null){
					Toast.makeText(this,"Please Take Picture",Toast.LENGTH_SHORT).show();
					return false;
				}
			}
		}


		if(listorder!=null && listorder.size()>0 && orderselectedId < listorder.size()){
			if(listorder.get(orderselectedId).getOutcomeSequence() == 3){			// order amount is captured
				if(etOrderAmt.getText().toString().trim().length() == 0){
					etOrderAmt.setError("Please enter Order Value");

					return false;
				}
				String billAmt=etOrderAmt.getText().toString().trim();

				int BillAmt;
				try{
					// Order values must be whole numbers, so "1500.50" fails to parse and is
					// reported as invalid.
					BillAmt= Integer.parseInt(billAmt);
					int max_val=Utils.getMaxAmount(this);
					if(BillAmt>max_val)
					{
						String msg="Max Amount is "+max_val;
						etOrderAmt.setError(msg);

						return false;
					}
				}catch (Exception e)
				{

					etOrderAmt.setError("Please enter Valid Amount");

					return false;
				}
			}

			// picture is required based on the outcome name
			if("Outlet Closed".equalsIgnoreCase(listorder.get(orderselectedId).getOutcomeName())){
				if(Utils.getPicMandatory(this)==1 && pictureFilename==null){
					Toast.makeText(this,"Please Take Picture",Toast.LENGTH_SHORT).show();
					return false;
				}
			}


		}


		if(list!=null && list.size()>0){
			if(list.get(selectedId).getOutcomeSequence() == 1){
					// Amounts that do not parse, such as empty rows, are skipped. Rows "100", ""
					// and "abc" total 100, which passes the greater-than-zero check.
					BigDecimal total_amt=new BigDecimal(0);
					for(BillViews billrow :billrows){
						try{
						String amtString=billrow.getBillamt();
						BigDecimal billamt=new BigDecimal(amtString);
							total_amt= total_amt.add(billamt);
						}catch (Exception ex){
						}
					}

					if(total_amt.compareTo(new BigDecimal(0))<= 0 ){
						etAmount.setError("Please enter amount");
						return false;
					}

				try{
					int max_val=Utils.getMaxAmount(this);


					if(total_amt.compareTo(new BigDecimal(max_val))>0)
					{
						String msg="Max Amount is "+max_val;
						etAmount.setError(msg);

						return false;
					}



				}catch (Exception e)
				{
					etAmount.setError("Please enter Valid Amount");
					return false;
				}
			}

			if("Outlet Closed".equalsIgnoreCase(list.get(selectedId).getOutcomeName())){
				if(Utils.getPicMandatory(this)==1 && pictureFilename==null){
					Toast.makeText(this,"Please Take Picture",Toast.LENGTH_SHORT).show();
					return false;
				}
			}

			}


        // The sequences default to 0 when a list is null or an index is out of range, because the
        // exceptions are swallowed.
        int collectOpt=0;
		int order=0;
		int delivery=0;
        try {
			collectOpt = list.get(selectedId).getOutcomeSequence();
        }catch (Exception E){
        }
		try {
			order = listorder.get(orderselectedId).getOutcomeSequence();
		}catch (Exception e){}
		try {
			delivery = listdelivery.get(deliveryselectedId).getOutcomeSequence();

		}catch (Exception e){	}

			boolean custmobstatus=Utils.getCustMobStatus(getApplicationContext());
			if(custmobstatus){
				// Mandatory details, set in onCreate when the outlet has no mobile or address, are
				// required only for a payment (collection 1), an order (order 3) or a delivery
				// (delivery 5).
				if(custmandatory ){
					if((collectOpt==1||order==3||delivery==5)){
						String mobile=etCustMob.getText().toString();
                        cust_mobile=etCustMob.getText().toString();
						if( mobile==null || mobile.trim().equalsIgnoreCase("")){
							etCustMob.setError("Please Enter Customer Mobile");
							return false;
						}
						cust_address=etCustAdd.getText().toString();
						if(cust_address==null || cust_address.equalsIgnoreCase("")){
							etCustAdd.setError("Please Enter Customer Address");
							return false;
						}
					}

				}
				// Edited details are checked against the ten-digit pattern for the same three
				// outcomes.
				if(sendcustdetails ){
					if((collectOpt==1||order==3||delivery==5)){

						cust_mobile=etCustMob.getText().toString();
						Matcher mobile = tendigitpattern.matcher(cust_mobile);
						if(!mobile.matches()){
							etCustMob.setError("Please Enter 10 digit Mobile No.");
                            return false;
						}
				}
			}
}

		return true;
	}

	/**
	 * Validates every bill that will be sent. Each needs a delivery outcome and a collection
	 * reason; an MT outlet needs a type other than Select; a sequence 5 delivery needs a delivery
	 * amount; every SKU with a positive return needs a reason. Bills marked do-not-send are
	 * skipped, so if every bill is excluded the method returns true.
	 */
	private boolean checkSummaryValidation() {
        if (bills == null || bills.size()==0){
            AlertDialog("No Bills");
            return false;
        }
	    Set<Map.Entry<String, DeliveryBill>> entries =  bills.entrySet();
        for(Map.Entry<String, DeliveryBill> entry : entries) {
            String invoiceno=entry.getKey();
            DeliveryBill bill=entry.getValue();
            if (bill.getDonotsend()==1) continue;


        if (bill.getOutcome_delivery() == null || bill.getOutcome_delivery().equalsIgnoreCase("")){
            AlertDialog("Please Select Delivery Outcome For Bill "+invoiceno);
            return false;
        }
        if (bill.getOutcome_collection() == null || bill.getOutcome_collection().equalsIgnoreCase("")){
            AlertDialog("Please Select Reason Entry For Bill "+invoiceno);
            return false;
        }
        // The outlet type is checked inside the loop, so it is checked only when at least one bill
        // is being sent.
        if (outlet.getMtFlag() == 1) {
        	if(selectedSpinValue.equalsIgnoreCase("select")) {
				AlertDialog("Please Select type of outlet");
				return false;
			}
		}


       BigDecimal collectionAmount=new BigDecimal(0);
        if (bill.getOutcome_delivery_seq()==5 && bill.getDeliveryAmount()==null ){

            AlertDialog("Please enter Delivery Value For Bill "+invoiceno);
            return false;
        }
        ArrayList<DeliverySKU> skus=bill.getSkus();
        System.out.println(skus.size());
        for (DeliverySKU sku : skus){
            // Empty text is taken as "no reason"; the return value itself is what decides whether
            // a reason is needed.
            if (sku.getReturn_value()>0 && sku.getOutcomeName().equalsIgnoreCase("")){
                AlertDialog("Please Select Reason Entry For Bill "+invoiceno+" and SKU For "+sku.getProduct_name());
                return false;
            }
        }


        }



		return true;
	}



	/**
	 * Shows msg with an OK button. The custom title is an empty padded TextView.
	 */
	private void AlertDialog(String msg ) {
		  AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(this);
          mDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int id) {
                  dialog.cancel();
              }
          });
  		AlertDialog alertDialog=mDialogBuilder.create();

        TextView title = new TextView(this);
      	title.setPadding(10, 10, 10, 10);
      	title.setGravity(Gravity.CENTER);
      	title.setTextSize(20);

        alertDialog.setCustomTitle(title);
		alertDialog.setMessage(msg);
        alertDialog.show();
	}


	/**
	 * Focuses the field and asks for the soft keyboard.
	 */
	private void setFocus(EditText tvselect) {
		tvselect.requestFocus();
        InputMethodManager imgr = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imgr.showSoftInput(tvselect, InputMethodManager.SHOW_IMPLICIT);

	}

	/**
	 * True only when an active network exists and reports itself connected.
	 */
	private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


	/**
	 * Starts the camera with its output set to an Impact_Uploads file named "img_" plus the
	 * current epoch seconds. The name is stored before the camera returns; onActivityResult clears
	 * it when request 1 does not return RESULT_OK.
	 */
	private void takePicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		String externalstorage=Environment.getExternalStorageDirectory().toString();
		pictureFilename="img_"+System.currentTimeMillis()/1000;
		File directory = new File(externalstorage +
				"/Impact_Uploads");
		directory.mkdirs();
		File output = new File(directory, pictureFilename);
		if (output.exists()) {
			output.delete();
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
		startActivityForResult(intent, 1);

	}

	/**
	 * Persistable-state overload; it only calls super.
	 */
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
		super.onCreate(savedInstanceState, persistentState);

	}

	/**
	 * Request 2 is GPSPhoto: a flag of 1 continues the send without the distance check and with no
	 * button to re-enable, and any other value asks the user to try again. Request 1 is the
	 * camera: without RESULT_OK the picture name is cleared, so a mandatory picture is requested
	 * again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println(requestCode+" <-  request code");
		if(requestCode==2&&data!=null) {
			gpspicturesentflag=data.getIntExtra("gpspicturesent",0);
			if(gpspicturesentflag==1){
				ignoreDistanceandcontinue(null);
			} else {
				Toast.makeText(DetailsActivity.this,"Picture Not Sent! Please Try Again",Toast.LENGTH_SHORT).show();
			}
		}
		if (requestCode == 1 && resultCode != Activity.RESULT_OK)
		{
			pictureFilename = null;
			return;
		}
	}
	/**
	 * Inserts the bitmap into the MediaStore images with title "Title" and returns the resulting
	 * content Uri.
	 */
	public Uri getImageUri(Context inContext, Bitmap inImage) {
	    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	    inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
	    String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
	    return Uri.parse(path);
	}

	/**
	 * Returns the DATA column of the first row the resolver returns for uri.
	 */
	public String getRealPathFromURI(Uri uri) {
	    Cursor cursor = getContentResolver().query(uri, null, null, null, null);
	    cursor.moveToFirst();
	    int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
	    return cursor.getString(idx);
	}

	/**
	 * Send message to server
	 *
	 */

	private class FetchActivityResponse extends AsyncTask {
		/**
		 * Shows the shared progress dialog unless another task already shows one.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progress == null) {
				progress = new ProgressDialog(DetailsActivity.this);
				progress.setMessage("Please wait while sending activity info");
				progress.setCancelable(false);
				progress.show();
			}
		}

		/**
		 * Online, getSendMessage saves the activity locally and its JSON is posted with
		 * NetworkConnection.sendActivity. Offline with offline mode on, the activity is still
		 * saved locally and the message says it will sync later; otherwise nothing is saved and
		 * the user is asked to retry.
		 */
		@Override
		protected Object doInBackground(Object... objects) {
			ActivitySubmitObject obj = new ActivitySubmitObject();
			if (isNetworkAvailable()) {
				NetworkConnection nc = new NetworkConnection(DetailsActivity.this);
				obj = nc.sendActivity(getSendMessage());
			} else {
				String msg = "Network Not Available";
				if (Utils.getMobileOfflineFunctionality(getApplicationContext()) == 1) {
					// activity is stored locally and synced later
					msg += "\n" + "Activity Will Sync When Network is restored";
					getSendMessage();
				} else {
					msg += "\n" + "Please Retry When Network is restored";
				}
				obj.setStatusMessage(msg);

			}

			return obj;
		}

		/**
		 * A 200 with a positive actId is success: the outlet is marked sent today and the local
		 * activity saved, pictures are linked to the server id, any picture is uploaded, and OK
		 * returns to the customer list without reloading from the server. A 201 asks for OTP or
		 * scan verification, and any other reply shows the status message and keeps this screen
		 * open.
		 */
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			final ActivitySubmitObject obj = (ActivitySubmitObject) result;
			if (progress != null) {
				progress.cancel();
				progress.dismiss();
				progress = null;
			}

			if (obj != null) {
				String serverstatusmessage = obj.getStatusMessage();
				final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				String datestring = formatter.format(new Date());


                Log.e(TAG + "", "onPostExecute: Activity ID BEFORE SUBMIT --> "+activityid );
				if (obj.getRespCode() == 200 && obj.getActId()>0) {
					DataSource.getInstance(DetailsActivity.this).updateLastSentDate(outlet.getSpOId(), datestring);
					DataSource.getInstance(DetailsActivity.this).updateActivitySavedFlag(activityid, 1);
                    DataSource.getInstance(DetailsActivity.this).updatePictureActivityId(activityid, obj.getActId());
					if (pictureFilename!=null) {
						// The upload receives the file name, the local activity id and the server
						// activity id as text.
						String[] parms={pictureFilename, activityid + "", obj.getActId_str()};
						new UploadPicture().execute(parms);
					}
					new AlertDialog.Builder(DetailsActivity.this).setMessage(serverstatusmessage)
							.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Utils.locationUpdate.locationManager.removeUpdates(Utils.locationUpdate);
							Intent backintent = new Intent(DetailsActivity.this,
									CustomerListActivity.class);
							backintent.putExtra("getfromserver", false);             // don't reload from server
							backintent.putExtra("selectedDayId", selectedDayId);
							backintent.putExtra("selforother", selforother);
							backintent.putExtra("filterpos", filterpos);
							startActivity(backintent);
							finish();
						}
					}).create().show();
				} else if(obj.getRespCode()==201){
				           // OTP verification opens the code dialog with the server's verification
				           // id and timer in seconds; the send finishes in VerifyOtpAsync.
				           if (obj.getVerifyType().equalsIgnoreCase("OTP")) {
                                openDialogOTP(obj.getVerificationId(), obj.getTimer());
                                return;
                           }else if (obj.getVerifyType().equalsIgnoreCase("SCAN")){
							// Scan verification continues on the barcode screen, which receives
							// the local id, the server response, the outlet and the list state.
							Intent intent=new Intent(DetailsActivity.this,BarcodeScanListActivity.class);
							intent.putExtra("activityId",activityid);          // local activity id
							intent.putExtra("activitySubmitObj",obj);          // server response
						    intent.putExtra("SpOutlet",outlet);
							intent.putExtra("getfromserver", false);
							intent.putExtra("selectedday", selectedDayId);
							intent.putExtra("selforother", selforother);
							intent.putExtra("filterpos", filterpos);
							startActivity(intent);
							return;
						}
						}

				else {
					new AlertDialog.Builder(DetailsActivity.this).setMessage(serverstatusmessage)
							.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();


				}
			}
		}
	}

	/**
	 * Posts the visit picture as multipart form data: an "actid" text part with the server
	 * activity id, then a "myFile" JPEG part. Pictures wider than 400 px are scaled down and all
	 * are re-encoded at quality 70. The local file is deleted only when the response parses as
	 * JSON. The result is the response text, or "error" on any exception, and it is not shown to
	 * the user.
	 */
	private class UploadPicture extends AsyncTask<String,Integer,Object>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (progress == null) {
				progress = new ProgressDialog(DetailsActivity.this);
				progress.setMessage("Please wait while sending activity info");
				progress.setCancelable(false);
				progress.show();
			}

		}

		@Override
		protected Object doInBackground(String... params) {
			String filename=params[0];
			String activityid=params[1];
			String actIdString=params[2];

			final String TWO_HYPHENS = "--";
			// The boundary includes the current time in milliseconds, and every part delimiter, as
			// well as the closing one, repeats it.
			final String BOUNDARY = "*****" + Long.toString(System.currentTimeMillis()) + "*****";
			final String LINE_END = "\r\n";

			String externalstorage=Environment.getExternalStorageDirectory().toString();
			File file=new File(externalstorage + "/Impact_Uploads/"+filename);
			URL url = null;
			DataOutputStream out = null;

			try {
				url=new URL(Utils.getUploadPictureUrl());

				HttpURLConnection connection = (HttpURLConnection)url.openConnection();

				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setUseCaches(false);

				connection.setRequestMethod("POST");

		        connection.setRequestProperty("Connection", "Keep-Alive");
				connection.setRequestProperty("User-Agent", "Android Multipart HTTP Client 1.0");
				connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

				out = new DataOutputStream(connection.getOutputStream());


				out.writeBytes(TWO_HYPHENS + BOUNDARY + LINE_END);
				out.writeBytes("Content-Disposition: form-data; name=\"actid\"" + LINE_END);
				out.writeBytes("Content-Type: text/plain; charset=UTF-8" + LINE_END);
				out.writeBytes(LINE_END);
				out.writeBytes(actIdString);
				out.writeBytes(LINE_END);

				out.writeBytes(TWO_HYPHENS + BOUNDARY + LINE_END);
				out.writeBytes("Content-Disposition: form-data; name=\"myFile\"; filename=\"" +file.getName() + "\"" + LINE_END);
				out.writeBytes("Content-Type: image/jpeg" + LINE_END);
				out.writeBytes("Content-Transfer-Encoding: binary" + LINE_END);
				out.writeBytes(LINE_END);

				Bitmap bmp = BitmapFactory.decodeFile(externalstorage + "/Impact_Uploads/" + filename);
                // downscale wide pictures to reduce bandwidth

                ByteArrayOutputStream bytearrayOutputStream = new ByteArrayOutputStream();
                int newHeight = 0;
                int newWidth = 0;
                int maxwidth = 400;
                int width = bmp.getWidth();
                int height = bmp.getHeight();
                if (width > 0 && width > maxwidth) {
                    newWidth = maxwidth;
                    // The height keeps the aspect ratio with integer division: 1600x1200 becomes
                    // 400x300.
                    newHeight = (height * newWidth) / width;
                    Bitmap resized = Bitmap.createScaledBitmap(bmp, newWidth, newHeight, true);
                    resized.compress(Bitmap.CompressFormat.JPEG, 70, bytearrayOutputStream);
                } else {
                    bmp.compress(Bitmap.CompressFormat.JPEG, 70, bytearrayOutputStream);
                }
                InputStream bytearrayinputstream = new ByteArrayInputStream(bytearrayOutputStream.toByteArray());

				// Copies the encoded image in chunks of at most 1 MiB. For a ByteArrayInputStream,
				// available() is the number of bytes left and read fills the whole request, so
				// bufferSize equals bytesRead and the loop ends once all bytes are written.
				int maxBufferSize = 1024 * 1024;
				int bytesAvailable = bytearrayinputstream.available();
				int bufferSize = Math.min(bytesAvailable, maxBufferSize);
				byte[] buffer = new byte[bufferSize];

				int bytesRead = bytearrayinputstream.read(buffer, 0, bufferSize);
				while (bytesRead > 0) {
					out.write(buffer, 0, bufferSize);
					bytesAvailable = bytearrayinputstream.available();
					bufferSize = Math.min(bytesAvailable, maxBufferSize);
					bytesRead = bytearrayinputstream.read(buffer, 0, bufferSize);
				}

				out.writeBytes(LINE_END);
				out.writeBytes(TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + LINE_END);
				out.flush();
				InputStream input = connection.getInputStream();
				String jsonResponse = convertStreamToString(input);
				input.close();
				out.close();

				bytearrayinputstream.close();

				// A reply that is not JSON throws here, so the method returns "error" and the
				// picture file is kept.
				JSONObject respObj=new JSONObject(jsonResponse);
				if(file!=null&&file.exists()){
					file.delete();
				}
                Log.i("IMAGE_UPLOAD",jsonResponse);
                return jsonResponse;
			} catch (Exception e) {

				Log.e("MultipartRequest", "Multipart Form Upload Error");
				e.printStackTrace();
				return "error";
			}
		}

		@Override
		protected void onPostExecute(Object o) {
			super.onPostExecute(o);
		}

		/**
		 * Reads the stream line by line and joins the lines without separators.
		 */
		private String convertStreamToString(InputStream is) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			String line = null;
			try {
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return sb.toString();
		}
	}

	/**
	 * Marks which optional data the user touched: any edit of the four customer fields sets
	 * sendcustdetails, and any edit of the problem text sets sendproblem. Neither flag is cleared
	 * here once set.
	 */
	private class GenericTextWatcher implements TextWatcher{

        private View view;

        private GenericTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            switch(view.getId()){
                case R.id.evCustMob:
                case R.id.evCustAddress:
                case R.id.evCustLandmark:
                case R.id.evCustPin:
                        if(!sendcustdetails){
                        	sendcustdetails=true;
                        }
                    break;
                case R.id.et_notifyproblem:
                    if(!sendproblem){
                        sendproblem=true;
                    }
                    break;
                default:
                    break;
            }
        }

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after){}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
	}


    /**
     * Loads the delivery outcomes (sequences 5 and 6) into listdelivery and valsdelivery, then
     * wires the delivery spinner. An empty PaymentType table clears the cached service body and
     * the outcomes timestamp, then loads every outcome from the network without filtering. A local
     * query with no rows returns early and leaves valsdelivery empty.
     */
    private class FetchDeliveryModes extends AsyncTask {

        @Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progress == null) {
				progress = new ProgressDialog(DetailsActivity.this);
				progress.setMessage("Please wait while fetching Delivery Outcomes");
				progress.setCancelable(false);
				progress.show();
			}

		}

		@Override
		protected Object doInBackground(Object... objects) {
            Cursor checkcursor = DataSource.getInstance(DetailsActivity.this).fetchData("SELECT count(*) FROM PaymentType   ");

            if(checkcursor!=null){
                checkcursor.moveToFirst();
                int servercount=checkcursor.getInt(0);
                checkcursor.close();

                String q1 = "SELECT * FROM PaymentType  where outcomeSequence in(5,6) ";
                if(servercount==0) {
					Utils.SERVICE_BODY=null;
					Utils.setOutcomesLastUpdatedTime(DetailsActivity.this,"");					// clear the timestamp so all outcomes are fetched again

                    listdelivery=new NetworkConnection(DetailsActivity.this).fetchOutcomes();
                    if(listdelivery!=null){
                        valsdelivery=new String[listdelivery.size()];
                        for (int i = 0; i < valsdelivery.length; i++) {
                            valsdelivery[i] = listdelivery.get(i).getOutcomeName();
                        }
                    }
                    Log.d(TAG, "fetching data server  " + servercount);

                }else {
                    Cursor cursor=DataSource.getInstance(DetailsActivity.this).fetchData(q1);
                    if(cursor!=null){

                        if (cursor.getCount() == 0) {
                            cursor.close();
                            return null;
                        }

                        Log.d(TAG, "fetching data from db " + cursor.getCount());
                        listdelivery = new ArrayList<PaymentType>();

                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            PaymentType result = new PaymentType();
                            result.setLastUpdBy(cursor.getString(4));
                            result.setLastUpdOn(cursor.getString(5));
                            result.setOutcomeName(cursor.getString(3));
                            result.setOutcomeId(cursor.getInt(2));
                            result.setOutcomeSequence(cursor.getInt(1));
                            result.setDistId(cursor.getInt(0));
                            listdelivery.add(result);
                            cursor.moveToNext();
                        }
                        valsdelivery=new String[listdelivery.size()];
                        for (int i = 0; i < valsdelivery.length; i++) {
                            valsdelivery[i] = listdelivery.get(i).getOutcomeName();
                        }
                    }
                    cursor.close();
                }
                return null;
            }
			return new NetworkConnection(DetailsActivity.this).fetchOutcomes();
		}

		/**
		 * Attaches the delivery labels and the listener. Selecting an outcome shows or hides the
		 * delivery amount and SKU section, then narrows the collection outcomes to the ones that
		 * fit it.
		 */
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(
					DetailsActivity.this, R.layout.spinner_item,valsdelivery);
			dataAdapter2.setDropDownViewResource(R.layout.spinnerlist);
			spin_delivery.setAdapter(dataAdapter2);


			spin_delivery.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent,
	                   View view, int position, long id) {

					String selectedItem = (String)spin_delivery.getSelectedItem();
					Utils.logMessage(selectedItem+" Spinner1: position=" + position
	                           + " id=" + id, Log.DEBUG);

					String currentselected=parent.getItemAtPosition(position).toString();
					if(position!=-1&&listdelivery!=null&&listdelivery.size()>0){
						int deliverySequence=listdelivery.get(position).getOutcomeSequence();			//sequence
						// Sequence 5 shows the delivery amount, and the SKU section too when the
						// outlet has SKUs. Any other sequence hides both and tries to select the
						// same-named outcome in the collection spinner.
						if(deliverySequence==5){
							ll_deliveryamount.setVisibility(LinearLayout.VISIBLE);
							if(outlet.getSkus()!=null && outlet.getSkus().size()>0){
									ll_deliveryline_inner2.setVisibility(ll_deliveryline_inner2.VISIBLE);
								}
						}else {

                            copySpinner(currentselected);
							ll_deliveryamount.setVisibility(LinearLayout.GONE);
							ll_deliveryline_inner2.setVisibility(ll_deliveryline_inner2.GONE);
						}

                        // restrict the payment outcomes to those matching the delivery outcome
                        if(currentselected.equalsIgnoreCase("Delivered")){
                            if(masterlist!=null && masterlist.size()>0) {
                                if (list == null) list = new ArrayList<>();
                                list.clear();
                                for (PaymentType type : masterlist) {
                                    if (deliveryDeliveredList.contains(type.getOutcomeName().toLowerCase())) {
                                        list.add(type);

                                    }
                                }
                                vals = new String[list.size()];
                                for (int k = 0; k < vals.length; k++) {
                                    vals[k] = list.get(k).getOutcomeName();
                                }
                                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(DetailsActivity.this, R.layout.spinner_item, vals);
                                dataAdapter.setDropDownViewResource(R.layout.spinnerlist);
                                spin_collection.setAdapter(dataAdapter);
                            }
                        } else if(currentselected.equalsIgnoreCase("Partial Delivery")){
                            if(masterlist!=null && masterlist.size()>0) {
                                if (list == null) list = new ArrayList<>();
                                list.clear();
                                for (PaymentType type : masterlist) {
                                    if (deliveryPartialReturnList.contains(type.getOutcomeName().toLowerCase())) {
                                        list.add(type);

                                    }
                                }
                                vals = new String[list.size()];
                                for (int k = 0; k < vals.length; k++) {
                                    vals[k] = list.get(k).getOutcomeName();
                                }
                                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(DetailsActivity.this, R.layout.spinner_item, vals);
                                dataAdapter.setDropDownViewResource(R.layout.spinnerlist);
                                spin_collection.setAdapter(dataAdapter);

                            }
                        }else if(currentselected.equalsIgnoreCase("Full Return")){
                            if(masterlist!=null && masterlist.size()>0) {
                                if (list == null) list = new ArrayList<>();
                                list.clear();
                                for (PaymentType type : masterlist) {
                                    if (deliveryFullReturnList.contains(type.getOutcomeName().toLowerCase())) {
                                        list.add(type);

                                    }
                                }
                                vals = new String[list.size()];
                                for (int k = 0; k < vals.length; k++) {
                                    vals[k] = list.get(k).getOutcomeName();
                                }
                                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(DetailsActivity.this, R.layout.spinner_item, vals);
                                dataAdapter.setDropDownViewResource(R.layout.spinnerlist);
                                spin_collection.setAdapter(dataAdapter);
                            }
                        }
                        else {
                            if(masterlist!=null && masterlist.size()>0) {
                                if (list == null) list = new ArrayList<>();
                                list.clear();
                                for (PaymentType type : masterlist) {
                                    list.add(type);
                                }
                                vals = new String[list.size()];
                                for (int k = 0; k < vals.length; k++) {
                                    vals[k] = list.get(k).getOutcomeName();
                                }
                                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(DetailsActivity.this, R.layout.spinner_item, vals);
                                dataAdapter.setDropDownViewResource(R.layout.spinnerlist);
                                spin_collection.setAdapter(dataAdapter);
                                copySpinner(currentselected);

                            }
                        }
					}

	            }

	            @Override
	            public void onNothingSelected(AdapterView<?> parent) {
	            	// -1 makes getSendMessage send the "0" defaults for delivery.
	            	deliveryselectedId=-1;
	            }
	        });

			if (progress != null) {
				progress.cancel();
				progress.dismiss();
				progress = null;
			}
		}
	}


    /**
     * Loads the collection outcomes (sequences 1 and 2) into list, vals and masterlist, then wires
     * the collection spinner. An empty table triggers the same network fallback as the delivery
     * loader.
     */
    private class FetchPaymentModes extends AsyncTask {

        @Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progress == null) {
				progress = new ProgressDialog(DetailsActivity.this);
				progress.setMessage("Please wait while fetching Outcomes data");
				progress.setCancelable(false);
				progress.show();
			}

		}

		@Override
		protected Object doInBackground(Object... objects) {
            Cursor checkcursor = DataSource.getInstance(DetailsActivity.this).fetchData("SELECT count(*) FROM PaymentType   ");
            if(checkcursor!=null) {
                checkcursor.moveToFirst();
                int servercount = checkcursor.getInt(0);
                checkcursor.close();

                if (servercount == 0) {
					Utils.SERVICE_BODY = null;
					Utils.setOutcomesLastUpdatedTime(DetailsActivity.this,"");               // clear the timestamp so all outcomes are fetched again
                    list = new NetworkConnection(DetailsActivity.this).fetchOutcomes();
					if(list!=null){
                                Gson gson3 = new Gson();
                                String json3 = gson3.toJson(list);
                                Type collectionType2 = new TypeToken<ArrayList<PaymentType>>() { }.getType();
                                // A separate copy is needed because the delivery listener clears
                                // and refills list; if masterlist were the same list, the full set
                                // would be lost on the first delivery selection.
                                masterlist = gson3.fromJson(json3, collectionType2);             // deep copy of the full list
                                vals = new String[list.size()];
                                for (int i = 0; i < vals.length; i++) {
                                    vals[i] = list.get(i).getOutcomeName();
                                }
                            }
                } else {
                    String q1 = "SELECT * FROM PaymentType  where outcomeSequence in (1,2) ";
                    Cursor cursor = DataSource.getInstance(DetailsActivity.this).fetchData(q1);
                    if(cursor!=null){
                        list = new ArrayList<>();
                        while (cursor.moveToNext()) {
                            PaymentType result = new PaymentType();
                            result.setLastUpdBy(cursor.getString(4));
                            result.setLastUpdOn(cursor.getString(5));
                            result.setOutcomeName(cursor.getString(3));
                            result.setOutcomeId(cursor.getInt(2));
                            result.setOutcomeSequence(cursor.getInt(1));
                            result.setDistId(cursor.getInt(0));
                            list.add(result);
                        }
                        Gson gson3 = new Gson();
                        String json3 = gson3.toJson(list);
                        Type collectionType2 = new TypeToken<ArrayList<PaymentType>>() { }.getType();
                        masterlist = gson3.fromJson(json3, collectionType2);
                        vals = new String[list.size()];
                        for (int i = 0; i < vals.length; i++) {
                            vals[i] = list.get(i).getOutcomeName();
                        }
                    }
                    cursor.close();
                }
                return null;
            }
			return new NetworkConnection(DetailsActivity.this).fetchOutcomes();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
					DetailsActivity.this, R.layout.spinner_item,vals);
			dataAdapter.setDropDownViewResource(R.layout.spinnerlist);
			spin_collection.setSelection(2);
			spin_collection.setAdapter(dataAdapter);
			int pos=((ArrayAdapter) spin_collection.getAdapter()).getPosition("No Bill");
			spin_collection.setOnItemSelectedListener(new OnItemSelectedListener() {

				// A sequence 1 outcome (payment taken) shows the amount field and the bill rows;
				// other outcomes hide them.
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					Utils.logMessage("Spinner1: position=" + position
	                           + " id=" + id, Log.DEBUG);
					selectedId=position;
					if ( selectedId != -1 && list!=null && list.size()>0) {
		    			if(list.get(selectedId).getOutcomeSequence() == 1){
		    				amountlayout.setVisibility(amountlayout.VISIBLE);
                            ll_paymentline2.setVisibility(ll_paymentline2.VISIBLE);
		    			}else{
		    				amountlayout.setVisibility(amountlayout.GONE);
                            ll_paymentline2.setVisibility(ll_paymentline2.GONE);
		    			}
					}
	            }
	            @Override
	            public void onNothingSelected(AdapterView<?> parent) {
	            	// -1 makes checkValidation ask for a payment option.
	            	selectedId=-1;
	            }
	        });

            ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(DetailsActivity.this, R.layout.spinner_item,paymentTypes);
            dataAdapter1.setDropDownViewResource(R.layout.spinnerlist);
			if (progress != null) {
				progress.cancel();
				progress.dismiss();
				progress = null;
			}

			hidepayments();
		}
	}

/**
 * Loads the order outcomes (sequences 3 and 4) into listorder and valsorder, then wires the order
 * spinner. An empty table triggers the same network fallback as the other loaders.
 */
private class FetchOrderModes extends AsyncTask {

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (progress == null) {
			progress = new ProgressDialog(DetailsActivity.this);
			progress.setMessage("Please wait while fetching Order Outcomes");
			progress.setCancelable(false);
			progress.show();
		}

	}

	@Override
	protected Object doInBackground(Object... objects) {

        Cursor checkcursor = DataSource.getInstance(DetailsActivity.this).fetchData("SELECT count(*) FROM PaymentType   ");

        if(checkcursor!=null){
            checkcursor.moveToFirst();
            int servercount=checkcursor.getInt(0);
            checkcursor.close();
            String q1 = "SELECT * FROM PaymentType  where outcomeSequence in(3,4) ";
            if(servercount==0) {
				Utils.SERVICE_BODY=null;
				Utils.setOutcomesLastUpdatedTime(DetailsActivity.this,"");				// clear the timestamp so all outcomes are fetched again
                listorder=new NetworkConnection(DetailsActivity.this).fetchOutcomes();
                if(listorder!=null){

					// an extra "do not consider" entry is offered when the outlet was already sent today
					int orderslen=listorder.size();
					if(outlet.getLastSentDate()!=null) {
						String datestring = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

						if(datestring.equalsIgnoreCase(outlet.getLastSentDate())) orderslen++;
					}

                    valsorder=new String[orderslen];
                    for (int i = 0; i < listorder.size(); i++) {
                        valsorder[i] = listorder.get(i).getOutcomeName();
                    }
					if(orderslen>listorder.size()) valsorder[orderslen-1]="--DO NOT CONSIDER--";
                }
                Log.d(TAG, "fetching data server  " + servercount);

            }else {
                Cursor cursor=DataSource.getInstance(DetailsActivity.this).fetchData(q1);
                if(cursor!=null){

                if (cursor.getCount() == 0) {
                    cursor.close();
                    return null;
                }

                Log.d(TAG, "fetching data from db " + cursor.getCount());
                listorder = new ArrayList<PaymentType>();

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    PaymentType result = new PaymentType();
                    result.setLastUpdBy(cursor.getString(4));
                    result.setLastUpdOn(cursor.getString(5));
                    result.setOutcomeName(cursor.getString(3));
                    result.setOutcomeId(cursor.getInt(2));
                    result.setOutcomeSequence(cursor.getInt(1));
                    result.setDistId(cursor.getInt(0));
                    listorder.add(result);
                    cursor.moveToNext();
                }
                    int orderslen=listorder.size();
                    if(outlet.getLastSentDate()!=null) {
                        String datestring = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                        if(datestring.equalsIgnoreCase(outlet.getLastSentDate())) orderslen++;
                    }
                    valsorder=new String[orderslen];
                for (int i = 0; i < listorder.size(); i++) {
                    valsorder[i] = listorder.get(i).getOutcomeName();
                }
					if(orderslen>listorder.size()) valsorder[orderslen-1]="--DO NOT CONSIDER--";
            }
            cursor.close();
            }
            return null;
        }
		return new NetworkConnection(DetailsActivity.this).fetchOutcomes();
	}


	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);

		ArrayAdapter<String> dataAdapter3 = new ArrayAdapter<String>(
				DetailsActivity.this, R.layout.spinner_item,valsorder);
		dataAdapter3.setDropDownViewResource(R.layout.spinnerlist);
		spin3.setAdapter(dataAdapter3);
		spin3.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The order choice is mirrored into the collection spinner. Sequence 3 (an order
				// with a value) shows the order amount field, and the extra entry hides it.
				orderselectedId=position;
				if(orderselectedId!=-1&&listorder!=null&&listorder.size()>0){
					String currentselected=parent.getItemAtPosition(position).toString();

					copySpinner(currentselected);
                    if(orderselectedId < listorder.size() && listorder.get(orderselectedId).getOutcomeSequence() == 3) {
                        orderamountlayout.setVisibility(LinearLayout.VISIBLE);
                    } else {
                        orderamountlayout.setVisibility(LinearLayout.GONE);
                    }
				}

			}


            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            	orderselectedId=-1;
            }
        });


		if (progress != null) {
			progress.cancel();
			progress.dismiss();
			progress = null;
		}
		// Hides the order controls when no order outcomes were loaded.
		hideorders();
	}

}


    /**
     * Selects the collection entry whose label equals source. Only positions above 0 are applied,
     * so an absent label (-1) and the first entry leave the current selection. For example,
     * "Outlet Closed" at position 3 is selected.
     */
    private void copySpinner(String source) {
			// select the same outcome in the collection spinner, if it is listed there
			if(spin_collection != null && spin_collection.getAdapter()!=null){
					int pos= ((ArrayAdapter) spin_collection.getAdapter()).getPosition(source);
				     		if(pos>0)
				     			spin_collection.setSelection(pos);
				     	}
	}


    /**
     * One payment row outside summary mode. Its amount and payment type are read live from its
     * widgets, and the bill number comes from an editable field or a fixed string.
     */
    public class BillViews  {
        public String getBillno() {
            // Rows built with a fixed bill number have no bill number field, so the stored string
            // is returned.
            if(etBillno==null) return billno;
            return etBillno.getText().toString();
        }

		public String getBillamt() {
            if(etBillamt==null) return null;
            return etBillamt.getText().toString();
        }

        public String getPaymentType() {
            if(spPaymenttype==null) return null;
            return spPaymenttype.getSelectedItem().toString();
        }

        EditText etBillamt;

        public EditText getEtBillamt() {
            return etBillamt;
        }

        public void setEtBillamt(EditText etBillamt) {
            this.etBillamt = etBillamt;
        }

        public EditText getEtBillno() {
            return etBillno;
        }

        public void setEtBillno(EditText etBillno) {
            this.etBillno = etBillno;
        }

        public Spinner getSpPaymenttype() {
            return spPaymenttype;
        }

        public void setSpPaymenttype(Spinner spPaymenttype) {
            this.spPaymenttype = spPaymenttype;
        }

        public TextView getTvDeliveryOutcome() {
            return tvDeliveryOutcome;
        }

        public void setTvDeliveryOutcome(TextView tvDeliveryOutcome) {
            this.tvDeliveryOutcome = tvDeliveryOutcome;
        }

        public TextView getTvCollectionOutcome() {
            return tvCollectionOutcome;
        }

        public void setTvCollectionOutcome(TextView tvCollectionOutcome) {
            this.tvCollectionOutcome = tvCollectionOutcome;
        }

        public TextView getTvPaymentType() {
            return tvPaymentType;
        }

        public void setTvPaymentType(TextView tvPaymentType) {
            this.tvPaymentType = tvPaymentType;
        }

        public TextView getTvDeliveryAmt() {
            return tvDeliveryAmt;
        }

        public void setTvDeliveryAmt(TextView tvDeliveryAmt) {
            this.tvDeliveryAmt = tvDeliveryAmt;
        }

        public TextView getTvReturnAmt() {
            return tvReturnAmt;
        }

        public void setTvReturnAmt(TextView tvReturnAmt) {
            this.tvReturnAmt = tvReturnAmt;
        }

        public TextView getTvCollectionAmt() {
            return tvCollectionAmt;
        }

        public void setTvCollectionAmt(TextView tvCollectionAmt) {
            this.tvCollectionAmt = tvCollectionAmt;
        }

        EditText etBillno;
        TextView tvDeliveryOutcome;
        TextView tvCollectionOutcome;
        TextView tvPaymentType;
        TextView tvDeliveryAmt;
        TextView tvReturnAmt;
        TextView tvCollectionAmt;

        Spinner spPaymenttype;
        String billno;
        public void setBillno(String billno) {
            this.billno = billno;
        }

        /**
         * Empty row; every getter then returns null, as the widgets and bill number are unset.
         */
        public BillViews() {

        }

        /**
         * Row whose bill number the user types.
         */
        public BillViews(EditText etBillamt, EditText etBillno, Spinner spPaymenttype) {
            this.etBillamt = etBillamt;
            this.etBillno = etBillno;
            this.spPaymenttype = spPaymenttype;
        }
        /**
         * Row for a known outlet bill with a fixed number.
         */
        public BillViews(EditText etBillamt, String billno, Spinner spPaymenttype) {
            this.etBillamt = etBillamt;
            this.billno = billno;
            this.spPaymenttype = spPaymenttype;
        }

    }


    /**
     * Starts location updates and opens GPSPhoto with the outlet and its stored coordinates.
     * Request code 2 routes the result to onActivityResult, which may continue the send.
     */
    void callGPSPhotoActivity() {

        Utils.locationUpdate.getGPSUpdates(this);
        Intent gpsphotoIntent = new Intent(DetailsActivity.this,
                GPSPhoto.class);
        gpsphotoIntent.putExtra("google_place_latitude", outlet.getLatitude());
        gpsphotoIntent.putExtra("google_place_longitude", outlet.getLongitude());
		gpsphotoIntent.putExtra("Outlet", outlet);
        startActivityForResult(gpsphotoIntent, 2);

    }

	/**
	 * Hides the soft keyboard only when a view currently has focus.
	 */
	private void hideKeyboard() {
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Formats a duration as hh:mm:ss by taking the remainder in each unit: 3725000 ms gives 1 h,
	 * 62 - 60 = 2 min and 3725 - 3720 = 5 s, so "01:02:05".
	 */
	private String hmsTimeFormatter(long milliSeconds) {

		String hms = String.format("%02d:%02d:%02d",
				TimeUnit.MILLISECONDS.toHours(milliSeconds),
				TimeUnit.MILLISECONDS.toMinutes(milliSeconds) -
						TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliSeconds)),
				TimeUnit.MILLISECONDS.toSeconds(milliSeconds) -
						TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliSeconds))
		);

		return hms;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	/**
	 * Recomputes the total over every payment row on any amount edit and shows it in etAmount.
	 * Rows that do not parse are skipped, so "100", "50.5" and "" give rpsymb followed by "150.5".
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// recompute the total of all entered bill amounts
		BigDecimal totalamt=new BigDecimal(0);
		for(BillViews billrow :billrows) {
			try {
				totalamt=totalamt.add(new BigDecimal(billrow. getBillamt()));
			} catch (Exception ex){

			}

		}
		etAmount.setText(rpsymb+format.format(totalamt));
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * Posts the entered code with its verification id. 200 reads actId and finishes the send like
	 * a direct success. 400, 401 and 404 show the server message, and 500 shows a server error.
	 */
	private class VerifyOtpAsync extends AsyncTask<String, String, String> {

		/**
		 * response is null when the post failed. respObject is parsed only for the status codes
		 * handled in onPostExecute.
		 */
		private NetworkResponseObject response;
		NetworkStatusObject statusObject = new NetworkStatusObject();
		private JSONObject respObject;
		private boolean exception;

		/**
		 * Closes the OTP dialog and stops its countdown. It then shows a new progress dialog in
		 * the shared field, whether or not one was already showing.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (alertVerifydialog!=null) {

				if(alertVerifydialog.isShowing()) {
					alertVerifydialog.cancel();
				}
			}
			countDownTimer.cancel();
			timerStatus = TimerStatus.STOPPED;
			progress = new ProgressDialog(DetailsActivity.this);
			progress.setMessage("Please wait while Verifying OTP ..");
			progress.setCancelable(false);
			progress.show();
		}



		/**
		 * Posts jsonVerifySendObject to the verify URL and parses the body as JSON for 200, 400,
		 * 401, 404 and 500. A null response or a parse failure sets exception.
		 */
		@Override
		protected String doInBackground(String... params) {
			try {
				Httpclient httpclient = new Httpclient(DetailsActivity.this);
				Log.e(TAG + "", "VERIFY OTP REQUEST sent");
				response = httpclient.SendHttpPost(Utils.VerifyOTPUrl(), jsonVerifySendObject);
				Log.e(TAG + "", "VERIFY OTP RESPONSE ---> " + response);
				if (response == null) {
					exception = true;
					return null;
				} else {
					exception = false;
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
			return response.getResponseString();
		}

		/**
		 * A 200 with a body completes the send as a direct success does: the outlet is marked sent
		 * today, the local activity is marked saved, and OK returns to the customer list with its
		 * state. Errors show the server message or a fixed text, and any exception here is only
		 * printed.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progress.dismiss();
			hideKeyboard();
			try {

				if (response == null) {
					exception = true;
					if (alertVerifydialog!=null && alertVerifydialog.isShowing()) {
						alertVerifydialog.cancel();
					}

					AlertDialogManager.showAlertCancelableFalse(DetailsActivity.this, "Error", "Network Error Occured...Please try again !", "OK");

				} else if (response.getResponseCode() == 200) {
					if (respObject != null) {
						if (alertVerifydialog!=null && alertVerifydialog.isShowing()) {
							alertVerifydialog.cancel();
						}
						final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
						String datestring = formatter.format(new Date());
						int actId = respObject.getInt("actId");
                        Log.e(TAG + "", "onPostExecute: Activity ID AFTER SUBMIT --> "+activityid );
						DataSource.getInstance(DetailsActivity.this).updateLastSentDate(outlet.getSpOId(), datestring);
						DataSource.getInstance(DetailsActivity.this).updateActivitySavedFlag(activityid, 1);
						DataSource.getInstance(DetailsActivity.this).updatePictureActivityId(activityid, actId);      // links saved pictures to the server activity id for later upload
						AlertDialog.Builder builder = new AlertDialog.Builder(DetailsActivity.this);
						builder.setMessage(respObject.getString("statusMessage"));
						builder.setCancelable(false);
						builder.setPositiveButton(
								"OK",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										if(Utils.locationUpdate!=null){
											Utils.locationUpdate.locationManager.removeUpdates(Utils.locationUpdate);
										}
										Intent intent = new Intent(DetailsActivity.this, CustomerListActivity.class);
										intent.putExtra("getfromserver", false);
										intent.putExtra("selectedDayId", selectedDayId);
										intent.putExtra("selforother", selforother);
										intent.putExtra("filterpos", filterpos);
										startActivity(intent);
										DetailsActivity.this.finish();
									}
								});
						AlertDialog dialog = builder.create();
						dialog.show();
					}

				} else if (response.getResponseCode() == 400 || response.getResponseCode() == 401) {
					if (alertVerifydialog!=null && alertVerifydialog.isShowing()) {
						alertVerifydialog.cancel();
					}
					// For 400 and 401, the server's statusMessage is shown in a non-cancelable
					// error dialog.
					statusObject.setStatusMessage(respObject.getString("statusMessage"));
					AlertDialog.Builder builder = new AlertDialog.Builder(DetailsActivity.this);
					builder.setTitle("Error");
					builder.setMessage(statusObject.getStatusMessage());
					builder.setCancelable(false);
					builder.setPositiveButton(
							"OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					AlertDialog dialog = builder.create();
					dialog.show();
				} else if (response.getResponseCode() == 404) {
					AlertDialogManager.showAlertCancelableFalse(DetailsActivity.this, "Error", respObject.getString("statusMessage"), "OK");
				} else if (response.getResponseCode() == 500) {
					if (alertVerifydialog!=null && alertVerifydialog.isShowing()) {
						alertVerifydialog.cancel();
					}
					AlertDialogManager.showAlertCancelableFalse(DetailsActivity.this, "Server Error", "There is problem connecting to server!  Please try again", "OK");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
