/*
 * Opening screen for a device that is not yet registered: it offers adding the device or signing
 * in to create an account, and warns when location is off. Device adding runs under request code
 * 100 and sign-in under 200. onActivityResult opens MapActivity and closes this screen after a
 * successful add, and chains a successful sign-in straight into device adding. A saved preference
 * can skip the buttons and start device adding at once.
 */
package com.velvitor.pinpointm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvitor.pinpointm.util.GPSUtils;

public class NewDeviceActivity extends ActionBarActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_device);
			
		//UI objects
		final Button btnAddDevice = (Button)findViewById(R.id.btnAddDevice);
		final Button btnCreateAccount = (Button)findViewById(R.id.btnCreateAccount);
		
		//Sets the version number
		TextView mVersion = (TextView) findViewById(R.id.helpVersion);
		String ver = "1.7.2";
		mVersion.setText("Version: " + ver);
		
		//Button Listeners
		//-----------------------------------------------
		btnAddDevice.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent nDev = new Intent(getBaseContext(), DeviceAddActivity.class);
				startActivityForResult(nDev, 100);
			}
		});
		
		btnCreateAccount.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent siAct = new Intent(getBaseContext(), SignInActivity.class);
				startActivityForResult(siAct, 200);
			}
		});
		
		// The alert cannot be dismissed by tapping outside it. Its positive button opens the
		// system location settings, and the other button only closes it.
		if(!GPSUtils.isLocationEnabled(this)){
			showLocationServicesDisabledAlert();
		}
		
		SharedPreferences sharedPreferences = getSharedPreferences("NewAccPrefs", Context.MODE_PRIVATE);
		
		// Defaults to false when the preference file or key is absent, so the buttons are shown.
		// When true, device adding starts under the same code 100, so its result is handled like a
		// button tap.
		boolean accCreatedFromHere = sharedPreferences.getBoolean("AccCreated", false);
		
		if(accCreatedFromHere){
			Intent nDev = new Intent(getBaseContext(), DeviceAddActivity.class);
			startActivityForResult(nDev, 100);
		}
		
	}
	
	private void showGPSDisabledAlert(){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage(getResources().getString(R.string.label_gps_disable_alert))
		.setCancelable(false)
		.setPositiveButton(getResources().getString(R.string.label_gps_goto_settings),
				new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int id){
				Intent callGPSSettingIntent = new Intent(
						android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(callGPSSettingIntent);
			}
		});

		alertDialogBuilder.setNegativeButton(getResources().getString(R.string.label_cancel),
				new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int id){
				dialog.cancel();
			}
		});
		AlertDialog alert = alertDialogBuilder.create();
		alert.show();
	}
	
	private void showLocationServicesDisabledAlert(){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage(getResources().getString(R.string.label_location_disable_alert))
		.setCancelable(false)
		.setPositiveButton(getResources().getString(R.string.label_location_goto_settings),
				new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int id){
				Intent callGPSSettingIntent = new Intent(
						android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(callGPSSettingIntent);
			}
		});

		alertDialogBuilder.setNegativeButton(getResources().getString(R.string.label_cancel),
				new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int id){
				dialog.cancel();
			}
		});
		AlertDialog alert = alertDialogBuilder.create();
		alert.show();
	}
	
	/**
	 * Results other than RESULT_OK, such as a backed-out add or sign-in, leave the user on this
	 * screen.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) { 		
        case 100:
        	if (resultCode == RESULT_OK) {
				Intent mapAct = new Intent(getBaseContext(), MapActivity.class);
				startActivity(mapAct);
				// Finishing removes this screen from the back stack, so pressing Back on the map
				// does not return here.
				finish();
			}
        	break;
        case 200:
        	if (resultCode == RESULT_OK) {
				Intent nDev = new Intent(getBaseContext(), DeviceAddActivity.class);
				// Reusing code 100 means a successful add after sign-in ends on the map, just like
				// a direct add.
				startActivityForResult(nDev, 100);
			}
        	break;
        default:
        	break;
        }
	}
	
}
