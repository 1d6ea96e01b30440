/*
 * Registers this device with the server. onCreate builds the form and, when the "NewAccPrefs"
 * preferences say an account was just created, prefills the account, the name and a nickname. A
 * tap runs ValidateData, which checks the required fields, the email format, the network and
 * location services in that order, then starts CreateDeviceAsync. The task copies the fields on
 * the UI thread and sends a "/newdev" request whose JSON body holds them and the last known
 * location. It stores the returned device row in SQLite. On success it clears the preferences,
 * starts PinPointmService if needed and finishes with RESULT_OK.
 */
package com.velvitor.pinpointm;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.velvitor.pinpointm.services.PinPointmService;
import com.velvitor.pinpointm.sqlite.helper.DatabaseHelper;
import com.velvitor.pinpointm.sqlite.model.ThisDevice;
import com.velvitor.pinpointm.util.AppUtils;
import com.velvitor.pinpointm.util.GPSUtils;
import com.velvitor.pinpointm.util.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class DeviceAddActivity extends ActionBarActivity {
	private EditText txtDeviceAccount;
	private EditText txtDeviceNick;
	private EditText txtDeviceName;
	private EditText txtDevicePhoneNumber;
	private EditText txtDeviceReference;
  	
	/**
	 * Created in CreateDeviceAsync.onPreExecute and dismissed in onPostExecute or onPause. It is
	 * null until the first request.
	 */
	private ProgressDialog ProgDiag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_device_add);
        
        getWindow().setSoftInputMode(
        	      WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
              
        txtDeviceAccount = (EditText) findViewById(R.id.txtDeviceAccount);        
        txtDeviceNick = (EditText) findViewById(R.id.txtDeviceNick);
        txtDeviceName = (EditText) findViewById(R.id.txtDeviceName);
        txtDevicePhoneNumber = (EditText) findViewById(R.id.txtDevicePhoneNumber);
        txtDeviceReference = (EditText) findViewById(R.id.txtDeviceReference);
        
        Button btnAddDevice = (Button) findViewById(R.id.btnAddDevice);
        
        btnAddDevice.setOnClickListener( new OnClickListener() {                
          @Override
          public void onClick(View v) {
        	  ValidateData();
          } 
        } );       
        
        // Private preferences that hold the values of an account just created. AccCreated defaults
        // to false, so without them the form starts empty.
        SharedPreferences newAccPrefs = getSharedPreferences("NewAccPrefs", MODE_PRIVATE);
        
        boolean accCreatedFromHere = newAccPrefs.getBoolean("AccCreated", false);
        
        if(accCreatedFromHere)
        {
        	String lNick;
            txtDeviceAccount.setText(newAccPrefs.getString("AccEmail", ""));
            txtDeviceName.setText(newAccPrefs.getString("AccName", ""));
            // The nickname defaults to the text before the first space of the name, so "A B" gives
            // "A". With no space (index -1) or a leading space (index 0) the whole name is kept.
            lNick = newAccPrefs.getString("AccName", "");
            // Try getting the first word; could be first name
            int space1 = lNick.indexOf(" ");
            if(space1>0)
            {
            	lNick = lNick.substring(0,space1);
            }
            txtDeviceNick.setText(lNick);
            // Focus goes to the phone number, the first field these preferences do not fill.
            txtDevicePhoneNumber.requestFocus();
        }
        
        
	}
	  
	@Override
    protected void onPause() {
        super.onPause();
        
		// The null check covers a pause that comes before any request has started.
		if(ProgDiag != null)
		{
	        ProgDiag.dismiss();
		}
	}		
		
	@Override
	protected void onResume() {
	    super.onResume();
		
        // Checked on every resume, so coming back from the location settings screen shows the
        // alert again if services are still off.
        if(!GPSUtils.isLocationEnabled(this))
        {
            showLocationServicesDisabledAlert();
        }
	}
	
	private void ValidateData()
	{
		// The checks run in order and stop at the first failure. The phone number and reference
		// are optional and are never checked.
		if(txtDeviceAccount.getText().toString().trim().equals(""))
		{
			txtDeviceAccount.setError(getResources().getString(R.string.label_required_field));	
			return;
		}
		// Replace all spaces with nothing
		txtDeviceAccount.setText(txtDeviceAccount.getText().toString().trim().replace(" ", ""));
		if(!AppUtils.isEmailValid(txtDeviceAccount.getText().toString()))
		{
			txtDeviceAccount.setError(getResources().getString(R.string.label_invalid_email));	
			return;
		}		
		
		if(txtDeviceNick.getText().toString().trim().equals(""))
		{
			txtDeviceNick.setError(getResources().getString(R.string.label_required_field));	
			return;
		}
		
		if(txtDeviceName.getText().toString().trim().equals(""))
		{
			txtDeviceName.setError(getResources().getString(R.string.label_required_field));	
			return;
		}
		
		// Network and location are checked again at tap time because either may have changed since
		// the screen opened.
		if(!NetworkUtils.isNetworkConnected(this))
		{
	      	AppUtils.ShowSimpleAlert(DeviceAddActivity.this, 
	        	getString(R.string.title_missing_requirement), 
	        	getString(R.string.label_no_network_connectivity), 
	        	getString(R.string.label_ok));
	      	return;
		}
		
        if(!GPSUtils.isLocationEnabled(this))
        {
	      	AppUtils.ShowSimpleAlert(DeviceAddActivity.this, 
	        	getString(R.string.title_missing_requirement), 
	        	getString(R.string.label_location_services_disable), 
	        	getString(R.string.label_ok));
	      	return;        	
        }	
        
		// A new task is created on every valid tap. Its dialog cannot be cancelled, so no second
		// tap reaches the button while the request runs.
		new CreateDeviceAsync(this).execute();
	}
	
    private void showLocationServicesDisabledAlert()
    {  
    	
        // Tapping outside does not close it. The positive button opens the system location source
        // settings, and the negative button only closes the dialog.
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
	 * Asynchronous task that registers this device with the server
	 */
	class CreateDeviceAsync extends AsyncTask<Void, Void, Boolean> {
	    /**
	     * The activity that created the task. It is used for the dialog, the server request and
	     * the service start.
	     */
	    final Context mContext;
	    /**
	     * Set by whichever step of doInBackground fails, and appended to the error alert in
	     * onPostExecute.
	     */
	    String taskError = "";
	    
	    String deviceAccount = "";
	    String deviceNick = "";
	    String deviceName = "";
	    String devicePhoneNumber = "";
	    String deviceReference = "";
	 
	    public CreateDeviceAsync (Context context)
	    {
	        mContext = context;
	    }
	 
		@Override
		protected void onPreExecute() {
		    super.onPreExecute();
		  
		    // Reset so that a retry does not show the previous attempt's error.
		    taskError = "";
		      
		    ProgDiag = new ProgressDialog(mContext);
		    ProgDiag.setTitle(getResources().getString(R.string.label_adding_device));
		    ProgDiag.setMessage(getResources().getString(R.string.label_wait));
		    // Cannot be cancelled, so the user stays on the dialog while the request runs.
		    ProgDiag.setCancelable(false);
		    ProgDiag.show();
		    
		    // The fields are copied here, on the UI thread, so doInBackground never reads the
		    // views. The account gets the same space removal as in ValidateData.
		    deviceAccount = txtDeviceAccount.getText().toString().trim().replace(" ", "");
		    deviceNick = txtDeviceNick.getText().toString().trim();
		    deviceName = txtDeviceName.getText().toString().trim();
		    devicePhoneNumber = txtDevicePhoneNumber.getText().toString().trim();
		    deviceReference = txtDeviceReference.getText().toString().trim();
		}

		@Override
		protected Boolean doInBackground(Void... params) 
		{
			String res;
			String req;
			String deviceData;
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
			String curDateTime = sdf.format(new Date());
			
		  	// Registration needs a position. Without a last known location the task fails before
		  	// anything is sent.
		  	Location lastLoc = GPSUtils.GetLastKnownLocation(mContext);
		  	if(lastLoc == null)
		  	{
		  		taskError = getString(R.string.label_unable_to_retrieve_your_location);
		  		return false;
		  	}
	  	
			try
			{				
				JSONObject jData = new JSONObject();
				jData.put("deviceDate", curDateTime);
				jData.put("deviceAccount", deviceAccount);
				jData.put("deviceNick", deviceNick);
				jData.put("deviceName", deviceName);
				jData.put("deviceCellNumber", devicePhoneNumber);
				jData.put("deviceReference", deviceReference);
				jData.put("deviceLanguage", AppUtils.GetCurrentLanguage());
			  	jData.put("deviceLatitude",lastLoc.getLatitude());
			  	jData.put("deviceLongitude",lastLoc.getLongitude());
			  	jData.put("deviceAccuracy", lastLoc.getAccuracy());
			  	jData.put("deviceAltitude", lastLoc.getAltitude());
			  	jData.put("deviceSpeed", lastLoc.getSpeed());
			  	jData.put("deviceProvider", lastLoc.getProvider());
			  	// The battery level is always sent as 0, since this activity takes no battery
			  	// reading.
			  	jData.put("deviceBatteryLevel", 0);
			  	// If the lookup returns null, JSONObject.put removes the key, so the body then has
			  	// no deviceAddress field.
			  	jData.put("deviceAddress", GPSUtils.getAddressFromLocation(getApplicationContext(),lastLoc));
				deviceData = jData.toString();
			}
			catch (Exception e)
			{
				// The exception's class names the error when it has no message.
				taskError = e.toString();
				return false;
			}
				
			// The request is the command, the body's character count and the JSON, e.g. a
			// 120-character body gives "/newdev 120 {...}". The count is of chars, not of encoded
			// bytes.
			req = "/newdev " + deviceData.length() + " " + deviceData;
				
	    	ServerRequest sr = new ServerRequest(mContext, req);
	    	sr.send();
			res = sr.getResponse();
			
	    	// Underscores in the server's error text become spaces for display, so "A_B" reads "A
	    	// B".
	    	if(sr.hasError())
	    	{
	    		taskError = sr.getError().replace("_", " ");
	    		return false;
	    	}

	    	// Create a ThisDevice object
			ThisDevice thisDevice = new ThisDevice();
		  	try
		  	{
			  // A missing or wrongly typed key makes a get call throw, which the catch below
			  // handles. The device row is inserted only after every field has parsed, so a
			  // partial response stores nothing.
			  JSONObject jsonResp = new JSONObject(res);
			  thisDevice.setAccountID(jsonResp.getInt("AccountID"));
			  thisDevice.setAccountEMail(jsonResp.getString("AccountEMail"));
			  thisDevice.setDeviceID(jsonResp.getInt("AccDeviceID"));
			  thisDevice.setDGUID(jsonResp.getString("AccDeviceGUID"));
			  // Nickname, name, phone and reference come from the form, not from the response. The
			  // report interval is fixed at 30 here, while the minimum interval comes from the
			  // server.
			  thisDevice.setDNick(deviceNick);
			  thisDevice.setDName(deviceName);
			  thisDevice.setDCellNumber(devicePhoneNumber);
			  thisDevice.setDReference(deviceReference);
			  thisDevice.setDStatus(jsonResp.getInt("AccDeviceStatus"));
			  thisDevice.setDueDate(jsonResp.getString("AccDeviceDueDate"));
			  thisDevice.setDMinReportInterval(jsonResp.getInt("AccDeviceMinReportInterval"));
			  thisDevice.setDReportInterval(30);
			  thisDevice.setDMasterDevice(jsonResp.getBoolean("AccMasterDevice"));
	
			  // Inserting this device
			  DatabaseHelper db = new DatabaseHelper(DeviceAddActivity.this);
			  db.insertThisDevice(thisDevice);
	          db.close();
		  	}
		  	catch(Exception e)
		  	{
		  		taskError = e.toString();
		  		return false;
		  	}
			
			return true;
		}
		 
		@Override
		protected void onPostExecute(
				final Boolean retCode) {
			super.onPostExecute(retCode);
			  
			// Dismissed before either branch, so the dialog closes on success and on failure
			// alike.
			ProgDiag.dismiss();
			  
		    if (!retCode) {
		    	// No alert is shown when the activity is already finishing.
		    	if (!DeviceAddActivity.this.isFinishing()) { 
		    		AppUtils.ShowSimpleAlert(mContext, 
	    				getResources().getString(R.string.label_transaction_error_title), 
	    				getResources().getString(R.string.label_device_add_error) + " " + this.taskError,
	    				getResources().getString(R.string.label_ok)
	    			);  
		    	} 
		    } else {
		      SharedPreferences newAccPrefs = getSharedPreferences("NewAccPrefs", MODE_PRIVATE);
		      boolean accCreatedFromHere = newAccPrefs.getBoolean("AccCreated", false);
		      
		      if(accCreatedFromHere)
		      {
		        SharedPreferences.Editor editor = newAccPrefs.edit();
		        
		        // The prefill values are cleared only after a successful registration, so a failed
		        // attempt keeps them for the next visit.
		        editor.clear();
		        editor.commit();
		      }
		      
		      // Start the service if not already running
		      if(!AppUtils.isServiceRunning(mContext))
		      {
		    	  mContext.startService(new Intent(mContext, PinPointmService.class));
		      }
		      
		      // Return the result to the caller
		  	  Intent retIntent = new Intent();
		  	  // On failure this line is never reached and the activity stays open for another try.
		  	  setResult(RESULT_OK, retIntent);
		  	
		      finish();
		    }
		}
	}
}
