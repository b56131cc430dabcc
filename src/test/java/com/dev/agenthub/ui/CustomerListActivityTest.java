/*
 * Robolectric tests of the outlet list. Login fetches outlets and lookup tables into the database.
 * Three spinners filter by day, by Self or Extra, and by covered or not visited, and a
 * "visited/total" count sits beside them. Search narrows by name, and each row's icons dial the
 * outlet or open a map route. A user with a mandatory beat must start the beat before opening
 * outlets. A long press on an outlet cycles it through sorting and delivery times. The post helper
 * talks to the backend directly, as another phone would, so a refresh can be checked.
 */
package com.dev.agenthub.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dev.agenthub.databases.DataSource;
import com.dev.agenthub.network.SPOutlet;
import com.dev.agenthub.utils.Utils;
import com.obbevo.impact.huluser.R;
import com.obbevo.impact.huluser.dataobjects.SalesmanStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import stubs.backend.BackendServer;
import stubs.host.AppHost;
import stubs.host.LogIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.host.AppHost.app;
import static stubs.host.AppHost.click;
import static stubs.host.AppHost.find;
import static stubs.host.AppHost.settle;
import static stubs.host.AppHost.top;
import static stubs.host.AppHost.type;

/** The outlet list, beat start / stop, and outlet sorting / delivery times. */
@RunWith(RobolectricTestRunner.class)
public class CustomerListActivityTest {

    private BackendServer backend = new BackendServer("127.0.0.1", 0);

    /** Ravi's Self outlet of each day, by Calendar.DAY_OF_WEEK (Sunday 1). */
    private static final String[] RAVI_DAY_OUTLET = {"", "Annapoorna Mart", "Sri Lakshmi Stores", "Ganesh Provisions",
            "Balaji Mart", "Kaveri Traders", "Nandi General Store", "Mysore Stores"};
    /**
     * The Self list under All days, Monday's outlet first: the day array's indexes 2 to 7, then
     * index 1 (Sunday) last.
     */
    private static final List<String> RAVI_SELF = Arrays.asList("Sri Lakshmi Stores", "Ganesh Provisions", "Balaji Mart",
            "Kaveri Traders", "Nandi General Store", "Mysore Stores", "Annapoorna Mart");

    @After
    public void stop() {
        backend.stop();
    }

    /** Starts the stand-in and the app, with location allowed as the user would on the prompt. */
    private Activity login(String user, String password) throws Exception {
        // If a data-entry screen opens first, it is closed and saved to reach the outlet list.
        Activity screen = LogIn.logIn(backend, user, password);
        if (screen instanceof DataEntryActivity) {
            click("bt_close");
            screen = click("savebutton");
        }
        assertTrue(screen instanceof CustomerListActivity);
        return screen;
    }

    private static ListView list() {
        return (ListView) top().findViewById(android.R.id.list);
    }

    private static List<String> shown() {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) names.add(list().getAdapter().getItem(i).toString());
        return names;
    }

    private static void select(String spinner, int position) throws Exception {
        ((Spinner) find(spinner)).setSelection(position);
        settle();
    }

    private static String text(String id) {
        return ((TextView) find(id)).getText().toString();
    }

    private static String message() {
        return ((TextView) AppHost.window().findViewById(android.R.id.message)).getText().toString();
    }

    private static int colour(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static int rows(String table) throws Exception {
        // outcomes and dropdowns are written by plain threads the app does not wait for
        for (int tries = 0; ; tries++) {
            Cursor c = DataSource.getInstance(app()).fetchData("SELECT * FROM " + table);
            int n = c.getCount();
            c.close();
            // A non-empty table returns at once.
            if (n > 0 || tries == 50) return n;
            Thread.sleep(100);
        }
    }

    /** The server records a visit of Ravi's outlet today, as another send of his would. */
    private void visitedOnTheServer(int spOId) throws Exception {
        // Keeps only the name=value part of Set-Cookie, which comes before the first ';', and
        // sends it back as the session cookie.
        String cookie = post("/preauth/loginvalidate", "{\"username\":\"ravi\",\"password\":\"ravi123\"}", null)
                .getHeaderField("Set-Cookie").split(";")[0];
        // The request goes out when getResponseCode or getHeaderField reads the reply.
        assertEquals(200, post("/rest/activity", "{\"spOId\":\"" + spOId + "\",\"outcomeSeqId\":\"0\",\"bills\":[]}", cookie)
                .getResponseCode());
    }

    private HttpURLConnection post(String path, String body, String cookie) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.getBaseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        // The body is written but the stream is left open; reading the reply completes the
        // request.
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        return c;
    }

    @Test
    public void outletListFetchesIntoTheDatabaseFiltersCountsAndRefreshes() throws Exception {
        login("ravi", "ravi123");
        // Both counts depend on the backend's seed data, and rows waits for the threads that write
        // them.
        assertEquals(21, rows("PaymentType"));
        assertEquals(4, rows("Dropdownvalue"));

        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        String today = new SimpleDateFormat("EEE", Locale.US).format(new Date());
        // Today's Self outlet, plus one Extra on Mondays. So on a Monday the count starts at
        // "0/2", on other days at "0/1".
        String total = day == Calendar.MONDAY ? "2" : "1";     // R08, an extra, is on Mondays too
        // The day spinner starts on today's short US-locale day name, which is why
        // SimpleDateFormat "EEE" with Locale.US is used.
        assertEquals(today, ((Spinner) find("spinner1")).getSelectedItem());
        assertEquals(Arrays.asList(RAVI_DAY_OUTLET[day]), shown());
        assertEquals("0/" + total, text("sry"));

        select("spinner1", 0);                                  // All days
        assertEquals(RAVI_SELF, shown());
        // Extra lists a different outlet from any on the Self list.
        select("spinner3", 1);                                  // Extra
        assertEquals(Arrays.asList("City Bazaar"), shown());
        select("spinner3", 0);                                  // Self
        // Nothing is covered yet, so the list is empty.
        select("spinner2", 1);                                  // Covered
        assertEquals(new ArrayList<String>(), shown());

        visitedOnTheServer(1001);
        // A long click on the user name refetches, which picks up the visit the server now holds.
        AppHost.longClick("txtveiw_username");
        select("spinner1", 0);
        select("spinner2", 1);
        assertEquals(Arrays.asList("Sri Lakshmi Stores"), shown());
        assertEquals("1/" + total, text("sry"));
        select("spinner2", 2);                                  // Not visited
        // Not visited shows the Self list without its first outlet, which is subList(1, 7), six
        // names.
        assertEquals(RAVI_SELF.subList(1, 7), shown());

        select("spinner2", 0);                                  // the fetched bills, SKUs and notices go with the outlet
        // Opening a row passes the outlet as the "Outlet" extra, together with its bills, SKUs and
        // notifications.
        list().performItemClick(list().getChildAt(0), 0, 0);
        SPOutlet r01 = (SPOutlet) shadowOf(app()).getNextStartedActivity().getSerializableExtra("Outlet");
        assertEquals("B1001", r01.getBills().get(0).getBillno());
        assertEquals(2, r01.getBills().size());
        assertEquals(2, r01.getSkus().size());
        assertEquals("Owner asked for a delivery before 11 AM", r01.getNotifications().get(0).getNotificationtxt());
    }

    @Test
    public void searchKeepsTheListWhenNothingMatchesAndRowsDialAndNavigate() throws Exception {
        login("ravi", "ravi123");
        select("spinner1", 0);
        assertEquals(RAVI_SELF, shown());

        // A query that matches nothing shows a dialog and leaves the current list as it was.
        type("evSearch", "zzz");
        settle();
        assertNotNull(find("No Outlets found !!"));
        click("Ok");
        assertEquals(RAVI_SELF, shown());
        // The match ignores case, since "mart" finds names written with "Mart", and keeps the
        // list's order.
        type("evSearch", "mart");
        settle();
        assertEquals(Arrays.asList("Balaji Mart", "Annapoorna Mart"), shown());
        // A failed narrower query keeps the narrowed list, not the full one.
        type("evSearch", "martx");
        settle();
        assertNotNull(find("No Outlets found !!"));
        click("Ok");
        assertEquals(Arrays.asList("Balaji Mart", "Annapoorna Mart"), shown());
        list().performItemClick(list().getChildAt(0), 0, 0);
        assertEquals("Balaji Mart", shadowOf(app()).getNextStartedActivity().getSerializableExtra("Outlet").toString());
        // An empty query restores the full list.
        type("evSearch", "");
        settle();
        assertEquals(RAVI_SELF, shown());

        // The call icon starts ACTION_DIAL with a "tel:" URI built from the outlet's mobile
        // number.
        list().getChildAt(0).findViewById(R.id.call_icon).performClick();
        Intent dial = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9876500001", dial.getDataString());
        DataSource.getInstance(app()).updateCustMobile("R01", "08041234567");
        // Picking Monday again rereads the number just written to the table.
        select("spinner1", 1);                                  // Monday: R01, read again from the table
        list().getChildAt(0).findViewById(R.id.call_icon).performClick();
        assertEquals("the leading zero is kept", "tel:08041234567", shadowOf(app()).getNextStartedActivity().getDataString());

        // The nav icon starts an ACTION_VIEW map route: saddr is the current fix, and daddr is the
        // outlet's coordinates.
        AppHost.fix(12.9716, 77.5946);
        list().getChildAt(0).findViewById(R.id.nav_icon).performClick();
        Intent maps = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertEquals("http://maps.google.com/maps?saddr=12.9716,77.5946&daddr=12.9721,77.5933", maps.getDataString());
        // A latitude near zero is still used as a fix.
        AppHost.fix(0.3136, 32.5811);                           // near the equator: a fix all the same
        list().getChildAt(0).findViewById(R.id.nav_icon).performClick();
        assertEquals("http://maps.google.com/maps?saddr=0.3136,32.5811&daddr=12.9721,77.5933",
                shadowOf(app()).getNextStartedActivity().getDataString());
    }

    @Test
    public void beatStartIsConfirmedPostedStoredColouredAndGatesTheOutlets() throws Exception {
        login("anil", "anil123");                               // start-beat mandatory
        // Before the beat starts, a tap opens nothing and only shows the prompt.
        list().performItemClick(list().getChildAt(0), 0, 0);
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertNotNull(find("Please start the beat by clicking play button."));
        click("Ok");

        click("ll_start");
        assertNotNull(find("Do You Want to START Beat?"));
        click("Yes");
        // A confirmed start stores status 1 with a start time, turns ll_start green and unlocks
        // the outlets.
        SalesmanStatus beat = Utils.getSPStatusBeat(app());
        assertEquals(1, beat.getStatus());
        assertNotNull(beat.getStartTime());
        assertEquals(Color.parseColor("#4CAF50"), colour(find("ll_start")));
        list().performItemClick(list().getChildAt(0), 0, 0);
        assertEquals(DetailsActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        click("ll_start");
        // The stop prompt shows the stored start time in its display form.
        assertEquals("\nBeat Start: " + beat.getDisplayST() + "\n\nDo You Want to STOP Beat?", message());
        click("Yes");
        // Stopping stores status 2 with an end time and turns the button red. The outlets lock
        // again, just as before the start.
        assertEquals(2, Utils.getSPStatusBeat(app()).getStatus());
        assertNotNull(Utils.getSPStatusBeat(app()).getEndTime());
        assertEquals(Color.parseColor("#F44336"), colour(find("ll_start")));
        list().performItemClick(list().getChildAt(0), 0, 0);
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertNotNull(find("Please start the beat by clicking play button."));
    }

    @Test
    public void beatStartWithoutAReplyOrWithAnExpiredSessionLeavesTheStateAndFreesTheScreen() throws Exception {
        login("anil", "anil123");
        int port = backend.getPort();
        // With no server, the wait dialog still closes and the beat state stays at 0 with no start
        // time.
        backend.stop();                                         // no reply
        click("ll_start");
        click("Yes");
        Dialog latest = ShadowDialog.getLatestDialog();
        assertFalse("the wait dialog is gone", latest instanceof ProgressDialog && latest.isShowing());
        assertEquals(0, Utils.getSPStatusBeat(app()).getStatus());
        assertNull(Utils.getSPStatusBeat(app()).getStartTime());

        // A new server on the same port has no session, so the start gets 401 and leads to
        // LoginActivity, leaving the state unchanged.
        backend = new BackendServer("127.0.0.1", port);        // restarted: the session is gone, 401
        backend.start();
        click("ll_start");
        assertTrue(click("Yes") instanceof LoginActivity);
        assertEquals(0, Utils.getSPStatusBeat(app()).getStatus());
        assertNull(Utils.getSPStatusBeat(app()).getStartTime());
    }

    @Test
    public void longPressOnAnOutletStepsThroughSortingAndDeliveryTimesAndColoursTheRow() throws Exception {
        login("anil", "anil123");
        // Each step holds the prompt's ending, a label in the result message, and the nav icon
        // colour after it. The fifth step is the first again, so after Delivery End the cycle
        // wraps back to Sort Start.
        String[][] steps = {{"START Sorting?", "Sort Start: ", "#FFC107"}, {"STOP Sorting?", "Sort End: ", "#2196F3"},
                {"START Delivery?", "Delivery Start: ", "#9C27B0"}, {"STOP Delivery?", "Delivery End: ", "#4CAF50"},
                {"START Sorting?", "Sort Start: ", "#FFC107"}};
        for (String[] step : steps) {
            // Long-clicks the row that shows the first outlet's name.
            AppHost.longClick(shown().get(0));
            assertTrue(step[0], message().endsWith("Do You Want to " + step[0]));
            click("Yes");
            assertTrue(step[1], message().contains(step[1]));
            click("OK");
            assertEquals(step[2], Color.parseColor(step[2]), colour(list().getChildAt(0).findViewById(R.id.nav_icon)));
        }
    }
}
