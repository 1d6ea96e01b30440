/*
 * Splash screen that waits one second, then opens device setup when no device record exists and
 * otherwise the map. When a local password is set and the user is not yet marked logged in, it
 * asks for the password before opening the map. It also starts PinPointmService when a device is
 * set up and the service is not already running. The delayed start and any password dialog belong
 * to this activity's life and are removed in onDestroy.
 */
package com.velvitor.pinpointm;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velvitor.pinpointm.services.PinPointmService;
import com.velvitor.pinpointm.sqlite.helper.DatabaseHelper;
import com.velvitor.pinpointm.util.AppUtils;

public class StartActivity extends ActionBarActivity 
{
	private Dialog dialog;
	
	private int splashTimeOut = 1000; // milliseconds
	
	private Handler splashHandler = new Handler();
	
	private boolean newDevice = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		
		if ( (AppUtils.isDeviceSet(this)) && (!AppUtils.isServiceRunning(this)) )
		{
			startService(new Intent (getBaseContext(), PinPointmService.class));
		}

		TextView mVersion = (TextView) findViewById(R.id.helpVersion);
		
		String ver = "1.7.2";
		mVersion.setText("Version: " + ver);
		
		// DoPerformStart runs on the main thread after splashTimeOut, so it may create dialogs and
		// start activities. onDestroy drops it when the screen goes first.
		splashHandler.postDelayed(new Runnable() 
		{
			public void run() 
			{
				DoPerformStart();
			}
		}, splashTimeOut);
	}
	
	@Override
	protected void onDestroy()
	{
		// A recreated screen posts its own start and shows its own password prompt.
		splashHandler.removeCallbacksAndMessages(null);
		if (dialog != null)
			dialog.dismiss();
		super.onDestroy();
	}
	
	private void DoPerformStart()
	{
		DatabaseHelper db = new DatabaseHelper(getApplicationContext());
		// A device count of zero marks a first run.
		newDevice = db.getThisDeviceCount() == 0;
		db.close();
		
		if (newDevice)
		{
			// go to settings
			Intent nDev = new Intent (getBaseContext(), NewDeviceActivity.class);
			startActivity(nDev);
			// Each route ends by finishing this activity, so Back does not return to the splash.
			finish();
		}
		else
			DoCheckLocalPass();
	}
	
	private void DoStartMaps()
	{
		Intent mAct = new Intent(getBaseContext(), MapActivity.class);
		startActivity(mAct);
		finish();
	}
	
	private void DoCheckLocalPass()
	{
		// The map opens directly when no local password is set or the logged state is already
		// recorded.
		boolean lpass = AppUtils.isLocalPasswordSet(this);
		if (!lpass)
		{
			DoStartMaps();
		}
		else 
		{
			boolean logged = AppUtils.getLoggedState(this);
			if (logged)
			{
				DoStartMaps();
			}
			else
			{
				dialog = new Dialog(this);
				dialog.setContentView(R.layout.login_dialog);
				dialog.setTitle(R.string.title_login_dialog);
				// Not cancelable, so Back cannot dismiss the prompt and leave an empty splash;
				// Cancel finishes the activity instead.
				dialog.setCancelable(false);
				final EditText txtPass = (EditText) dialog.findViewById(R.id.txtPass);
				Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
				Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
				
				btnCancel.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v)
					{
						dialog.dismiss();
						StartActivity.this.finish();
					}
				});

				btnOk.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						// Input is trimmed, then compared exactly and case-sensitively with the
						// stored password.
						String pass = txtPass.getText().toString().trim();
						String appPass = AppUtils.getLocalPassword(StartActivity.this);
						// A wrong password gives no retry: the prompt closes and this activity
						// finishes.
						if (!appPass.equals(pass))
						{
							Toast.makeText(getBaseContext(), 
									getResources().getString(R.string.label_password_invalid), 
									Toast.LENGTH_SHORT).show();
							dialog.dismiss();
							StartActivity.this.finish();
						}
						else
						{
							dialog.dismiss();
							// Recording the logged state lets later starts skip the prompt.
							AppUtils.setLoggedState(StartActivity.this);
							DoStartMaps();
						}
					}
				});
			
				dialog.show();
			}
		}
	}
}
