/*
 * Tests the nearby outlets map screen under Robolectric against a local BackendServer, which also
 * answers the directions request. Each test logs in as anil and points
 * GetDirectionsAsyncTask.DIRECTIONS_URL at that server. It then taps the "location" control and
 * checks that the Loading dialog shows and the map stays hidden until a fix arrives. One test
 * feeds a fix and walks through selecting an outlet marker, drawing the route, the external
 * directions intent, reset, and opening the outlet's details. The other lets 20 seconds pass with
 * no fix and expects only a "GPS not Available" toast.
 */
package com.obbevo.impact.huluser;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dev.agenthub.network.SPOutlet;
import com.dev.agenthub.ui.CustomerListActivity;
import com.dev.agenthub.ui.DetailsActivity;
import com.dev.agenthub.ui.GetDirectionsAsyncTask;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.backend.BackendServer;
import stubs.host.AppHost;
import stubs.host.LogIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.host.AppHost.app;
import static stubs.host.AppHost.click;
import static stubs.host.AppHost.find;
import static stubs.host.AppHost.fix;
import static stubs.host.AppHost.settle;

/** The nearby outlets map, from the outlet list's map link. */
@RunWith(RobolectricTestRunner.class)
public class NearbyOutletsActivityTest {

    /**
     * Port 0 lets the system pick a free port when LogIn.logIn starts the server.
     */
    private final BackendServer backend = new BackendServer("127.0.0.1", 0);

    @After
    public void stop() {
        // BackendServer.stop does nothing when the server never started, so this also holds when a
        // test fails before login.
        backend.stop();
    }

    /** Logs in as anil (straight to the outlet list) and opens the map from its map link. */
    private NearbyOutletsActivity openMap() throws Exception {
        // Only the outlet list offers the "location" control that openMap taps next.
        assertTrue(LogIn.logIn(backend, "anil", "anil123") instanceof CustomerListActivity);
        // This static field is set before the map opens, so the route request goes to the
        // backend's directions path rather than a public service.
        GetDirectionsAsyncTask.DIRECTIONS_URL = backend.getDirectionsUrl();
        // The cast throws ClassCastException if the tap opens any other screen.
        NearbyOutletsActivity screen = (NearbyOutletsActivity) click("location");
        assertNotNull("the Loading dialog shows until a fix", find("Loading"));
        assertEquals(View.GONE, mapView(screen).getVisibility());
        return screen;
    }

    private static View mapView(NearbyOutletsActivity screen) {
        // The map fragment's view serves both the visibility checks and the lookup of marker views
        // by tag.
        return screen.getSupportFragmentManager().findFragmentById(R.id.nearbymap).getView();
    }

    @Test
    public void markersRouteDirectionsResetAndVisit() throws Exception {
        NearbyOutletsActivity screen = openMap();
        // These coordinates recur below as the route's start and as saddr in the directions link.
        fix(12.9716, 77.5946);
        settle();

        List<Marker> markers = screen.map.getMarkers();
        // The user's own marker comes first, so index 1 is the first outlet marker.
        assertEquals("I am Here", markers.get(0).getTitle());
        assertEquals(77.5946, markers.get(0).getPosition().longitude, 1e-9);
        assertTrue(markers.size() >= 2);
        Marker outlet = markers.get(1);
        View mapView = mapView(screen);
        assertEquals(View.VISIBLE, mapView.getVisibility());

        // Each marker's view carries the marker id as its tag, and clicking it makes that outlet
        // the selection.
        mapView.findViewWithTag(outlet.getId()).performClick();
        SPOutlet selected = screen.selectedOutlet;
        assertEquals(outlet.getTitle(), selected.getOutletName());
        assertEquals(outlet.getTitle(), ((TextView) find("text1")).getText().toString());
        assertEquals(View.VISIBLE, find("btnroute").getVisibility());

        click("btnroute");
        List<Polyline> lines = screen.map.getPolylines();
        // Only the first line is checked, and it must run from the fix to the outlet.
        assertEquals(2, lines.size());
        List<LatLng> points = lines.get(0).getPoints();
        // The tolerance of 1e-5 matches the backend's encoded polyline, which rounds each
        // coordinate to five decimals.
        assertEquals(12.9716, points.get(0).latitude, 1e-5);
        assertEquals(outlet.getPosition().latitude, points.get(points.size() - 1).latitude, 1e-5);
        assertEquals(outlet.getPosition().longitude, points.get(points.size() - 1).longitude, 1e-5);

        find("btnderections").performClick();
        // The directions button hands off to the external maps app instead of drawing anything.
        Intent maps = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertEquals("com.google.android.apps.maps", maps.getPackage());
        assertEquals("http://maps.google.com/maps?saddr=12.9716,77.5946&daddr=" + selected.getLatitude() + "," + selected.getLongitude(),
                maps.getDataString());

        // Reset must clear both the drawn route and the selection, as the next three checks
        // confirm.
        click("btnReset");
        assertEquals(0, screen.map.getPolylines().size());
        assertEquals("Select Outlet On The Map", ((TextView) find("text1")).getText().toString());
        assertEquals(View.INVISIBLE, find("btnroute").getVisibility());
        click("ll_outlet");
        // With no outlet selected, a tap on the panel must leave this screen on top.
        assertTrue("no outlet selected: the panel opens nothing", AppHost.top() == screen);

        mapView.findViewWithTag(outlet.getId()).performClick();
        // After reselecting, the panel opens DetailsActivity with the outlet passed as the
        // Serializable extra "Outlet".
        DetailsActivity visit = (DetailsActivity) click("ll_outlet");
        assertEquals(outlet.getTitle(), ((SPOutlet) visit.getIntent().getSerializableExtra("Outlet")).getOutletName());
    }

    @Test
    public void withoutAFixInTwentySecondsOnlyGpsNotAvailableShows() throws Exception {
        NearbyOutletsActivity screen = openMap();
        // Advancing the main looper by 20 seconds with no fix triggers the screen's give-up path.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        settle();
        assertEquals("GPS not Available", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, mapView(screen).getVisibility());
        assertEquals(0, screen.map.getMarkers().size());
    }
}
