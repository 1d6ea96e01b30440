package com.google.android.gms.maps;

/**
 * Stand-in for Google Play Services' OnStreetViewPanoramaReadyCallback (not served for this
 * support library): told when a street view fragment's panorama can be used.
 */
public interface OnStreetViewPanoramaReadyCallback {
	void onStreetViewPanoramaReady(StreetViewPanorama panorama);
}
