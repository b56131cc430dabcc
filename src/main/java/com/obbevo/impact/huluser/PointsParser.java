/*
 * AsyncTask that parses a Directions JSON string into routes with DataParser off the UI thread.
 * Back on the UI thread, it turns each route's lat/lng string maps into PolylineOptions styled by
 * travel mode. It then passes the result to the creating context through TaskLoadedCallback. That
 * context must implement TaskLoadedCallback, or the constructor's cast throws ClassCastException.
 */
package com.obbevo.impact.huluser;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PointsParser extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

    TaskLoadedCallback taskCallback;
    String directionMode = "driving";

    public PointsParser(Context context, String directionMode) {
        // The caller's context doubles as the callback that receives the finished polyline.
        this.taskCallback = (TaskLoadedCallback) context;
        this.directionMode = directionMode;
    }
    // Parsing the data in non-ui thread
    @Override
    protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {
// Stays null if the JSON or parsing throws, and onPostExecute then draws nothing.
List<List<HashMap<String, String>>> routes = null;

        try{
            JSONObject jObject = new JSONObject(jsonData[0]);
            Log.d("mylog", jsonData[0].toString());
            DataParser parser = new DataParser();
            Log.d("mylog", parser.toString());

            // Starts parsing data
            routes = parser.parse(jObject);
            Log.d("mylog", "Executing routes");
            Log.d("mylog", routes.toString());

        }catch(Exception e){
            Log.d("mylog", e.toString());
            e.printStackTrace();
        }
        return routes;
    }
    // Executes in UI thread, after the parsing process
    @Override
    protected void onPostExecute(List<List<HashMap<String, String>>> result) {
PolylineOptions lineOptions = null;

        // A null result skips the loop. lineOptions is replaced on each pass, so only the last
        // route's options reach the callback.
        for (int i = 0; result != null && i < result.size(); i++) {
            ArrayList<LatLng> points = new ArrayList<>();
            lineOptions = new PolylineOptions();
            List<HashMap<String, String>> path = result.get(i);

            for (int j = 0; j < path.size(); j++) {
                HashMap<String,String> point = path.get(j);
                // Each point map holds "lat" and "lng" as decimal strings.
                double lat = Double.parseDouble(point.get("lat"));
                double lng = Double.parseDouble(point.get("lng"));
                LatLng position = new LatLng(lat, lng);

                points.add(position);
            }

            lineOptions.addAll(points);
            // "walking" (any case) gives a width-10 magenta line; every other mode gives a
            // width-20 blue line.
            if (directionMode.equalsIgnoreCase("walking")){
                lineOptions.width(10);
                lineOptions.color(Color.MAGENTA);
            } else {
                lineOptions.width(20);
                lineOptions.color(Color.BLUE);
            }

            Log.d("mylog", "onPostExecute lineoptions decoded");

        }
        // The callback fires only when at least one route was parsed.
        if(lineOptions != null) {
            taskCallback.onTaskDone(lineOptions);
        }
        else {
            Log.d("mylog", "without Polylines drawn");
        }
    }
}
