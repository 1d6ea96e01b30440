package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Google Play Services' GooglePlayServicesUtil (not served for this support library):
 * the stand-in itself is the installed Play Services, so they are always available.
 */
public final class GooglePlayServicesUtil {
	private GooglePlayServicesUtil() {
	}

	/**
	 * This always returns SUCCESS, whereas Play Services reports it missing or out of date when it
	 * is.
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
