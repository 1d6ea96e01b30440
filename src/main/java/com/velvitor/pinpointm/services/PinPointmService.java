package com.velvitor.pinpointm.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The background service: reports this device's position and uploads what is pending.
 */
public class PinPointmService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
