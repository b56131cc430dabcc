package stubs.host;

import android.Manifest;
import android.app.Activity;

import stubs.backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;
import static stubs.host.AppHost.app;
import static stubs.host.AppHost.click;
import static stubs.host.AppHost.launch;
import static stubs.host.AppHost.pointAt;
import static stubs.host.AppHost.type;

/** The tests' login, played on the host. */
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
}
