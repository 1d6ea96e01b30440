/*
 * Does nothing unless the device is set up; if so, it starts PinPointmService when that isn't
 * running, and otherwise broadcasts "UPDATE_LOCATION_SERVICE" for the running service to handle.
 */
package com.velvitor.pinpointm.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velvitor.pinpointm.services.PinPointmService;
import com.velvitor.pinpointm.util.AppUtils;

public class LocationUpdate extends BroadcastReceiver {
    @Override
    public void onReceive (Context context, Intent intent){

        if (AppUtils.isDeviceSet(context)){
            if(!AppUtils.isServiceRunning(context)){
                Intent serviceIntent = new Intent(context, PinPointmService.class);
                context.startService(serviceIntent);
            }else{
                // Sent only in this branch, so a service just started above gets no update request
                // from this call.
                Intent monitorIntent = new Intent("UPDATE_LOCATION_SERVICE");
                context.sendBroadcast(monitorIntent);
            }
        }
    }
}
