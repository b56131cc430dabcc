package stubs.host;

import android.Manifest;
import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;
import static stubs.host.AppHost.app;
import static stubs.host.AppHost.click;
import static stubs.host.AppHost.find;
import static stubs.host.AppHost.fix;
import static stubs.host.AppHost.settle;
import static stubs.host.AppHost.launch;
import static stubs.host.AppHost.pointAt;
import static stubs.host.AppHost.type;

/** The tests' login, and the visit two of them fill, played on the host. */
public final class LogIn {

    /**
     * A user logging in against the backend: the stand-in started and the app pointed at it,
     * "Allow" given beforehand to the outlet list's prompt (location and storage), the app
     * launched, the user and password typed and Login tapped. Returns the screen on top.
     */
    public static Activity logIn(BackendServer backend, String user, String password) throws Exception {
        backend.start();
        pointAt(backend);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launch();
        type("username_et", user);
        type("password_et", password);
        return click("loginbutton");
    }

    /**
     * ravi logs in, saves the workers and fills a visit to Kaveri Traders (Thursday's outlet) at
     * its door: a collection of 320 on its bill and an order of 500, ready to send.
     */
    public static void fillAVisit(BackendServer backend) throws Exception {
        logIn(backend, "ravi", "ravi123");
        click("bt_close");
        Activity outlets = click("savebutton");
        ((Spinner) find("spinner1")).setSelection(4);   // Thursday: Kaveri Traders
        settle();
        ListView rows = (ListView) outlets.findViewById(android.R.id.list);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Activity visit = settle();
        ShadowDialog.getLatestDialog().cancel();   // the emergency picture
        settle();
        ((EditText) visit.getWindow().getDecorView().findViewWithTag("billamt")).setText("320");
        type("etOrderAmount", "500");
        fix(12.9680, 77.5921);
    }
}
