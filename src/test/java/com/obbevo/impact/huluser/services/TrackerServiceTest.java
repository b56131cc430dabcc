package com.obbevo.impact.huluser.services;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.location.LocationManager;
import android.widget.ListView;

import com.dev.agenthub.ui.CustomerListActivity;
import com.dev.agenthub.utils.Utils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.backend.BackendServer;
import stubs.host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.host.AppHost.allow;
import static stubs.host.AppHost.app;
import static stubs.host.AppHost.click;
import static stubs.host.AppHost.find;
import static stubs.host.AppHost.launch;
import static stubs.host.LogIn.logIn;
import static stubs.host.AppHost.pointAt;
import static stubs.host.AppHost.settle;
import static stubs.host.AppHost.top;
import static stubs.host.AppHost.type;

/** The outlet list starts TrackerService, which sends the phone's fixes at the server's interval. */
@RunWith(RobolectricTestRunner.class)
public class TrackerServiceTest {

    private BackendServer backend = new BackendServer("127.0.0.1", 0);
    private TrackerService service;

    @After
    public void stop() {
        backend.stop();
    }

    private LocationManager locationManager() {
        return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Logs in with location allowed: the service the outlet list started runs. */
    private void loginAndStartTracking() throws Exception {
        assertTrue(logIn(backend, "anil", "anil123") instanceof CustomerListActivity);
        service = (TrackerService) AppHost.service(TrackerService.class);
        assertNotNull(service);
        // The list lets the first fix go 10 min after it starts the service, by the wall clock (which
        // Robolectric does not advance): the stored time is cleared as if they had passed.
        Utils.setMinsAddTime(app(), "00:00:00");
    }

    /** A fix from the phone's GPS, at least the requested 10 s after the one before. */
    private void fix(double lat, double lng) throws Exception {
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        AppHost.fix(lat, lng);
        settle();
    }

    @Test
    public void theListStartsTrackingAndFixesGoToTheServerAtItsInterval() throws Exception {
        loginAndStartTracking();
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals("Impact Executive is running", shown.extras.getString(Notification.EXTRA_TITLE));

        fix(12.9716, 77.5946);
        List<JsonObject> fixes = backend.trackerFixes();
        assertEquals(1, fixes.size());
        assertEquals(12.9716, fixes.get(0).get("gpsLatitude").getAsDouble(), 1e-9);
        assertEquals(77.5946, fixes.get(0).get("gpsLongitude").getAsDouble(), 1e-9);

        // The server answered 300 s: the next fix is held until then.
        fix(12.9720, 77.5950);
        assertEquals(1, backend.trackerFixes().size());
        SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss");
        long sent = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(fixes.get(0).get("activityCreated").getAsString()).getTime();
        long next = time.parse(Utils.getMinsAddTime(app())).getTime() - time.parse(time.format(sent)).getTime();
        assertTrue("next send " + next + " ms after the first", Math.abs(next - 300000) <= 2000);

        // With the service's notification channel made, the list still lets an outlet be opened
        // (here up to its start-the-beat check).
        ListView outlets = (ListView) top().findViewById(android.R.id.list);
        outlets.performItemClick(outlets.getChildAt(0), 0, 0);
        settle();
        assertNotNull(find("Please start the beat by clicking play button."));
    }

    @Test
    public void theListStartsNothingUntilLocationIsAllowedAndOn() throws Exception {
        backend.start();
        pointAt(backend);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        launch();
        type("username_et", "anil");
        type("password_et", "anil123");
        Activity list = click("loginbutton");
        ShadowActivity.PermissionsRequest asked = shadowOf(list).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        assertNull(AppHost.service(TrackerService.class));

        // "Allow", with the GPS still off.
        allow();
        assertNotNull(find("Gps is not enabled"));
        assertNull(AppHost.service(TrackerService.class));

        // GPS on, and the app opened again.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertTrue(launch() instanceof CustomerListActivity);
        assertNotNull(AppHost.service(TrackerService.class));
    }

    @Test
    public void a401StopsTheServiceAndDropsTheSessionWithoutAScreen() throws Exception {
        loginAndStartTracking();
        // The server restarts and no longer knows the session.
        int port = backend.getPort();
        backend.stop();
        backend = new BackendServer("127.0.0.1", port);
        backend.start();

        fix(12.9716, 77.5946);
        assertNull(AppHost.service(TrackerService.class));
        assertNull(Utils.getSessionId(app()));
        assertTrue(top() instanceof CustomerListActivity);
        assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
    }
}
