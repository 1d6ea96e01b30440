package com.google.android.gms.maps;

import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for Google Play Services' SupportMapFragment (not served for this support library): a
 * support Fragment whose view is a plain View; its GoogleMap keeps the map's state and draws it there.
 */
public class SupportMapFragment extends Fragment {
	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new View(inflater.getContext()) {
			@Override
			protected void onDraw(Canvas canvas) {
				if (map != null)
					map.draw(canvas);
			}
		};
	}

	/** Hands the map to the callback on the main thread, as the real fragment does once the map is loaded. */
	public void getMapAsync(final OnMapReadyCallback callback) {
		if (map == null)
			map = new GoogleMap(getActivity(), this);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(map);
			}
		});
	}
}
