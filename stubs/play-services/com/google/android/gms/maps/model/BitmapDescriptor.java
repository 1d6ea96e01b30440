package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play Services' BitmapDescriptor (not served for this support library): the
 * image of a marker, named by its drawable resource.
 */
public final class BitmapDescriptor {
	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	/**
	 * Not in the real class, which exposes no getters.
	 */
	public int getResourceId() {
		return resourceId;
	}
}
