package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.function.UnaryOperator;

/**
 * Stand-in for Google Play Services' CameraUpdate (not served for this support library): a move
 * from the camera's present position to a new one, made by CameraUpdateFactory.
 */
public final class CameraUpdate {
	private final UnaryOperator<CameraPosition> move;
	private final LatLngBounds bounds;
	private final int padding;

	CameraUpdate(UnaryOperator<CameraPosition> move) {
		this.move = move;
		this.bounds = null;
		this.padding = 0;
	}

	CameraUpdate(LatLngBounds bounds, int padding) {
		this.move = null;
		this.bounds = bounds;
		this.padding = padding;
	}

	/**
	 * For bounds: their centre at the highest zoom (up to 21) at which they fit in the map's view
	 * less the padding (pixels) on each side, Web Mercator with the world 256 dp wide at zoom 0.
	 */
	CameraPosition applyTo(CameraPosition from, View view) {
		if (bounds == null)
			return move.apply(from);
		// The view's size is used whatever its state. Play Services throws if the map has not been
		// laid out yet.
		double world = 256 * view.getResources().getDisplayMetrics().density;
		double zoom = 21;
		double width = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
		double height = Math.abs(mercator(bounds.northeast) - mercator(bounds.southwest));
		if (width > 0)
			zoom = Math.min(zoom, log2(Math.max(1, view.getWidth() - 2 * padding) / (world * width)));
		if (height > 0)
			zoom = Math.min(zoom, log2(Math.max(1, view.getHeight() - 2 * padding) / (world * height)));
		return new CameraPosition(bounds.getCenter(), (float) Math.max(0, zoom));
	}

	private static double mercator(LatLng point) {
		double sin = Math.sin(Math.toRadians(point.latitude));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	private static double log2(double value) {
		return Math.log(value) / Math.log(2);
	}
}
