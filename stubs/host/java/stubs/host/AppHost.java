/*
 * The host that loads the app here: a stand-in for a phone, on Robolectric. It starts the backend
 * stand-in on this machine, points the app's own host setting at it, launches the manifest's
 * launcher activity as a phone's launcher does, and plays the user: each command (from the
 * arguments, then from standard input) types, clicks or waits, and the screen is shown after it,
 * its name, its texts and a PNG under target/screens. A view's name followed by #n names the n-th
 * view of that name on the screen, as in a list's n-th row:
 *   type <id or tag> <text> | click <id or text> | longclick <id or text> | select <spinner id> <item>
 *   back | wait <seconds> | open <activity class> <extra>=<value> ... | launch | quit
 * and the phone's own parts: fix <latitude> <longitude> | allow (a permission prompt) |
 * picture (the camera takes one) | scan <code> (the barcode scanner reads one) |
 * service <class> (the system starts one) | offline | online (the backend stopped, started again)
 * A field's error and a toast are shown with the screen's texts. The services the app starts run.
 */
package stubs.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import com.dev.agenthub.databases.DataSource;
import com.dev.agenthub.utils.Utils;
import com.google.zxing.client.android.Intents;

import stubs.backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppHost.EmptyToast.class)
public class AppHost {

    /** A toast of no text is an empty one, as on a phone. */
    @Implements(android.widget.Toast.class)
    public static class EmptyToast extends ShadowToast {
        @Implementation
        protected static android.widget.Toast makeText(Context context, CharSequence text, int duration) {
            return ShadowToast.makeText(context, text == null ? "" : text, duration);
        }
    }

    /** The screens open now, the one on top first. */
    public static final Deque<Activity> screens = new ArrayDeque<>();
    private static int shot;
    private static int toasts;
    /** The services running now, by class name. */
    private static final java.util.Map<String, ServiceController<? extends Service>> services = new java.util.HashMap<>();
    private static BackendServer backend;
    /** Background tasks the app has running. */
    private static final java.util.concurrent.atomic.AtomicInteger busy = new java.util.concurrent.atomic.AtomicInteger();

    public static void main(String[] args) {
        System.setProperty("apphost.commands", String.join("\n", args));
        System.exit(JUnitCore.runClasses(AppHost.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        backend = new BackendServer("127.0.0.1", Integer.getInteger("backend.port", 0));
        backend.start();
        pointAt(backend);
        com.dev.agenthub.ui.GetDirectionsAsyncTask.DIRECTIONS_URL = backend.getDirectionsUrl();
        launch();
        show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String commands = System.getProperty("apphost.commands", "");
        for (String line : commands.isEmpty() ? new String[0] : commands.split("\n")) {
            if (!tryCommand(line)) return;
        }
        for (String line; (line = in.readLine()) != null; ) {
            if (!tryCommand(line)) return;
        }
    }

    /** Runs a command; one that fails is told, and the next is read. */
    private boolean tryCommand(String line) {
        try {
            return command(line);
        } catch (Exception | AssertionError e) {
            System.out.println("! failed: " + line.trim() + ": " + (e.getMessage() != null ? e.getMessage() : e));
            return true;
        }
    }

    /** The app's own server setting, as the settings screen stores it. */
    public static void pointAt(BackendServer backend) {
        app().getSharedPreferences("save_host_details", Context.MODE_PRIVATE).edit()
                .putString("save_host_url", backend.getBaseUrl()).commit();
    }

    /** What a phone's launcher does: the package's launch intent, then the splash's 2 s. */
    public static Activity launch() throws Exception {
        screens.clear();
        lives.clear();
        callers.clear();
        services.clear();
        listRunning();
        toasts = 0;
        // A new process: no database handle or location listener left from an earlier run.
        DataSource.getInstance(app()).openDatabase();
        DataSource.getInstance(app()).closeDatabase();
        Utils.locationUpdate = null;
        Robolectric.setupContentProvider(MediaScanner.class, "media");
        // A phone's spinner tells its listener of a new selection at the next layout, not inside
        // setSelection, and not at all when the selection is unchanged.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        final java.util.concurrent.Executor worker = java.util.concurrent.Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            busy.incrementAndGet();
            worker.execute(() -> {
                try {
                    task.run();
                } finally {
                    busy.decrementAndGet();
                }
            });
        });
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        open(intent);
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        return settle();
    }

    /**
     * The phone's media store, as far as a camera intent needs it: for an app targeting below
     * Android 11, the platform scans a file:// EXTRA_OUTPUT into a content:// uri before the camera
     * starts (Intent.migrateExtraStreamToClipData); the camera then writes that uri, which is the
     * file.
     */
    public static class MediaScanner extends android.content.ContentProvider {
        private int scanned;

        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            if (!"scan_file".equals(method)) return null;
            final File file = new File(arg);
            android.net.Uri uri = android.net.Uri.parse("content://media/external/images/media/" + ++scanned);
            shadowOf(app().getContentResolver()).registerOutputStreamSupplier(uri, () -> {
                try {
                    return new FileOutputStream(file);
                } catch (java.io.FileNotFoundException e) {
                    return null;
                }
            });
            android.os.Bundle result = new android.os.Bundle();
            result.putParcelable(Intent.EXTRA_STREAM, uri);
            return result;
        }

        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(android.net.Uri uri) { return "image/jpeg"; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(android.net.Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static Activity top() {
        return screens.peek();
    }

    /** Each open screen's lifecycle, and who started it for a result (with what intent). */
    private static final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<?>> lives = new java.util.HashMap<>();
    private static final java.util.Map<Activity, Object[]> callers = new java.util.HashMap<>();

    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity below = top();
        org.robolectric.shadows.ShadowActivity.IntentForResult request = below == null ? null : shadowOf(below).peekNextStartedActivityForResult();
        if (below != null) lives.get(below).pause();
        org.robolectric.android.controller.ActivityController<? extends Activity> life = Robolectric.buildActivity(type, intent).setup();
        if (below != null) lives.get(below).stop();
        Activity activity = life.get();
        lives.put(activity, life);
        if (request != null && request.intent == intent && request.requestCode >= 0) callers.put(activity, new Object[] {below, intent});
        screens.push(activity);
        return activity;
    }

    /** A phone back at the screen under a finished one: its result, then the screen resumes. */
    private static void reveal(Activity finished) {
        Activity below = top();
        Object[] caller = callers.remove(finished);
        lives.remove(finished);
        if (below == null || below.isFinishing()) return;
        lives.get(below).restart();
        if (caller != null && caller[0] == below) {
            shadowOf(below).receiveResult((Intent) caller[1], shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        }
        lives.get(below).resume();
    }

    /**
     * Lets background work and the main thread run, opens each screen the app starts (stopping
     * the one under it) and drops the finished ones (handing a result to the screen that asked
     * for it, which then restarts and resumes), until nothing more happens. Returns the screen on
     * top.
     */
    public static Activity settle() throws Exception {
        for (int quiet = 0; quiet < 5; ) {
            Thread.sleep(60);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Intent next = shadowOf(app()).getNextStartedActivity();
            boolean changed = false;
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(app().getPackageName())
                    && isActivity(next)) {
                open(next);
                changed = true;
            } else if (next != null) {
                System.out.println("-> another app: " + next);
            }
            changed |= runServices();
            while (!screens.isEmpty() && (top().isFinishing() || top().isDestroyed())) {
                reveal(screens.pop());
                changed = true;
            }
            quiet = changed || busy.get() > 0 ? 0 : quiet + 1;
        }
        return top();
    }

    /** Starts the services the app starts and destroys the ones it or they stop. */
    private static boolean runServices() throws Exception {
        boolean changed = false;
        for (Intent started; (started = shadowOf(app()).getNextStartedService()) != null; changed = true) {
            startService(started);
        }
        for (Intent stopped; (stopped = shadowOf(app()).getNextStoppedService()) != null; changed = true) {
            ServiceController<? extends Service> running = services.remove(stopped.getComponent().getClassName());
            if (running != null) running.destroy();
        }
        for (java.util.Iterator<ServiceController<? extends Service>> it = services.values().iterator(); it.hasNext(); ) {
            ServiceController<? extends Service> running = it.next();
            if (shadowOf(running.get()).isStoppedBySelf()) {
                it.remove();
                running.destroy();
                changed = true;
            }
        }
        if (changed) listRunning();
        return changed;
    }

    /** The running services, as the phone's ActivityManager lists them. */
    private static void listRunning() {
        java.util.List<android.app.ActivityManager.RunningServiceInfo> running = new java.util.ArrayList<>();
        for (String name : services.keySet()) {
            android.app.ActivityManager.RunningServiceInfo info = new android.app.ActivityManager.RunningServiceInfo();
            info.service = new android.content.ComponentName(app(), name);
            running.add(info);
        }
        shadowOf((android.app.ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }

    /** What the system does on a start: creates the service if it isn't running, then starts it. */
    @SuppressWarnings("unchecked")
    public static Service startService(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> running = services.get(name);
        if (running == null) {
            running = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
            services.put(name, running);
            listRunning();
        }
        return running.withIntent(intent).startCommand(0, 1).get();
    }

    /** The running service of that class, or null. */
    public static Service service(Class<? extends Service> type) {
        ServiceController<? extends Service> running = services.get(type.getName());
        return running == null ? null : running.get();
    }

    private static boolean isActivity(Intent intent) {
        try {
            return Activity.class.isAssignableFrom(Class.forName(intent.getComponent().getClassName()));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** The view a user sees: a showing dialog over the screen, else the screen. */
    public static View window() {
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    /** The newest dialog showing over the screen on top, or null. */
    private static Dialog dialog() {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            Context context = dialog.getContext();
            while (!(context instanceof Activity) && context instanceof android.content.ContextWrapper) {
                context = ((android.content.ContextWrapper) context).getBaseContext();
            }
            if (dialog.isShowing() && context == top()) return dialog;
        }
        return null;
    }

    /**
     * A view by its id name, else by its tag, else a visible text view showing that text; with
     * "#n" after the name, the n-th such view on the screen (as in the n-th row of a list).
     */
    public static View find(String name) {
        int n = 1;
        if (name.matches(".+#\\d+")) {
            n = Integer.parseInt(name.substring(name.lastIndexOf('#') + 1));
            name = name.substring(0, name.lastIndexOf('#'));
        }
        int id = app().getResources().getIdentifier(name, "id", app().getPackageName());
        java.util.List<View> found = new java.util.ArrayList<>();
        for (int by = 0; by < 3 && found.isEmpty(); by++) named(window(), name, id, by, found);
        return n <= found.size() ? found.get(n - 1) : null;
    }

    /** The view that find finds; a command on a view that isn't there fails with its name. */
    private static View shown(String name) {
        View view = find(name);
        if (view == null) throw new IllegalArgumentException("no view " + name + " on " + top().getClass().getSimpleName());
        return view;
    }

    /** Collects, in the screen's order, the views with that id (by 0), tag (1) or visible text (2). */
    private static void named(View view, String name, int id, int by, java.util.List<View> found) {
        if (by == 2 && view.getVisibility() != View.VISIBLE) return;
        if (by == 0 ? id != 0 && view.getId() == id : by == 1 ? name.equals(view.getTag())
                : view instanceof TextView && name.equalsIgnoreCase(((TextView) view).getText().toString().trim())) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) named(((ViewGroup) view).getChildAt(i), name, id, by, found);
        }
    }

    public static Activity type(String id, String text) throws Exception {
        ((EditText) shown(id)).setText(text);
        return settle();
    }

    /**
     * A tap, which goes to the nearest clickable view that holds the one tapped; on a text of a
     * list's row with none, a tap on that row.
     */
    public static Activity click(String idOrText) throws Exception {
        View view = shown(idOrText);
        View row = row(view);
        View target = view;
        while (!target.isClickable() && target != row && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        if (target.isClickable() || row == null) {
            (target.isClickable() ? target : view).performClick();
        } else {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        }
        return settle();
    }

    public static Activity longClick(String idOrText) throws Exception {
        View view = shown(idOrText);
        View row = row(view);
        if (row == null || view.isLongClickable()) {
            view.performLongClick();
        } else {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
        }
        return settle();
    }

    /** The row of a list that holds the view, or null. */
    private static View row(View view) {
        for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.getParent() instanceof AdapterView) return row;
        }
        return null;
    }

    /** The spinner picks the item showing that text, as a user's tap in its list does. */
    public static Activity select(String id, String item) throws Exception {
        android.widget.Spinner spinner = (android.widget.Spinner) shown(id);
        for (int i = 0; i < spinner.getCount(); i++) {
            java.util.List<View> shown = new java.util.ArrayList<>();
            named(spinner.getAdapter().getView(i, null, spinner), item, 0, 2, shown);
            if (item.equalsIgnoreCase(String.valueOf(spinner.getItemAtPosition(i)).trim()) || !shown.isEmpty()) {
                spinner.setSelection(i);
                return settle();
            }
        }
        throw new IllegalArgumentException("no item " + item + " in " + id);
    }

    /** Opens a screen of the app by its class name, with string extras, as another app can. */
    public static Activity open(String type, String... extras) throws Exception {
        Intent intent = new Intent().setClassName(app(), type);
        for (String extra : extras) {
            intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
        }
        top().startActivity(intent);
        return settle();
    }

    /** The phone's location: a fix from its GPS, now. */
    public static void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** "Allow" on the permission prompt of the screen on top. */
    public static Activity allow() throws Exception {
        ShadowActivity.PermissionsRequest asked = shadowOf(top()).getLastRequestedPermission();
        if (asked != null) {
            shadowOf(app()).grantPermissions(asked.requestedPermissions);
            top().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[asked.requestedPermissions.length]);
        }
        return settle();
    }

    /** The camera: takes a picture where the screen on top asked for it, or is cancelled. */
    public static Activity picture(boolean taken) throws Exception {
        ShadowActivity.IntentForResult camera;
        do camera = shadowOf(top()).getNextStartedActivityForResult();
        while (camera != null && !MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.intent.getAction()));
        if (camera == null) throw new IllegalStateException("no camera is open");
        if (taken) {
            Bitmap picture = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.GREEN);
            try (OutputStream out = app().getContentResolver().openOutputStream(
                    camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        shadowOf(top()).receiveResult(camera.intent, taken ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent());
        return settle();
    }

    /** The barcode scanner on top reads a code and closes. */
    public static Activity scan(String code) throws Exception {
        if (!(top() instanceof com.journeyapps.barcodescanner.CaptureActivity)) throw new IllegalStateException("no scanner is open");
        top().setResult(Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, code));
        top().finish();
        return settle();
    }

    private boolean command(String line) throws Exception {
        String[] word = line.trim().split(" ", 3);
        switch (word[0]) {
            case "type": type(word[1], word.length > 2 ? word[2] : ""); break;
            case "click": click(line.trim().substring(6)); break;
            case "longclick": longClick(line.trim().substring(10)); break;
            case "select": select(word[1], word[2]); break;
            case "open": open(word[1], word.length > 2 ? word[2].split(" (?=[\\w.]+=)") : new String[0]); break;
            case "launch":
                // A new process: the old one's services end with it.
                for (ServiceController<? extends Service> running : services.values()) running.destroy();
                launch();
                break;
            case "service": startService(new Intent().setClassName(app(), word[1])); settle(); break;
            case "offline": backend.stop(); break;
            case "online": backend.start(); break;
            case "back":
                if (dialog() != null) dialog().onBackPressed();
                else top().onBackPressed();
                settle();
                break;
            case "wait":
                // The phone's clock and the wall clock, which the app also reads, both go on.
                Thread.sleep(Long.parseLong(word[1]) * 1000);
                ShadowLooper.idleMainLooper(Long.parseLong(word[1]), java.util.concurrent.TimeUnit.SECONDS);
                settle();
                break;
            case "fix": fix(Double.parseDouble(word[1]), Double.parseDouble(word[2])); settle(); break;
            case "allow": allow(); break;
            case "picture": picture(true); break;
            case "scan": scan(word[1]); break;
            case "quit": return false;
            default: if (!line.trim().isEmpty()) System.out.println("? " + line); return true;
        }
        show();
        return true;
    }

    /** Prints the screen's name and texts, and writes its picture. */
    public static void show() throws Exception {
        View root = window();
        StringBuilder texts = new StringBuilder();
        texts(root, texts);
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            texts.append("\n   toast: ").append(ShadowToast.getTextOfLatestToast());
        }
        System.out.println("== " + top().getClass().getSimpleName() + texts);
        File dir = new File("target/screens");
        dir.mkdirs();
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File(dir, String.format("%02d-%s.png", ++shot, top().getClass().getSimpleName()));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   picture: " + png.getPath());
        }
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = "";
        try {
            if (view.getId() != View.NO_ID) id = app().getResources().getResourceEntryName(view.getId()) + ": ";
        } catch (RuntimeException noName) {
            // an id made in code
        }
        if (view instanceof TextView && !id.equals("textinput_error: ")) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() == null ? "" : "(" + text.getHint() + ")";
            if (!shown.isEmpty()) out.append("\n   ").append(id).append(shown.replace('\n', ' '));
            if (text.getError() != null) out.append("\n   ! ").append(id).append(text.getError());
        } else if (view instanceof TextInputLayout && ((TextInputLayout) view).getError() != null) {
            out.append("\n   ! ").append(id).append(((TextInputLayout) view).getError());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
