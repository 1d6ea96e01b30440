package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for Google Play Services' CameraUpdateFactory (not served for this support library):
 * the camera moves the code asks for.
 */
public final class CameraUpdateFactory {
	private CameraUpdateFactory() {
	}

	public static CameraUpdate newCameraPosition(final CameraPosition position) {
		return new CameraUpdate(from -> position);
	}

	/** Keeps the target, changes the zoom. */
	public static CameraUpdate zoomTo(final float zoom) {
		return new CameraUpdate(from -> new CameraPosition(from.target, zoom));
	}

	/** Keeps the zoom, changes the target. */
	public static CameraUpdate newLatLng(final LatLng latLng) {
		return new CameraUpdate(from -> new CameraPosition(latLng, from.zoom));
	}

	/** The bounds' centre at the zoom that fits them in the map's view, less the padding in pixels. */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		return new CameraUpdate(bounds, padding);
	}
}
