/*
 * Checks the visit's camera flow. A taken picture is written under external storage, uploaded once
 * the server accepts the send, and then removed from the phone. A cancelled capture leaves no
 * picture, so with pictures made mandatory the send is refused with a toast. The second test
 * reuses DetailsActivityTest's visit and choose helpers to reach a visit and set its outcomes.
 */
package com.dev.agenthub.ui;

import android.app.Activity;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dev.agenthub.utils.Utils;
import com.obbevo.impact.huluser.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.host.AppHost.app;
import static stubs.host.AppHost.click;
import static stubs.host.AppHost.find;
import static stubs.host.AppHost.fix;
import static stubs.host.LogIn.logIn;
import static stubs.host.AppHost.picture;
import static stubs.host.AppHost.settle;
import static stubs.host.AppHost.top;
import static stubs.host.AppHost.type;
import static stubs.host.AppHost.window;

/** The picture taken on the visit goes to /rest/upload/picture once the send is accepted. */
@RunWith(RobolectricTestRunner.class)
public class DetailsActivityPictureTest {

    private final BackendServer backend = new BackendServer("127.0.0.1", 0);

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void thePictureTakenIsUploadedForTheAcceptedActivity() throws Exception {
        logIn(backend, "ravi", "ravi123");
        click("bt_close");
        click("savebutton");
        Spinner days = (Spinner) find("spinner1");
        days.setSelection(1);       // Mon: R01 Sri Lakshmi Stores, 12.9721, 77.5933
        settle();
        fix(12.9721, 77.5933);
        ListView outlets = (ListView) top().findViewById(android.R.id.list);
        outlets.performItemClick(outlets.getChildAt(0), 0, 0);
        Activity visit = settle();
        ShadowDialog.getLatestDialog().onBackPressed();     // the emergency picture, shown once
        settle();

        click("btnTakepic");
        // The tap must launch the platform's image capture intent for a result, which
        // picture(true) then answers as a taken photo.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(visit).peekNextStartedActivityForResult().intent.getAction());
        picture(true);
        // Exactly one file must show up in the Impact_Uploads folder under external storage.
        File[] taken = new File(Environment.getExternalStorageDirectory(), "Impact_Uploads").listFiles();
        assertEquals(1, taken.length);

        ((EditText) visit.getWindow().getDecorView().findViewWithTag("billamt")).setText("450");
        type("etOrderAmount", "500");
        click("btnSend");
        assertEquals("Activity saved", ((TextView) window().findViewById(android.R.id.message)).getText().toString());
        assertEquals(1, backend.activities().size());
        Map<Integer, byte[]> uploaded = backend.pictures();
        // The uploads are keyed by an integer id, with one entry for the one accepted visit, and
        // its bytes must not be empty.
        assertEquals("uploaded under the accepted activity's id", 1, uploaded.size());
        assertTrue(uploaded.values().iterator().next().length > 0);
        // The File taken before the send is checked, which proves that the exact stored picture
        // was deleted.
        assertFalse("the phone's copy goes once uploaded", taken[0].exists());
    }

    @Test
    public void aCancelledCameraLeavesNoPictureForTheMandatoryCheck() throws Exception {
        Activity visit = DetailsActivityTest.visit(backend, "ravi", "Thu", "Kaveri Traders");
        fix(12.9680, 77.5921);
        // Set after the visit opened and before the send, so the check made at send time sees
        // pictures as mandatory.
        Utils.setPicMandatory(app(), 1);
        DetailsActivityTest.choose(visit, R.id.deliveryVals, "Full Return");
        DetailsActivityTest.choose(visit, R.id.paymentVals, "Outlet Closed");
        DetailsActivityTest.choose(visit, R.id.orderVals, "No Order");
        click("btnTakepic");
        // picture(false) answers the capture as cancelled, so no file is recorded.
        picture(false);
        click("btnSend");
        // The refusal is a toast rather than a dialog, and nothing reaches the server.
        assertEquals("Please Take Picture", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.received().isEmpty());
    }
}
