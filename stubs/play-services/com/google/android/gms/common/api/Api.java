package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play Services' Api (not served for this support library): names a service a
 * GoogleApiClient connects to.
 */
public final class Api {
	private final String name;

	public Api(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
