package com.google.android.gms.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play Services' StreetViewPanorama (not served for this support library): no
 * imagery; the panorama is its state (location, camera). Panoramas exist only where a test has
 * placed one with addPanorama; setPosition finds the nearest within 50 m, or none.
 */
public class StreetViewPanorama {
	private static final List<LatLng> panoramas = new ArrayList<LatLng>();

	private OnStreetViewPanoramaChangeListener changeListener;
	private StreetViewPanoramaLocation location;
	private StreetViewPanoramaCamera camera = new StreetViewPanoramaCamera.Builder().build();

	public interface OnStreetViewPanoramaChangeListener {
		/** The panorama shown now, or null when there is none near the position asked for. */
		void onStreetViewPanoramaChange(StreetViewPanoramaLocation location);
	}

	StreetViewPanorama() {
	}

	/** Places a panorama at the position (a test's own call). */
	public static void addPanorama(LatLng position) {
		panoramas.add(position);
	}

	public void setOnStreetViewPanoramaChangeListener(OnStreetViewPanoramaChangeListener listener) {
		changeListener = listener;
	}

	public void setPosition(LatLng position) {
		location = null;
		float best = 50;
		float[] distance = new float[1];
		for (LatLng panorama : panoramas) {
			Location.distanceBetween(position.latitude, position.longitude, panorama.latitude, panorama.longitude, distance);
			if (distance[0] <= best) {
				best = distance[0];
				// The pano id here is the position's text; real ids are opaque strings from the
				// service.
				location = new StreetViewPanoramaLocation(panorama, panorama.latitude + "," + panorama.longitude);
			}
		}
		final StreetViewPanoramaLocation found = location;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (changeListener != null)
					changeListener.onStreetViewPanoramaChange(found);
			}
		});
	}

	/** No frames are drawn, so the camera is at the end of the animation at once. */
	public void animateTo(StreetViewPanoramaCamera camera, long durationMs) {
		this.camera = camera;
	}

	public StreetViewPanoramaLocation getLocation() {
		return location;
	}

	public StreetViewPanoramaCamera getPanoramaCamera() {
		return camera;
	}
}
