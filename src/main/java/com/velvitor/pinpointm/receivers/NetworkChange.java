/*
 * Does nothing unless the device is set up; then it starts PinPointmService if that isn't running,
 * or else broadcasts the "SERVICE_MONIOR" action, whose exact spelling must match the receiving
 * side.
 */
package com.velvitor.pinpointm.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velvitor.pinpointm.services.PinPointmService;
import com.velvitor.pinpointm.util.AppUtils;

public class NetworkChange extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppUtils.isDeviceSet(context)){
            if(!AppUtils.isServiceRunning(context)){
                Intent serviceIntent = new Intent(context, PinPointmService.class);
                context.startService(serviceIntent);
            }else{
                Intent monitorIntent = new Intent("SERVICE_MONIOR");
                context.sendBroadcast(monitorIntent);
            }
        }
    }
}
