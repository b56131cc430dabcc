/*
 * Drives SplashScreenActivity on the main looper clock. startAndWait advances 1900 ms and checks
 * that nothing started, then 100 ms more and returns the class that opened. The host lives in the
 * save_host_details preferences. A first start with empty preferences writes Utils.URL and
 * Utils.PORT into them. Saved values plus a true login status are loaded back into Utils and open
 * the outlet list. Back during the delay, followed by destroying the screen, must leave nothing
 * started even after 2 s.
 */
package com.dev.agenthub.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.dev.agenthub.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The splash waits 2 s, loads or saves the host, and opens login or the outlet list. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file and keys the splash reads and writes.
     */
    private final SharedPreferences host = app.getSharedPreferences("save_host_details", Context.MODE_PRIVATE);

    private String startAndWait() {
        Robolectric.setupActivity(SplashScreenActivity.class);
        // 1900 ms is just short of the 2 s delay.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertNull("nothing opens before 2 s", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        // 1900 + 100 = 2000 ms reaches the delay, so exactly one start is expected now.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstStartSavesBuiltInHostAndOpensLogin() {
        Utils.URL = "https://backend.example/app_ws";
        assertEquals(LoginActivity.class.getName(), startAndWait());
        assertEquals("https://backend.example/app_ws", host.getString("save_host_url", null));
        assertEquals(Utils.PORT, host.getString("save_host_ports", null));
    }

    @Test
    public void loggedInStartLoadsSavedHostAndOpensOutletList() {
        // commit writes synchronously, so the values are stored before the splash reads them.
        host.edit().putString("save_host_url", "http://127.0.0.1:9/app_ws").putString("save_host_ports", "9").commit();
        Utils.setLoginStatus(app, true);
        assertEquals(CustomerListActivity.class.getName(), startAndWait());
        assertEquals("http://127.0.0.1:9/app_ws", Utils.URL);
        assertEquals("9", Utils.PORT);
    }

    @Test
    public void backDuringTheDelayOpensNothing() {
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        splash.get().onBackPressed();
        // The screen is destroyed before the clock moves, so the pending delay finds no live
        // screen to act on.
        splash.pause().stop().destroy();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
