package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for Google Play Services' SupportStreetViewPanoramaFragment (not served for this support
 * library): a support Fragment whose view is a plain View; its StreetViewPanorama keeps the state.
 */
public class SupportStreetViewPanoramaFragment extends Fragment {
	private StreetViewPanorama panorama;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new View(inflater.getContext());
	}

	/** Hands the panorama to the callback on the main thread, as the real fragment does once it is loaded. */
	public void getStreetViewPanoramaAsync(final OnStreetViewPanoramaReadyCallback callback) {
		if (panorama == null)
			panorama = new StreetViewPanorama();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onStreetViewPanoramaReady(panorama);
			}
		});
	}
}
