/*
 * Relays any broadcast it receives as a "SHUTDOWN_REQUEST" broadcast for whatever registered that
 * action.
 */
package com.velvitor.pinpointm.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class onShutDown extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent shutidownIntent = new Intent("SHUTDOWN_REQUEST");
        context.sendBroadcast(shutidownIntent);
    }
}
