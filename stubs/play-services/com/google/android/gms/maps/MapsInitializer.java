package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for Google Play Services' MapsInitializer (not served for this support library): there
 * is nothing to load, so it always succeeds.
 */
public final class MapsInitializer {
	private MapsInitializer() {
	}

	public static synchronized int initialize(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
