package com.dev.agenthub.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.obbevo.impact.huluser.DataParser;
import com.obbevo.impact.huluser.R;
import com.obbevo.impact.huluser.listeners.GetDirectionListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fetches a route from a Directions-API-style service for the map keys user_current_lat,
 * user_current_long, destination_lat, destination_long and directions_mode, and hands the points
 * of the first route to the listener. On any failure the listener gets an empty list (both
 * listeners draw whatever points they get), and the error is logged.
 */
public class GetDirectionsAsyncTask extends AsyncTask<Map<String, String>, Object, ArrayList<LatLng>> {

	private static final String TAG = "GetDirectionsAsyncTask";

	/** The service's address; a test or the start command may point it elsewhere. */
	public static String DIRECTIONS_URL = "https://maps.googleapis.com/maps/api/directions/json";

	private Context context;
	private GetDirectionListener listener;
	private LatLng source;
	private LatLng destination;

	public GetDirectionsAsyncTask(Context context, GetDirectionListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected ArrayList<LatLng> doInBackground(Map<String, String>... params) {
		ArrayList<LatLng> points = new ArrayList<LatLng>();
		try {
			Map<String, String> map = params[0];
			source = new LatLng(Double.parseDouble(map.get("user_current_lat")),
					Double.parseDouble(map.get("user_current_long")));
			destination = new LatLng(Double.parseDouble(map.get("destination_lat")),
					Double.parseDouble(map.get("destination_long")));

			// e.g. ?origin=1.5,2.5&destination=3.0,4.0&mode=driving&key=...
			String url = DIRECTIONS_URL
					+ "?origin=" + source.latitude + "," + source.longitude
					+ "&destination=" + destination.latitude + "," + destination.longitude
					+ "&mode=" + URLEncoder.encode(map.get("directions_mode"), "UTF-8")
					+ "&key=" + URLEncoder.encode(context.getString(R.string.google_maps_key), "UTF-8");

			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(60000);
			connection.setReadTimeout(60000);
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
			connection.disconnect();

			List<List<HashMap<String, String>>> routes = new DataParser().parse(new JSONObject(sb.toString()));
			if (routes != null && !routes.isEmpty()) {
				for (HashMap<String, String> point : routes.get(0)) {
					points.add(new LatLng(Double.parseDouble(point.get("lat")), Double.parseDouble(point.get("lng"))));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Directions request failed", e);
			points.clear();
		}
		return points;
	}

	@Override
	protected void onPostExecute(ArrayList<LatLng> points) {
		super.onPostExecute(points);
		listener.handleGetDirectionsResult(points, source, destination);
	}
}
