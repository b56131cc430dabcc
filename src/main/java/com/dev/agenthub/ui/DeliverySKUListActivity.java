/*
 * Shows the SKU lines of one delivery bill and lets the user record returns, the delivery outcome,
 * the collection outcome and its reasons, the payment type and the amounts. Every edit is written
 * straight into the shared bill in DetailsActivity.bills, keyed by the BILLNO extra, while a Gson
 * copy taken in onCreate is replayed once in onStart to restore the saved choices. Return
 * quantities flow through setOutcomes, which totals the lines, picks the delivery outcome and
 * fills the delivery and return amounts. The delivery spinner's listener then narrows the
 * collection spinner to the reasons that fit that outcome. onCreate loads the delivery outcomes
 * before the collection outcomes, and both spinner listeners read those lists.
 */
package com.dev.agenthub.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dev.agenthub.databases.DataSource;
import com.dev.agenthub.network.PaymentType;
import com.dev.agenthub.utils.Utils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obbevo.impact.huluser.ImpactUserApplication;
import com.obbevo.impact.huluser.R;
import com.obbevo.impact.huluser.adapters.DeliverySKUAdapter;
import com.obbevo.impact.huluser.dataobjects.DeliveryBill;
import com.obbevo.impact.huluser.dataobjects.DeliverySKU;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeliverySKUListActivity extends Activity implements View.OnClickListener
{

    /**
     * Sent to the analytics tracker as this screen's name in onCreate.
     */
    private static final String TAG			= "Billsdetails";
    TextView							        outletname_tv;
    private DeliverySKUAdapter	adapter;
    ListView						        lv;
    /**
     * skulist is the bill's full line list; filteredList is reused by the search watcher and by
     * the returned-only checkbox, and whichever runs last decides what the list view shows.
     */
    ArrayList<DeliverySKU>	skulist, filteredList;

    private ProgressDialog	    progress		= null;
    private EditText				  etDeliverAmt, etReturnValue, etCollectionAmount;

    TextView							    t1;
    private Spinner					  spin_collection, spin_delivery, spin_payment;
    /**
     * Names of the delivery outcomes, index-aligned with listdelivery and with the delivery
     * spinner positions; it stays empty when the table has no rows, and the delivery spinner then
     * gets no adapter.
     */
    private String[]				  valsdelivery				  = new String[] {};
    LinearLayout						ll_deliveryamount, ll_deliveryline_inner2;

    /**
     * These three lists are lowercase because they are compared with lowercased outcome names from
     * the table, to choose the collection reasons offered for partial delivery, full return and
     * delivered.
     */
    List<String>						deliveryPartialReturnList	= Arrays.asList("no order", "wrong product", "product short/not available", "less money", "damaged product");
    List<String>						deliveryFullReturnList		= Arrays.asList("no order/wrong order", "outlet closed", "owner not available",
                                                    "no money", "delayed delivery", "outlet not found", "outlet not attempted");
    List<String>						deliveryDeliveredList		  = Arrays.asList("bill paid", "part payment");

    ArrayList<PaymentType>				listorder;
    ArrayList<PaymentType>				listTemp;
    /**
     * Delivery outcomes (sequence 5 or 6); the delivery listener indexes it by spinner position,
     * so its order must match valsdelivery.
     */
    ArrayList<PaymentType>				listdelivery;
    /**
     * Current entries of the collection spinner, index-aligned with vals. The delivery listener
     * clears and refills it in place, so a position only makes sense against the adapter built
     * from the same contents.
     */
    public static ArrayList<PaymentType>	paymentlist;
    /**
     * Gson copy of the first collection outcome load; every rebuild of paymentlist filters from
     * this full set.
     */
    ArrayList<PaymentType>				masterlist;
    /**
     * Position of the current delivery selection, used by the collection listener to test for a
     * full return.
     */
    int					deliveryselectedId;
    public static int					sendPosToAdapter			= 0;
    /**
     * Static flags, so their values are shared with other classes and between instances; onCreate
     * resets the first two to 0, and the delivery listener raises updateSKUReasonSpinnerFlag to 1
     * and sets setInnerSpinnerFlag to 1 only for a full return.
     */
    public static int					updateSKUReasonSpinnerFlag	= 0;
    public static int					setFirstTimeSpinnerFlag		= 0;
    public static int					setInnerSpinnerFlag			  = 0;

    /**
     * Replaced in onCreate by the labels from the configured payment type sequence.
     */
    private String[]				paymentTypes = { "Signed Bill", "Cash", "Cheque" };

    /**
     * Count of SKUs per outcome name, rebuilt by setMainResonEntry.
     */
    Map<String, Integer>		calulatedMap;
    /**
     * The live bill object from the shared map, so the listeners' writes show up here; it stays
     * null when no BILLNO was passed.
     */
    DeliveryBill					bill						= null;

    /**
     * Independent copy of the bill as it stood on entry. onStart replays it and then sets it to
     * null.
     */
    DeliveryBill					billAtCreate				  = null;

    private EditText				searchBox;

    private Tracker	     	mTracker;
    String							billno;
    Button							btnForceSend;
    CheckBox				    btnReturnAll;
    /**
     * Labels of the collection spinner. The defaults are only kept when the PaymentType table is
     * empty; otherwise they are replaced by the loaded outcome names.
     */
    public static String[]			vals						= new String[] { "check", "paid", "cash", "shop closed" };
    RelativeLayout					amountlayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The no-title feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.deliveryskulistview);

        ImpactUserApplication application = (ImpactUserApplication) getApplication();
		    mTracker = application.getDefaultTracker();
        // Registers this screen under TAG and sends one screen-view hit each time the activity is
        // created.
        mTracker.setScreenName(TAG);
		    mTracker.send(new HitBuilders.AppViewBuilder().build());
		
        billno = getIntent().getExtras().getString("BILLNO");
        if (billno == null)
        {
            skulist = DetailsActivity.skus;
            // The lines above the list write to DetailsActivity.bills under BILLNO; without one,
            // to this bill.
            DetailsActivity.bills.put(null, new DeliveryBill());
        } else
        {
            // bill is the same object the field watchers and listeners update below.
            bill = DetailsActivity.bills.get(billno);
            Gson gson = new Gson();
            // Serialising and parsing back with Gson gives a deep copy, so later writes to the
            // live bill leave the snapshot at its entry values.
            String json = gson.toJson(bill);

            Gson gson2 = new Gson();
            billAtCreate = gson2.fromJson(json, DeliveryBill.class);

            // The list view edits these SKU objects directly, so return quantities and reasons
            // land in the shared bill.
            skulist = DetailsActivity.bills.get(billno).getSkus();
        }

        outletname_tv = (TextView) findViewById(R.id.outletname_tv);
        if (getIntent().getStringExtra("outletname") != null)
        {
            outletname_tv.setText(getIntent().getStringExtra("outletname"));
        }

        // Each character of the configured sequence selects one label, in order; for example "CQ"
        // gives Cash then Cheque. A character other than S, C or Q adds a null entry, and an empty
        // sequence leaves the payment spinner with no items.
        String paymentTypeSeq = Utils.getPaymentTypeSequence(this);
        Map<String, String> paymentTypeMap = new HashMap<String, String>();
        paymentTypeMap.put("S", "Signed Bill");
        paymentTypeMap.put("C", "Cash");
        paymentTypeMap.put("Q", "Cheque");
        List<String> paymentTypeList = new ArrayList<String>();
        int len = paymentTypeSeq.length();
        for (int i = 0; i < len; i++)
        {
            String option = String.valueOf(paymentTypeSeq.charAt(i));
            paymentTypeList.add(paymentTypeMap.get(option));
        }
        paymentTypes = paymentTypeList.toArray(new String[] {});

        lv = (ListView) findViewById(R.id.lv_activity);
        t1 = (TextView) findViewById(R.id.tvOption1);
        t1.setText("REASON ENTRY");

        spin_collection = (Spinner) findViewById(R.id.paymentVals);

        spin_delivery = (Spinner) findViewById(R.id.deliveryVals);
        // The delivery outcome is chosen by setOutcomes from the return quantities, not by the
        // user.
        spin_delivery.setEnabled(false);
        spin_payment = (Spinner) findViewById(R.id.paymentType);

        ll_deliveryamount = (LinearLayout) findViewById(R.id.ll_deliveryamount);

        amountlayout = (RelativeLayout) findViewById(R.id.collectionline3_dynamic);

        etDeliverAmt = (EditText) findViewById(R.id.etDeliveryAmount);
        // The delivery amount is computed by setOutcomes; the user cannot type it.
        etDeliverAmt.setEnabled(false);
        etReturnValue = (EditText) findViewById(R.id.etReturnAmount);
        etCollectionAmount = (EditText) findViewById(R.id.evCollectionAmt);

        etDeliverAmt.addTextChangedListener(new TextWatcher()
        {
            // Value before the current edit, captured so afterTextChanged can tell whether the
            // amount really changed.
            BigDecimal beforeval;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                System.out.println(s);
                String beforeAmount = s.toString();
                // s holds the text before the change; an empty field counts as 0.
                if (beforeAmount == null || "".equalsIgnoreCase(beforeAmount))
                {
                  beforeval = new BigDecimal(0);
                }else{

                    beforeval = new BigDecimal(beforeAmount);
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                String delivamt = etDeliverAmt.getText().toString();
                // An empty field is stored as zero delivery amount.
                if (delivamt == null || delivamt.equalsIgnoreCase(""))
                    delivamt = "0";
                BigDecimal afterval= new BigDecimal(delivamt);
                DetailsActivity.bills.get(billno).setDeliveryAmount(new BigDecimal(delivamt));

                // Only a real change of value copies it, so setting the same delivery amount again
                // (as onStart and setOutcomes do) keeps a collection amount the user typed.
                if(etCollectionAmount!=null&&etCollectionAmount.isEnabled())
                {
                    if(beforeval.compareTo(afterval)!=0)
                    {
                        setCollectionFromDelivery();
                    }
                }
            }
        });

        etReturnValue.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                String retAmt = etReturnValue.getText().toString();
                // An empty field or a lone decimal point would fail BigDecimal parsing, so both
                // count as 0.
                if (retAmt == null || retAmt.equalsIgnoreCase("") || retAmt.equals("."))
                    retAmt = "0";
                DetailsActivity.bills.get(billno).setReturnAmount(new BigDecimal(retAmt));
            }
        });

        etCollectionAmount.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                String collAmt = etCollectionAmount.getText().toString();
                // Same empty and decimal-point handling as the return amount; every keystroke
                // updates the bill's collection amount.
                if (collAmt == null || collAmt.equalsIgnoreCase("") || collAmt.equals("."))
                    collAmt = "0";
                DetailsActivity.bills.get(billno).setCollectionAmount(new BigDecimal(collAmt));
            }
        });

        // This checkbox switches the list between all lines and only the lines with a returned
        // quantity.
        btnForceSend = (CheckBox) findViewById(R.id.btnForceSendOfflineLogout);
        btnForceSend.setOnClickListener(this);

        // Checking this sets every line's return to its full quantity; unchecking clears every
        // return and reason.
        btnReturnAll = (CheckBox) findViewById(R.id.btnReturnAll);
        btnReturnAll.setOnClickListener(this);

        // Reset for each new screen, because these static flags keep the values from the previous
        // instance.
        updateSKUReasonSpinnerFlag = 0;
        setFirstTimeSpinnerFlag = 0;
        adapter = new DeliverySKUAdapter(skulist, DeliverySKUListActivity.this);
        lv.setAdapter(adapter);

        // SEARCHING
        filteredList = new ArrayList<DeliverySKU>();

        // The watcher filters on every keystroke.
        searchBox = (EditText) findViewById(R.id.evSearch);
        searchBox.addTextChangedListener(filterTextWatcher);

        // Delivery outcomes are loaded and bound first, then the collection outcomes; the
        // collection listener reads listdelivery and the delivery listener rebuilds from
        // masterlist, so both loads must finish before the first selection callback.
        getDeliveryOutcomes();
        postExecuteDeliveryOutcomes();
        getCollectionOutcomes();
        postExecuteCollectionOutcomes();

        // This local adapter shadows the SKU adapter field only inside onCreate.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, paymentTypes);
        adapter.setDropDownViewResource(R.layout.spinnerlist);
        spin_payment.setAdapter(adapter);
        spin_payment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
                {
                    String strSelectedPaymentType = adapterView.getItemAtPosition(i).toString();
                    // Any selection, including the one the spinner makes on its own at start, is
                    // stored on the bill as the label text.
                    DetailsActivity.bills.get(billno).setPaymentType(strSelectedPaymentType);
                    if("Signed Bill".equalsIgnoreCase(strSelectedPaymentType))
                    {
                        // For a signed bill the collection amount cannot take focus and is set to
                        // the delivery amount, passed through Utils.getZeroIfNegative.
                        etCollectionAmount.setFocusable(false);
                        setCollectionFromDelivery();
                    }else{
                        etCollectionAmount.setFocusable(true);
                        etCollectionAmount.setFocusableInTouchMode(true);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView)
                {

                }
        });

        // Restores the saved choices; getIndex returns 0 for a value that is not in a spinner, so
        // an unknown saved value selects the first entry.
        if (billAtCreate != null)
        {
            if (billAtCreate.getPaymentType() != null && !"".equalsIgnoreCase(billAtCreate.getPaymentType()))
            {
                spin_payment.setSelection(getIndex(spin_payment, billAtCreate.getPaymentType()));
            }

            if (billAtCreate.getOutcome_delivery() != null && !"".equalsIgnoreCase(billAtCreate.getOutcome_delivery()))
            {
                spin_delivery.setSelection(getIndex(spin_delivery, billAtCreate.getOutcome_delivery()));
                String checkbox_flag=billAtCreate.getOutcome_delivery();
                System.out.println("CHECK BOXXX "+checkbox_flag);
                // A saved full return also shows the Return All checkbox as checked, compared
                // case-insensitively.
                if("Full Return".equalsIgnoreCase(checkbox_flag))
                {
                    System.out.println("CHECK box inside if condition "+checkbox_flag);
                    btnReturnAll.setChecked(true);
                }

            }

            if (billAtCreate.getOutcome_collection() != null && !"".equalsIgnoreCase(billAtCreate.getOutcome_collection()))
            {
                spin_collection.setSelection(getIndex(spin_collection, billAtCreate.getOutcome_collection()));
            }

            if (billAtCreate.getCollectionAmount() != null)
            {
                etCollectionAmount.setText(billAtCreate.getCollectionAmount().toString());
            }


        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Re-applies the entry snapshot on the first start, because the spinner listeners rewrite
        // the live bill and rebuild the collection spinner when they fire. It is dropped then, so
        // coming back to the screen keeps the user's edits.
        if (billAtCreate != null)
        {
            if (billAtCreate.getPaymentType() != null && !"".equalsIgnoreCase(billAtCreate.getPaymentType()))
            {
                spin_payment.setSelection(getIndex(spin_payment, billAtCreate.getPaymentType()));
            }

            if (billAtCreate.getOutcome_delivery() != null && !"".equalsIgnoreCase(billAtCreate.getOutcome_delivery()))
            {
                spin_delivery.setSelection(getIndex(spin_delivery, billAtCreate.getOutcome_delivery()));
                System.out.println("Onstart delivery : ----> " + getIndex(spin_delivery, billAtCreate.getOutcome_delivery()));
            }

            if (billAtCreate.getOutcome_collection() != null && !"".equalsIgnoreCase(billAtCreate.getOutcome_collection()))
            {
                spin_collection.setSelection(getIndex(spin_collection, billAtCreate.getOutcome_collection()));
                System.out.println("Onstart outcome coll : ----> " + getIndex(spin_collection, billAtCreate.getOutcome_collection()));
            }

            if (billAtCreate.getDeliveryAmount() != null)
            {
                etDeliverAmt.setText(billAtCreate.getDeliveryAmount().toString());
            }

            if (billAtCreate.getCollectionAmount() != null)
            {
                etCollectionAmount.setText(billAtCreate.getCollectionAmount().toString());
            }
            billAtCreate = null;
        }
    }

    @Override
    public void onRestart()
    {
        super.onRestart();

        // Closes the screen when the user is no longer logged in after it was in the background.
        if (!Utils.getLoginStatus(getApplicationContext()))
            finish();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btnReturnAll:
                 // isChecked already holds the new state when the click arrives.
                 CheckBox cb = (CheckBox)view;
                for(int i=0;i<skulist.size();i++)
                {
                    DeliverySKU preSKU2 = skulist.get(i);
                    if (!cb.isChecked())
                    {
                        preSKU2.setReturn_value(0);
                        preSKU2.setOutcomeName(null);
                        preSKU2.setOutcomeId(0);
                    }else{

                        // Returning the whole net sales quantity of each line makes the returned
                        // total equal the delivered total, so setOutcomes selects full return.
                        preSKU2.setReturn_value(Integer.valueOf(preSKU2.getNet_sales_qty()));
                    }
                }
                // A fresh adapter on the full list also drops any search or returned-only filter
                // from the view.
                adapter = new DeliverySKUAdapter(skulist,this);
                lv.setAdapter(adapter);
                // Recomputes the amounts and the delivery outcome from the new quantities.
                setOutcomes();
                break;

            case R.id.btnForceSendOfflineLogout:

                CheckBox checkBox = (CheckBox)view;
                // Clearing the search runs the filter watcher, which refills filteredList. The list
                // is rebuilt after that, so this filter is what stays shown.
                searchBox.setText("");
                // Unchecked shows every line again.
                if (!checkBox.isChecked())
                {
                    adapter = new DeliverySKUAdapter(skulist, DeliverySKUListActivity.this);
                    lv.setAdapter(adapter);
                } else
                {
                    // filteredList is shared with the search filter. Here it ends up holding only
                    // SKUs with a returned quantity.
                    filteredList.clear();
                    for (int i = 0; i < skulist.size(); i++)
                    {
                        DeliverySKU preSKU2 = skulist.get(i);
                        if( preSKU2.getReturn_value() > 0)
                        {
                            filteredList.add(preSKU2);
                        }
                    }
                    adapter = new DeliverySKUAdapter(filteredList, DeliverySKUListActivity.this);
                    lv.setAdapter(adapter);
                }
                break;
        }

    }


    /**
     * Selects the collection entry whose label equals the delivery outcome name. Position 0 is
     * never chosen by this check, so the blank first entry of the partial and full return lists is
     * not picked, and a name not found (-1) changes nothing.
     */
    private void copySpinner(String outcome)
    {
        System.out.println("Copy Spinner called---- > ");
        if (spin_collection != null && spin_collection.getAdapter() != null)
        {
            ArrayAdapter<String> adapter = (ArrayAdapter<String>) spin_collection.getAdapter();
            int spinnerPosition = adapter.getPosition(outcome);
            if (spinnerPosition > 0)
                spin_collection.setSelection(spinnerPosition);
        }
    }

    /**
     * Derives the delivery outcome and both amounts from the lines. Example: bill value 250 and
     * one line with net value 100, quantity 3 and return 2 gives a return of 100/3 = 33.33 times 2
     * = 66.66 and a delivery amount of 183.34, with outcome partial delivery. An empty or null
     * list changes nothing.
     */
    public void setOutcomes()
    {
        if (skulist != null && skulist.size() > 0)
        {
            BigDecimal deliveryAmount;
            BigDecimal returnAmount = new BigDecimal(0);
            BigDecimal total_bill_value = new BigDecimal(0);

            BigDecimal total_del_qty = new BigDecimal(0);
            BigDecimal total_ret_qty = new BigDecimal(0);

            for (DeliverySKU sku : skulist)
            {
                // Stays 0 when the quantity fails to parse, which then makes the per-unit division
                // below fail and the line add no return value.
                BigDecimal netSalesQty = new BigDecimal(0);
                // a failing value skips the remaining totals of this SKU
                try
                {
                    netSalesQty  = new BigDecimal(sku.getNet_sales_qty());
                    total_del_qty = total_del_qty.add(netSalesQty);
                    total_ret_qty = total_ret_qty.add(new BigDecimal(sku.getReturn_value()));
                    total_bill_value = total_bill_value.add(new BigDecimal(sku.getBill_value()));
                }
                catch (Exception e)
                {

                }

                // Lines with nothing returned only count toward the totals.
                if (sku.getReturn_value() == 0)
                    continue;

                try
                {
                    BigDecimal net_sales_value = new BigDecimal(sku.getNet_sales_value());
                    BigDecimal returnQty = new BigDecimal(sku.getReturn_value());
                    // The unit price is rounded to 2 places before multiplying, so the return
                    // value can differ by a few cents from value times returned share; a zero
                    // quantity throws and the catch skips the line.
                    BigDecimal returnValue= net_sales_value.divide(netSalesQty, 2, RoundingMode.HALF_UP).multiply(returnQty);
                    returnAmount = returnAmount.add(returnValue);
                }
                catch (Exception e)
                {

                }
            }

            // BigDecimal.equals also compares scale, so 2 and 2.0 are not equal here. If every
            // line has zero quantity, both totals are 0 and the bill counts as a full return.
            if (total_del_qty.equals(total_ret_qty))
            {
                // FULL RETURN
                deliveryAmount = new BigDecimal(0);
                // A full return returns the whole bill value, not the sum of per-line return
                // values.
                returnAmount = new BigDecimal(total_bill_value.toString());
                int index = getIndex(spin_delivery, "full return");
                spin_delivery.setSelection(index);
                System.out.println("SET OUTCOMES CALLED -- : IF condition (FR) ");
            }
            else
            {
                // Partial or full delivery pays the bill value less the returned value.
                deliveryAmount = total_bill_value.subtract(returnAmount);
                    if (total_ret_qty.equals(new BigDecimal(0)))
                    {
                        btnReturnAll.setChecked(false);
                        // FULL DELIVERED
                        int index = getIndex(spin_delivery, "delivered");
                        spin_delivery.setSelection(index);
                        System.out.println("SET OUTCOMES CALLED -- : Else condition (D) ");
                    } else  {
                        btnReturnAll.setChecked(false);
                        int index = getIndex(spin_delivery, "partial delivery");
                        spin_delivery.setSelection(index);
                    }

            }

            // Both amounts are shown with exactly 2 decimals, HALF_UP.
            deliveryAmount = deliveryAmount.setScale(2, RoundingMode.HALF_UP);
            returnAmount = returnAmount.setScale(2, RoundingMode.HALF_UP);

            // Setting the text runs the watchers, which store both amounts on the bill and may
            // copy the delivery amount into the collection amount.
            etDeliverAmt.setText(deliveryAmount.toString());
            etReturnValue.setText(returnAmount.toString());

        }
    }

    /**
     * Case-insensitive linear search over the spinner labels; returns the first match, or 0 when
     * nothing matches or the string is null.
     */
    private int getIndex(Spinner spinner, String myString)
    {
        int index = 0;
        for (int i = 0; i < spinner.getCount(); i++)
        {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString))
            {
                index = i;
                break;
            }
        }
        return index;
    }




/**
 * Copies the delivery amount into the collection field through Utils.getZeroIfNegative; the
 * collection watcher then stores it on the bill.
 */
private void setCollectionFromDelivery()
{
    if(etDeliverAmt!=null && etCollectionAmount!=null)
    {
        String delverAmt= Utils.getZeroIfNegative(etDeliverAmt.getText().toString());
        etCollectionAmount.setText(delverAmt);
    }
}

    /**
     * Re-selects the bill's stored collection outcome after the collection spinner got a new
     * adapter. When it is not in the new list, position 0 is selected, which is the blank entry
     * for partial delivery and full return.
     */
    private void setCollectionOutcome()
    {
        if (bill != null)
        {
            if (bill.getOutcome_collection() != null && !"".equalsIgnoreCase(bill.getOutcome_collection()))
            {
                spin_collection.setSelection(getIndex(spin_collection, bill.getOutcome_collection()));
                System.out.println("Setting delivery outcome in setCollectionOutcome() ----> "
                        + getIndex(spin_collection, bill.getOutcome_collection()));
            }
        }
    }
    /**
     * Filters the lines by product name or SKU code, ignoring case. Example: "ab" matches a
     * product "Abc Soap" or a code "XAB1". An empty query matches every line, because any string
     * contains the empty string.
     */
    private TextWatcher filterTextWatcher = new TextWatcher()
    {

        public void afterTextChanged(Editable s)
        {
            String string = "";
            // filteredList may be the list the adapter is showing, so clearing and refilling it
            // changes the rows even before a new adapter is set.
            filteredList.clear();
            for (int i = 0; i < skulist.size(); i++)
            {

                DeliverySKU preSKU1 = skulist.get(i);
                // Lines without a name or code are compared as empty text, so they match only an
                // empty query.
                string = preSKU1.getProduct_name() == null ? "" : preSKU1.getProduct_name().toLowerCase();
                String string_code = preSKU1.getSku_code() == null ? "" : preSKU1.getSku_code().toLowerCase();
                if (string.contains(searchBox.getText().toString().toLowerCase()) || string_code.contains(searchBox.getText().toString().toLowerCase()))
                    filteredList.add(preSKU1);
            }

            // With no match the dialog is shown and the list keeps its previous adapter.
            if (filteredList.size() == 0 && searchBox.getText().toString().length() > 0)
            {
                AlertDialog.Builder dialog = new AlertDialog.Builder(DeliverySKUListActivity.this).setCancelable(false).setMessage("No SKU found !!")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        });
                final AlertDialog alert = dialog.create();
                alert.show();
            } else if (filteredList.size() == 0 && searchBox.getText().toString().length() == 0)
            {
                adapter = new DeliverySKUAdapter(skulist, DeliverySKUListActivity.this);
                lv.setAdapter(adapter);
            } else
            {
                adapter = new DeliverySKUAdapter(filteredList, DeliverySKUListActivity.this);
                lv.setAdapter(adapter);
            }

            if (adapter == null)
            {

                adapter = new DeliverySKUAdapter(skulist, DeliverySKUListActivity.this);
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            if (adapter == null)
            {

                adapter = new DeliverySKUAdapter(skulist, DeliverySKUListActivity.this);
            }
        }

    };



/**
 * Loads the collection outcomes (sequence 1 or 2) from the PaymentType table into paymentlist, a
 * Gson copy in masterlist, and their labels in vals.
 */
private void getCollectionOutcomes()
{
            DataSource source = DataSource.getInstance(DeliverySKUListActivity.this);
            // An empty table ends the load early and leaves paymentlist, masterlist and vals as
            // they were.
            Cursor count = source.fetchData("SELECT count(*) FROM PaymentType   ");

            if(count != null)
            {
                count.moveToFirst();
                int cnt = count.getInt(0);
                count.close();
                if(cnt == 0)
                {
                    return;
                }

                DataSource source1 = DataSource.getInstance(DeliverySKUListActivity.this);
                // Columns are read by position, so the code relies on the table's column order:
                // distId, outcomeSequence, outcomeId, outcomeName, lastUpdBy, lastUpdOn.
                String query1 = "SELECT * FROM PaymentType  where outcomeSequence in (1,2) ";
                
                Cursor cursor = source1.fetchData(query1);
                if (cursor != null)
                {
                    paymentlist = new ArrayList<PaymentType>();
                    while (cursor.moveToNext())
                    {
                        PaymentType paymentType = new PaymentType();
                        paymentType.setLastUpdBy(cursor.getString(4));
                        paymentType.setLastUpdOn(cursor.getString(5));
                        paymentType.setOutcomeName(cursor.getString(3));
                        paymentType.setOutcomeId(cursor.getInt(2));
                        paymentType.setOutcomeSequence(cursor.getInt(1));
                        paymentType.setDistId(cursor.getInt(0));

                        paymentlist.add(paymentType);
                    }

                    String jsonPaymentDetails = new Gson().toJson(paymentlist);
                    Type listTypePaymentDetails = new TypeToken<ArrayList<PaymentType>>()
                    {
                    }.getType();

                    // The Gson round trip makes masterlist hold separate objects, so clearing or
                    // refilling paymentlist later leaves this full set intact.
                    masterlist = new Gson().fromJson(jsonPaymentDetails, listTypePaymentDetails);	// master payment type list is a copy of paymentlist
                    // vals and paymentlist have the same order, so a spinner position indexes
                    // both.
                    vals = new String[paymentlist.size()];
                    for (int i = 0; i < vals.length; i++)
                        vals[i] = paymentlist.get(i).getOutcomeName();

                }
                cursor.close();

            }
}

/**
 * Binds the collection spinner to vals. Its listener stores the picked outcome on the bill,
 * spreads a full return reason to every line, and shows or hides the collection amount row.
 */
private void postExecuteCollectionOutcomes()
{
    
        // With no labels the collection spinner gets no adapter and no listener.
        if (vals == null || vals.length == 0)
            return;

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_resonentry_item, vals);

        spin_collection.setAdapter(adapter);
        spin_collection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> parent1, View view1, int position1, long id1)
            {
                Utils.logMessage("Spinner1: position=" + position1 + " id=" + id1, Log.DEBUG);

                // The reason stored before this selection, used to tell a new full return reason
                // from a repeat of the same one.
                int fullRetrReason = DetailsActivity.bills.get(billno).getOutcomeid_collection();

                // position1 indexes paymentlist, so this relies on paymentlist still matching the
                // adapter the spinner is showing.
                DetailsActivity.bills.get(billno).setOutcomeid_collection(paymentlist.get(position1).getOutcomeId());
                DetailsActivity.bills.get(billno).setOutcome_collection(paymentlist.get(position1).getOutcomeName());
                DetailsActivity.bills.get(billno).setOutcome_collection_seq(paymentlist.get(position1).getOutcomeSequence());

                // deliveryselectedId comes from the delivery spinner listener, so listdelivery
                // must be loaded before a collection selection arrives. With no delivery outcomes
                // it is empty, and there is no full return.
                if (!listdelivery.isEmpty() && listdelivery.get(deliveryselectedId).getOutcomeName().equalsIgnoreCase("Full Return"))
                {
                    // The reason is copied to every line only when none was set or it changed, so
                    // reselecting the same reason keeps the per-line reasons the user edited.
                    if(fullRetrReason==0 || fullRetrReason!=paymentlist.get(position1).getOutcomeId()  )
                    {
                        System.out.println("----------44444444 MAIN REASON ENTRY EMPTY CALLED ------");
                        fullReturnReasonEntry(position1);
                        DeliverySKUListActivity.this.adapter.notifyDataSetChanged();
                    }
                }

                if (position1 != -1 && paymentlist != null && paymentlist.size() > 0)
                {
                    // Outcome sequences 0 and 1 keep the amount row; any other, such as the 2
                    // loaded from the table, sets the collection amount to 0 (which the watcher
                    // writes to the bill) and hides the row.
                    if (paymentlist.get(position1).getOutcomeSequence() == 0 || paymentlist.get(position1).getOutcomeSequence() == 1)
                    {
                        amountlayout.setVisibility(View.VISIBLE);
                    } else
                    {
                        etCollectionAmount.setText("0");
                        amountlayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0)
            {

            }
        });


        ArrayAdapter<String> payType = new ArrayAdapter<String>(this, R.layout.spinner_item, paymentTypes);
        payType.setDropDownViewResource(R.layout.spinnerlist);
    

}



	/*
	 * Loads the delivery outcomes (sequence 5 and 6) from the PaymentType table
	 */
	private void getDeliveryOutcomes()
	{
		

            DataSource source3 = DataSource.getInstance(DeliverySKUListActivity.this);

            // An empty table returns before listdelivery is created.
            Cursor count2 = source3.fetchData("SELECT count(*) FROM PaymentType   ");

            if(count2 != null)
            {
                count2.moveToFirst();
                int cnt =count2.getInt(0);
                count2.close();
                if(cnt == 0)
                {
                    return;
                }


                DataSource source1 = DataSource.getInstance(DeliverySKUListActivity.this);
                // Delivery outcomes are the rows with outcomeSequence 5 or 6, read with the same
                // column positions as the collection load.
                String query1 = "SELECT * FROM PaymentType  where outcomeSequence in(5,6) ";

                Cursor cursor = source1.fetchData(query1);
                if (cursor != null)
                {
                    listdelivery = new ArrayList<PaymentType>();
                    while (cursor.moveToNext()) {
                        PaymentType paymentType = new PaymentType();
                        paymentType.setLastUpdBy(cursor.getString(4));
                        paymentType.setLastUpdOn(cursor.getString(5));
                        paymentType.setOutcomeName(cursor.getString(3));
                        paymentType.setOutcomeId(cursor.getInt(2));
                        paymentType.setOutcomeSequence(cursor.getInt(1));
                        paymentType.setDistId(cursor.getInt(0));

                        listdelivery.add(paymentType);
                    }

                    // Labels in the same order as listdelivery, so a spinner position indexes
                    // both.
                    valsdelivery = new String[listdelivery.size()];
                    for (int i = 0; i < valsdelivery.length; i++)
                    {
                        valsdelivery[i] = listdelivery.get(i).getOutcomeName();

                        System.out.println("Skulist All delivery outcomes print : " + listdelivery.get(i).getOutcomeName());
                        System.out.println("Skulist All delivery outcomes print : " + listdelivery.get(i).getOutcomeSequence());
                        System.out.println("Skulist All delivery outcomes print : " + listdelivery.get(i).getOutcomeId());

                    }
                }
                cursor.close();
            }

}




	/**
	 * Binds the delivery spinner. Each selection stores the outcome on the bill, toggles the
	 * delivery amount row, and rebuilds the collection spinner with the reasons for that outcome,
	 * filtered from masterlist.
	 */
	private void postExecuteDeliveryOutcomes()
	{
	
        // Without delivery outcomes the spinner stays empty and has no listener.
        if (valsdelivery == null || valsdelivery.length == 0)
            return;

        // SPINNER 2
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, R.layout.spinner_item, valsdelivery);
        adapter1.setDropDownViewResource(R.layout.spinnerlist);
        spin_delivery.setAdapter(adapter1);

        spin_delivery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> parent2, View view2, int position2, long id2) {

                Utils.logMessage(spin_delivery.getSelectedItem().toString()
                        + " Spinner1: position=" + position2 + " id=" + id2, Log.DEBUG);

                // Same value as position2; saved so the collection listener can look up the
                // current delivery outcome.
                deliveryselectedId =spin_delivery.getSelectedItemPosition();

                DetailsActivity.bills.get(billno).setOutcomeid_delivery(listdelivery.get(deliveryselectedId).getOutcomeId());
                DetailsActivity.bills.get(billno).setOutcome_delivery(listdelivery.get(deliveryselectedId).getOutcomeName());
                DetailsActivity.bills.get(billno).setOutcome_delivery_seq(listdelivery.get(deliveryselectedId).getOutcomeSequence());

                String deliverySelection = parent2.getItemAtPosition(position2).toString();

                if (position2 != -1 && listdelivery != null && listdelivery.size() > 0)
                {
                    // Sequence 5 shows the delivery amount row. Any other hides it and selects the
                    // collection entry with the same name as the delivery outcome, if it exists
                    // there.
                    if (listdelivery.get(position2).getOutcomeSequence() == 5)
                    {
                        ll_deliveryamount.setVisibility(View.VISIBLE);

                    } else
                    {
                        copySpinner(deliverySelection);

                        ll_deliveryamount.setVisibility(View.GONE);

                        if (ll_deliveryline_inner2 != null)
                            ll_deliveryline_inner2.setVisibility(View.GONE);

                    }

                    // The branches match the outcome names from the table against these fixed
                    // labels, ignoring case; a name matching none of them gets the full reason
                    // list.
                    if (deliverySelection.equalsIgnoreCase("Delivered")) {
                        System.out.println("postExecuteDeliveryOutcomes ---> called for DELIEVERED");
                        setInnerSpinnerFlag = 0;
                        // If the collection outcomes were never loaded, masterlist is null and the
                        // collection spinner is not rebuilt.
                        if (masterlist != null && masterlist.size() > 0) {
                            if (paymentlist == null)
                                paymentlist = new ArrayList<PaymentType>();
                            paymentlist.clear();

                            for (PaymentType pt : masterlist) {
                                // Delivered offers only bill paid and part payment and has no
                                // blank entry, so the fallback of setCollectionOutcome selects the
                                // first of those.
                                if (deliveryDeliveredList.contains(pt.getOutcomeName().toLowerCase()))

                                    paymentlist.add(pt);

                            }

                            vals = new String[paymentlist.size()];
                            for (int i = 0; i < vals.length; i++) {
                                vals[i] = paymentlist.get(i).getOutcomeName();
                            }


                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(DeliverySKUListActivity.this,
                                    R.layout.spinner_item, vals);
                            adapter.setDropDownViewResource(R.layout.spinnerlist);

                            spin_collection.setAdapter(adapter);

                            setCollectionOutcome();
                        }
                    } else if (deliverySelection.equalsIgnoreCase("Partial Delivery")) {
                        setInnerSpinnerFlag = 0;
                        if (masterlist != null && masterlist.size() > 0) {
                            if (paymentlist == null)
                                paymentlist = new ArrayList<PaymentType>();
                            paymentlist.clear();

                            PaymentType defaul = new PaymentType();
                            defaul.setOutcomeId(0);
                            defaul.setOutcomeName("");
                            paymentlist.add(defaul);
                            for (PaymentType pt : masterlist) {


                                if (deliveryPartialReturnList.contains(pt.getOutcomeName().toLowerCase())) {

                                    paymentlist.add(pt);
                                }
                            }

                            vals = new String[paymentlist.size()];
                            for (int i = 0; i < vals.length; i++) {
                                vals[i] = paymentlist.get(i).getOutcomeName();
                            }


                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(DeliverySKUListActivity.this,
                                    R.layout.spinner_item, vals);
                            adapter.setDropDownViewResource(R.layout.spinnerlist);

                            spin_collection.setAdapter(adapter);

                            // Puts back the reason already stored on the bill if the new list has
                            // it.
                            setCollectionOutcome();

                            DeliverySKUListActivity.this.adapter.notifyDataSetChanged();
                        }
                    } else if (deliverySelection.equalsIgnoreCase("Full Return")) {
                        // Full return uses a blank first entry too, followed by the full return
                        // reasons.
                        setInnerSpinnerFlag = 1;

                        System.out.println("postExecuteDeliveryOutcomes ---> called for FULL RETURN");

                        if (masterlist != null && masterlist.size() > 0) {
                            if (paymentlist == null)
                                paymentlist = new ArrayList<PaymentType>();
                            paymentlist.clear();
                            PaymentType defaul = new PaymentType();
                            defaul.setOutcomeId(0);
                            defaul.setOutcomeName("");
                            paymentlist.add(defaul);


                            for (PaymentType pt : masterlist) {


                                if (deliveryFullReturnList.contains(pt.getOutcomeName().toLowerCase()))
                                    paymentlist.add(pt);
                            }

                            vals = new String[paymentlist.size()];
                            for (int i = 0; i < vals.length; i++) {
                                vals[i] = paymentlist.get(i).getOutcomeName();
                            }


                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(DeliverySKUListActivity.this,
                                    R.layout.spinner_item, vals);
                            adapter.setDropDownViewResource(R.layout.spinnerlist);

                            spin_collection.setAdapter(adapter);

                            setCollectionOutcome();

                            DeliverySKUListActivity.this.adapter.notifyDataSetChanged();
                        }
                    } else {
                        setInnerSpinnerFlag = 0;
                        if (masterlist != null && masterlist.size() > 0) {
                            if (paymentlist == null)
                                paymentlist = new ArrayList<PaymentType>();
                            paymentlist.clear();

                            for (PaymentType pt : masterlist) {


                                paymentlist.add(pt);
                            }

                            vals = new String[paymentlist.size()];
                            for (int i = 0; i < vals.length; i++) {
                                vals[i] = paymentlist.get(i).getOutcomeName();
                            }

                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(DeliverySKUListActivity.this,
                                    R.layout.spinner_item, vals);
                            adapter.setDropDownViewResource(R.layout.spinnerlist);

                            spin_collection.setAdapter(adapter);

                            // No blank entry here, so copySpinner can pick a same-named entry at
                            // any position but the first.
                            copySpinner(deliverySelection);
                        }
                    }

                    // The static flag stays 0 from onCreate until the first delivery selection,
                    // then stays 1.
                    updateSKUReasonSpinnerFlag = 1;
                    DeliverySKUListActivity.this.adapter.notifyDataSetChanged();

                }

            }// end of onItemSelect

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
	
}

/**
 * Gives every line the collection reason at position1 of paymentlist, replacing any per-line
 * reason.
 */
public void fullReturnReasonEntry(int position1)
    {
        if (skulist != null && skulist.size() > 0)
        {

            for (DeliverySKU preSKU2 : skulist)
            {

                preSKU2.setOutcomeId(paymentlist.get(position1).getOutcomeId());
                preSKU2.setOutcomeName(paymentlist.get(position1).getOutcomeName());

            }

        }

    }

    /**
     * Selects in the collection spinner the reason used by the most lines. Ties go to whichever
     * comes first in HashMap iteration, which has no fixed order. When no line has a reason,
     * maxName stays null and getIndex selects position 0.
     */
    public void setMainResonEntry()
    {
        if (skulist != null && skulist.size() > 0)
        {
            calulatedMap = new HashMap<String, Integer>();

            for (DeliverySKU preSKU1 : skulist)
            {
                System.out.println("SetMainResonEntry called --- > " + preSKU1.getOutcomeName());
                String outcomeName = preSKU1.getOutcomeName();
                if (outcomeName != null && !outcomeName.isEmpty())
                {

                    int count = 1;
                    // Lines without a reason or with an empty one are not counted.
                    if (calulatedMap.containsKey(outcomeName)) count += calulatedMap.get(outcomeName);
                    calulatedMap.put(outcomeName, count);
                    System.out.println("Total Map ---> " + calulatedMap);
                }

            }

            int max = 0;
            String maxName = null;
            for (Map.Entry<String, Integer> entry : calulatedMap.entrySet())
            {
                System.out.println(entry.getKey() + "/" + entry.getValue());
                // Strictly greater, so a later entry with the same count never replaces the first
                // one found.
                if (entry.getValue() > max)
                {
                    max = entry.getValue();
                    maxName = entry.getKey();
                }
            }

            System.out.println("MaxName : " + maxName + " MaxCount : " + max);

            spin_collection.setSelection(getIndex(spin_collection, maxName));

        }
    }

    /**
     * Returns the labels of the current collection entries, in paymentlist order, so positions
     * match the collection spinner built from the same list.
     */
    public static String[] getVals()
    {
        String[] vals1 = new String[paymentlist.size()];
        for (int i = 0; i < paymentlist.size(); i++)
            vals1[i] = paymentlist.get(i).getOutcomeName();

        return vals1;
    }
}
