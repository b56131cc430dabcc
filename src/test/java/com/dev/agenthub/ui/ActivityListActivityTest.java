/*
 * Robolectric tests of the activity list. Visits are sent while the backend is down, so they are
 * stored unsent and listed as Pending. A long press resends one row, and the force-send button
 * sends the rest. The helpers read each visible row as a name and state, fire the long-press
 * listener directly, and read the message of the alert on top. Every test must assign backend,
 * because the @After stops it.
 */
package com.dev.agenthub.ui;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.dev.agenthub.databases.DataSource;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obbevo.impact.huluser.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static stubs.host.AppHost.app;
import static stubs.host.AppHost.click;
import static stubs.host.LogIn.fillAVisit;
import static stubs.host.AppHost.settle;
import static stubs.host.AppHost.top;
import static stubs.host.AppHost.window;

/** Today's activities, opened from the outlet list. */
@RunWith(RobolectricTestRunner.class)
public class ActivityListActivityTest {

    private BackendServer backend;

    /**
     * Runs after each test, so backend must be set by then.
     */
    @After
    public void stop() {
        backend.stop();
    }

    /**
     * Logs in as ravi, visits Kaveri Traders (Thursday's outlet) at its door and sends the visit
     * the given number of times while the backend is down, then goes back to the outlet list and
     * opens today's activities. The backend keeps its port, so it can go down and come back.
     */
    private ActivityListActivity unsentVisits(int sends) throws Exception {
        int port;
        // Port 0 asks the system for any free port. try-with-resources closes the socket before
        // BackendServer binds the same port, so the later stop and start keep the app's URL.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        backend = new BackendServer("127.0.0.1", port);
        // Needs the backend up, so it runs before stop.
        fillAVisit(backend);
        backend.stop();
        // Each pass fails with the network alert and leaves one more unsent activity. For example,
        // sends = 2 gives two Pending rows.
        for (int i = 0; i < sends; i++) {
            click("btnSend");
            assertEquals("Network Error ... Please try again", alert());
            click("OK");
        }
        backend.start();
        // Cancel returns to the outlet list, and imageView2 there opens today's activities.
        assertTrue(click("btnCancel") instanceof CustomerListActivity);
        return (ActivityListActivity) click("imageView2");
    }

    /**
     * Only attached children are read, so rows scrolled off screen are left out. Each entry is the
     * name and the state joined by a space.
     */
    private static List<String> rows() {
        List<String> shown = new ArrayList<>();
        ListView list = (ListView) top().findViewById(R.id.lv_activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_act_outletname)).getText() + " "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.tv_act_state)).getText());
        }
        return shown;
    }

    private static void longPress(int row) throws Exception {
        ListView list = (ListView) top().findViewById(R.id.lv_activity);
        // Calls the listener itself, with the row index as both position and id. settle then lets
        // the resend task and its dialog finish.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row);
        settle();
    }

    private static String alert() {
        // Works only while an AlertDialog is the top window; android.R.id.message is its text
        // view.
        return ((TextView) window().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void unsentActivitiesAreResentOneByLongPressOrAllByForceSend() throws Exception {
        unsentVisits(2);
        assertEquals(List.of("Kaveri Traders Pending", "Kaveri Traders Pending"), rows());

        // Resends the first Pending row. The second long press on the now Sent row must only
        // toast, with no second post.
        longPress(0);
        assertEquals("Activity saved", alert());
        click("OK");
        assertEquals(List.of("Kaveri Traders Sent", "Kaveri Traders Pending"), rows());
        JsonObject resent = backend.activities().get(0);
        // offlineFlag 1 marks the post as a resend of a stored activity.
        assertEquals(1, resent.get("offlineFlag").getAsInt());
        assertEquals("R04", resent.get("outletCode").getAsString());
        longPress(0);
        assertEquals("Already Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(1, backend.activities().size());

        // Posts only the one still unsent, so the count rises from 1 to 2.
        click("btnForceSendOfflineLogout");
        assertEquals("the unsent one went to /rest/activity/offline", 2, backend.activities().size());
        // Leaving and reopening the screen rereads the stored states.
        top().onBackPressed();
        settle();
        click("imageView2");
        assertEquals(List.of("Kaveri Traders Sent", "Kaveri Traders Sent"), rows());
    }

    @Test
    public void anUnsentActivityOfAnEarlierDayIsKeptUntilItIsSent() throws Exception {
        unsentVisits(1);
        // Moves every stored activity back one day in SQLite. Today's list then drops it, but
        // force-send still finds it.
        DataSource.getInstance(app()).executeSqlQuery("update Activity set actdatetime=datetime(actdatetime,'-1 day')");
        top().onBackPressed();
        settle();
        click("imageView2");                                    // today's activities, fetched the next day
        assertEquals(List.of(), rows());
        click("btnForceSendOfflineLogout");
        assertEquals("yesterday's unsent visit is sent", 1, backend.activities().size());
    }

    @Test
    public void aFailedResendOffersDeleteWhichPostsTheErroneousActivity() throws Exception {
        unsentVisits(1);
        // Stopped so the resend fails. It is started again before OK, so the erroneous post that
        // follows can reach it.
        backend.stop();
        longPress(0);
        assertEquals("Network Error ... Please try again", alert());
        backend.start();
        click("OK");
        assertEquals("Do You Want to Delete this Activity?", alert());
        click("OK");
        assertEquals(1, backend.erroneousActivities().size());
        // Erroneous activities are kept as raw JSON strings, so each one is parsed here.
        JsonObject logged = JsonParser.parseString(backend.erroneousActivities().get(0)).getAsJsonObject();
        assertEquals("1004", logged.get("spOId").getAsString());
        assertEquals(1, logged.get("offlineFlag").getAsInt());
        assertEquals("the deleted activity is gone", List.of(), rows());
        assertEquals(0, backend.activities().size());
    }

    @Test
    public void aScreenClosedWhileLoadingLeavesNoDialogBehind() {
        // Never started. The no-op executor swallows every AsyncTask, so the loading dialog stays
        // up until the screen is destroyed.
        backend = new BackendServer("127.0.0.1", 0);   // not started: the load is held back
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        ActivityController<ActivityListActivity> screen = Robolectric.buildActivity(ActivityListActivity.class).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        screen.pause().stop().destroy();
        assertFalse(loading.isShowing());
    }
}
