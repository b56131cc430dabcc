/*
 * Runs a camera capture for one outlet and reports back whether its picture reached the server.
 * onCreate launches the camera through takePicture, which fixes pictureFile. onSaveInstanceState
 * and onCreate carry that path across a recreation, so onActivityResult still finds the file. A
 * successful capture starts UploadGPSPicture, which reads the file, the "Outlet" extra and the fix
 * held by LocationUpdates off the main thread, then ends through finishWith on the main thread.
 * The progress field is shared by the task's first and last steps.
 */
package com.dev.agenthub.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.dev.agenthub.network.SPOutlet;
import com.dev.agenthub.utils.LocationUpdates;
import com.dev.agenthub.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Takes a picture of the outlet location and uploads it with the current fix to
 * /rest/upload/gpsoutletpicture as multipart form data: text parts outletcode, latitude,
 * longitude and the JPEG part myFile. Returns the int extra "gpspicturesent", 1 when the server
 * accepted it (2xx), else 0.
 */
public class GPSPhoto extends Activity {

	private static final String TAG = "GPSPhoto";
	/**
	 * Checked in onActivityResult, so results of any other request are ignored.
	 */
	private static final int REQUEST_CAPTURE = 1;

	private File pictureFile;
	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null && savedInstanceState.getString("picture") != null) {
			// Recreated while the camera was open: keep waiting for its result.
			pictureFile = new File(savedInstanceState.getString("picture"));
			return;
		}
		// A fresh start has no layout of its own and goes straight to the camera.
		takePicture();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Nothing is saved before takePicture has chosen a file.
		if (pictureFile != null) {
			outState.putString("picture", pictureFile.getAbsolutePath());
		}
	}

	/** Same place as DetailsActivity.takePicture: <external storage>/Impact_Uploads/. */
	private void takePicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File directory = new File(Environment.getExternalStorageDirectory().toString() + "/Impact_Uploads");
		directory.mkdirs();
		// Named by whole seconds since the epoch, e.g. 1700000000123 ms gives gps_1700000000.jpg,
		// so a file left by a capture in the same second is removed first.
		pictureFile = new File(directory, "gps_" + System.currentTimeMillis() / 1000 + ".jpg");
		if (pictureFile.exists()) {
			pictureFile.delete();
		}
		// The camera app writes the image to this file; the upload reads it from there and never
		// looks at the result intent's data.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(pictureFile));
		try {
			startActivityForResult(intent, REQUEST_CAPTURE);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "No camera app", e);
			// Reports 0 right away when no app handles the capture intent.
			finishWith(0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CAPTURE) {
			return;
		}
		if (resultCode == RESULT_OK) {
			new UploadGPSPicture().execute();
		} else {
			finishWith(0);
		}
	}

	/**
	 * The result code is always RESULT_OK; the caller can tell success from failure only by the
	 * gpspicturesent extra.
	 */
	private void finishWith(int sent) {
		Intent result = new Intent();
		result.putExtra("gpspicturesent", sent);
		setResult(RESULT_OK, result);
		finish();
	}

	/** Multipart upload in DetailsActivity.UploadPicture's style, with Cookie and App-Version. */
	private class UploadGPSPicture extends AsyncTask<Object, Object, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = new ProgressDialog(GPSPhoto.this);
			progress.setMessage("Please wait while sending the outlet location");
			// Not cancelable, so it stays up until onPostExecute dismisses it.
			progress.setCancelable(false);
			progress.show();
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			final String TWO_HYPHENS = "--";
			// The boundary carries the current time, e.g. *****1700000000000*****; each part opens
			// with two hyphens plus the boundary, and the body closes with the boundary between
			// hyphens.
			final String BOUNDARY = "*****" + Long.toString(System.currentTimeMillis()) + "*****";
			final String LINE_END = "\r\n";

			try {
				// Without an SPOutlet in the extra, getOutletCode throws and the catch below
				// returns false.
				SPOutlet outlet = (SPOutlet) getIntent().getSerializableExtra("Outlet");
				// Both read 0 when LocationUpdates has no fix yet, so "0.0" is sent.
				String latitude = String.valueOf(LocationUpdates.getLatitude(GPSPhoto.this));
				String longitude = String.valueOf(LocationUpdates.getLongitude(GPSPhoto.this));

				// Wide pictures are scaled to 400 px and everything is re-encoded at quality 70.
				Bitmap bmp = BitmapFactory.decodeFile(pictureFile.getAbsolutePath());
				ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
				int maxwidth = 400;
				int width = bmp.getWidth();
				int height = bmp.getHeight();
				if (width > maxwidth) {
					// Height keeps the aspect with integer division: 1600 by 1200 becomes 400 by
					// 300, and 1000 by 333 becomes 400 by 133.
					Bitmap resized = Bitmap.createScaledBitmap(bmp, maxwidth, (height * maxwidth) / width, true);
					resized.compress(Bitmap.CompressFormat.JPEG, 70, jpeg);
				} else {
					bmp.compress(Bitmap.CompressFormat.JPEG, 70, jpeg);
				}

				HttpURLConnection connection = (HttpURLConnection) new URL(Utils.getUploadGPSOutleytPictureUrl()).openConnection();
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setUseCaches(false);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Connection", "Keep-Alive");
				connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
				String session = Utils.getSessionId(GPSPhoto.this);
				if (session != null) {
					connection.setRequestProperty("Cookie", session);
				}
				connection.setRequestProperty("App-Version", "" + Utils.getAppVersionCode(GPSPhoto.this));

				// Opening the output stream starts the request, so every header above has to be
				// set first.
				DataOutputStream out = new DataOutputStream(connection.getOutputStream());
				String[][] fields = {
						{"outletcode", outlet.getOutletCode()},
						{"latitude", latitude},
						{"longitude", longitude}};
				for (String[] field : fields) {
					out.writeBytes(TWO_HYPHENS + BOUNDARY + LINE_END);
					out.writeBytes("Content-Disposition: form-data; name=\"" + field[0] + "\"" + LINE_END);
					out.writeBytes("Content-Type: text/plain; charset=UTF-8" + LINE_END);
					out.writeBytes(LINE_END);
					// Values go out as UTF-8 bytes, while writeBytes keeps only the low byte of
					// each char and so suits only the ASCII header lines; a null value is sent as
					// the text null.
					out.write(String.valueOf(field[1]).getBytes("UTF-8"));
					out.writeBytes(LINE_END);
				}
				out.writeBytes(TWO_HYPHENS + BOUNDARY + LINE_END);
				out.writeBytes("Content-Disposition: form-data; name=\"myFile\"; filename=\"" + pictureFile.getName() + "\"" + LINE_END);
				out.writeBytes("Content-Type: image/jpeg" + LINE_END);
				out.writeBytes("Content-Transfer-Encoding: binary" + LINE_END);
				out.writeBytes(LINE_END);
				out.write(jpeg.toByteArray());
				out.writeBytes(LINE_END);
				out.writeBytes(TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + LINE_END);
				out.flush();
				out.close();

				int code = connection.getResponseCode();
				Log.i(TAG, "upload reply " + code);
				// The reply body is only opened and closed, never read; the status code alone
				// decides the result.
				InputStream input = code < 400 ? connection.getInputStream() : connection.getErrorStream();
				if (input != null) {
					input.close();
				}
				connection.disconnect();
				// E.g. 200 or 201 give true, while 302 or 500 give false.
				return code >= 200 && code < 300;
			} catch (Exception e) {
				Log.e(TAG, "Multipart Form Upload Error", e);
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean sent) {
			super.onPostExecute(sent);
			if (progress != null) {
				progress.dismiss();
				progress = null;
			}
			if (sent) {
				// The local picture is removed only after a 2xx reply, so a failed upload leaves
				// it on storage.
				pictureFile.delete();
				finishWith(1);
			} else {
				Toast.makeText(GPSPhoto.this, "Outlet location picture could not be sent", Toast.LENGTH_SHORT).show();
				finishWith(0);
			}
		}
	}
}
