package com.google.android.gms.maps;

import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Stand-in for Google Play Services' Projection (not served for this support library): what part
 * of the ground a GoogleMap shows.
 */
public final class Projection {
	private final VisibleRegion visibleRegion;

	Projection(VisibleRegion visibleRegion) {
		this.visibleRegion = visibleRegion;
	}

	/**
	 * This is the only member here; the real class also converts between screen points and
	 * positions.
	 */
	public VisibleRegion getVisibleRegion() {
		return visibleRegion;
	}
}
