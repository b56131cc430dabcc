/*
 * The settings screen reached from login shows the current host taken from Utils.URL. Edit reveals
 * a field prefilled with that host. Save writes the new URL into the save_host_details preferences
 * and into Utils.URL, then returns to login. Cancel changes neither. AppHost.pointAt is never
 * called here, so the final login as ravi succeeds only if requests follow the saved host.
 */
package com.dev.agenthub.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dev.agenthub.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;
import stubs.host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static stubs.host.AppHost.click;
import static stubs.host.AppHost.find;
import static stubs.host.AppHost.settle;
import static stubs.host.AppHost.type;

/** The server settings, opened from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDialogActivityTest {

    private final BackendServer backend = new BackendServer("127.0.0.1", 0);

    @After
    public void stop() {
        backend.stop();
    }

    /**
     * The preferences file and key the settings screen saves the host under; null if nothing is
     * saved.
     */
    private String savedHost() {
        return AppHost.app().getSharedPreferences("save_host_details", Context.MODE_PRIVATE).getString("save_host_url", null);
    }

    @Test
    public void editAndSaveSendTheNextRequestToTheNewHostAndCancelKeepsIt() throws Exception {
        backend.start();
        // Utils.URL is static, so the starting host is set directly before launch.
        Utils.URL = "https://backend.example/app_ws";
        AppHost.launch();
        find("settingsbutton").performClick();
        assertTrue(settle() instanceof SettingsDialogActivity);
        assertEquals("HOST: https://backend.example/app_ws", ((TextView) find("tvUrl")).getText().toString());
        // The edit field stays hidden until btnEdit is pressed.
        assertEquals(View.GONE, find("evUrl").getVisibility());

        find("btnEdit").performClick();
        assertEquals(View.VISIBLE, find("evUrl").getVisibility());
        assertEquals("https://backend.example/app_ws", ((TextView) find("evUrl")).getText().toString());
        type("evUrl", backend.getBaseUrl());
        // The port is typed in its own field, as a string.
        type("evPort", String.valueOf(backend.getPort()));
        find("btnSave").performClick();
        assertTrue(settle() instanceof LoginActivity);
        assertEquals(backend.getBaseUrl(), savedHost());
        // Save updates the in-memory URL as well as the stored one.
        assertEquals(backend.getBaseUrl(), Utils.URL);

        find("settingsbutton").performClick();
        settle();
        find("btnEdit").performClick();
        type("evUrl", "http://127.0.0.1:9/elsewhere");
        // Cancel after typing discards the typed URL.
        find("btnCancel").performClick();
        assertTrue(settle() instanceof LoginActivity);
        assertEquals(backend.getBaseUrl(), savedHost());

        type("username_et", "ravi");
        type("password_et", "ravi123");
        // Login succeeds only if the request reaches the backend entered in the settings.
        assertTrue("the login went to the new host", click("loginbutton") instanceof DataEntryActivity);
    }
}
