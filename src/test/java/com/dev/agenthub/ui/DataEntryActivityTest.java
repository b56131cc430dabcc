/*
 * Drives the worker-pick screen end to end under Robolectric against a local backend server, which
 * the login helper starts and the @After hook stops. Each test logs in through logInAsRavi, closes
 * the bt_close panel and only then works on the picks. The tests cover the default picks, the
 * multi-choice delivery-boy dialog, saving on to the outlet list and coming back, the
 * mandatory-pick alerts, how a temporary-worker count lifts those rules, and clearing and saving
 * when the worker list can't be fetched again.
 */
package com.dev.agenthub.ui;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.host.AppHost.click;
import static stubs.host.AppHost.find;
import static stubs.host.AppHost.launch;
import static stubs.host.AppHost.pointAt;
import static stubs.host.AppHost.settle;
import static stubs.host.AppHost.top;
import static stubs.host.AppHost.type;
import static stubs.host.AppHost.window;

/** The worker screen after ravi's login (worker screen setting 1). */
@RunWith(RobolectricTestRunner.class)
public class DataEntryActivityTest {

    /**
     * Port 0 is passed instead of a fixed port, and pointAt takes the server instance itself, so
     * the app is aimed at wherever this server listens.
     */
    private final BackendServer backend = new BackendServer("127.0.0.1", 0);

    /**
     * Stops the server after every test, including the test that stops and restarts it partway
     * through.
     */
    @After
    public void stop() {
        backend.stop();
    }

    /**
     * Order matters: the server must be running and the app pointed at it before launch, so that
     * the login request reaches it.
     */
    private void logInAsRavi() throws Exception {
        backend.start();
        pointAt(backend);
        launch();
        type("username_et", "ravi");
        type("password_et", "ravi123");
        assertTrue(click("loginbutton") instanceof DataEntryActivity);
    }

    /**
     * Looks a view up by id name or shown text and returns its text; the cast fails if the match
     * is not a TextView.
     */
    private static String text(String idOrText) {
        return ((TextView) find(idOrText)).getText().toString();
    }

    /**
     * Reads the body of the dialog on top through android.R.id.message, the id AlertDialog uses
     * for its message text.
     */
    private static String alert() {
        return ((TextView) window().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void workersArePickedSavedAndOfferedAgainWithSkip() throws Exception {
        logInAsRavi();
        assertEquals("Safety first", text("headerText"));
        // The player must receive a URL made of the backend's base URL plus the media path, so the
        // video comes from the configured server.
        VideoStreamingActivity video = (VideoStreamingActivity) click("video_thumbnail");
        assertEquals(backend.getBaseUrl() + "/media/safety.mp4", video.getIntent().getStringExtra("videoFileName"));
        // Backing out of the player must land on the worker screen again, which the settle result
        // confirms.
        video.onBackPressed();
        assertTrue(settle() instanceof DataEntryActivity);
        click("bt_close");

        // Before anything is saved, the fields hold default picks and the skip button stays
        // hidden.
        assertEquals("the defaults are picked", "Suresh", text("selecttext"));
        assertEquals("Ramesh", text("driverName"));
        assertEquals("first time: no skip", View.GONE, find("skipbutton").getVisibility());
        click("selecttext");
        // Ticking item 1 in the multi-choice list adds a second name, and the field joins the two
        // names with ", ".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        click("OK");
        assertEquals("Suresh, Manju", text("selecttext"));
        ((Spinner) find("driver")).setSelection(2);
        ((Spinner) find("cashier")).setSelection(1);
        ((Spinner) find("TempWorker")).setSelection(3);
        // With every pick made, saving moves on to the outlet list; the temporary-worker spinner
        // at position 3 reads back as "3" later.
        assertTrue(click("savebutton") instanceof CustomerListActivity);

        // Coming back from the outlet list reloads the saved picks instead of the defaults.
        assertTrue("the outlet list leads back to the worker screen", click("backtoentry") instanceof DataEntryActivity);
        click("bt_close");
        assertEquals("the saved picks come back", "Suresh, Manju", text("selecttext"));
        assertEquals("Prakash", text("driverName"));
        assertEquals("Latha", text("cashierName"));
        assertEquals("3", text("tempName"));
        // Once picks have been saved, the skip button is offered and leads straight to the outlet
        // list.
        assertTrue(click("Skip") instanceof CustomerListActivity);
    }

    @Test
    public void missingMandatoryPicksAreRefusedUnlessTemporaryWorkersCome() throws Exception {
        logInAsRavi();
        click("bt_close");
        // Clear empties the picks, so the save checks start with nothing selected.
        click("clearbutton");
        click("savebutton");
        // The checks run in order: the driver alert appears only after a delivery boy has been
        // picked.
        assertEquals("Please Select Delivery Boy", alert());
        click("OK");
        click("selecttext");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        click("OK");
        click("savebutton");
        assertEquals("Please Select Driver", alert());
        click("OK");
        // A refused save keeps the user on the worker screen.
        assertTrue(top() instanceof DataEntryActivity);

        // After a clear, picking a temporary-worker count hides the astrx2 marker, and the save
        // goes through with neither mandatory pick; the placeholders read back after the round
        // trip.
        click("clearbutton");
        ((Spinner) find("TempWorker")).setSelection(2);
        settle();
        assertEquals("temporary workers make the picks optional", View.GONE, find("astrx2").getVisibility());
        assertTrue(click("savebutton") instanceof CustomerListActivity);
        click("backtoentry");
        click("bt_close");
        assertEquals("Select Delivery Boy", text("selecttext"));
        assertEquals("Select Driver", text("driverName"));
        assertEquals("2", text("tempName"));
    }

    @Test
    public void withoutTheWorkerListClearAndSavingTemporaryWorkersStillWork() throws Exception {
        logInAsRavi();
        click("bt_close");
        click("savebutton");
        // With the server down, going back to the worker screen still works even though the worker
        // list can't be loaded.
        backend.stop();
        assertTrue("the worker list can't be fetched", click("backtoentry") instanceof DataEntryActivity);
        // The server is back before clear and save, so only the reload at backtoentry runs without
        // it.
        backend.start();
        click("clearbutton");
        // Clear falls back to the placeholder text even though no worker list was fetched.
        assertEquals("Select Delivery Boy", text("selecttext"));
        ((Spinner) find("TempWorker")).setSelection(2);
        settle();
        assertTrue(click("savebutton") instanceof CustomerListActivity);
    }
}
