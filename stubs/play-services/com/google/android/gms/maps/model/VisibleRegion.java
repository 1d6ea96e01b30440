package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play Services' VisibleRegion (not served for this support library): corners
 * of the ground shown in the map's view ("far" is the top edge, "near" the bottom).
 */
public final class VisibleRegion {
	/**
	 * No nearRight or latLngBounds here, unlike the real class.
	 */
	public final LatLng nearLeft;
	public final LatLng farLeft;
	public final LatLng farRight;

	public VisibleRegion(LatLng nearLeft, LatLng farLeft, LatLng farRight) {
		this.nearLeft = nearLeft;
		this.farLeft = farLeft;
		this.farRight = farRight;
	}
}
