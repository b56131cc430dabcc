/*
 * Robolectric tests of the barcode list shown after a visit whose reply carries two products. Each
 * row's Scan opens ScannerActivity, which is fed a code. Submit appears only when every row holds
 * a code, and the codes are compared only on submit. A mismatch is refused with a message naming
 * the product and posts nothing; a match posts the activity and returns to the outlet list. The
 * second test holds AsyncTasks back to check that the countdown finishing the screen closes its
 * dialog, and that the held request still posts later.
 */
package com.dev.agenthub.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obbevo.impact.huluser.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.backend.BackendServer;
import stubs.host.AppHost;

import static com.dev.agenthub.ui.DetailsActivityTest.choose;
import static com.dev.agenthub.ui.DetailsActivityTest.covered;
import static com.dev.agenthub.ui.DetailsActivityTest.day;
import static com.dev.agenthub.ui.DetailsActivityTest.message;
import static com.dev.agenthub.ui.DetailsActivityTest.savedFlag;
import static com.dev.agenthub.ui.DetailsActivityTest.visit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static stubs.host.AppHost.click;
import static stubs.host.AppHost.find;
import static stubs.host.AppHost.fix;
import static stubs.host.AppHost.settle;
import static stubs.host.AppHost.top;

/** A visit the server answers with products to scan, each scanned, then submitted. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeScanListActivityTest {

    /**
     * Port 0 lets the backend take any free port; it is stopped after each test.
     */
    private final BackendServer backend = new BackendServer("127.0.0.1", 0);

    @After
    public void stop() {
        backend.stop();
    }

    /** Taps the row's Scan; the scanner screen opens and reads the code. */
    private static void scan(Activity list, int row, String code) throws Exception {
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerviewlist_skuproduct);
        // Clicks the button inside the row, so the row index the activity receives comes from the
        // adapter's own row.
        rows.getChildAt(row).findViewById(R.id.btn_scan).performClick();
        // The scan must land on ScannerActivity before a code is fed.
        assertTrue(settle() instanceof ScannerActivity);
        AppHost.scan(code);
    }

    /** ravi's visit to Balaji Mart (Wednesday's outlet, two products to scan) sent from its door. */
    private Activity sendBalajiMart() throws Exception {
        visit(backend, "ravi", "Wed", "Balaji Mart");
        // Sets the location fix before sending, so the visit is made from the outlet's position.
        fix(12.9735, 77.5906);
        ((EditText) find("ll_paymentline2").findViewWithTag("billamt")).setText("210");
        choose(top(), R.id.orderVals, "No Order");
        click("btnSend");
        return top();
    }

    @Test
    public void submitAppearsOnceAllAreScannedAndAMismatchIsRefused() throws Exception {
        Activity list = sendBalajiMart();
        assertTrue(list instanceof BarcodeScanListActivity);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerviewlist_skuproduct);
        assertEquals(2, rows.getChildCount());
        assertEquals("Soap 100g", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_sku_name)).getText().toString());
        assertEquals("Tea 250g", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_sku_name)).getText().toString());

        scan(list, 0, "8901030000011");
        // One of two rows scanned, so submit stays hidden.
        assertEquals(View.GONE, find("submit").getVisibility());
        // A wrong code still counts as scanned, so submit shows; the check comes only on submit.
        scan(list, 1, "8901030000099");
        assertEquals(View.VISIBLE, find("submit").getVisibility());
        click("submit");
        assertEquals("The barcode of Tea 250g does not match", message());
        click("OK");
        // The refused submit posted nothing.
        assertTrue(backend.activities().isEmpty());

        // Scanning the same row again replaces its code with the matching one.
        scan(list, 1, "8901030000028");
        click("submit");
        assertEquals("Verified", message());
        click("OK");
        assertEquals("the list comes back on the day it showed", "Wed", day());
        assertEquals("Balaji Mart;", covered());
        // The outlet's stored saved flag is now 1.
        assertEquals(1, savedFlag("R03"));
        assertEquals("1003", backend.activities().get(0).get("spOId").getAsString());
    }

    @Test
    public void theCountdownClosingTheScreenDuringSubmitClosesItsDialog() throws Exception {
        Activity list = sendBalajiMart();
        scan(list, 0, "8901030000011");
        scan(list, 1, "8901030000028");
        List<Runnable> requests = new ArrayList<Runnable>();
        // Requests are queued, not run, so the verifying dialog stays open while the submit is
        // pending.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        click("submit");
        Dialog verifying = ShadowDialog.getLatestDialog();
        // Moves the main looper 300 simulated seconds ahead, so the countdown fires and finishes
        // the screen.
        ShadowLooper.idleMainLooper(300, TimeUnit.SECONDS);
        assertTrue(list.isFinishing());
        // The phone then destroys the finished screen.
        Instrumentation phone = InstrumentationRegistry.getInstrumentation();
        phone.callActivityOnPause(list);
        phone.callActivityOnStop(list);
        // The dialog must be closed by the time onDestroy returns.
        phone.callActivityOnDestroy(list);
        assertFalse(verifying.isShowing());

        // The held request still reaches the backend after the screen is gone, and settle runs its
        // completion.
        for (Runnable request : requests) request.run();
        settle();
        assertEquals(1, backend.activities().size());
    }
}
