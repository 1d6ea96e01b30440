/*
 * Shows and edits the SIOCS reporting settings kept in the "SIOCSPrefs" preferences: a checkbox
 * that enables reporting, the assigned user name and the server host. Ticking the box with a
 * non-blank server runs SiocsTranAsync. It gets a user name from the SIOCS server for the device
 * IMEI, registers that name with the app's own server, and only then stores the enable flag, user,
 * IMEI and server. A failed registration, or any edit to the server field, unticks the box, which
 * also blanks the user label. If reporting went from on to off during the visit, onStop clears the
 * stored registration and the SIOCS transactions in the database.
 */
package com.velvitor.pinpointm;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.velvitor.pinpointm.sqlite.helper.DatabaseHelper;
import com.velvitor.pinpointm.sqlite.model.ThisDevice;
import com.velvitor.pinpointm.util.AppUtils;
import com.velvitor.pinpointm.util.NetworkUtils;

import org.json.JSONObject;

public class SiocsSettings extends ActionBarActivity 
{
	/**
	 * Created by each SiocsTranAsync in onPreExecute and dismissed in its onPostExecute; the inner
	 * task reaches it through the activity.
	 */
	private ProgressDialog ProgDiag;
	private TextView lblSiocsLink;
	private CheckBox chkSiocsReport;
	private TextView lblSiocsUser;
	private EditText txtSiocsServer;
	/**
	 * Checkbox state right after the saved preferences are applied; onStop compares against it to
	 * tell whether reporting was switched off during this visit.
	 */
	private boolean startSiocsState = false;
	
	/**
	 * Read once in onCreate; its device ID goes into the registration JSON sent to the app server.
	 */
	private ThisDevice thisDevice;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_siocs_settings);
		
		DatabaseHelper db = new DatabaseHelper(getApplicationContext());
		thisDevice = db.getThisDevice();
		db.close();
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		lblSiocsLink = (TextView) findViewById(R.id.lblSiocsLink);
		chkSiocsReport = (CheckBox) findViewById(R.id.chkSiocsReport);
		lblSiocsUser = (TextView) findViewById(R.id.lblSiocsUser);
		txtSiocsServer = (EditText) findViewById(R.id.txtSiocsServer);
		
		SharedPreferences siocsPrefs = getSharedPreferences("SIOCSPrefs", android.content.Context.MODE_PRIVATE);
		boolean siocsEnable = siocsPrefs.getBoolean("SiocsEnable", false);
		String siocsUser = siocsPrefs.getString("SiocsUser", "");
		String siocsServer = siocsPrefs.getString("SiocsServer", "");
		
		// State is restored before the listeners below are attached, so restoring a ticked box
		// does not start a new registration and filling in the server text does not untick it.
		chkSiocsReport.setChecked(siocsEnable);
		lblSiocsUser.setText(siocsUser);
		// With no saved server the field gets a default host, which is stored only after a
		// successful registration.
		if (siocsServer.length() == 0)
			siocsServer = "www.siocs-server.example";
		txtSiocsServer.setText(siocsServer);
		
		startSiocsState = chkSiocsReport.isChecked();
		
		// checkbox handler
		chkSiocsReport.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				// Only a change to ticked starts registration; unticking just blanks the label,
				// and the stored registration is removed later in onStop.
				if (isChecked)
				{
					if (SiocsServerValid())
					{
						// proceed with service registration
						new SiocsTranAsync(SiocsSettings.this).execute();
					}
					else
					{
						// Nothing is registered, so the box is unticked as after a failed registration.
						chkSiocsReport.setChecked(false);
					}
				}
				else
				{
					lblSiocsUser.setText("");
				}
			}
		});
		
		// link handler to the info website
		lblSiocsLink.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				String url = "http://siocs-info.example";  
				Intent i = new Intent(Intent.ACTION_VIEW);  
				i.setData(Uri.parse(url));  
				startActivity(i);  
			}
		});
		
		// textbox handler
		txtSiocsServer.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) 
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
			}

			@Override
			public void afterTextChanged(Editable s) 
			{
				// An edit to the server invalidates the current registration, so the box is
				// unticked, which also clears the user label through the checkbox listener; the
				// user must tick again to register with the new server.
				chkSiocsReport.setChecked(false);
			}
		});
	}

	/**
	 * Returns false and shows a red required-field error on the server box when its text is blank
	 * or only whitespace; any other text is accepted as it is.
	 */
	private boolean SiocsServerValid()
	{
		boolean retCode = true;
		
		if (txtSiocsServer.getText().toString().trim().equals(""))
		{
			txtSiocsServer.setError(Html.fromHtml("<font color='red'>" + getResources().getString(R.string.label_required_field) + "</font>"));
			retCode = false;
		}
		return retCode;
	}
	@Override
	protected void onStop() 
	{
		// Unticking and then re-ticking successfully leaves the box checked, so nothing is cleared
		// in that case.
		if (startSiocsState && !chkSiocsReport.isChecked()) // then clear the stored registration and clean up the SIOCS database
		{
			SharedPreferences.Editor siocsPrefs = getSharedPreferences("SIOCSPrefs", Context.MODE_PRIVATE).edit();
			siocsPrefs.putBoolean("SiocsEnable", false);
			siocsPrefs.putString("SiocsUser", "");
			siocsPrefs.apply();
				
			DatabaseHelper db = new DatabaseHelper(getApplicationContext());
			db.deleteAllSiocsTransaction();
			db.close();
		}
		super.onStop();
	}

	/**
	 * Registration runs in two network steps off the UI thread: the SIOCS server returns a user
	 * name for the IMEI, then the app server records that name; the fields carry the error text
	 * and the results from doInBackground to onPostExecute.
	 */
	class SiocsTranAsync extends AsyncTask<Void, Void, Boolean>
	{
		String taskError = "";
		String siocsuser = "";
		String siocsServer = "";
		
		final Context mContext;

		// class constructor
		public SiocsTranAsync (Context context)
		{
			mContext = context;
		}
		
		// the system calls this in the UI thread before doInBackground()
		protected void onPreExecute()
		{
			super.onPreExecute();

			taskError = "";
			ProgDiag = new ProgressDialog(mContext);
			ProgDiag.setTitle(getResources().getString(R.string.title_processing_request));
			ProgDiag.setMessage(getResources().getString(R.string.label_wait));
			ProgDiag.setCancelable(false);
			ProgDiag.show();
			
			// The server text is read here on the UI thread and kept in a field, since
			// doInBackground must not touch the views.
			siocsServer = txtSiocsServer.getText().toString().trim();
		}

		@Override
		protected Boolean doInBackground(Void... params) 
		{
			if (!NetworkUtils.isNetworkConnected(mContext))
			{
				taskError = getString(R.string.label_no_network_connectivity);
				return false;
			}
			
			String imei = "";
			// A thrown exception, or a null or empty device ID, ends the task with that error
			// shown to the user.
			try
			{
				TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			    imei = tm.getDeviceId();
			    if (imei == null || imei.length() == 0)
			    {
			    	taskError = getString(R.string.label_unable_to_get_imei);
			    	return false;
			    }
			}
			catch (Exception e)
			{
				taskError = e.toString();
				return false;
			}
			
			// SIOCS request body is a 0, a comma, the trimmed IMEI and CRLF; an IMEI of 15 digits
			// gives 17 characters before the line end.
			String devData = "0," + imei.trim() + "\r\n";
			
			SiocsRequest sr = new SiocsRequest(mContext, devData, siocsServer);
			sr.send();
			String res = sr.getResponse();
			// The whole response text from the SIOCS server is taken as the assigned user name.
			if (sr.hasError())
			{
				// Error codes separate words with underscores; they are shown with spaces instead.
				taskError = sr.getError().replace("_", " ");
				return false;
			}
			siocsuser = res;
			
			// register server assigned siocsuser in siocs
			String msgData;
			try
			{
				JSONObject jData = new JSONObject();
				jData.put("devID", thisDevice.getDeviceID());
				jData.put("IMEI", imei);
				jData.put("UserName", siocsuser);
				jData.put("TranType", 0);
				msgData = jData.toString();
			}
			catch (Exception e)
			{
				taskError = getString(R.string.label_unable_to_register_in_siocs);
				return false;
			}
			
			// The command puts the JSON length before the JSON itself, so a 40-character object
			// becomes "/siocstran 40 {...}"; length() counts UTF-16 chars.
			String reqStr = "/siocstran " + msgData.length() + " " + msgData;
			ServerRequest ppRequest = new ServerRequest (mContext, reqStr);
			ppRequest.send();
			// The response body is not used; only hasError decides the outcome.
			ppRequest.getResponse();
			if (ppRequest.hasError())
			{
				taskError = ppRequest.getError().replace("_", " ");
				return false;
			}
			else
			{
				try
				{
					// Preferences are written only after both servers accepted the registration,
					// so an earlier failure leaves the previously stored values untouched.
					SharedPreferences.Editor siocsPrefs = getSharedPreferences("SIOCSPrefs", Context.MODE_PRIVATE).edit();
					
					siocsPrefs.putBoolean("SiocsEnable", true);
					siocsPrefs.putString("SiocsUser", siocsuser);
					siocsPrefs.putString("SiocsIMEI", imei);
					siocsPrefs.putString("SiocsServer", siocsServer);
					siocsPrefs.apply();
				}
				catch (Exception e)
				{
					taskError = e.getMessage();
					return false;
				}
				
			}
			return true;
		}
		
		// the system calls this to perform work in the UI thread and delivers
		// the result from doInBackground()
		protected void onPostExecute(Boolean retCode)
		{
			super.onPostExecute(retCode);
			ProgDiag.dismiss();
			if (!retCode)
			{
				// Unticking on failure fires the checkbox listener, which blanks the user label.
				chkSiocsReport.setChecked(false);
				AppUtils.ShowSimpleAlert(mContext, 
						getResources().getString(R.string.label_transaction_error_title), 
						getResources().getString(R.string.label_transaction_error) + " " + taskError, 
						getResources().getString(R.string.label_ok) );
			}
			else
			{
				lblSiocsUser.setText(siocsuser);
			}
		}
	}
}
