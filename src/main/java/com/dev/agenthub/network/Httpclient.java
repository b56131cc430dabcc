/*
 * Sends GET and POST requests with HttpURLConnection and wraps the status code and body in a
 * NetworkResponseObject. Each request carries the session cookie and app version code, read
 * through Utils from the stored context, and uses 60-second connect and read timeouts. A 401
 * status clears the stored session, marks the user logged out and starts LoginActivity before the
 * method returns. The two POST methods differ only in whether the body comes from a JSONObject or
 * a ready-made string. Both return null on any exception, while the GET method reports I/O
 * failures in the returned object.
 */
package com.dev.agenthub.network;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dev.agenthub.ui.LoginActivity;
import com.dev.agenthub.utils.Utils;
import com.obbevo.impact.huluser.dataobjects.NetworkResponseObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class Httpclient {

    /**
     * Static, so one value is shared by every instance. The request methods send the cookie from
     * Utils.getSessionId instead.
     */
    public static String sessionCookie;
    /**
     * Stays null with the no-argument constructor. The request methods and the login redirect both
     * pass it on, so build instances with a Context before sending.
     */
    Context context = null;


    public Httpclient() {
    }

    public Httpclient(Context mContext) {
        this.context = mContext;
    }

    private static final String TAG = "HttpClient";


    public static String getSessionCookie() {
        return sessionCookie;
    }


    /**
     * Returns the status and the body lines joined without separators. Any IOException is caught,
     * including the one getInputStream throws for error statuses. The result then keeps the status
     * read so far (0 if none arrived) and whatever body was read, so a 404 gives code 404 and an
     * empty body. Other exceptions reach the caller.
     */
    public NetworkResponseObject sendHttpGet(String url) throws Exception {

        int responseCode = 0;
        NetworkResponseObject outLetResponse = new NetworkResponseObject();

        URL obj;
        StringBuffer response = new StringBuffer();
        try {

            obj = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) obj.openConnection();

            connection.setRequestMethod("GET");
            connection.setRequestProperty("Cookie", Utils.getSessionId(context));
            connection.setRequestProperty("App-Version", "" + Utils.getAppVersionCode(context));
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);
            responseCode = connection.getResponseCode();

            System.out.println("\nSending 'GET' request to URL : " + url);
            System.out.println("Response Code : " + responseCode);

            // The redirect runs before the body is read. Reading then fails as it does for any
            // error status, so the caller still gets code 401 with an empty body.
            if (responseCode == 401) {
                gottoLoginScreen();
            }

            BufferedReader in = new BufferedReader(
                    new InputStreamReader(connection.getInputStream()));
            String inputLine;
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();
            outLetResponse.setResponseCode(responseCode);
            outLetResponse.setResponseString(response.toString());
        } catch (IOException e) {
            e.printStackTrace();
            outLetResponse.setResponseCode(responseCode);
            outLetResponse.setResponseString(response.toString());

        }
        return outLetResponse;
    }

    /**
     * The last body read by either POST method. It is left unchanged on a 401 or when an exception
     * is thrown before the read finishes.
     */
    public String response;

    /**
     * Posts the JSON object as the request body. Only spaces in the URL are encoded, as %20; other
     * characters are sent as given. Callers must handle a null result, which comes back on any
     * exception, such as a malformed URL, a timeout, or an error status that has no error stream.
     */
    public NetworkResponseObject SendHttpPost(String urlYouveGot, JSONObject jsonObjSend) {
        try {
            NetworkResponseObject responseObject = new NetworkResponseObject();
            String newurl = urlYouveGot.replace(" ", "%20");
            URL url = new URL(newurl);
            System.out.println("SendHttpPost()-newUrl--->" + url);

            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.setRequestProperty("Cookie", Utils.getSessionId(context));
            c.setRequestProperty("App-Version", "" + Utils.getAppVersionCode(context));
            c.setConnectTimeout(60000);
            c.setReadTimeout(60000);
            OutputStreamWriter out = new OutputStreamWriter(c.getOutputStream());
            out.write(jsonObjSend.toString());
            out.close();

            int httpResult = c.getResponseCode();
            Log.e("getResponseCode:", "" + httpResult);
            StringBuilder sb = new StringBuilder();

            if (httpResult == HttpURLConnection.HTTP_OK || httpResult == HttpURLConnection.HTTP_CREATED) {
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(c.getInputStream(), "utf-8"));
                String line = null;
                while ((line = br.readLine()) != null) {
                    sb.append(line + "\n");
                }

                br.close();
                response = sb.toString();
            } else if (httpResult == 500) {

                BufferedReader br = new BufferedReader(
                        new InputStreamReader(c.getErrorStream(), "utf-8"));
                String line = null;
                while ((line = br.readLine()) != null) {
                    sb.append(line + "\n");
                }
                br.close();
                response = sb.toString();
                Log.e("Error Yo -", sb.toString());
            } else if (httpResult == 401) {
                gottoLoginScreen();

            } else {
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(c.getErrorStream(), "utf-8"));
                String line = null;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                br.close();
                Log.e("Error Yo -", sb.toString());
                response = sb.toString();
                responseObject.setResponseCode(httpResult);
                responseObject.setResponseString(sb.toString());
                return responseObject;
            }
            Log.i("HttpResult -->", sb.toString());
            responseObject.setResponseCode(httpResult);
            responseObject.setResponseString(sb.toString());
            return responseObject;
        } catch (Exception e) {
            // Handle Exception
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Same flow and status handling as SendHttpPost, but the string is written as the body exactly
     * as given. The caller supplies JSON text that matches the Content-Type header.
     */
    public NetworkResponseObject SendHttpPostString(String urlYouveGot, String jsonObjSend) {
        try {
            NetworkResponseObject responseObject = new NetworkResponseObject();
            String newurl = urlYouveGot.replace(" ", "%20");
            URL url = new URL(newurl);
            System.out.println("SendHttpPost()-newUrl--->" + url);

            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.setRequestProperty("Cookie", Utils.getSessionId(context));
            c.setRequestProperty("App-Version", "" + Utils.getAppVersionCode(context));
            c.setConnectTimeout(60000);
            c.setReadTimeout(60000);
            OutputStreamWriter out = new OutputStreamWriter(c.getOutputStream());
            out.write(jsonObjSend);
            out.close();

            int httpResult = c.getResponseCode();
            Log.e("getResponseCode:", "" + httpResult);
            StringBuilder sb = new StringBuilder();

            if (httpResult == HttpURLConnection.HTTP_OK || httpResult == HttpURLConnection.HTTP_CREATED) {
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(c.getInputStream(), "utf-8"));
                String line = null;
                while ((line = br.readLine()) != null) {
                    sb.append(line + "\n");
                }

                br.close();
                response = sb.toString();
            } else if (httpResult == 500) {

                BufferedReader br = new BufferedReader(
                        new InputStreamReader(c.getErrorStream(), "utf-8"));
                String line = null;
                while ((line = br.readLine()) != null) {
                    sb.append(line + "\n");
                }
                br.close();
                response = sb.toString();
                Log.e("Error Yo -", sb.toString());
            } else if (httpResult == 401) {
                gottoLoginScreen();

            } else {
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(c.getErrorStream(), "utf-8"));
                String line = null;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                br.close();
                Log.e("Error Yo -", sb.toString());
                response = sb.toString();
                responseObject.setResponseCode(httpResult);
                responseObject.setResponseString(sb.toString());
                return responseObject;
            }
            Log.i("HttpResult -->", sb.toString());
            responseObject.setResponseCode(httpResult);
            responseObject.setResponseString(sb.toString());
            return responseObject;
        } catch (Exception e) {
            // Handle Exception
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Returns the static cookie field, not the value Utils supplies to the requests.
     */
    private String getSessionId() {
        return sessionCookie;
    }

    public static void setSessionCookie(String sessionCookie) {
        Httpclient.sessionCookie = sessionCookie;
    }

    /**
     * Reads the stream to its end, joins lines with no separator, and prints the result before
     * returning it.
     */
    private String extractResponseString(InputStream content) throws IOException
                                                                                                          {

        BufferedReader rd = new BufferedReader(
                new InputStreamReader(content));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = rd.readLine()) != null) {
            sb.append(line);
        }
        String responseString = sb.toString();
        System.out.println(responseString);
        return responseString;
    }

    /**
     * Clears the stored session id and sets the login status to false before starting
     * LoginActivity, so the stored state already reads as logged out when that screen opens.
     */
    private void gottoLoginScreen() {
        Utils.removeSessionId(context);
        System.out.println("SESSION CLEARED");
        Utils.setLoginStatus(context, false);
        Intent i = new Intent(context, LoginActivity.class);
        context.startActivity(i);

    }


}
