package com.google.android.gms.common;

/**
 * Stand-in for Google Play Services' ConnectionResult (not served for this support library): the
 * outcome of a connection, SUCCESS or an error code.
 */
public final class ConnectionResult {
	public static final int SUCCESS = 0;

	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
