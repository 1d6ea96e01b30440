/*
 * Relays any broadcast it receives as a "PROVIDERS_CHANGE_REQUEST" broadcast for whatever
 * registered that action.
 */
package com.velvitor.pinpointm.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LocationProviderChanged extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent pcIntent = new Intent("PROVIDERS_CHANGE_REQUEST");
        context.sendBroadcast(pcIntent);
    }
}
