/*
 * Opens NavigationActivity as an outside intent would, with the place's name, address and
 * coordinates as string extras, after the app has launched and a fix near 12.9352, 77.6245 is set.
 * The map is captured through getMapAsync into the map field, so every check reads the GoogleMap
 * the screen draws on. Directions come from GetDirectionsAsyncTask, whose static DIRECTIONS_URL
 * points at the backend before the screen starts. A nearby place gets a marker and a route from
 * fix to place; a place 500 km or more away gets a marker and a zoom-13 camera but no polylines.
 */
package com.dev.agenthub.ui;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.obbevo.impact.huluser.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.backend.BackendServer;
import stubs.host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.host.AppHost.app;
import static stubs.host.AppHost.click;
import static stubs.host.AppHost.find;
import static stubs.host.AppHost.settle;

/** The navigation screen, started with its google_place_* extras. */
@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest {

    private final BackendServer backend = new BackendServer("127.0.0.1", 0);

    @After
    public void stop() {
        backend.stop();
    }

    /**
     * Set only by the onMapReady callback, so it stays null until start's final settle has run.
     */
    private GoogleMap map;

    /** The phone has a fix; the system starts the screen with a place's extras. */
    private NavigationActivity start(String name, String address, String lat, String lng) throws Exception {
        backend.start();
        AppHost.pointAt(backend);
        // Static, so it must be set before the screen starts and its route request goes out.
        GetDirectionsAsyncTask.DIRECTIONS_URL = backend.getDirectionsUrl();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppHost.launch();
        // The fix comes before the intent so the route's first point is this position.
        AppHost.fix(12.9352, 77.6245);

        // Started from the application context rather than an activity, which is why the intent
        // needs FLAG_ACTIVITY_NEW_TASK.
        app().startActivity(new Intent(app(), NavigationActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("google_place_name", name).putExtra("google_place_address", address)
                .putExtra("google_place_latitude", lat).putExtra("google_place_longitude", lng));
        NavigationActivity screen = (NavigationActivity) settle();
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
            }
        });
        // Lets the map callback deliver the GoogleMap before start returns.
        settle();
        return screen;
    }

    @Test
    public void placeMarkerRouteMapTypeAndNavigate() throws Exception {
        NavigationActivity screen = start("Shanthi Stores", "5 Richmond Road", "12.9660", "77.5960");
        Marker place = map.getMarkers().get(0);
        assertEquals("Shanthi Stores", place.getTitle());
        assertEquals("5 Richmond Road", place.getSnippet());
        assertEquals(77.5960, place.getPosition().longitude, 1e-9);
        // The map holds two polylines; index 1 is the route checked below.
        assertEquals(2, map.getPolylines().size());
        List<LatLng> route = map.getPolylines().get(1).getPoints();
        // The route must start at the fix set in start and end at the place's extras.
        assertEquals(12.9352, route.get(0).latitude, 1e-5);
        assertEquals(77.6245, route.get(0).longitude, 1e-5);
        assertEquals(12.9660, route.get(route.size() - 1).latitude, 1e-5);
        assertEquals(77.5960, route.get(route.size() - 1).longitude, 1e-5);

        // street and normal toggle: each switches the map type and shows the other button.
        click("street");
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        assertEquals(View.VISIBLE, find("normal").getVisibility());
        click("normal");
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        assertEquals(View.VISIBLE, find("street").getVisibility());

        find("bNavigation").performClick();
        Intent maps = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertEquals("com.google.android.apps.maps", maps.getPackage());
        // The extras "12.9660" and "77.5960" come back as 12.966 and 77.596 in daddr, with
        // trailing zeros dropped, while saddr carries the fix.
        assertEquals("http://maps.google.com/maps?saddr=12.9352,77.6245&daddr=12.966,77.596", maps.getDataString());

        // Leaving the screen uncovers LoginActivity, launched underneath in start.
        screen.onBackPressed();
        assertTrue(settle() instanceof LoginActivity);
    }

    @Test
    public void aPlace500KmOrMoreAwayGetsItsMarkerAndZoomButNoRoute() throws Exception {
        start("Mumbai depot", "Andheri", "19.0760", "72.8777");
        assertEquals("Mumbai depot", map.getMarkers().get(0).getTitle());
        assertEquals(19.0760, map.getCameraPosition().target.latitude, 1e-9);
        // The zoom must be exactly 13: the delta is 0.
        assertEquals(13, map.getCameraPosition().zoom, 0);
        assertEquals(0, map.getPolylines().size());
    }
}
