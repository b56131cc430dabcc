// Stand-in for the Google Play services Maps library (SupportMapFragment), written for this project.
// Its view is a plain vertical LinearLayout that holds one Button per marker of its GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(inflater.getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		map.attach(layout);
		return layout;
	}

	/** Answers at once when called on the main thread with the view made; otherwise posts to the main thread. */
	public void getMapAsync(final OnMapReadyCallback callback) {
		if (getView() != null && Looper.myLooper() == Looper.getMainLooper()) {
			callback.onMapReady(map);
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(map);
			}
		});
	}
}
