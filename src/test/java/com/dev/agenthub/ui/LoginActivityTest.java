/*
 * Exercises login, logout and session loss. start() starts the backend, points the app at it,
 * grants location and storage permission and launches, which must land on LoginActivity. logIn
 * fills both fields and presses the button. The screen that opens depends on the user: anil lands
 * on the outlet list, ravi on data entry. Session state is read through Utils. A logged-in app
 * holds a session id starting "SID=" and a true login status. Each logout and each request made
 * with a dead session must clear both. Sessions are killed by restarting the backend on the same
 * port.
 */
package com.dev.agenthub.ui;

import android.Manifest;
import android.app.Activity;
import android.support.design.widget.TextInputLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dev.agenthub.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;
import stubs.host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.host.AppHost.app;
import static stubs.host.AppHost.click;
import static stubs.host.AppHost.longClick;
import static stubs.host.AppHost.settle;
import static stubs.host.AppHost.top;
import static stubs.host.AppHost.type;

/** Login, and logout from the screens that have it. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private BackendServer backend = new BackendServer("127.0.0.1", 0);

    @After
    public void stop() {
        backend.stop();
    }

    private void start() throws Exception {
        backend.start();
        AppHost.pointAt(backend);
        // Granted before launch, so the app already holds both permissions when its first screen
        // starts.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(AppHost.launch() instanceof LoginActivity);
    }

    private static Activity logIn(String user, String password) throws Exception {
        type("username_et", user);
        type("password_et", password);
        // Returns what click reports as the top screen after the press, so callers can check which
        // activity the login led to.
        return click("loginbutton");
    }

    private static void assertLoggedIn() {
        // A live session is stored as a string beginning "SID=".
        assertTrue(Utils.getSessionId(app()).startsWith("SID="));
        assertTrue(Utils.getLoginStatus(app()));
    }

    /** Answers Yes to the logout question: back at login, the session gone. */
    private static void confirmLogout() throws Exception {
        assertEquals("Do you want to Logout ?", message());
        // Yes must return to LoginActivity before the session is checked.
        assertTrue(click("Yes") instanceof LoginActivity);
        assertNull(Utils.getSessionId(app()));
        assertFalse(Utils.getLoginStatus(app()));
    }

    private static String message() {
        return ((TextView) AppHost.window().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * The layout is found by its resource name through getIdentifier. getError is null when the
     * field shows no error.
     */
    private static CharSequence error(String til) {
        return ((TextInputLayout) top().findViewById(app().getResources()
                .getIdentifier(til, "id", app().getPackageName()))).getError();
    }

    @Test
    public void loginOpensTheScreenTheSettingsSayAndLogoutFromEachScreenClearsTheSession() throws Exception {
        start();
        assertTrue(logIn("anil", "anil123") instanceof CustomerListActivity);
        assertLoggedIn();
        click("btnLogout");
        confirmLogout();

        assertTrue(logIn("anil", "anil123") instanceof CustomerListActivity);
        // Starts from the outlet list and confirms with Yes. The row click then passes the
        // adapter's own item id for row 0.
        click("ll_start");
        click("Yes");
        ListView outlets = top().findViewById(android.R.id.list);
        outlets.performItemClick(outlets.getChildAt(0), 0, outlets.getItemIdAtPosition(0));
        assertTrue(settle() instanceof DetailsActivity);
        click("btnLogout");
        confirmLogout();

        assertTrue(logIn("ravi", "ravi123") instanceof DataEntryActivity);
        assertLoggedIn();
        click("bt_close");
        // After bt_close, back on the data entry screen raises the same logout question as the
        // buttons.
        top().onBackPressed();
        settle();
        confirmLogout();
    }

    @Test
    public void anEmptyFieldIsRefusedOnTheFieldAndAWrongPasswordShowsTheServersMessage() throws Exception {
        start();
        logIn("", "anil123");
        // getError returns a CharSequence, so it is turned into a String before comparing; a null
        // would read as "null".
        assertEquals("Please enter username", String.valueOf(error("username_til")));
        logIn("anil", "");
        // Filling the username clears its error while the password error appears.
        assertNull(error("username_til"));
        assertEquals("Please enter password", String.valueOf(error("password_til")));
        assertTrue(top() instanceof LoginActivity);

        // One character short of the right password: no field error, the screen stays on login,
        // and the server's message shows in a dialog.
        assertTrue(logIn("anil", "anil12") instanceof LoginActivity);
        assertNull(error("password_til"));
        assertEquals("Invalid username or password", message());
        assertNull(Utils.getSessionId(app()));
        assertFalse(Utils.getLoginStatus(app()));
        // After dismissing the dialog, the right password still logs in.
        click("OK");
        assertTrue(logIn("anil", "anil123") instanceof CustomerListActivity);
    }

    @Test
    public void aRequestWithADeadSessionGoesBackToLogin() throws Exception {
        start();
        assertTrue(logIn("anil", "anil123") instanceof CustomerListActivity);
        assertLoggedIn();
        // The backend restarts on the same address: the session the app holds is dead.
        int port = backend.getPort();
        // The new server takes the same port the app was pointed at, so the next request reaches a
        // server that never issued the app's session.
        backend.stop();
        backend = new BackendServer("127.0.0.1", port);
        backend.start();
        // The long-click makes a request; with the session unknown, the app clears it and returns
        // to login.
        assertTrue(longClick("txtveiw_username") instanceof LoginActivity);
        assertNull(Utils.getSessionId(app()));
        assertFalse(Utils.getLoginStatus(app()));
        assertTrue(logIn("anil", "anil123") instanceof CustomerListActivity);
        assertLoggedIn();
    }
}
