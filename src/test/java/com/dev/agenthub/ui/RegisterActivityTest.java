/*
 * Registers the device from the login screen. openRegister fixes ANDROID_ID before launch, and the
 * backend's devices map is keyed by that id, so the test can check which van name was stored.
 * Fields are checked in the order rscode, van name, app code, and each submit shows the first
 * failing field's error. The app code must be six digits. A six-digit code the backend rejects
 * shows its message in an Error dialog and registers nothing.
 */
package com.dev.agenthub.ui;

import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;
import stubs.host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static stubs.host.AppHost.click;
import static stubs.host.AppHost.find;
import static stubs.host.AppHost.type;

/** Registering the device, from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private final BackendServer backend = new BackendServer("127.0.0.1", 0);

    @After
    public void stop() {
        backend.stop();
    }

    private void openRegister() throws Exception {
        backend.start();
        AppHost.pointAt(backend);
        // Written before launch so the app reads this id as the device's.
        Settings.Secure.putString(AppHost.app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        AppHost.launch();
        assertTrue(click("registerbutton") instanceof RegisterActivity);
    }

    private static CharSequence error(String til) {
        return ((TextInputLayout) AppHost.top().findViewById(AppHost.app().getResources()
                .getIdentifier(til, "id", AppHost.app().getPackageName()))).getError();
    }

    private static String message() {
        return ((TextView) AppHost.window().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void validCodesRegisterTheDeviceAndOkClosesTheScreen() throws Exception {
        openRegister();
        type("rscode_et", "RS1001");
        type("vanname_et", "KA01 V 2231");
        type("appcode_et", "482913");
        click("submitbutton");
        // The success message repeats the van name that was sent.
        assertEquals("Device registered for KA01 V 2231", message());
        assertEquals("KA01 V 2231", backend.devices().get("a1b2c3d4e5f60718"));
        assertTrue(click("OK") instanceof LoginActivity);
    }

    @Test
    public void emptyOrShortFieldsShowTheirErrorAndARejectedCodeShowsTheServersMessage() throws Exception {
        openRegister();
        click("submitbutton");
        assertEquals("Please enter rscode", String.valueOf(error("rscode_til")));
        type("rscode_et", "RS1001");
        click("submitbutton");
        // Filling rscode clears its error on the next submit.
        assertNull(error("rscode_til"));
        assertEquals("Please enter van name", String.valueOf(error("vanname_ti1")));
        type("vanname_et", "KA01");
        click("submitbutton");
        // A four-character van name passes; the next missing field is the app code.
        assertEquals("Please enter app code", String.valueOf(error("appcode_ti1")));
        type("appcode_et", "4829");
        click("submitbutton");
        // "4829" has four digits, so the length rule fires before any request.
        assertEquals("App code should be six digits", String.valueOf(error("appcode_ti1")));
        // No local failure reaches the backend's device list.
        assertTrue(backend.devices().isEmpty());

        type("appcode_et", "305716");
        click("submitbutton");
        // The rejection dialog's title is read through the alertTitle view.
        assertEquals("Error", ((TextView) find("alertTitle")).getText().toString());
        assertEquals("The app code does not match the registration code", message());
        // OK after a rejection stays on RegisterActivity, whereas OK after success returns to
        // login.
        assertTrue(click("OK") instanceof RegisterActivity);
        assertTrue(backend.devices().isEmpty());
    }
}
