package com.velvitor.pinpointm;

import android.app.Application;
import android.location.Location;

/**
 * The application object; keeps the last location the service received.
 */
public class Globals extends Application {
	/**
	 * Null until the service stores a location, so callers must allow for that.
	 */
	private Location lastLocation = null;

	public Location getLastLocation() {
		return lastLocation;
	}

	public void setLastLocation(Location location) {
		lastLocation = location;
	}
}
