package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play Services' LatLng (not served for this support library): a plain
 * latitude and longitude pair.
 */
public final class LatLng {
	public final double latitude;
	public final double longitude;

	/**
	 * Kept as given; the real LatLng clamps latitude to -90..90 and wraps longitude into
	 * -180..180.
	 */
	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
