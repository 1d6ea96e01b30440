/*
 * Records a check-in for this device. onResume loads the device row from the local database,
 * registers a one-shot battery listener and calls FillFormData, which reads the last known
 * location and fills the location and address labels. A button tap then checks the plan type and
 * location. DoCheckIn writes a location row and a clocking row to SQLite and broadcasts an upload
 * request, and the activity finishes with RESULT_OK. FillFormData sets curLoc and address and
 * DoCheckIn reads them, so each check-in uses the location shown when the screen last resumed.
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

public class CheckInActivity extends ActionBarActivity {
    private TextView lblDeviceLocation;
    private TextView lblDeviceApproximateAddress;
    private EditText txtComments;
    private Button btnCheckIn;
    
    /**
     * Six fixed decimals with at least one integer digit, so a latitude of -3.7 shows as
     * "-3.700000".
     */
    private DecimalFormat df = new DecimalFormat("##0.000000");
    
    private Location curLoc;
    private String address;
    private ThisDevice thisDevice;

    /**
     * Stays 0 if no battery broadcast arrives before the tap. The receiver sets it to -1 when the
     * broadcast lacks a usable level or scale.
     */
    private int lastBatteryLevel = 0;
    IntentFilter batteryLevelFilter = 
        new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    /**
     * ACTION_BATTERY_CHANGED is sticky, so registering in onResume delivers the current state at
     * once. The receiver then unregisters itself, which gives one reading per resume.
     */
    private BroadcastReceiver batteryLevelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            context.unregisterReceiver(this);
            int currentLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            int level = -1;
            if (currentLevel >= 0 && scale > 0) {
                // Converts to a percentage with integer division, e.g. level 150 on scale 200
                // gives 75.
                level = (currentLevel * 100) / scale;
            }
            lastBatteryLevel = level;
        }
    };    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	
        setContentView(R.layout.activity_check_in);
        
        // Keeps the on-screen keyboard hidden when the screen opens, even though the comments
        // field is editable.
        getWindow().setSoftInputMode(
        	      WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
              
        lblDeviceLocation = (TextView) findViewById(R.id.lblDeviceLocation);
        lblDeviceApproximateAddress = (TextView) findViewById(R.id.lblDeviceApproximateAddress);
        txtComments = (EditText) findViewById(R.id.txtComments);
        btnCheckIn = (Button) findViewById(R.id.btnCheckIn);
        
        btnCheckIn.setOnClickListener(
            new OnClickListener() {                
                @Override
                public void onClick(View v) {
                	// A plan type of 0 blocks check-in, and the activity stays open. Any other
                	// value records the check-in, when a location is known, and closes the
                	// activity with RESULT_OK.
                	if(thisDevice.getDPlanType()==0)
                	{
                    	AppUtils.ShowSimpleAlert(CheckInActivity.this, 
                			getString(R.string.title_function_not_available), 
                			getString(R.string.label_not_avail_in_basic_plan), 
                			getString(R.string.label_ok));  
                	}
                	else if(curLoc == null)
                	{
                		// Without a location nothing is recorded, and the activity stays open.
                    	AppUtils.ShowSimpleAlert(CheckInActivity.this, 
                			getString(R.string.label_transaction_error_title), 
                			getString(R.string.label_unable_to_retrieve_your_location), 
                			getString(R.string.label_ok));  
                	}
                	else
                	{
                		DoCheckIn();
                		// The empty Intent carries only the result code back to the caller.
                		Intent retIntent = new Intent();
                		setResult(RESULT_OK, retIntent);
                		finish();
                	}
                } 
            } 
        );            
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // This only warns. A check-in made offline is still stored locally, with the location
        // row's upload status set to 0.
        if(!NetworkUtils.isNetworkConnected(this))
        {
            Toast.makeText(this, 
                   getString(R.string.label_no_network_connectivity), 
                   Toast.LENGTH_LONG).show();        	
        }  	        	            
        
        // If registration fails here, the exception is printed and the form still loads.
        try {
            if (batteryLevelReceiver != null) {
                registerReceiver(batteryLevelReceiver, batteryLevelFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reloaded on every resume, so the plan type tested on tap matches the current database
        // row.
        DatabaseHelper db = new DatabaseHelper(this);
        thisDevice = db.getThisDevice();      
        db.close();        
        
        FillFormData();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        // After its first broadcast the receiver has already removed itself, so this call usually
        // finds it unregistered. The catch prints the exception that unregisterReceiver throws in
        // that case.
        try {
            if (batteryLevelReceiver != null) {
                unregisterReceiver(batteryLevelReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
    private void FillFormData()
    {
    	// Clears any comment left from an earlier visit, since every resume runs this again.
    	txtComments.setText("");
    	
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
    		
    		// The address is looked up once here, not at tap time. A null result is replaced below
    		// by the "near" label plus the six-decimal coordinates, and that text is what
    		// DoCheckIn stores.
    		address = GPSUtils.getAddressFromLocation(this, curLoc);
    		if(address==null)
    			address = getString(R.string.label_address_near) + " " + df.format(curLoc.getLatitude()) + ", " + df.format(curLoc.getLongitude());    		
    		lblDeviceApproximateAddress.setText(address);
    	}
    }
    
    private void DoCheckIn()
    {
		// Local time in a fixed pattern with the US locale, so the digits stay ASCII. Characters
		// 0–9 hold the date and 11–18 the time; CheckOutActivity slices the stored check-in time
		// by these positions.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
    	String curDateTime = sdf.format(new Date());
    	
        // Make a new location transaction based on the new check in data
        int networkStatus=NetworkUtils.isNetworkConnected(this) ? 1 : 0;
    	// The click handler calls DoCheckIn only when FillFormData found a location. The location
    	// row uses code 4, while check-out uses 5.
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
    		4, // Transaction
    		networkStatus, // UploadStatus
    		0  // NumAttempts
    	);
      
    	// The check-in time and the current coordinates are each passed twice, and the comment is
    	// trimmed before it is stored.
    	ClockingTransaction clockingTransaction = new ClockingTransaction(
    	    0,  // CTID
    	    thisDevice.getDeviceID(),
    	    0, //ctUserLoginID
    	    curDateTime, // ctDateInput
    	    curLoc.getLatitude(),
    	    curLoc.getLongitude(),
    	    curDateTime,
    	    curLoc.getLatitude(),
    	    curLoc.getLongitude(),
    	    address,
    	    txtComments.getText().toString().trim(),
    	    1
    	  );
               
        // Add clocking transaction to the local sqlite parsistence store
        DatabaseHelper db = new DatabaseHelper(getApplicationContext());
        // Both inserts use one helper instance, which is closed only after the second insert.
        db.insertLocationTransaction(locTran);
        db.insertClockingTransaction(clockingTransaction);
        db.close();

        // Tell app to upload pending transactions 
        Intent uploadIntent = new Intent("UPLOAD_PENDING_TRANSACTIONS");
        // Sent after both rows are written, so anything acting on it can already find them in the
        // database.
        sendBroadcast(uploadIntent);    	    	
    }        
}
