package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play Services' StreetViewPanoramaLocation (not served for this support
 * library): where a panorama is and its id.
 */
public class StreetViewPanoramaLocation {
	public final LatLng position;
	public final String panoId;

	public StreetViewPanoramaLocation(LatLng position, String panoId) {
		this.position = position;
		this.panoId = panoId;
	}
}
