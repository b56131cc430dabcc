/*
 * Opens TableList from the outlet list's sry counter and reads the summary table as strings, one
 * per row with cells joined by " | ". The backend computes the figures for user anil. The day
 * label is formatted from today's date in the US locale so it matches. The second test holds
 * AsyncTask work in a list, recreates the screen while it loads, then runs the held fetches. It
 * checks that no loading dialog is left showing and that the table has nine rows. The third test
 * restarts the backend on the same port to kill the session.
 */
package com.dev.agenthub.ui;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.dev.agenthub.utils.Utils;
import com.obbevo.impact.huluser.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.host.AppHost.app;
import static stubs.host.AppHost.click;
import static stubs.host.LogIn.logIn;
import static stubs.host.AppHost.top;

/** The outlet list's counter opens the summary the server computes. */
@RunWith(RobolectricTestRunner.class)
public class TableListTest {

    /**
     * Not final: the expired-session test replaces it with a server on the same port.
     */
    private BackendServer backend = new BackendServer("127.0.0.1", 0);

    @After
    public void stop() {
        backend.stop();
    }

    private void loginToOutletList() throws Exception {
        assertTrue(logIn(backend, "anil", "anil123") instanceof CustomerListActivity);
    }

    /** Each row of the summary table, its cells joined by " | ". */
    private List<String> rows() {
        ViewGroup table = (ViewGroup) top().findViewById(R.id.maintable);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            StringBuilder cells = new StringBuilder();
            for (int j = 0; j < row.getChildCount(); j++) {
                // The separator goes before every cell but the first, so "Outlets" and "7" become
                // "Outlets | 7", and a row without cells becomes "".
                cells.append(j > 0 ? " | " : "").append(((TextView) row.getChildAt(j)).getText());
            }
            rows.add(cells.toString());
        }
        return rows;
    }

    @Test
    public void theCounterOpensTheServersSummary() throws Exception {
        loginToOutletList();
        assertTrue(click("sry") instanceof TableList);
        // Abbreviated weekday in the US locale, such as "Mon".
        String day = new SimpleDateFormat("EEE", Locale.US).format(new Date());
        assertEquals(Arrays.asList("Summary | -----------------", "Outlets | 7", "Outlets for " + day + " | 1",
                "Visited today | 0", "Activities today | 0", "Amount collected today | 0.00", "", "Persons Not Logged In",
                "Ravi Kumar | "),
                rows());
    }

    @Test
    public void turningThePhoneWhileTheSummaryLoadsClosesTheOldScreensDialog() throws Exception {
        loginToOutletList();
        List<Runnable> fetches = new ArrayList<Runnable>();
        // Tasks are queued into fetches instead of running, so the screen stays in its loading
        // state.
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        ActivityController<TableList> summary = Robolectric.buildActivity(TableList.class).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        // Recreating destroys the first instance while its dialog is up and its fetch is still
        // queued.
        summary.recreate();
        assertFalse(loading.isShowing());

        // Runs a copy so that tasks queued while the fetches run cannot change the list being
        // looped over.
        for (Runnable fetch : new ArrayList<Runnable>(fetches)) fetch.run();
        // Idling the main looper delivers the fetches' results to the screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Nine rows, the same count the first test lists: seven summary lines, the blank row, and
        // the one not-logged-in person.
        assertEquals(9, ((ViewGroup) summary.get().findViewById(R.id.maintable)).getChildCount());
    }

    @Test
    public void anExpiredSessionOpensTheLoginScreen() throws Exception {
        loginToOutletList();
        // The server restarts and no longer knows the session.
        int port = backend.getPort();
        backend.stop();
        backend = new BackendServer("127.0.0.1", port);
        backend.start();

        // With the session unknown to the restarted server, the counter lands on login and the
        // stored session is cleared.
        assertTrue(click("sry") instanceof LoginActivity);
        assertNull(Utils.getSessionId(app()));
        assertTrue(!Utils.getLoginStatus(app()));
    }
}
