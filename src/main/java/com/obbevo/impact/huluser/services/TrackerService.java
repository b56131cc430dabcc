/*
 * Foreground service that follows the device location and sends it to the server no more often
 * than a stored interval allows. onCreate posts a persistent notification, broadcasts a connecting
 * status and connects a Google API client; once connected, that client delivers high-accuracy
 * fixes to onLocationChanged. Each fix is compared with a stored next-send time of day. When that
 * time has passed, the coordinates are kept in lat and lon and an AsyncTask sends them. When each
 * task ends, it stores the next send time from the configured interval, or stops the service when
 * the interval is zero or less.
 */
package com.obbevo.impact.huluser.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dev.agenthub.network.NetworkConnection;
import com.dev.agenthub.ui.CustomerListActivity;
import com.dev.agenthub.utils.Utils;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.obbevo.impact.huluser.ConnectionCheck;
import com.obbevo.impact.huluser.R;

import java.io.File;
import java.io.FileWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class TrackerService extends Service implements LocationListener {
    private static final String TAG = "TrackerService";
    private static final int FOREGROUND_SERVICE_ID = 1;
    /**
     * This foreground id is used below Android O; from O on, the id 2 is used, and onDestroy
     * cancels that one.
     */
    private static final int NOTIFICATION_ID = 101;
    private static final int CONFIG_CACHE_EXPIRY = 600;
    public static final String STATUS_INTENT = "status";
    private GoogleApiClient mGoogleApiClient;
    private NotificationCompat.Builder mNotificationBuilder;
    private NotificationManager mNotificationManager;
    private PowerManager.WakeLock mWakelock;
    /**
     * Holds the latest sender task, so executeLogger can tell whether one is still running.
     */
    private LogTask mTask;
    /**
     * Last coordinates to send: onLocationChanged writes them, and LogTask reads them on its
     * background thread when doInBackground runs, not at the moment the task starts.
     */
    double lat, lon;

    ConnectionCheck connectionCheck;

    @Override
    public void onCreate() {
        super.onCreate();
        connectionCheck = new ConnectionCheck(this);

        // From Android O on, a notification needs a channel, so the two paths build it differently
        // and with different ids.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startMyOwnForeground();
        } else {
            startMarshMalllowNotification();
        }


        setStatusMessage(R.string.connecting);
        startLocationTracking();
    }

    private void startMarshMalllowNotification() {


        // Tapping the notification opens CustomerListActivity in a new task that replaces any
        // existing one.
        Intent notificationIntent = new Intent(getApplicationContext(), CustomerListActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent intent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);

        Notification notification =
                new NotificationCompat.Builder(this)
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setContentText("Impact Executive is running")
                        .setSmallIcon(R.drawable.logo48m_old)
                        .setContentIntent(intent)
                        .setPriority(NotificationCompat.PRIORITY_LOW)
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .build();
        // These flags keep the notification from being cleared while the service runs.
        notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
        startForeground(NOTIFICATION_ID, notification);


    }

    /**
     * Only startMyOwnForeground sets this, and it runs on Android O and above; onDestroy reads it
     * under the same version check, so it is not null there.
     */
    NotificationManager manager;

    @RequiresApi(Build.VERSION_CODES.O)
    private void startMyOwnForeground() {
        String NOTIFICATION_CHANNEL_ID = "com.obbevo.impact.huluser";
        NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "ExecutiveService", NotificationManager.IMPORTANCE_LOW);
        channel.setLightColor(Color.BLUE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(R.drawable.logo48m_old)
                .setContentTitle("Impact Executive is running")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setOngoing(true)
                .build();
        // Id 2 must match the manager.cancel(2) in onDestroy.
        startForeground(2, notification);
    }

    @Override
    public void onDestroy() {
        setStatusMessage(R.string.not_tracking);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.cancel(2);
        if (mGoogleApiClient != null) {
            // Location updates are removed before disconnecting, because the removal goes through
            // the connected client.
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
        if (mWakelock != null) {
            mWakelock.release();
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes this a start-only service; clients cannot bind to it.
        return null;
    }

    private GoogleApiClient.ConnectionCallbacks mLocationRequestCallback = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(@Nullable Bundle bundle) {
            // Requests go out only after the client connects, because the fused location calls
            // need a connected client.
            LocationRequest request = new LocationRequest();

            request.setInterval(10000);  // Update location every 10 seconds
            request.setFastestInterval(5000);
            request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, request, TrackerService.this);
            setStatusMessage(R.string.tracking);

            // Acquire a wake lock to keep the CPU running
            PowerManager mgr = (PowerManager) getSystemService(POWER_SERVICE);
            // The partial wake lock keeps the CPU running with the screen off until onDestroy
            // releases it. A reconnect keeps the one already held.
            if (mWakelock == null) {
                mWakelock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakelockTag");
                mWakelock.acquire();
            }
        }

        @Override
        public void onConnectionSuspended(int i) {

        }
    };

    private void startLocationTracking() {
        mGoogleApiClient =
                new GoogleApiClient.Builder(this)
                        .addConnectionCallbacks(mLocationRequestCallback)
                        .addApi(LocationServices.API)
                        .build();

        mGoogleApiClient.connect();
    }

    /**
     * Percent charge from the sticky battery broadcast: level 45 with scale 100 gives 45.0.
     * Without the broadcast, level -1 over scale 1 gives -100.0.
     */
    private float getBatteryLevel() {
        Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = -1;
        int scale = 1;
        if (batteryIntent != null) {
            level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 1);
        }

        return ((float) level / (float) scale) * 100.0f;
    }

    /**
     * Appends one line per call, holding the map's toString, to a file in the public external
     * storage root; any failure is logged and the call returns normally.
     */
    private void logStatusToStorage(Map<String, Object> params) {
        try {
            File eventLogFile = new File(Environment.getExternalStoragePublicDirectory(""), "transport-tracker-log.txt");
            if (!eventLogFile.exists()) {
                eventLogFile.createNewFile();
            }
            FileWriter writer = new FileWriter(eventLogFile.getAbsolutePath(), true);
            writer.append(params.toString() + "\n");
            writer.close();
        } catch (Exception e) {
            Log.e(TAG, "Log file error", e);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNet = cm.getActiveNetworkInfo();
        // The status counts a network that is still connecting as connected, while LogTask only
        // sends when isNetworkAvailable reports a completed connection.
        boolean connected = activeNet != null && activeNet.isConnectedOrConnecting();
        setStatusMessage(connected ? R.string.tracking : R.string.not_tracking);


        // Passes when the current time of day is after the stored next-send time, or when the
        // stored value is 00:00:00. While a task is running, the next time has not yet been
        // updated, so later fixes still pass here and only refresh lat and lon.
        if (checkTimings(getTime(), Utils.getMinsAddTime(this))) {
            Log.e("TRACKER SERVICE", "LAT " + location.getLatitude());
            Log.e("TRACKER SERVICE", "Lng " + location.getLongitude());

            lat = location.getLatitude();
            lon = location.getLongitude();

            executeLogger();
        }


    }

    /**
     * Sends the string resource id, not text, as the status extra of a local broadcast; only
     * receivers registered with LocalBroadcastManager in this app's process get it.
     */
    private void setStatusMessage(int stringId) {
        Intent intent = new Intent(STATUS_INTENT);
        intent.putExtra("status", stringId);
        LocalBroadcastManager.getInstance(TrackerService.this).sendBroadcast(intent);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    private class LogTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {

            System.out.println("DOING IN BG CALLED");
            try {

                // Without a network, the location is neither sent nor queued; onPostExecute still
                // runs and schedules the next send time.
                if (!isNetworkAvailable()) {
                    System.out.println("NO NETWORK CALLED RET NULL");
                    return null;
                } else {

                    // Any exception from the send is printed and swallowed, so a failed send also
                    // moves on to scheduling the next one.
                    new NetworkConnection(TrackerService.this).sendLocation(lat, lon);
                    System.out.println("SEND LOCATION NETWORK CALLED");

                }
            } catch (Exception e) {

                e.printStackTrace();

            }

            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The interval is in seconds, as passed to getAddTime. Example: an interval of 300 at
            // 10:00:00 stores 10:05:00, and checkTimings holds back fixes until after that time.
            int duration = Utils.getLocationUpdateInterval(TrackerService.this);
            Log.e(TAG, "onPostExecute: getLocationUpdateInterval -->  " + duration);

            if (duration > 0) {
                Log.e("TRACKER SERVICE", "ADD MINS --> " + getAddTime(duration));
                Utils.setMinsAddTime(TrackerService.this, getAddTime(duration));
            } else {
                // A zero or negative interval ends tracking: stopService leads to onDestroy, which
                // removes the location updates and releases the wake lock.
                stopService(new Intent(TrackerService.this, TrackerService.class));
                Log.e(TAG, "onPostExecute: Tracking Service Stopped");
            }


        }
    }

    private void executeLogger() {
        System.out.println("executeLogger CALLED");
        // A new task starts only when none exists or the last one has finished, so at most one
        // send is in flight at a time.
        if (mTask == null || mTask.getStatus() == AsyncTask.Status.FINISHED) {
            mTask = (LogTask) new LogTask().execute();
        }
    }

    /**
     * Gives the current time of day only, in the same HH:mm:ss form as the stored next-send time
     * it is compared with.
     */
    private String getTime() {
        SimpleDateFormat localDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

        return localDateFormat.format(new Date());
    }

    /**
     * Example: at 14:59:50, an argument of 30 gives 15:00:20.
     */
    private String getAddTime(int seconds) {
        SimpleDateFormat localDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

        // seconds * 1000 is int arithmetic, so values above 2147483 seconds overflow. Only the time
        // of day is kept.
        return localDateFormat.format(new Date(System.currentTimeMillis() + (seconds * 1000)));
    }

    private String getDateTime() {
        SimpleDateFormat localDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        return localDateFormat.format(new Date());
    }


    /**
     * Both strings parse to times of day on the same reference date, so only clock times are
     * compared, and valid is true only when startTime is strictly later. Example: 10:05:01 against
     * 10:05:00 passes, 10:05:00 against 10:05:00 does not, and a string that cannot be parsed
     * gives false.
     */
    private boolean checkTimings(String startTime, String endTime) {
        if (endTime.equalsIgnoreCase("00:00:00")) return true;

        boolean valid = false;
        java.util.Date startDate;
        java.util.Date endDate;
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        Log.e(TAG, "checkTimings: START TIME --> " + startTime);
        Log.e(TAG, "checkTimings: END TIME --> " + endTime);

        try {

            startDate = format.parse(startTime);
            endDate = format.parse(endTime);
            if (startDate.after(endDate)) {
                valid = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            valid = false;
        }
        return valid;
    }
}
