package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

import java.util.function.UnaryOperator;

/**
 * Stand-in for Google Play Services' CameraUpdate (not served for this support library): a move
 * from the camera's present position to a new one, made by CameraUpdateFactory.
 */
public final class CameraUpdate {
	private final UnaryOperator<CameraPosition> move;

	CameraUpdate(UnaryOperator<CameraPosition> move) {
		this.move = move;
	}

	CameraPosition applyTo(CameraPosition from) {
		return move.apply(from);
	}
}
