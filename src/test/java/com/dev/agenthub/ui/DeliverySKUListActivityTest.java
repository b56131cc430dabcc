/*
 * Tests bill returns on DeliverySKUListActivity: per-SKU return quantities and reasons, the Return
 * All switch, the payment type and collected amount, and the Returns button reached from a visit.
 * Most tests start with openTheBillAsAnil. That helper logs in, starts the beat, opens the first
 * outlet with the phone fixed at its coordinates, marks every bill delivered and taps the first
 * bill row. It keeps that row and its number in fields that later assertions read. Each test then
 * edits the bill, backs out to the visit, checks the row's summary fields, sends, and looks into
 * the backend's received JSON through the bill and returnedSku helpers.
 */
package com.dev.agenthub.ui;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dev.agenthub.databases.DataSource;
import com.dev.agenthub.network.SPOutlet;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obbevo.impact.huluser.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.host.AppHost.app;
import static stubs.host.AppHost.click;
import static stubs.host.AppHost.find;
import static stubs.host.AppHost.fix;
import static stubs.host.LogIn.logIn;
import static stubs.host.AppHost.open;
import static stubs.host.AppHost.settle;
import static stubs.host.AppHost.top;
import static stubs.host.AppHost.type;
import static stubs.host.AppHost.window;

/** Bill returns, from a bill row of a visit (delivery summary mode) and from its Returns button. */
@RunWith(RobolectricTestRunner.class)
public class DeliverySKUListActivityTest {

    /**
     * Each test instance has its own server, and the stop hook closes it.
     */
    private final BackendServer backend = new BackendServer("127.0.0.1", 0);

    /** The first bill's row on anil's visit, and its number. */
    private View row;
    /**
     * Set only by openTheBillAsAnil, so both fields stay null in tests that reach the SKU list
     * another way.
     */
    private String billno;

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void aReturnOnABillShowsOnTheVisitAndIsSent() throws Exception {
        // Tapping the bill row must have opened the SKU list for that bill.
        Activity visit = openTheBillAsAnil();
        assertTrue(top() instanceof DeliverySKUListActivity);
        ListView skus = (ListView) find("lv_activity");
        ((EditText) skus.getChildAt(0).findViewById(R.id.et_skureturn)).setText("1");
        // Entering a return of one unit on the first SKU switches the bill's outcome from
        // Delivered to Partial Delivery without any other action.
        settle();
        assertEquals("Partial Delivery", ((Spinner) find("deliveryVals")).getSelectedItem());
        // Each returned SKU needs its own reason, picked from the row's spinner.
        choose((Spinner) skus.getChildAt(0).findViewById(R.id.resonEntrySpinner), "Damaged Product");
        // The return amount is read as the screen worked it out, so the test relies on no fixed
        // price.
        String returned = text(find("etReturnAmount"));
        top().onBackPressed();

        // Back must land on the very same visit instance, so row still refers to views that are on
        // screen.
        assertEquals(visit, settle());
        assertEquals("Partial Delivery", text(row.findViewById(R.id.tvDeliveryOutcome)));
        assertEquals("Damaged Product", text(row.findViewById(R.id.tvReturnReason)));
        assertEquals(returned, text(row.findViewById(R.id.tvReturnAmount)));
        click("btnSend");
        accepted();
        // Index 0 of received() is this send's request, and the helper finds the bill in it by its
        // number.
        JsonObject bill = bill(backend.received().get(0), billno);
        assertEquals("Partial Delivery", bill.get("deliveryoutcomeName").getAsString());
        assertEquals("Damaged Product", bill.get("outcomeName").getAsString());
        // BigDecimal.compareTo ignores scale, so "12.5" and "12.50" count as equal, whereas equals
        // would fail.
        assertEquals(0, new BigDecimal(returned).compareTo(bill.get("returnAmt").getAsBigDecimal()));
        // The bill value must split exactly into the delivered and returned amounts, e.g. a 100.00
        // bill with 25.00 returned must send a deliveryValue of 75.00.
        assertEquals(0, bill.get("billValue").getAsBigDecimal().compareTo(bill.get("deliveryValue").getAsBigDecimal().add(new BigDecimal(returned))));
        // returnedSku also asserts that only one SKU in the request has a return, so every other
        // SKU was sent with zero.
        JsonObject sku = returnedSku(backend.received().get(0));
        assertEquals(billno, sku.get("bill_number").getAsString());
        assertEquals(1, sku.get("return_value").getAsInt());
        assertEquals("Damaged Product", sku.get("outcomeName").getAsString());
    }

    @Test
    public void returnAllIsAFullReturnThatNeedsAReason() throws Exception {
        openTheBillAsAnil();
        EditText quantity = (EditText) ((ListView) find("lv_activity")).getChildAt(0).findViewById(R.id.et_skureturn);
        // 99 is more than the billed quantity, so the field is reset to 0 instead of keeping the
        // value.
        quantity.setText("99");
        settle();
        assertEquals("more than was billed", "0", text(quantity));

        // Return All sets the outcome to Full Return and the delivered amount to 0.00.
        click("btnReturnAll");
        assertEquals("Full Return", ((Spinner) find("deliveryVals")).getSelectedItem());
        assertEquals("0.00", text(find("etDeliveryAmount")));
        String returned = text(find("etReturnAmount"));
        top().onBackPressed();
        settle();
        assertEquals("Full Return", text(row.findViewById(R.id.tvDeliveryOutcome)));
        click("btnSend");
        // A full return with no bill-level reason is refused before sending, and the message names
        // the bill.
        assertEquals("Please Select Reason Entry For Bill " + billno, text(window().findViewById(android.R.id.message)));
        assertTrue(backend.received().isEmpty());
        click("OK");

        // Reopening the bill shows the switch still checked, so the Return All state is kept with
        // the bill.
        row.performClick();
        settle();
        assertTrue(((android.widget.CheckBox) find("btnReturnAll")).isChecked());
        // On a full return the reason is taken from the bill-level paymentVals spinner rather than
        // the SKU rows.
        choose((Spinner) find("paymentVals"), "Outlet Closed");
        top().onBackPressed();
        settle();
        assertEquals("Outlet Closed", text(row.findViewById(R.id.tvReturnReason)));
        click("btnSend");
        accepted();
        JsonObject bill = bill(backend.received().get(0), billno);
        assertEquals("Full Return", bill.get("deliveryoutcomeName").getAsString());
        assertEquals("Outlet Closed", bill.get("outcomeName").getAsString());
        assertEquals(0, new BigDecimal(returned).compareTo(bill.get("returnAmt").getAsBigDecimal()));
        // With everything returned, the return amount equals the whole bill value.
        assertEquals(0, bill.get("billValue").getAsBigDecimal().compareTo(new BigDecimal(returned)));
        // Each SKU of this bill must send its net sold quantity as returned, with the bill's
        // reason. SKUs of other bills send 0. E.g. net_sales_qty 4 gives return_value 4 only where
        // bill_number matches.
        for (JsonElement element : backend.received().get(0).getAsJsonArray("skus")) {
            JsonObject sku = element.getAsJsonObject();
            boolean ofTheBill = billno.equals(sku.get("bill_number").getAsString());
            assertEquals(ofTheBill ? sku.get("net_sales_qty").getAsInt() : 0, sku.get("return_value").getAsInt());
            if (ofTheBill) assertEquals("Outlet Closed", sku.get("outcomeName").getAsString());
        }
    }

    @Test
    public void aReturnAboveTheBilledQuantityIsResetWithItsAmounts() throws Exception {
        openTheBillAsAnil();
        ListView skus = (ListView) find("lv_activity");
        ((EditText) skus.getChildAt(0).findViewById(R.id.et_skureturn)).setText("1");
        settle();
        // The field is looked up again because the list rebinds its rows when the outcome changes.
        EditText quantity = (EditText) skus.getChildAt(0).findViewById(R.id.et_skureturn);
        // The row, bound again on the change of outcome, keeps one watcher on its return field.
        assertEquals(1, shadowOf(quantity).getWatchers().size());
        // 9 is above the billed quantity, so the whole return is undone: the quantity goes back to
        // 0, the outcome to Delivered and the return amount to 0.00.
        quantity.setText("9");
        settle();
        assertEquals("0", text(quantity));
        assertEquals("Delivered", ((Spinner) find("deliveryVals")).getSelectedItem());
        assertEquals("0.00", text(find("etReturnAmount")));
    }

    @Test
    public void thePaymentTypeAndAmountCollectedOnADeliveredBillAreSent() throws Exception {
        openTheBillAsAnil();
        // A delivered bill starts with Bill Paid as its payment outcome.
        assertEquals("Bill Paid", ((Spinner) find("paymentVals")).getSelectedItem());
        choose((Spinner) find("paymentType"), "Cheque");
        // A lone "." typed first must not break the amount field, and the later full value
        // replaces it.
        type("evCollectionAmt", ".");
        type("evCollectionAmt", "100.50");
        // Opening another screen and coming back checks that the chosen type and typed amount
        // survive the pause and resume.
        open(SettingsDialogActivity.class.getName());      // another screen, and back
        top().onBackPressed();
        assertTrue(settle() instanceof DeliverySKUListActivity);
        assertEquals("Cheque", ((Spinner) find("paymentType")).getSelectedItem());
        assertEquals("100.50", text(find("evCollectionAmt")));
        top().onBackPressed();
        settle();
        assertEquals("Cheque", text(row.findViewById(R.id.tvCollectionType)));
        assertEquals("100.50", text(row.findViewById(R.id.tvCollectionAmount)));
        click("btnSend");
        accepted();
        JsonObject bill = bill(backend.received().get(0), billno);
        assertEquals("Delivered", bill.get("deliveryoutcomeName").getAsString());
        assertEquals("Bill Paid", bill.get("outcomeName").getAsString());
        assertEquals("Cheque", bill.get("paymenttype").getAsString());
        // The collected amount is sent as billamt and compared by value, not by text.
        assertEquals(0, new BigDecimal("100.50").compareTo(bill.get("billamt").getAsBigDecimal()));
    }

    @Test
    public void theReturnsButtonListsTheOutletsSkusAndSendsTheirReturns() throws Exception {
        logIn(backend, "ravi", "ravi123");
        click("bt_close");
        // Saving the worker picks leads to the outlet list, where the day spinner is set next.
        click("savebutton");
        ((Spinner) find("spinner1")).setSelection(1);       // Mon: R01, its bill D5001 of soap and tea
        settle();
        ListView outlets = (ListView) top().findViewById(android.R.id.list);
        // Taps the first outlet and keeps its visit, so the return from the SKU list can be
        // checked against it.
        outlets.performItemClick(outlets.getChildAt(0), 0, 0);
        Activity visit = settle();
        ShadowDialog.getLatestDialog().onBackPressed();     // the emergency picture, shown once
        settle();

        assertTrue(click("btnReturns") instanceof DeliverySKUListActivity);
        ListView skus = (ListView) find("lv_activity");
        // The list starts with both SKUs of the outlet's bill, and the search narrows it by name.
        assertEquals(2, skus.getAdapter().getCount());
        type("evSearch", "tea");
        settle();
        assertEquals(1, skus.getAdapter().getCount());
        assertEquals("Tea 250g", text(skus.getChildAt(0).findViewById(R.id.tv_skuname)));
        // A search with no match shows a message dialog, closed with Ok; clearing the search
        // brings both rows back.
        type("evSearch", "zzz");
        settle();
        assertEquals("No SKU found !!", text(window().findViewById(android.R.id.message)));
        click("Ok");
        type("evSearch", "");
        settle();
        ((EditText) skus.getChildAt(0).findViewById(R.id.et_skureturn)).setText("2");
        settle();
        choose((Spinner) skus.getChildAt(0).findViewById(R.id.resonEntrySpinner), "Wrong Product");
        // After this button, the list keeps only the SKU with a return entered.
        click("btnForceSendOfflineLogout");
        assertEquals("returned only", 1, skus.getAdapter().getCount());
        top().onBackPressed();

        assertEquals(visit, settle());
        // The phone is fixed at the outlet's position before the send.
        fix(12.9721, 77.5933);
        ((EditText) visit.getWindow().getDecorView().findViewWithTag("billamt")).setText("450");
        type("etOrderAmount", "500");
        click("btnSend");
        // activities() holds the accepted visits; the first one must carry both SKUs, with the
        // return only on the soap.
        JsonObject sent = backend.activities().get(0);
        assertEquals(2, sent.getAsJsonArray("skus").size());
        JsonObject sku = returnedSku(sent);
        assertEquals("Soap 100g", sku.get("product_name").getAsString());
        assertEquals(2, sku.get("return_value").getAsInt());
        assertEquals("Wrong Product", sku.get("outcomeName").getAsString());
    }

    @Test
    public void withNoDeliveryOutcomesTheVisitAndItsBillStillOpen() throws Exception {
        logIn(backend, "anil", "anil123");
        click("ll_start");
        click("Yes");
        // Removes the PaymentType rows with outcome sequence 5 or 6 straight from the local
        // database after login, before the visit loads.
        DataSource.getInstance(app()).deleteQuery("delete from PaymentType where outcomeSequence in (5,6)", new String[0]);
        ListView outlets = (ListView) top().findViewById(android.R.id.list);
        outlets.performItemClick(outlets.getChildAt(0), 0, 0);
        Activity visit = settle();
        assertTrue(visit instanceof DetailsActivity);
        visit.findViewById(R.id.collectionline2_dynamic).performClick();
        assertTrue(settle() instanceof DeliverySKUListActivity);
        // With those rows gone the delivery spinner has no items, yet the bill screen still
        // opened.
        assertEquals(0, ((Spinner) find("deliveryVals")).getCount());
    }

    /**
     * anil's outlet of the day, with the beat started and the phone at the outlet: all delivered,
     * then the first bill's row tapped. Returns the visit.
     */
    private Activity openTheBillAsAnil() throws Exception {
        logIn(backend, "anil", "anil123");
        click("ll_start");
        click("Yes");
        ListView outlets = (ListView) top().findViewById(android.R.id.list);
        outlets.performItemClick(outlets.getChildAt(0), 0, 0);
        Activity visit = settle();
        // The fix uses the outlet's own coordinates, so whichever outlet is listed first, the
        // phone is at it.
        SPOutlet outlet = (SPOutlet) visit.getIntent().getSerializableExtra("Outlet");
        fix(outlet.getLatitudeDbl(), outlet.getLongitudeDbl());
        // Marking all bills delivered gives each bill a starting outcome that the tests then
        // change.
        click("All Delivered");
        row = visit.findViewById(R.id.collectionline2_dynamic);
        // The bill number is read from the row, so no assertion hard-codes it.
        billno = text(row.findViewWithTag("lbl_billno"));
        row.performClick();
        settle();
        return visit;
    }

    /** Saved, or held for the outlet's OTP or scan: not refused. */
    private static void accepted() {
        // A missing message view means no alert is showing; any other text than "Activity saved"
        // fails.
        TextView message = (TextView) window().findViewById(android.R.id.message);
        assertTrue(message == null || message.getText().toString().equals("Activity saved"));
    }

    /** A user's pick in a spinner. */
    private static void choose(Spinner spinner, String item) throws Exception {
        // Selects each matching item, so with duplicates the last one wins; with no match the
        // assert below fails.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        }
        settle();
        assertEquals(item, spinner.getSelectedItem());
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Finds the bill by billno in the request's bills array and fails with the whole request in
     * the message when it is missing.
     */
    private static JsonObject bill(JsonObject activity, String billno) {
        for (JsonElement bill : activity.getAsJsonArray("bills")) {
            if (bill.getAsJsonObject().get("billno").getAsString().equals(billno)) return bill.getAsJsonObject();
        }
        throw new AssertionError("no bill " + billno + " in " + activity);
    }

    /**
     * Returns the only SKU with a positive return_value and fails on a second one; with none it
     * returns null.
     */
    private static JsonObject returnedSku(JsonObject activity) {
        JsonObject found = null;
        for (JsonElement sku : activity.getAsJsonArray("skus")) {
            if (sku.getAsJsonObject().get("return_value").getAsInt() > 0) {
                assertEquals("one SKU returned", null, found);
                found = sku.getAsJsonObject();
            }
        }
        return found;
    }
}
