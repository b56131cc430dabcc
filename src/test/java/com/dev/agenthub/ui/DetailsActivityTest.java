/*
 * Tests the outlet visit screen from login through the send: field validation, a refusal from the
 * server, the GPS distance check, an expired session, an offline send, deleting a bill in summary
 * mode, and the OTP step. Other test classes use the static helpers too. visit logs in and opens
 * an outlet by name on a chosen day, choose picks spinner items by text, and billAmount finds a
 * bill's amount field. message, error, day, covered and savedFlag read back dialogs, field errors,
 * the outlet list and the local Activity table. The checks compare what the screen shows with what
 * the backend recorded and what was saved locally.
 */
package com.dev.agenthub.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dev.agenthub.databases.DataSource;
import com.dev.agenthub.network.SPOutlet;
import com.dev.agenthub.utils.Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obbevo.impact.huluser.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.host.AppHost.app;
import static stubs.host.AppHost.click;
import static stubs.host.AppHost.find;
import static stubs.host.AppHost.fix;
import static stubs.host.LogIn.logIn;
import static stubs.host.AppHost.settle;
import static stubs.host.AppHost.top;
import static stubs.host.AppHost.type;
import static stubs.host.AppHost.window;

/** The outlet visit and its OTP verification, from the outlet list against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {

    /**
     * Not final because one test swaps in a new server on the same port; stop then closes
     * whichever instance is current.
     */
    private BackendServer backend = new BackendServer("127.0.0.1", 0);

    @After
    public void stop() {
        backend.stop();
    }

    /**
     * Logs in (ravi through the worker screen; anil starts the beat), picks the day on the outlet
     * list and opens the outlet's visit screen.
     */
    static Activity visit(BackendServer backend, String user, String day, String outletName) throws Exception {
        // Each password is the user name followed by "123".
        logIn(backend, user, user + "123");
        // The screen that follows login depends on the user, so the top activity picks the branch:
        // save through the worker screen, or else start the beat and confirm.
        if (top() instanceof DataEntryActivity) {
            click("bt_close");
            click("savebutton");
        } else {
            click("ll_start");
            click("Yes");
        }
        Activity list = top();
        assertTrue(list instanceof CustomerListActivity);
        choose(list, R.id.spinner1, day);
        ListView rows = (ListView) list.findViewById(android.R.id.list);
        // Every row whose outlet name matches is clicked with a null view; position and id are
        // both passed as i.
        for (int i = 0; i < rows.getCount(); i++) {
            if (((SPOutlet) rows.getItemAtPosition(i)).getOutletName().equals(outletName)) rows.performItemClick(null, i, i);
        }
        Activity details = settle();
        assertTrue(details instanceof DetailsActivity);
        Dialog picture = ShadowDialog.getLatestDialog();
        // The latest dialog may be an older one or already closed, hence both checks before
        // cancelling.
        if (picture != null && picture.isShowing()) picture.cancel();   // the emergency picture, shown once
        return details;
    }

    /**
     * Matches by toString, so adapters holding non-String items work too; with no match the
     * selection stays as it was and nothing fails here.
     */
    static void choose(Activity screen, int spinner, String item) throws Exception {
        Spinner view = (Spinner) screen.findViewById(spinner);
        for (int i = 0; i < view.getCount(); i++) {
            if (view.getItemAtPosition(i).toString().equals(item)) view.setSelection(i);
        }
        settle();
    }

    /** The amount field of the collection row of the bill. */
    static EditText billAmount(String billno) {
        // Walks the collection rows under ll_paymentline2, matches the text of the lbl_billno tag
        // and returns that row's billamt field.
        ViewGroup rows = (ViewGroup) find("ll_paymentline2");
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (billno.equals(((TextView) row.findViewWithTag("lbl_billno")).getText().toString())) return (EditText) row.findViewWithTag("billamt");
        }
        throw new AssertionError("no row for bill " + billno);
    }

    static String message() {
        return ((TextView) window().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Returns null when the field has no error, so callers can assert that there is none.
     */
    static String error(String id) {
        CharSequence error = ((TextView) find(id)).getError();
        return error == null ? null : error.toString();
    }

    /** The day the outlet list shows. */
    static String day() {
        return ((Spinner) top().findViewById(R.id.spinner1)).getSelectedItem().toString();
    }

    /** The outlets the list shows as covered today, over all days. */
    static String covered() throws Exception {
        // Switches the list to all days and the Covered filter, which changes what it shows, so
        // callers read day() before this.
        Activity list = top();
        assertTrue(list instanceof CustomerListActivity);
        choose(list, R.id.spinner1, "All");
        choose(list, R.id.spinner2, "Covered");
        ListView rows = (ListView) list.findViewById(android.R.id.list);
        StringBuilder names = new StringBuilder();
        // Each name is followed by ";", so one covered outlet reads "Name;" and none reads "".
        for (int i = 0; i < rows.getCount(); i++) names.append(((SPOutlet) rows.getItemAtPosition(i)).getOutletName()).append(";");
        return names.toString();
    }

    static int savedFlag(String outletCode) {
        // Takes the newest Activity row for the outlet by pkey; moveToFirst fails the test when
        // the outlet has no saved row.
        Cursor c = DataSource.getInstance(app()).fetchData("select savedflag from Activity where outletCode=? order by pkey desc", new String[] {outletCode});
        assertTrue(c.moveToFirst());
        int flag = c.getInt(0);
        c.close();
        return flag;
    }

    @Test
    public void sendCarriesTheVisitAndMarksTheOutletCovered() throws Exception {
        Activity details = visit(backend, "ravi", "Thu", "Kaveri Traders");
        fix(12.9680, 77.5921);
        // The amount is set through the bill's own row, since each bill's field is found by tag
        // within its row.
        billAmount("B1004").setText("320");
        type("etOrderAmount", "500");
        choose(details, R.id.MtSpinner, "DC");
        // The customer-details and notify sections are opened by their header clicks before their
        // fields are typed into.
        click("ll_changecustdetails");
        type("evCustMob", "9876512345");
        click("ll_notifyheader");
        choose(details, R.id.sp_complaintType, "Short supply");
        type("et_notifyproblem", "Seal broken on two cartons");
        click("btnSend");
        assertEquals("Activity saved", message());
        click("OK");

        assertEquals("the list comes back on the day it showed", "Thu", day());
        assertEquals("Kaveri Traders;", covered());
        // The accepted send leaves savedflag 1, whereas the no-network test expects 0 for the same
        // outlet.
        assertEquals(1, savedFlag("R04"));
        JsonObject sent = backend.activities().get(0);
        assertEquals("1004", sent.get("spOId").getAsString());
        assertEquals("18", sent.get("deliveryoutcomeId").getAsString());
        assertEquals("1", sent.get("outcomeId").getAsString());
        assertEquals("500", sent.get("orderValue").getAsString());
        assertEquals("DC", sent.get("outletType").getAsString());
        assertEquals("9876512345", sent.get("custmobile").getAsString());
        // The spinner shows a label but sends a code: "Short supply" goes out as "SHT".
        assertEquals("SHT", sent.get("complainttype").getAsString());
        assertEquals("Seal broken on two cartons", sent.get("complaint").getAsString());
        JsonArray bills = sent.getAsJsonArray("bills");
        assertEquals(1, bills.size());
        assertEquals("320", bills.get(0).getAsJsonObject().get("billamt").getAsString());
        // Latitude is the phone's fix at send time, compared within 1e-6.
        assertEquals(12.968, sent.get("gpsLatitude").getAsDouble(), 1e-6);
    }

    @Test
    public void validationMessagesTheDistanceCheckAndAnExpiredSession() throws Exception {
        visit(backend, "ravi", "All", "Sri Lakshmi Stores");
        // Each send reports only the first failing field, so the test fixes one field and sends
        // again.
        click("btnSend");
        assertEquals("Please enter Order Value", error("etOrderAmount"));
        type("etOrderAmount", "150.50");
        click("btnSend");
        // A decimal order value such as 150.50 is refused, while 150 passes.
        assertEquals("Please enter Valid Amount", error("etOrderAmount"));
        type("etOrderAmount", "150");
        click("btnSend");
        assertEquals("Please enter amount", error("evAmount"));
        billAmount("B1001").setText("450");
        click("ll_changecustdetails");
        type("evCustMob", "98765");
        click("btnSend");
        // Five digits fail the ten-digit mobile check.
        assertEquals("Please Enter 10 digit Mobile No.", error("evCustMob"));
        type("evCustMob", "9876512345");

        // 500 against 450 due passes the screen's checks, but the server refuses it: its reason is
        // shown and no activity is recorded.
        billAmount("B1001").setText("500");
        fix(12.9721, 77.5933);   // at the outlet
        click("btnSend");
        assertEquals("the server's reason", "The amount collected for bill B1001 is more than the 450.00 due", message());
        click("OK");
        assertTrue(backend.activities().isEmpty());
        billAmount("B1001").setText("450");

        fix(12.9900, 77.5933);   // 2 km north of the outlet, which allows 200 m
        click("btnSend");
        // The warning states the outlet's 200 m limit, and Cancel leaves the visit unsent.
        assertTrue(message().startsWith("You are more than 200 mts away from the fixed location of outlet."));
        click("Cancel");
        assertTrue(backend.activities().isEmpty());

        // The server restarts: the session is gone, and the send ends on the login screen.
        int port = backend.getPort();
        backend.stop();
        backend = new BackendServer("127.0.0.1", port);
        backend.start();
        click("btnSend");
        // Going on past the warning lets the send reach the server, and the lost session then logs
        // the app out, clearing both the login status and the session id.
        click("Ignore & Continue");
        assertTrue(top() instanceof LoginActivity);
        assertFalse(Utils.getLoginStatus(app()));
        assertNull(Utils.getSessionId(app()));
    }

    @Test
    public void aSendWithNoNetworkTellsTheVisitIsKeptForLater() throws Exception {
        visit(backend, "ravi", "Thu", "Kaveri Traders");
        fix(12.9680, 77.5921);
        billAmount("B1004").setText("320");
        type("etOrderAmount", "500");
        // With no active network info the app sees no connection at send time.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click("btnSend");
        assertEquals("Network Not Available\nActivity Will Sync When Network is restored", message());
        // The visit stays in the local table with savedflag 0 until the network returns.
        assertEquals(0, savedFlag("R04"));
    }

    @Test
    public void summaryModeDeleteIconLeavesItsBillOutOfTheSend() throws Exception {
        // anil works bill by bill; the day picker is folded away in this mode and A01, Monday's
        // outlet, has two bills to deliver.
        visit(backend, "anil", "Mon", "Shanthi Stores");
        click("btnSend");
        // With no outcome set, the message names a bill; startsWith accepts either D600 bill being
        // named.
        assertTrue(message().startsWith("Please Select Delivery Outcome For Bill D600"));
        click("OK");
        // allbillsFRbtn gives the bills the outcome later sent as Full Return, after the reason
        // dialog is answered with Ok.
        click("allbillsFRbtn");
        click("Ok");   // the reason offered first
        // The row is found by its bill number as the tag, and its delete icon hides it.
        View row = find("ll_paymentline2").findViewWithTag("D6002");
        row.findViewById(R.id.imageDelete).performClick();
        settle();
        assertEquals(View.GONE, row.getVisibility());

        // In this mode the limit is 500 m, and when out of range the app asks whether to save
        // anyway.
        fix(12.9900, 77.5960);   // 2.6 km away, more than the 500 m allowed
        click("btnSend");
        assertEquals("Your Current Location is More Than 500 Meters Away From The Outlet. Do you want to Save?", message());
        click("OK");
        assertEquals("Activity saved", message());
        JsonArray bills = backend.activities().get(0).getAsJsonArray("bills");
        assertEquals(1, bills.size());
        // Only the bill that was not deleted is sent, with the outcome set by the all-bills
        // button.
        assertEquals("D6001", bills.get(0).getAsJsonObject().get("billno").getAsString());
        assertEquals("Full Return", bills.get(0).getAsJsonObject().get("deliveryoutcomeName").getAsString());
        click("OK");
        assertTrue(top() instanceof CustomerListActivity);

        // The visit opens again, with the saved copy of what was sent (no order amount) read back.
        ((ListView) top().findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        // The visit must open again from the saved copy even though that copy has no order amount.
        assertTrue(settle() instanceof DetailsActivity);
    }

    @Test
    public void otpVerificationRefusesAWrongCodeAndAcceptsTheSentOne() throws Exception {
        visit(backend, "ravi", "Tue", "Ganesh Provisions");
        fix(12.9698, 77.5952);
        billAmount("B1003").setText("780");
        choose(top(), R.id.orderVals, "No Order");
        click("btnSend");
        // Moving the main looper on by one second moves the countdown, so it reads 00:01:5x.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(((TextView) find("textviewtime")).getText().toString().startsWith("OTP Will Expire in 00:01:5"));
        type("entered_otp_et", "123");
        click("verify_Otp_btn");
        // Three digits are refused on the phone before any check with the server.
        assertEquals("OTP Field should be six digits.", error("entered_otp_et"));
        String otp = backend.lastOtp();
        // The wrong code is made to differ from the real one: 111111 if the real code is 000000,
        // otherwise 000000.
        type("entered_otp_et", otp.equals("000000") ? "111111" : "000000");
        click("verify_Otp_btn");
        assertEquals("Wrong OTP", message());
        click("OK");
        // A wrong OTP records nothing, and the second send issues a fresh code that lastOtp reads.
        assertTrue(backend.activities().isEmpty());

        click("btnSend");
        type("entered_otp_et", backend.lastOtp());
        click("verify_Otp_btn");
        assertEquals("Verified", message());
        click("OK");
        assertEquals("Tue", day());
        assertEquals("Ganesh Provisions;", covered());
        // The OTP path ends like a plain send: the list returns on its day, the outlet counts as
        // covered and savedflag is 1.
        assertEquals(1, savedFlag("R02"));
        assertEquals("1002", backend.activities().get(0).get("spOId").getAsString());
    }
}
