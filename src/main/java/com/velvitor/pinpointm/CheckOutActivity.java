/*
 * Closes the most recent check-in. onResume loads the device row and the latest clocking
 * transaction, takes a one-shot battery reading and calls FillFormData, which shows the check-in's
 * comments, its time and the current coordinates. When the user taps with a known location,
 * DoCheckOut writes a new location row and updates the stored check-in with the check-out
 * position, time and comments. It then broadcasts an upload request, and the activity finishes
 * with RESULT_OK. lastCheckin, curLoc and address are loaded at resume time and reused at tap
 * time.
 */
package com.velvitor.pinpointm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velvitor.pinpointm.sqlite.helper.DatabaseHelper;
import com.velvitor.pinpointm.sqlite.model.ClockingTransaction;
import com.velvitor.pinpointm.sqlite.model.LocationTransaction;
import com.velvitor.pinpointm.sqlite.model.ThisDevice;
import com.velvitor.pinpointm.util.AppUtils;
import com.velvitor.pinpointm.util.GPSUtils;
import com.velvitor.pinpointm.util.NetworkUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CheckOutActivity extends ActionBarActivity {
	/**
	 * Holds the row returned by getLastCheckIn. FillFormData and DoCheckOut both dereference it,
	 * so they depend on that call returning a row.
	 */
	private ClockingTransaction lastCheckin;	
    private Button btnCheckOut;
    private EditText txtComments;
    private TextView lblDeviceLocation;
    private TextView lblDeviceApproximateAddress;
    private TextView lblCheckInTime;
    
    private DecimalFormat df = new DecimalFormat("##0.000000");
      
    private Location curLoc;
    private String address;
    private ThisDevice thisDevice;
    
    /**
     * 0 until the sticky battery broadcast arrives, and -1 if that broadcast lacks a usable level
     * or scale.
     */
    private int lastBatteryLevel = 0;
    IntentFilter batteryLevelFilter = 
        new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    private BroadcastReceiver batteryLevelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            context.unregisterReceiver(this);
            int currentLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            int level = -1;
            if (currentLevel >= 0 && scale > 0) {
                // Integer percentage, e.g. level 3 on scale 4 gives 75.
                level = (currentLevel * 100) / scale;
            }
            lastBatteryLevel = level;
        }
    };    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        setContentView(R.layout.activity_check_out);
        
        getWindow().setSoftInputMode(
      	      WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
             
        lblDeviceLocation = (TextView) findViewById(R.id.lblDeviceLocation);
        lblDeviceApproximateAddress = (TextView) findViewById(R.id.lblDeviceApproximateAddress);
        lblCheckInTime = (TextView) findViewById(R.id.lblCheckInTime);
        txtComments = (EditText) findViewById(R.id.txtComments);
        btnCheckOut = (Button) findViewById(R.id.btnCheckOut);
        

        btnCheckOut.setOnClickListener(
          new OnClickListener() {                
            @Override
            public void onClick(View v) {
               // Check-out has no plan type test, unlike check-in. It records and then closes
               // with RESULT_OK whenever a location is known.
               if (curLoc == null) {
                   AppUtils.ShowSimpleAlert(CheckOutActivity.this,
                       getString(R.string.label_transaction_error_title),
                       getString(R.string.label_unable_to_retrieve_your_location),
                       getString(R.string.label_ok));
                   // Records nothing and keeps the screen open; a later resume may find a
                   // location.
                   return;
               }
               DoCheckOut();
               Intent retIntent = new Intent();
               setResult(RESULT_OK, retIntent);
               finish();
            } 
          } 
        );            

    }    

    @Override
    protected void onResume() {
        super.onResume();
        
        if(!NetworkUtils.isNetworkConnected(this))
        {
            Toast.makeText(this, 
                   getString(R.string.label_no_network_connectivity), 
                   Toast.LENGTH_LONG).show();        	
        }  	        	            
        
        try {
        	if(batteryLevelReceiver != null)
        	{
            registerReceiver(batteryLevelReceiver, batteryLevelFilter);
        	}
        } catch (Exception e) {
            e.printStackTrace();
        }

        DatabaseHelper db = new DatabaseHelper(this);
        thisDevice = db.getThisDevice();        
        // Reloaded on each resume, so a check-out always edits whichever check-in is newest in the
        // database at that moment.
        lastCheckin = db.getLastCheckIn();
        db.close();        
        
        FillFormData();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
              
        try {
            if (batteryLevelReceiver != null) {
                // The receiver may have removed itself already, so this call can throw. The catch
                // keeps onPause from failing.
                unregisterReceiver(batteryLevelReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void FillFormData()
    {
    	// Prefills the field with the check-in's own comments. The user edits that text, and
    	// DoCheckOut writes it back over the original.
    	txtComments.setText(lastCheckin.getCTComments());
    	
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
    	String curDateTime = sdf.format(new Date());
		// Compares the first ten characters, the yyyy/MM/dd part, of the stored check-in time and
		// of now. On the same day only characters 11–15 (HH:mm) are shown; on any other day the
		// full stamp is shown. This needs CTDateIn in the pattern that CheckInActivity writes.
		if(lastCheckin.getCTDateIn().substring(0,10).equals(curDateTime.substring(0,10)))
			lblCheckInTime.setText(lastCheckin.getCTDateIn().substring(11,16));
		else
			lblCheckInTime.setText(lastCheckin.getCTDateIn());
    	
    	
    	curLoc = GPSUtils.GetLastKnownLocation(this);
    	
    	if(curLoc == null)
    	{
    		lblDeviceLocation.setText(getString(R.string.label_uknown));
    		lblDeviceApproximateAddress.setText(getString(R.string.label_uknown));
    	}
    	else
    	{
    		String loc = df.format(curLoc.getLatitude()) +
    		             ", " +
    		             df.format(curLoc.getLongitude());
    		lblDeviceLocation.setText(loc);
    		
    		// Reuses the address saved at check-in rather than looking up the current position.
    		// Only a null stored address falls back to the "near" label with the current
    		// coordinates.
    		address = lastCheckin.getCTAddress();
    		if(address==null)
    			address = getString(R.string.label_address_near) + " " + df.format(curLoc.getLatitude()) + ", " + df.format(curLoc.getLongitude());    		
    		lblDeviceApproximateAddress.setText(address);
    	}
    }
    
    private void DoCheckOut()
    {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
    	String curDateTime = sdf.format(new Date());
    	
        // Make a new location transaction based on the new check out data
        int networkStatus=NetworkUtils.isNetworkConnected(this) ? 1 : 0;
    	// Same row layout as at check-in, but with code 5 and the current time. Its upload status
    	// is 1 when a network is connected and 0 otherwise.
    	LocationTransaction locTran = new LocationTransaction(
    		0, // LocationID
    		thisDevice.getDeviceID(),
    		0, // UserLoginID
    		curDateTime,
    		curLoc.getLatitude(),
    		curLoc.getLongitude(),
    		curLoc.getSpeed(),
    		curLoc.getAltitude(),
    		curLoc.getAccuracy(),
    		curLoc.getBearing(),
    		curLoc.getProvider().toString(),
    		address,
    		lastBatteryLevel,
    		5, // Transaction
    		networkStatus, // UploadStatus
    		0  // NumAttempts
    	);
      
    	// Update Last Clocking Transaction record 
        lastCheckin.setCTLatitudeOut(curLoc.getLatitude());
        lastCheckin.setCTLongitudeOut(curLoc.getLongitude());
        lastCheckin.setCTDateOut(curDateTime);
        // Unlike at check-in, the comment is stored without trimming.
        lastCheckin.setCTComments(txtComments.getText().toString());
        // Sets stage 2 and sets the upload status to 0 before the update, so the changed row is
        // written with status 0 whatever it held before.
        lastCheckin.setCTStage(2);
        lastCheckin.setCTUploadStatus(0);               
               
        // Store the location transaction and the updated clocking transaction locally
        DatabaseHelper db = new DatabaseHelper(getApplicationContext());
        db.insertLocationTransaction(locTran);
        // Updates the existing clocking row in place instead of inserting one, so the check-in and
        // its check-out stay in one record.
        db.updateClockingTransaction(lastCheckin);
        db.close();

        // Tell app to upload pending transactions 
        Intent uploadIntent = new Intent("UPLOAD_PENDING_TRANSACTIONS");
        // Sent only after the helper is closed, so both writes have finished first.
        sendBroadcast(uploadIntent);
    }        
}
