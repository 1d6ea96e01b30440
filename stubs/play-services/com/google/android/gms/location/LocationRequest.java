package com.google.android.gms.location;

/**
 * Stand-in for Google Play Services' LocationRequest (not served for this support library): how
 * often and how precisely fixes are wanted.
 */
public final class LocationRequest {
	public static final int PRIORITY_HIGH_ACCURACY = 100;
	public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

	private long interval = 3600000, fastestInterval = 600000;
	private int priority = PRIORITY_BALANCED_POWER_ACCURACY;

	/**
	 * There is no check here, whereas Play Services throws for a negative interval.
	 */
	public LocationRequest setInterval(long millis) {
		interval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		fastestInterval = millis;
		return this;
	}

	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}

	public long getInterval() {
		return interval;
	}

	public long getFastestInterval() {
		return fastestInterval;
	}

	public int getPriority() {
		return priority;
	}
}
