package com.velvitor.pinpointm.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velvitor.pinpointm.R;
import com.velvitor.pinpointm.services.PinPointmService;
import com.velvitor.pinpointm.sqlite.helper.DatabaseHelper;
import com.velvitor.pinpointm.sqlite.model.DeviceExceptions;
import com.velvitor.pinpointm.sqlite.model.ThisDevice;
import com.velvitor.pinpointm.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * On boot, records a code 100 device exception and starts the service, only when the device is
 * set.
 */
public class OnBoot extends BroadcastReceiver {
    @Override
    public void onReceive (Context context, Intent intent){
		if (AppUtils.isDeviceSet(context)){
			String action = intent.getAction();
			// Any other action delivered here is ignored.
			if (action.equalsIgnoreCase("android.intent.action.BOOT_COMPLETED")){

                // Get Current Date and Time
                final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                final String curDateTime = sdf.format(new Date());

                //Record Device Exception Info
                DeviceExceptions dex = new DeviceExceptions();
                dex.setID(0); //New Row
                dex.setDate(curDateTime);
                dex.setCode(100);
                // Zero coordinates mark the entry as having no position.
                dex.setLatitude(0); //No GPS availability at this point
                dex.setLongitude(0); //No GPS availability at this point
                dex.setAddress(context.getString(R.string.label_address_available_on_boot));

                //Check if the device is already registered
                DatabaseHelper db = new DatabaseHelper(context);
                ThisDevice thisDevice = db.getThisDevice();

                //Record Log only if Device is already registered or set up to track
                if(thisDevice.getDeviceID() != 0){
                    //If so, write the record
                    db.insertDeviceExceptions(dex);
                }
                // Closed before starting the service so the helper is not left open by this
                // receiver.
                db.close();


                //Start Service
                Intent serviceIntent = new Intent(context, PinPointmService.class);
                context.startService(serviceIntent);
			}
		}
    }
}
