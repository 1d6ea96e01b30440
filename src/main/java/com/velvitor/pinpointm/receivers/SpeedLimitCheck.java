/*
 * When the device is set up, either starts PinPointmService if it isn't running or broadcasts
 * "SPEED_LIMIT_CHECK"; a freshly started service gets no such request from this call.
 */
package com.velvitor.pinpointm.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velvitor.pinpointm.services.PinPointmService;
import com.velvitor.pinpointm.util.AppUtils;

public class SpeedLimitCheck extends BroadcastReceiver {
    @Override
    public void onReceive (Context context, Intent intent){

        if (AppUtils.isDeviceSet(context)){
            if(!AppUtils.isServiceRunning(context)){
                Intent serviceIntent = new Intent(context, PinPointmService.class);
                context.startService(serviceIntent);
            }else{
                Intent monitorIntent = new Intent("SPEED_LIMIT_CHECK");
                context.sendBroadcast(monitorIntent);
            }
        }
    }
}
