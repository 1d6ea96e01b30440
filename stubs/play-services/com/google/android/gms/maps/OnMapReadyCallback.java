package com.google.android.gms.maps;

/**
 * Stand-in for Google Play Services' OnMapReadyCallback (not served for this support library):
 * told when a map fragment's GoogleMap can be used.
 */
public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
