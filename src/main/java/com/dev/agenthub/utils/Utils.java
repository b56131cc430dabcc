/*
 * Holds the app's static configuration and helpers: SharedPreferences-backed getters and setters
 * for sync timestamps, login and feature flags, ids, session and beat status, builders for the
 * backend endpoint URLs, and small calculations for device identity, version code, logging and
 * distance. Each getter or setter opens a named preferences file in private mode, reads or writes
 * its key and drops its local references. Most pairs use a file named after their key, while the
 * sync timestamps share the SP_SAVE_HOST_DETAILS file and the feature flags share a file called
 * globalsettings. Beat status is kept as Gson JSON in a file called DEFAULT, so the status classes
 * it stores must stay Gson-compatible. URL builders read the mutable static URL on every call, and
 * most messages go through logMessage, gated by LOG_MSG.
 */
package com.dev.agenthub.utils;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.gson.Gson;
import com.obbevo.impact.huluser.dataobjects.OutletTimes;
import com.obbevo.impact.huluser.dataobjects.OutletTimesList;
import com.obbevo.impact.huluser.dataobjects.SalesmanStatus;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * All behaviour is in static members, so callers use the class without an instance; values kept in
 * preferences survive restarts, while the public static fields go back to the initial values shown
 * here whenever the process starts.
 */
public class Utils {

    /**
     * Log tag used by logMessage and by the Android ID log line in getDeviceIMEI.
     */
    private static final String TAG = "agenthubapp";
    /**
     * Name of the SQLite file, used both as the bundled asset to read and as the target file name
     * in the app's private files directory.
     */
    public static final String DATABASE_NAME = "agenthub.db";
    /**
     * Master switch for logMessage; when false every call through it is silent, including the
     * commit results that the timestamp setters log.
     */
    public static boolean LOG_MSG               = true;
    public static boolean GPS_MANDATORY 			= true;
    /**
     * Preference names for sync timestamps; SP_LUT_OUTLETS and SP_SAVE_DROPDOWN_LUT serve as both
     * a file name and the key inside that file, while SP_SAVE_OUTLETS_LUT and SP_SAVE_OUTCOMES_LUT
     * are keys inside the SP_SAVE_HOST_DETAILS file.
     */
    public static final String SP_LUT_OUTCOMES  = "save_outcometype_sp_lut";
    public static final String SP_LUT_OUTLETS   = "save_outlets_sp_lut";
    public static final String SP_SAVE_OUTLETS_LUT  = "save_outlets_lut";
    public static final String SP_SAVE_OUTCOMES_LUT = "save_outcometype_lut";
    public static final String SP_SAVE_HOST_URL     = "save_host_url";
    public static final String SP_SAVE_HOST_PORT    = "save_host_ports";
    public static final String SP_SAVE_HOST_DETAILS = "save_host_details";
    public static final String SELECT_TIME        =  "select_time";
    public static final String SP_SAVE_DROPDOWN_LUT       = "save_dropdown_lut";

    /**
     * Each statement removes every row of its table but keeps the table itself, so the schema
     * stays in place for the next load.
     */
    public static final String CLEAR_OUTLETS_DATA      = "DELETE FROM SPOUTLET";
    public static final String CLEAR_SKUS_DATA         = "DELETE FROM OutletSkus";
    public static final String CLEAR_BILLS_DATA        = "DELETE FROM OutletBills";
    public static final String CLEAR_PAYMENT_TYPE_DATA = "DELETE FROM PAYMENTTYPE";
    public static final String CLEAR_NOTIFICATION_DATA = "DELETE FROM Notification";
    public static final String CLEAR_DROPDOWN_DATA     = "DELETE FROM Dropdownvalue";

	/**
	 * Base address for every endpoint builder below; because it is a mutable static read on each
	 * call, assigning a new value redirects all later requests without a restart.
	 */
	public static String URL				= "https://backend.example/app_ws";
	public static String PORT				="80";

    public static String MINT_KEY = "YOUR_MINT_APP_KEY";
    public static String SERVICE_BODY;
    public static LocationUpdates locationUpdate;

    String IMEI;

    TelephonyManager tm;


    /**
     * Returns the telephony device id when READ_PHONE_STATE is granted and that id is non-empty,
     * otherwise the secure Android ID. Without the permission it returns an empty string at once
     * and never reaches the Android ID fallback. getDeviceId is queried up to three times, for the
     * null check, the emptiness check and the return value.
     */
    public static String getDeviceIMEI(Context c) {
        TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
        // Checked before any lookup because getDeviceId requires this runtime permission.
        if (ActivityCompat.checkSelfPermission(c, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // phone state permission not granted
            return "";
        }
        // Null and empty are both treated as having no device id, so a device that reports an
        // empty string falls through to the Android ID.
        if (tm.getDeviceId() != null && (!tm.getDeviceId().equalsIgnoreCase(""))) {
            System.out.println("UTILS IMEI---> " + tm.getDeviceId());
            return  tm.getDeviceId();
        }
        // fall back to the Android ID when no device id is available
        String android_id = android.provider.Settings.Secure.getString(c.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Logged straight through Log.e rather than logMessage, so this line appears even when
        // LOG_MSG is false.
        Log.e(TAG, "ANDROID ID  --------->  "+ "" + android_id);
        return android_id;
    }

    /**
     * Reads versionCode from this app's own PackageInfo; the lookup uses the app's own package
     * name, so a NameNotFoundException is rethrown unchecked and the initial 0 is never returned.
     */
    public static int getAppVersionCode(Context c) {
        int v = 0;
        try {
            v = c.getPackageManager().
                    getPackageInfo(c.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException nnfe) {
            // Callers therefore never get 0 from a failed lookup; they get a RuntimeException
            // whose message carries the original exception text.
            throw new RuntimeException("Could not get package name: " + nnfe);
        }

        return v;
    }

    /**
     * Sends a message to logcat under TAG when LOG_MSG is on; level must be Log.DEBUG or
     * Log.ERROR, and any other level such as Log.INFO or Log.WARN matches no case and is dropped
     * without output.
     */
    public static void logMessage(String msg, int level) {
        if (LOG_MSG)
            switch (level) {
                case Log.DEBUG : {
                    Log.d(TAG, msg);
                    break;
                }
                case Log.ERROR : {
                    Log.e(TAG, msg);
                    break;
                }
            }
    }

    /**
     * Streams the bundled DATABASE_NAME asset into the app's private files directory, replacing
     * any file of that name because MODE_PRIVATE opens it for overwrite; an IOException from
     * opening, reading or writing propagates to the caller.
     */
    private static void copyEmptyDatabaseFromAssets(Context c) throws IOException {
        logMessage("Copying Empty Database from Assets", Log.DEBUG);
        InputStream inputStream = c.getAssets().open(DATABASE_NAME);
        FileOutputStream fos = c.openFileOutput(DATABASE_NAME, Context.MODE_PRIVATE);
        byte[] temp_bite = new byte[1024];
        int length;
        // read returns the number of bytes actually filled, which can be below 1024 on the last
        // chunk, so only that many are written; -1 marks the end of the asset.
        while ((length = inputStream.read(temp_bite, 0, temp_bite.length)) != -1) {
            fos.write(temp_bite, 0, length);
        }
        fos.flush();
        fos.close();
        inputStream.close();
        logMessage("copied db successfully", Log.DEBUG);
    }

    /**
     * Stores the outlets sync timestamp as an opaque string under SP_SAVE_OUTLETS_LUT in the
     * SP_SAVE_HOST_DETAILS file; commit writes synchronously and returns whether the write
     * succeeded.
     */
    public static void setOutletsLastUpdatedTime(Context context, String value) {

        SharedPreferences sp = context.getSharedPreferences(
                Utils.SP_SAVE_HOST_DETAILS, Context.MODE_PRIVATE);
        Editor editor = sp.edit();

        editor.putString(Utils.SP_SAVE_OUTLETS_LUT, value);
        // commit runs while the log message is built, so the write happens even when LOG_MSG is
        // false; only the message itself is suppressed.
        Utils.logMessage("LUT commited = " + editor.commit(), Log.ERROR);
        editor = null;
        sp = null;

    }

    /**
     * Returns the value last stored by setOutletsLastUpdatedTime, or an empty string when none has
     * been stored yet.
     */
    public static String getOutletsLastUpdatedTime(Context context) {

        SharedPreferences sp = context.getSharedPreferences(
                Utils.SP_SAVE_HOST_DETAILS, Context.MODE_PRIVATE);

        String lastupdatedtime = sp.getString(Utils.SP_SAVE_OUTLETS_LUT, "");
        sp = null;
        return lastupdatedtime;
    }

    /**
     * Same file as the outlets timestamp but with its own literal key bills_lut, so the two values
     * are stored independently.
     */
    public static void setBillsLastUpdatedTime(Context context, String value) {

        SharedPreferences sp = context.getSharedPreferences(
                Utils.SP_SAVE_HOST_DETAILS, Context.MODE_PRIVATE);
        Editor editor = sp.edit();

        editor.putString("bills_lut", value);
        Utils.logMessage("LUT commited = " + editor.commit(), Log.ERROR);
        editor = null;
        sp = null;

    }

    /**
     * Reads bills_lut from SP_SAVE_HOST_DETAILS and returns an empty string when it was never set.
     */
    public static String getBillsLastUpdatedTime(Context context) {

        SharedPreferences sp = context.getSharedPreferences(
                Utils.SP_SAVE_HOST_DETAILS, Context.MODE_PRIVATE);

        String lastupdatedtime = sp.getString("bills_lut", "");
        sp = null;
        return lastupdatedtime;
    }

    /**
     * Writes the outcome types timestamp under SP_SAVE_OUTCOMES_LUT, next to the outlets and bills
     * values in SP_SAVE_HOST_DETAILS.
     */
    public static void setOutcomesLastUpdatedTime(Context context, String value) {

        SharedPreferences sp = context.getSharedPreferences(
                Utils.SP_SAVE_HOST_DETAILS, Context.MODE_PRIVATE);
        Editor editor = sp.edit();

        editor.putString(Utils.SP_SAVE_OUTCOMES_LUT, value);
        Utils.logMessage("LUT commited = " + editor.commit(), Log.ERROR);
        editor = null;
        sp = null;

    }

    /**
     * Empty string until setOutcomesLastUpdatedTime has committed a value.
     */
    public static String getOutcomesLastUpdatedTime(Context context) {

        SharedPreferences sp = context.getSharedPreferences(
                Utils.SP_SAVE_HOST_DETAILS, Context.MODE_PRIVATE);

        String lastupdatedtime = sp.getString(Utils.SP_SAVE_OUTCOMES_LUT, "");
        sp = null;
        return lastupdatedtime;
    }

    /*******************Notification************************************************************/
    public static void setNotificationsLastUpdatedTime(Context context, String value) {

        // Uses the literal key notificationsLUT inside SP_SAVE_HOST_DETAILS; no constant ties it
        // to the getter, so both literals must stay identical.
        SharedPreferences sp = context.getSharedPreferences(
                Utils.SP_SAVE_HOST_DETAILS, Context.MODE_PRIVATE);
        Editor editor = sp.edit();

        editor.putString("notificationsLUT", value);
        Utils.logMessage("LUT commited = " + editor.commit(), Log.ERROR);
        editor = null;
        sp = null;

    }

    /**
     * Reads the same notificationsLUT literal and returns an empty string when nothing was stored.
     */
    public static String getNotificationsLastUpdatedTime(Context context) {

        SharedPreferences sp = context.getSharedPreferences(
                Utils.SP_SAVE_HOST_DETAILS, Context.MODE_PRIVATE);

        String lastupdatedtime = sp.getString("notificationsLUT", "");
        sp = null;
        return lastupdatedtime;
    }
    /*********************************************************************************************/

    /********************Dropdown list******************************************/
    public static void setDropdownLastUpdatedTime(Context context, String value) {

        // Unlike the other sync timestamps this one lives in its own file named
        // SP_SAVE_DROPDOWN_LUT, and that same string is the key.
        SharedPreferences sp = context.getSharedPreferences(   Utils.SP_SAVE_DROPDOWN_LUT, Context.MODE_PRIVATE);
        Editor editor = sp.edit();

        editor.putString(Utils.SP_SAVE_DROPDOWN_LUT, value);
        Utils.logMessage("LUT commited = " + editor.commit(), Log.ERROR);
        editor = null;
        sp = null;

    }

    public static String getDropdownLastUpdatedTime(Context context) {

        // Must open the same SP_SAVE_DROPDOWN_LUT file as the setter; reading from
        // SP_SAVE_HOST_DETAILS would only ever return the empty default.
        SharedPreferences sp = context.getSharedPreferences(Utils.SP_SAVE_DROPDOWN_LUT, Context.MODE_PRIVATE);

        String lastupdatedtime = sp.getString(Utils.SP_SAVE_DROPDOWN_LUT, "");
        sp = null;
        return lastupdatedtime;
    }
    /*******************************************************************************/

    public static void setSPForOutcomesLastUpdatedTime(Context context, Date date) {

        // The value goes to the file and key named by SP_LUT_OUTLETS, and
        // getSPForOutcomesLastUpdatedTime reads that same pair.
        SharedPreferences sp = context.getSharedPreferences(
                Utils.SP_LUT_OUTLETS, Context.MODE_PRIVATE);
        // Formats in the device's default time zone with a 24-hour clock and zero padding, so half
        // past two in the afternoon is stored as 14:30:00 and stored strings compare in time order
        // as plain text.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String value = sdf.format(date);
        Editor editor = sp.edit();

        editor.putString(Utils.SP_LUT_OUTLETS, value);
        editor.commit();
        editor = null;
        sp = null;

    }

    /**
     * Returns the formatted string, or an empty string if the setter has never run; nothing here
     * parses it back into a Date.
     */
    public static String getSPForOutcomesLastUpdatedTime(Context context) {

        SharedPreferences sp = context.getSharedPreferences(
                Utils.SP_LUT_OUTLETS, Context.MODE_PRIVATE);

        String lastupdatedtime = sp.getString(Utils.SP_LUT_OUTLETS, "");
        sp = null;

        return lastupdatedtime;
    }

    /**
     * Records the current moment rather than a value from the caller, in the same yyyy-MM-dd
     * HH:mm:ss form, under SELECT_TIME in a file of the same name.
     */
    public static void setOutletSelectTime(Context context) {

        SharedPreferences sp = context.getSharedPreferences(
                Utils.SELECT_TIME, Context.MODE_PRIVATE);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String value = sdf.format(new Date());
        Editor editor = sp.edit();

        editor.putString(Utils.SELECT_TIME, value);
        Utils.logMessage("Select TIme Saved = "+editor.commit(), Log.ERROR);
        editor = null;
        sp = null;

    }

    /**
     * Empty string until setOutletSelectTime has run at least once.
     */
    public static String getOutletSelectTime(Context context) {

        SharedPreferences sp = context.getSharedPreferences(
                Utils.SELECT_TIME, Context.MODE_PRIVATE);

        String lastupdatedtime = sp.getString(Utils.SELECT_TIME, "");
        sp = null;
        return lastupdatedtime;
    }

    /************************Login Purpose checking*************/
    public static void setLoginStatus(Context context,boolean b) {
        // The login flag lives in its own loginstatusflag file under the same key, and commit
        // makes it durable before the method returns.
        SharedPreferences sp = context.getSharedPreferences("loginstatusflag",
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();

        editor.putBoolean("loginstatusflag", b);
        editor.commit();
        editor = null;
        sp = null;
    }

    /**
     * Defaults to false, so a fresh install or cleared app data reads as not logged in.
     */
    public static boolean getLoginStatus(Context context) {
        SharedPreferences sp = context.getSharedPreferences("loginstatusflag",
                Context.MODE_PRIVATE);

        boolean flag = sp.getBoolean("loginstatusflag", false);
        sp = null;
        return flag;
    }
    /***************************************/

    /***************Customer Mobile number checking******/
    public static void setCustMobStatus(Context context,boolean b) {
        // Stored like the login flag, in a file and key both named custmobileflag.
        SharedPreferences sp = context.getSharedPreferences("custmobileflag",
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();

        editor.putBoolean("custmobileflag", b);
        editor.commit();
        editor = null;
        sp = null;
    }

    /**
     * False when the flag was never set.
     */
    public static boolean getCustMobStatus(Context context) {
        SharedPreferences sp = context.getSharedPreferences("custmobileflag",
                Context.MODE_PRIVATE);

        boolean flag = sp.getBoolean("custmobileflag", false);
        sp = null;
        return flag;
    }
    /*************************************************/

    /***************customerproblem checking*************/
    public static void setNotifyProblemFlag(Context context,boolean b) {
        // Kept in its own notifyproblemflag file, separate from the globalsettings flags.
        SharedPreferences sp = context.getSharedPreferences("notifyproblemflag",
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();

        editor.putBoolean("notifyproblemflag", b);
        editor.commit();
        editor = null;
        sp = null;
    }

    /**
     * False when the flag was never set.
     */
    public static boolean getNotifyProblemFlag(Context context) {
        SharedPreferences sp = context.getSharedPreferences("notifyproblemflag",
                Context.MODE_PRIVATE);

        boolean flag = sp.getBoolean("notifyproblemflag", false);
        sp = null;
        return flag;
    }
    /******************************************/

    /*****************This static method is used to the store the value in SharedPreference for check distance between actual lat n long
     and current lat n long*************************************************************/
    public static void setCheckDistance(Context context,int a) {
        // Stores the integer as given, with no range or unit check, in a file and key both named
        // distance.
        SharedPreferences sp = context.getSharedPreferences("distance",
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();

        editor.putInt("distance",a);
        editor.commit();
        editor=null;
        sp = null;
    }
    /**
     * Returns 0 when no distance has been saved.
     */
    public static int getCheckDistance(Context context){
        SharedPreferences sp = context.getSharedPreferences("distance",
                Context.MODE_PRIVATE);

        int a = sp.getInt("distance",0);
        sp = null;
        return a;

    }
    /***************************************************************************/

    /**********This static method is used to store the location update interval***************/
    public static void setLocationUpdateInterval(Context context,int a) {
        // The file and key name give the unit as seconds; the value is stored as given.
        SharedPreferences sp = context.getSharedPreferences("locationupdateintervalinsecs",
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();

        editor.putInt("locationupdateintervalinsecs",a);
        editor.commit();
        editor=null;
        sp = null;
    }
    /**
     * Returns 0 when unset, so callers must decide what a zero interval means.
     */
    public static int getLocationUpdateInterval(Context context){
        SharedPreferences sp = context.getSharedPreferences("locationupdateintervalinsecs",
                Context.MODE_PRIVATE);

        int a = sp.getInt("locationupdateintervalinsecs",0);
        sp = null;
        return a;

    }
    /**********************************************************************/

    /******This is used to store the binary role ************************/
    public static void setBinaryRole(Context context,int a) {
        // Stored as a plain int under binrole; no bits are read or combined here.
        SharedPreferences sp = context.getSharedPreferences("binrole",
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();

        editor.putInt("binrole",a);
        editor.commit();
        editor=null;
        sp = null;
    }
    /**
     * 0 when unset.
     */
    public static int getBinaryRole(Context context){
        SharedPreferences sp = context.getSharedPreferences("binrole",
                Context.MODE_PRIVATE);

        int a = sp.getInt("binrole",0);
        sp = null;
        return a;

    }
    /**********************************************************************************/

    /*******This is used to store the distributor id**************/
    public static void setDistid(Context context,int a) {
        // Saved under distid in its own file of the same name.
        SharedPreferences sp = context.getSharedPreferences("distid",
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();

        editor.putInt("distid",a);
        editor.commit();
        editor=null;
        sp = null;
    }
    /**
     * 0 is the default when nothing is stored, so a stored id of 0 cannot be told apart from no
     * id.
     */
    public static int getDistid(Context context){
        SharedPreferences sp = context.getSharedPreferences("distid",
                Context.MODE_PRIVATE);

        int a = sp.getInt("distid",0);
        sp = null;
        return a;

    }
    /*****************************************************************/

    /****************This is used to store SP ID**************************/
    public static void setSpid(Context context,int a) {
        // Same pattern as setDistid, with file and key spid.
        SharedPreferences sp = context.getSharedPreferences("spid",
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();

        editor.putInt("spid",a);
        editor.commit();
        editor=null;
        sp = null;
    }
    /**
     * 0 when unset, which reads the same as a stored 0.
     */
    public static int getSpid(Context context){
        SharedPreferences sp = context.getSharedPreferences("spid",
                Context.MODE_PRIVATE);

        int a = sp.getInt("spid",0);
        sp = null;
        return a;

    }
    /***********************************************************************/

    /********This is used to strore the slep interval option******************/
    public static void setTimetosleep(Context context,int a) {
        // Int stored under timetosleep; no unit is recorded with it.
        SharedPreferences sp = context.getSharedPreferences("timetosleep",
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();

        editor.putInt("timetosleep",a);
        editor.commit();
        editor=null;
        sp = null;
    }
    /**
     * 0 when unset.
     */
    public static int getTimetosleep(Context context){
        SharedPreferences sp = context.getSharedPreferences("timetosleep",
                Context.MODE_PRIVATE);

        int a = sp.getInt("timetosleep",0);
        sp = null;
        return a;

    }
    /********************************************************************/

    /**************This is used to the maxmium amount value********************/
    public static void setMaxAmount(Context context,int a) {
        // The maximum amount has its own maxamount file rather than sharing globalsettings.
        SharedPreferences sp = context.getSharedPreferences("maxamount",
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();

        editor.putInt("maxamount",a);
        editor.commit();
        editor=null;
        sp = null;
    }
    /**
     * Unlike the other int getters the default is 1000000 rather than 0, so an unset limit is not
     * read as zero.
     */
    public static int getMaxAmount(Context context){
        SharedPreferences sp = context.getSharedPreferences("maxamount",
                Context.MODE_PRIVATE);

        int a = sp.getInt("maxamount", 1000000);
        sp = null;
        return a;

    }
    /*****************************************************************/

    /********This is used to store the value of picture mandatory flag**********/
    public static void setPicMandatory(Context context,int a) {
        // Each globalsettings flag is an int in the shared globalsettings file under its own key,
        // here picmandatory.
        SharedPreferences sp = context.getSharedPreferences("globalsettings",
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();

        editor.putInt("picmandatory",a);
        editor.commit();
        editor=null;
        sp = null;
    }
    /**
     * 0 when unset.
     */
    public static int getPicMandatory(Context context){
        SharedPreferences sp = context.getSharedPreferences("globalsettings",
                Context.MODE_PRIVATE);

        int a = sp.getInt("picmandatory",0);
        sp = null;
        return a;

    }
    /**********************************************************/

    /********This is used to store the delivery summary functionality turn flag *********/
    public static void setDeliverySummaryFlag(Context context,int a) {
        // Key deliverySummary in the shared globalsettings file.
        SharedPreferences sp = context.getSharedPreferences("globalsettings",
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();

        editor.putInt("deliverySummary",a);
        editor.commit();
        editor=null;
        sp = null;
    }
    /**
     * 0 when unset.
     */
    public static int getDeliverySummaryFlag(Context context){
        SharedPreferences sp = context.getSharedPreferences("globalsettings",
                Context.MODE_PRIVATE);

        int a = sp.getInt("deliverySummary",0);
        sp = null;
        return a;

    }
    /**********************************************************************************/


    /******This is used to store the payment type sequence information********/
    public static void setPaymentTypeSequence(Context context,String seq) {
        // Stores the sequence string as given under paymentoptionseq; its characters are not
        // validated here.
        SharedPreferences sp = context.getSharedPreferences("globalsettings",
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();

        editor.putString("paymentoptionseq",seq);
        editor.commit();
        editor=null;
        sp = null;
    }
    /**
     * Falls back to the literal SCQ when no sequence has been stored.
     */
    public static String getPaymentTypeSequence(Context context){
        SharedPreferences sp = context.getSharedPreferences("globalsettings",
                Context.MODE_PRIVATE);

        String a = sp.getString("paymentoptionseq","SCQ");
        sp = null;
        return a;

    }
    /*************************************************************************/

    /*****This is used to the store the session id*****************************/
    public static void setSessionId(Context context,String a) {
        // Commits the session id synchronously, then logs that it was stored without logging the
        // id itself.
        SharedPreferences sp = context.getSharedPreferences("sessionid",
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();

        editor.putString("sessionid",a);
        editor.commit();
        Utils.logMessage("STORED SESSION", Log.DEBUG);
        editor=null;
        sp = null;
    }
    /**
     * Returns null rather than an empty string when no session is stored or after removeSessionId,
     * so callers must null-check it.
     */
    public static String getSessionId(Context context){
        SharedPreferences sp = context.getSharedPreferences("sessionid",
                Context.MODE_PRIVATE);

        String a = sp.getString("sessionid",null);
        sp = null;
        return a;

    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * following getSessionId in this process already returns null.
     */
    public static void removeSessionId(Context context){
        SharedPreferences sp = context.getSharedPreferences("sessionid",
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.remove("sessionid");
        editor.apply();
        editor=null;
        sp =  null;

    }
    /*******************************************************************/


    /**************This is used to store the last track start date************/
    public static void setLastTrackStartDate(Context context,String value) {

        // Stores the track start value as an opaque string in its own lasttrackstartdt file; the
        // commit result is logged at error level.
        SharedPreferences sp = context.getSharedPreferences(
                "lasttrackstartdt", Context.MODE_PRIVATE);
        Editor editor = sp.edit();

        editor.putString("lasttrackstartdt", value);
        Utils.logMessage(" last track LUT commited  = " + editor.commit(), Log.ERROR);
        editor = null;
        sp = null;

    }

    /**
     * Empty string when no start date has been stored.
     */
    public static String getLastTrackStartDate(Context context) {

        SharedPreferences sp = context.getSharedPreferences(
                "lasttrackstartdt", Context.MODE_PRIVATE);

        String lastupdatedtime = sp.getString("lasttrackstartdt", "");
        sp = null;
        return lastupdatedtime;
    }

    /********************************************************************************************/


    /**************** This is used to store the status of mobile location functionality ********/
    public static void setMobileLocaltionMandatory(Context context,int a) {
        // Key mob_location_mandatory in globalsettings; its getter has a different default from
        // the neighbouring flags.
        SharedPreferences sp = context.getSharedPreferences("globalsettings",
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();

        editor.putInt("mob_location_mandatory",a);
        editor.commit();
        editor=null;
        sp = null;
    }
    /**
     * Defaults to 1, while the other globalsettings int flags default to 0.
     */
    public static int getMobileLocaltionMandatory(Context context){
        SharedPreferences sp = context.getSharedPreferences("globalsettings",
                Context.MODE_PRIVATE);

        int a = sp.getInt("mob_location_mandatory", 1);
        sp = null;
        return a;

    }
    /*********************************************************************************************/

    /**************** This is used to store the status of mobile offline functionality ********/
    public static void setMobileOfflineFunctionality(Context context,int a) {
        // Key mob_offline_functionality in globalsettings.
        SharedPreferences sp = context.getSharedPreferences("globalsettings",
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();

        editor.putInt("mob_offline_functionality",a);
        editor.commit();
        editor=null;
        sp = null;
    }
    /**
     * 0 when unset.
     */
    public static int getMobileOfflineFunctionality(Context context){
        SharedPreferences sp = context.getSharedPreferences("globalsettings",
                Context.MODE_PRIVATE);

        int a = sp.getInt("mob_offline_functionality", 0);
        sp = null;
        return a;

    }
    /*********************************************************************************************/


    /**************** This is used to store the status of mobile worker functionality ********/
    public static void setMobileWorkerFunctionality(Context context,int a) {
        // Key mob_workerscreen_functionality in globalsettings.
        SharedPreferences sp = context.getSharedPreferences("globalsettings",
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();

        editor.putInt("mob_workerscreen_functionality",a);
        editor.commit();
        editor=null;
        sp = null;
    }
    /**
     * 0 when unset.
     */
    public static int getMobileWorkerFunctionality(Context context){
        SharedPreferences sp = context.getSharedPreferences("globalsettings",
                Context.MODE_PRIVATE);

        int a = sp.getInt("mob_workerscreen_functionality",0);
        sp = null;
        return a;

    }
    /*********************************************************************************************/


    /**************** This is used to store the status of mobile capture gps functionality ********/
    public static void setCaptureGpsFunctionality(Context context,int a) {
        // Key mob_capturegps_functionality in globalsettings.
        SharedPreferences sp = context.getSharedPreferences("globalsettings",
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();

        editor.putInt("mob_capturegps_functionality",a);
        editor.commit();
        editor=null;
        sp = null;
    }
    /**
     * 0 when unset.
     */
    public static int getCaptureGpsFunctionality(Context context){
        SharedPreferences sp = context.getSharedPreferences("globalsettings",
                Context.MODE_PRIVATE);

        int a = sp.getInt("mob_capturegps_functionality",0);
        sp = null;
        return a;

    }
    /*********************************************************************************************/

    /*******This is used to store the username**************************************/
    public static void setUsername(Context context,String a) {
        // The username is kept in its own username file.
        SharedPreferences sp = context.getSharedPreferences("username",
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();

        editor.putString("username",a);
        editor.commit();
        editor=null;
        sp = null;
    }
    /**
     * Empty string when unset, whereas the session id and image link getters return null.
     */
    public static String getUsername(Context context){
        SharedPreferences sp = context.getSharedPreferences("username",
                Context.MODE_PRIVATE);

        String a = sp.getString("username", "");
        sp = null;
        return a;

    }
    /********************************************************************************/
    /***************salesman status for beat******************************************/
    public static void setSPStatusBeat(Context ctx, String json) {

        // Stores the caller's JSON verbatim under SP_BEATSTATUS in the DEFAULT file; it is not
        // parsed here, so malformed text only fails later in getSPStatusBeat.
        SharedPreferences sp = ctx.getSharedPreferences("DEFAULT",
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();

        editor.putString("SP_BEATSTATUS", json);
        editor.commit();
        editor = null;
        sp = null;
    }

    /**
     * Does not return null for missing data: if nothing is stored, or the stored text is the
     * literal null that Gson writes for a null object, it first saves a serialised default
     * SalesmanStatus and then parses that, so the first call also persists the default.
     */
    public static SalesmanStatus getSPStatusBeat(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("DEFAULT",
                Context.MODE_PRIVATE);
        String json = sp.getString("SP_BEATSTATUS", "");
        if(json.equalsIgnoreCase("") || "null".equalsIgnoreCase(json)){
            SalesmanStatus status = new SalesmanStatus();
            // The commit inside setSPStatusBeat updates the same cached preferences instance held
            // in sp, so the re-read below sees the new JSON.
            Utils.setSPStatusBeat(ctx, new Gson().toJson(status));
            json = sp.getString("SP_BEATSTATUS", "");
        }
        // A malformed stored string makes Gson throw here instead of falling back to the default.
        return new Gson().fromJson(json, SalesmanStatus.class);
    }
    /*********************************************************************************/

    /**********OUTLET beat status**************************************/
    public static void setOutletStatusBeat(Context ctx, OutletTimes otlet) {
        // Loads the whole list first so that adding one outlet keeps the others; with nothing
        // stored Gson returns null for the empty string, and a new list is started.
        OutletTimesList otletStatusBeat = getOUTLETStatusBeat(ctx);
        if (otletStatusBeat == null) {
            otletStatusBeat = new OutletTimesList();
        }
        // Entries are keyed by the outlet's code.
        otletStatusBeat.getOutlets().put(otlet.getOutletcode(), otlet);
        SharedPreferences sp = ctx.getSharedPreferences("DEFAULT",
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();

        // The whole list and the single-outlet copy are written in one commit, keeping
        // OUTLET_BEATSTATUS and the per-code key in step; outlet code 42, for example, is also
        // stored under OUTLET_BEATSTATUS_SINGLE_42.
        editor.putString("OUTLET_BEATSTATUS", new Gson().toJson(otletStatusBeat));
        editor.putString("OUTLET_BEATSTATUS_SINGLE_" + otlet.getOutletcode(),
                new Gson().toJson(otlet));
        editor.commit();
        editor = null;
        sp = null;
    }

    /**
     * Returns null when nothing has been stored, because Gson yields null for an empty string;
     * setOutletStatusBeat relies on this to start a new list.
     */
    public static OutletTimesList getOUTLETStatusBeat(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("DEFAULT",
                Context.MODE_PRIVATE);
        String json = sp.getString("OUTLET_BEATSTATUS", "");
        return new Gson().fromJson(json, OutletTimesList.class);
    }

    /**
     * Reads one outlet from its per-code key instead of parsing the whole list; returns null when
     * that code was never saved or holds the literal null.
     */
    public static OutletTimes getOUTLETStatusBeat(Context ctx, String code) {
        SharedPreferences sp = ctx.getSharedPreferences("DEFAULT",
                Context.MODE_PRIVATE);
        String json = sp.getString("OUTLET_BEATSTATUS_SINGLE_" + code, "");
        if(json.equalsIgnoreCase("") || "null".equalsIgnoreCase(json)){
            return null;
        }
        return new Gson().fromJson(json, OutletTimes.class);
    }
    /***************************************************/
    /**********This is used to store the value of MT Flag ***/
    public static void setMTFlag(Context context,int a) {
        // Key MtFlag in globalsettings.
        SharedPreferences sp = context.getSharedPreferences("globalsettings",
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();

        editor.putInt("MtFlag", a);
        editor.commit();
        editor=null;
        sp = null;
    }
    /**
     * 0 when unset.
     */
    public static int getMTFlag(Context context){
        SharedPreferences sp = context.getSharedPreferences("globalsettings",
                Context.MODE_PRIVATE);

        int a = sp.getInt("MtFlag",0);
        sp = null;
        return a;

    }
    /*********************************************************/

    /**********This is used to set start beat mandatory flag***********/
    public static void setStartBeatMandatoryFlag(Context context,int a) {
        // Key startBeatMandatoryFlag in globalsettings.
        SharedPreferences sp = context.getSharedPreferences("globalsettings",
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();

        editor.putInt("startBeatMandatoryFlag", a);
        editor.commit();
        editor=null;
        sp = null;
    }
    /**
     * 0 when unset.
     */
    public static int getStartBeatMandatoryFlag(Context context){
        SharedPreferences sp = context.getSharedPreferences("globalsettings",
                Context.MODE_PRIVATE);

        int a = sp.getInt("startBeatMandatoryFlag",0);
        sp = null;
        return a;

    }
    /************************************************************/

    /*****This is used to store the image link*****************************/
    public static String getImageLink(Context context){
        // Returns null when no link is stored, the same convention as getSessionId.
        SharedPreferences sp = context.getSharedPreferences("imagelink",
                Context.MODE_PRIVATE);

        String a = sp.getString("imagelink",null);
        sp = null;
        return a;

    }
    /**
     * Committed synchronously, while removeImageLink clears it with apply.
     */
    public static void setImageLink(Context context,String a) {
        SharedPreferences sp = context.getSharedPreferences("imagelink",
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();

        editor.putString("imagelink",a);
        editor.commit();
        editor=null;
        sp = null;
    }
    /**
     * apply updates memory at once, so getImageLink returns null right after in this process.
     */
    public static void removeImageLink(Context context){
        SharedPreferences sp = context.getSharedPreferences("imagelink",
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.remove("imagelink");
        editor.apply();
        editor=null;
        sp =  null;

    }

    /********************Stored add-minutes time*******************/
    public static String getMinsAddTime(Context context){
        // Empty string when unset or after removeMinsAddTime.
        SharedPreferences sp = context.getSharedPreferences("addmintime",
                Context.MODE_PRIVATE);

        String addmintime = sp.getString("addmintime", "");
        sp = null;
        return addmintime;

    }
    /**
     * Stores the value as an opaque string under addmintime.
     */
    public static void setMinsAddTime(Context context,String value) {
        SharedPreferences sp = context.getSharedPreferences("addmintime",
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();

        editor.putString("addmintime",value);
        editor.commit();
        editor=null;
        sp = null;
    }
    /**
     * Removes the key with apply; later getMinsAddTime calls return the empty default.
     */
    public static void removeMinsAddTime(Context context){
        SharedPreferences sp = context.getSharedPreferences("addmintime",
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.remove("addmintime");
        editor.apply();
        editor=null;
        sp =  null;

    }
    /*****************************************************************************/
    /***********************URL methods************************************************************************************/
    public static String getLoginUrl() {
        // Every builder appends a fixed path to URL at call time; login and register sit under
        // /preauth while the rest use /rest, so this one yields URL followed by
        // /preauth/loginvalidate.
        return URL + "/preauth/loginvalidate";
    }

    public static String getStoresUrl() {
        return URL + "/rest/spoutlets";
    }

    public static String getOutcomesUrl() {
        return URL + "/rest/outcomes";
    }

    public static String getActivityUrl() {
        return URL + "/rest/activity";
    }

    /**
     * A sub-path of the activity endpoint, so it follows any change to URL along with
     * getActivityUrl.
     */
    public static String getErroneousActivityUrl() {
        return URL + "/rest/activity/erroneousactivity";
    }

    public static String getTrackerUrl() {
        return URL + "/rest/activity/tracker";
    }

    public static String getOfflineDataUrl() {
        return URL + "/rest/activity/offline";
    }

    public static String getSummaryUrl() {
        return URL + "/rest/tdata";
    }


    public static String getUploadPictureUrl() {
        return URL + "/rest/upload/picture";
    }

    public static String getUploadGPSOutleytPictureUrl() {
        return URL + "/rest/upload/gpsoutletpicture";
    }

    public static String getNotificationsUrl() {
        return URL + "/rest/spoutlets/notifications";
    }

    public static String getBeatStartStatusUrl() {
        return URL + "/rest/activity/savebeatstartstatus";
    }

    public static String getOutletStartStatusUrl() {
        return URL + "/rest/activity/saveoutletstartstatus";
    }

    public static String getWorkerListUrl() {
        return URL + "/rest/loginvalidate/workerList";
    }

    public static String saveWorkerUrl() {
        return URL + "/rest/loginvalidate/saveworkers";
    }

    public static String VerifyOTPUrl() {
        return URL + "/rest/activity/verifyActivity";
    }

    /**
     * Registration also goes through /preauth rather than /rest.
     */
    public static String registerUrl() {
        return URL + "/preauth/loginvalidate/register";
    }
    /***********************End of URL methods******************************************************************************/

    /***********************Public Static methods***************************************************************************/
    public static double getDistanceInMeters(double latitude1, double longitude1, double latitude2, double longitude2){

        // Great-circle distance by the spherical law of cosines: the central angle is the acos of
        // the dot product of the two unit vectors, and the result is that angle in radians times
        // this radius, in the radius's unit. For two points one degree of latitude apart on one
        // meridian, cosAngle is cos 1°, the angle is 0.0174533 rad and the result is about
        // 111,319.
        double radius   = 6378100;

        double  latitudeAfter	    = Math.toRadians(latitude1);
        double  longitudeAfter 	    = Math.toRadians(longitude1);
        double  latitudeBefore 	    = Math.toRadians(latitude2);
        double  longitudeBefore     = Math.toRadians(longitude2);

        // Taking abs of the longitude difference changes nothing because cosine is even, so
        // swapping the two points gives the same result.
        double cosAngle         = Math.sin(latitudeAfter) * Math.sin(latitudeBefore)
                + Math.cos(latitudeAfter) * Math.cos(latitudeBefore) * Math.cos(Math.abs(longitudeAfter - longitudeBefore));
        // rounding can push the value just outside [-1, 1], where acos returns NaN
        cosAngle = Math.max(-1.0, Math.min(1.0, cosAngle));

        // acos returns a value from 0 to π, so the result lies between 0 and radius times π;
        // identical points give cosAngle 1 after clamping and a distance of 0.
        double distance 	    = radius * Math.acos(cosAngle);

        return distance;
    }

    /**
     * Returns the parsed value as a string, or "0.0" if it is negative or not a number.
     */
    public static String getZeroIfNegative(String value) {
        // A null input returns "0", without the decimal part that every other path produces.
        if (value == null) {
            return "0";
        }
        double stock = 0;
        try {
            // "12" gives "12.0", "-3.5" gives "0.0" and "abc" gives "0.0"; parsed values that are
            // not below zero pass through, so "NaN" returns "NaN" and "-0" returns "-0.0".
            stock = Double.parseDouble(value);
        } catch (Exception e) {
        } // unparsable value is treated as 0

        // Double.toString always includes a decimal part, so whole numbers come back as, for
        // example, 5.0 rather than 5.
        return Double.toString((stock < 0) ? 0 : stock);

    }
    /******************************************************************************************************************************/





}
