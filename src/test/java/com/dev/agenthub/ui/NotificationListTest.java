/*
 * Checks the two ways into NotificationList for user anil. The outlet list's badge lists the
 * salesman's own notifications under his name. A visit's badge lists that outlet's notifications
 * under the outlet's name. shown() flattens the screen into the header followed by each row's
 * text, so one list comparison checks both. visit(day) picks a day in the spinner and opens that
 * day's first outlet.
 */
package com.dev.agenthub.ui;

import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obbevo.impact.huluser.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static stubs.host.AppHost.click;
import static stubs.host.AppHost.find;
import static stubs.host.LogIn.logIn;
import static stubs.host.AppHost.settle;
import static stubs.host.AppHost.top;

/** The messages badges of the outlet list (salesman) and of the visit (outlet) open NotificationList. */
@RunWith(RobolectricTestRunner.class)
public class NotificationListTest {

    private final BackendServer backend = new BackendServer("127.0.0.1", 0);

    @After
    public void stop() {
        backend.stop();
    }

    private String text(String id) {
        return ((TextView) find(id)).getText().toString();
    }

    /** The header and the texts listed. */
    private List<String> shown() {
        List<String> shown = new ArrayList<String>();
        shown.add(text("header_notificationFor"));
        ListView list = (ListView) find("lst_notification");
        // getChildCount counts the rows laid out as views, which covers these short lists.
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_notificationtxt)).getText().toString());
        }
        return shown;
    }

    /** Opens the visit of the first outlet of this day (1 Mon, 2 Tue, ...). */
    private void visit(int day) throws Exception {
        ((Spinner) find("spinner1")).setSelection(day);
        // Lets the chosen day's list load before row 0 is clicked.
        settle();
        ListView outlets = (ListView) top().findViewById(android.R.id.list);
        // Clicks position 0 with id 0, and the click must open DetailsActivity.
        outlets.performItemClick(outlets.getChildAt(0), 0, 0);
        assertTrue(settle() instanceof DetailsActivity);
    }

    @Test
    public void theBadgesListTheSalesmansAndTheOutletsNotifications() throws Exception {
        assertTrue(logIn(backend, "anil", "anil123") instanceof CustomerListActivity);

        assertTrue(click("ll_messages") instanceof NotificationList);
        // Header is the salesman's name, followed by his one notification.
        assertEquals(Arrays.asList("Anil Sharma", "Start the beat before the first visit"), shown());
        top().onBackPressed();
        assertTrue(settle() instanceof CustomerListActivity);

        click("ll_start");
        // ll_start, confirmed with Yes, comes before the first visit is opened.
        click("Yes");
        visit(1);
        assertEquals("Shanthi Stores", text("tvStorename"));
        // The visit's count matches the single notification listed for this outlet.
        assertEquals("1", text("message_count"));
        assertTrue(click("ll_messages") instanceof NotificationList);
        assertEquals(Arrays.asList("Shanthi Stores", "Two bills to deliver today"), shown());

        // An outlet without notifications: none counted, none listed.
        top().onBackPressed();
        settle();
        // btnCancel leaves the visit so the spinner can be set for the next day.
        click("btnCancel");
        visit(2);
        assertEquals("0", text("message_count"));
        assertTrue(click("ll_messages") instanceof NotificationList);
        // Only the header remains, and it still names the outlet.
        assertEquals(Collections.singletonList(text("header_notificationFor")), shown());
        assertEquals("Vinayaka Traders", text("header_notificationFor"));
    }
}
