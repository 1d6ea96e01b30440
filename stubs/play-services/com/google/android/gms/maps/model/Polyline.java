package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for Google Play Services' Polyline (not served for this support library): a line on a
 * GoogleMap, made from PolylineOptions.
 */
public final class Polyline {
	private final List<Polyline> onMap;
	private final PolylineOptions options;

	public Polyline(List<Polyline> onMap, PolylineOptions options) {
		this.onMap = onMap;
		// The options are kept, not copied, so later changes to them show on this line, unlike the
		// real one.
		this.options = options;
		onMap.add(this);
	}

	public List<LatLng> getPoints() {
		return options.getPoints();
	}

	public int getColor() {
		return options.getColor();
	}

	public float getWidth() {
		return options.getWidth();
	}

	public void remove() {
		onMap.remove(this);
	}
}
