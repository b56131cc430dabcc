/*
 * Drives one visit through the out-of-range send: the salesman logs in, opens the first Monday
 * outlet from a fix 0.01 degrees of latitude off its stored position, fills the bill and order
 * amounts, and presses send. The distance prompt's "Set the outlet location now" opens GPSPhoto,
 * which asks for the camera. A cancelled picture returns to the visit with a toast and leaves the
 * backend with no picture and no activity. A taken picture is stored under the outlet's code, and
 * the activity saves with its flag set. The last check reads the outlet's address to see its new
 * position.
 */
package com.dev.agenthub.ui;

import android.app.Activity;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.host.AppHost.click;
import static stubs.host.AppHost.find;
import static stubs.host.AppHost.fix;
import static stubs.host.LogIn.logIn;
import static stubs.host.AppHost.longClick;
import static stubs.host.AppHost.picture;
import static stubs.host.AppHost.settle;
import static stubs.host.AppHost.top;
import static stubs.host.AppHost.type;
import static stubs.host.AppHost.window;

/** "Set the outlet location now" on the distance prompt of a visit. */
@RunWith(RobolectricTestRunner.class)
public class GPSPhotoTest {

    private final BackendServer backend = new BackendServer("127.0.0.1", 0);

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void theOutletPhotoGoesWithTheFixAndTheSendGoesOnOnlyWhenSent() throws Exception {
        logIn(backend, "ravi", "ravi123");
        click("bt_close");
        click("savebutton");
        ((Spinner) find("spinner1")).setSelection(1);       // Mon: R01, fixed at 12.9721, 77.5933
        // Runs pending work so the chosen day's outlet list is in place before its first row is
        // clicked.
        settle();
        fix(12.9821, 77.5933);                               // 1.1 km north of it
        ListView outlets = (ListView) top().findViewById(android.R.id.list);
        outlets.performItemClick(outlets.getChildAt(0), 0, 0);
        Activity visit = settle();
        ShadowDialog.getLatestDialog().onBackPressed();     // the emergency picture, shown once
        settle();
        ((EditText) visit.getWindow().getDecorView().findViewWithTag("billamt")).setText("450");
        type("etOrderAmount", "500");

        // With the fix about 1.1 km from the outlet, send stops at the distance prompt instead of
        // posting the activity.
        click("btnSend");
        assertTrue(message().startsWith("You are more than 200 mts away"));
        Activity photo = click("Set the outlet location now");
        assertTrue(photo instanceof GPSPhoto);
        // First pass: the camera is cancelled.
        camera(photo, false);
        assertEquals(visit, top());
        assertEquals("Picture Not Sent! Please Try Again", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.gpsPictures().isEmpty());
        // A failed picture must stop the whole send, not only the upload.
        assertTrue("the send stops", backend.received().isEmpty());

        // Second pass: nothing was sent, so pressing send brings the distance prompt back.
        click("btnSend");
        photo = click("Set the outlet location now");
        camera(photo, true);
        assertEquals(visit, top());
        assertEquals("Activity saved", message());
        // Pictures are keyed by outlet code, here R01, and must hold at least one byte.
        assertTrue(backend.gpsPictures().get("R01").length > 0);
        JsonObject sent = backend.activities().get(0);
        // The saved activity carries 1 in gpspicturesentflag once the picture went through.
        assertEquals(1, sent.get("gpspicturesentflag").getAsInt());

        click("OK");
        TextView address = (TextView) longClick("txtveiw_username").findViewById(com.obbevo.impact.huluser.R.id.address);
        // The expected text is the fix's latitude 12.9821 and longitude 77.5933 written with no
        // separator, so the outlet has moved from 12.9721 to where the photo was taken.
        assertTrue("the outlet is now where the photo was taken: " + address.getText(), address.getText().toString().contains("12.982177.5933"));
    }

    /** The phone's camera, as the screen asked for it: a picture taken, or cancelled. */
    private static void camera(Activity asking, boolean taken) throws Exception {
        // Before answering, checks that the screen's pending result request is an image capture.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(asking).peekNextStartedActivityForResult().intent.getAction());
        picture(taken);
    }

    /**
     * Reads the body of the alert in the current window, the view with android.R.id.message.
     */
    private static String message() {
        return ((TextView) window().findViewById(android.R.id.message)).getText().toString();
    }
}
