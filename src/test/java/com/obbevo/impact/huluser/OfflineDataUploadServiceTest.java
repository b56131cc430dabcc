/*
 * Tests the two upload services, OfflineDataUploadService and PictureUploadService, when they are
 * started by intent or restarted with none. Each test first has ravi fill a visit, then sends it
 * while the backend is down so the activity stays unsent. The backend then comes back on the same
 * port, and a service is started. The tests check that each service stops itself, and they count
 * the activities the backend has accepted. The first test also covers a missing network and a
 * second unsent visit, and ends on the day's activity list showing every activity as "Sent".
 */
package com.obbevo.impact.huluser;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.dev.agenthub.ui.ActivityListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.host.AppHost.app;
import static stubs.host.AppHost.click;
import static stubs.host.LogIn.fillAVisit;
import static stubs.host.AppHost.settle;
import static stubs.host.AppHost.startService;

/** OfflineDataUploadService and PictureUploadService, started by intent as the system does. */
@RunWith(RobolectricTestRunner.class)
public class OfflineDataUploadServiceTest {

    private BackendServer backend;

    @After
    public void stop() {
        backend.stop();
    }

    /** Sends the open visit while the backend is down: the activity stays unsent. */
    private void sendWhileBackendDown() throws Exception {
        // With the server stopped, the send fails and the activity is kept as unsent.
        backend.stop();
        click("btnSend");
        click("OK");   // the network error shown
        // BackendServer.start rebinds the port recorded after the first start, so the app's stored
        // base URL still reaches it.
        backend.start();
    }

    /** Starts the service by intent; returns it once its pass has run. */
    private <T extends Service> T start(Class<T> service) throws Exception {
        T started = service.cast(startService(new Intent(app(), service)));
        settle();
        return started;
    }

    @Test
    public void servicesStartedByIntentSendTheUnsentActivitiesAndStop() throws Exception {
        int port;
        // A port taken from a ServerSocket that the try-with-resources closes is free again when
        // the backend binds it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        backend = new BackendServer("127.0.0.1", port);
        fillAVisit(backend);
        sendWhileBackendDown();

        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so that it can be restored after the no-network case.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network stands for no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertTrue("no network: stops", shadowOf(start(OfflineDataUploadService.class)).isStoppedBySelf());
        assertEquals("no network: nothing sent", 0, backend.activities().size());
        shadowOf(connectivity).setActiveNetworkInfo(network);

        assertTrue(shadowOf(start(OfflineDataUploadService.class)).isStoppedBySelf());
        assertEquals(1, backend.activities().size());
        // This must be the outlet of the visit that fillAVisit filled.
        assertEquals("R04", backend.activities().get(0).get("outletCode").getAsString());

        sendWhileBackendDown();
        // A total of 2 means PictureUploadService sent only the second visit and did not resend
        // the first.
        assertTrue(shadowOf(start(PictureUploadService.class)).isStoppedBySelf());
        assertEquals("only the new unsent one", 2, backend.activities().size());

        click("btnCancel");
        // Cancelling the visit returns to a screen whose imageView2 opens today's activity list.
        ActivityListActivity today = (ActivityListActivity) click("imageView2");
        ListView list = (ListView) today.findViewById(R.id.lv_activity);
        assertEquals(2, list.getChildCount());
        for (int i = 0; i < 2; i++) {
            assertEquals("Sent", ((TextView) list.getChildAt(i).findViewById(R.id.tv_act_state)).getText().toString());
        }
    }

    @Test
    public void aStickyRestartWithNoIntentStillSendsAndStops() throws Exception {
        backend = new BackendServer("127.0.0.1", 0);
        fillAVisit(backend);
        sendWhileBackendDown();

        // After its process died, the system starts the sticky service again with no intent.
        PictureUploadService restarted = Robolectric.buildService(PictureUploadService.class).create().get();
        // A null intent with START_FLAG_RETRY is what a sticky service receives when the system
        // restarts it.
        restarted.onStartCommand(null, Service.START_FLAG_RETRY, 1);
        settle();
        assertTrue(shadowOf(restarted).isStoppedBySelf());
        // The single unsent activity must reach the backend even though no intent named it.
        assertEquals(1, backend.activities().size());
    }
}
