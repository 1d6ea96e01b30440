/*
 * Clock in and clock out each start a SiocsClockAsync with TranType 1 or 2. The task records the
 * clocking in the local database and then passes it to SendSiocsTransaction. Sending has two
 * stages: first the SIOCS line goes to the user's SIOCS server, then a /siocstran message goes to
 * the app server. The stored status tracks progress: 0 for new, 2 once the SIOCS server has the
 * line, and 1 when done. SendSiocsTransaction is static and needs only a context and the
 * transaction, so a pending row can be sent again outside this screen.
 */
package com.velvitor.pinpointm;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velvitor.pinpointm.sqlite.helper.DatabaseHelper;
import com.velvitor.pinpointm.sqlite.model.SiocsTransaction;
import com.velvitor.pinpointm.util.AppUtils;
import com.velvitor.pinpointm.util.GPSUtils;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SIOCS clock in (TranType 1) and clock out (TranType 2). Each clocking is stored as a pending
 * SiocsTransaction and sent at once; one that fails stays pending for the service to send again.
 * Leaving SIOCS turns the registration off and returns "SiocsCancelled" so the caller deletes
 * the transactions.
 */
public class SiocsClocking extends ActionBarActivity 
{
	/**
	 * Shared by every clocking task; the latest task's dialog is the one shown and dismissed.
	 */
	private ProgressDialog ProgDiag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_siocs_clocking);
		
		// SIOCSPrefs holds the SIOCS user, server, IMEI and enable flag, and this screen only
		// reads the user to display it.
		SharedPreferences siocsPrefs = getSharedPreferences("SIOCSPrefs", Context.MODE_PRIVATE);
		((TextView) findViewById(R.id.lblSiocsUser)).setText(siocsPrefs.getString("SiocsUser", ""));
		
		findViewById(R.id.btnClockIn).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				new SiocsClockAsync(SiocsClocking.this, (short) 1).execute();
			}
		});
		findViewById(R.id.btnClockOut).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				new SiocsClockAsync(SiocsClocking.this, (short) 2).execute();
			}
		});
		findViewById(R.id.btnSiocsCancel).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Leaving SIOCS clears the user and turns SiocsEnable off, while the stored
				// transactions are left for the caller to remove when it sees SiocsCancelled.
				SharedPreferences.Editor siocsPrefs = getSharedPreferences("SIOCSPrefs", Context.MODE_PRIVATE).edit();
				siocsPrefs.putBoolean("SiocsEnable", false);
				siocsPrefs.putString("SiocsUser", "");
				siocsPrefs.apply();
				
				Intent retIntent = new Intent();
				retIntent.putExtra("SiocsCancelled", true);
				setResult(RESULT_OK, retIntent);
				finish();
			}
		});
	}
	
	/**
	 * Sends one transaction: its line to the SIOCS server (status 2 once it has it, so a retry
	 * does not send it again), then /siocstran to the app server, and marks it sent (status 1).
	 * Returns "" on success, else the error text; the transaction then stays pending.
	 */
	public static String SendSiocsTransaction(Context context, SiocsTransaction siocsTran)
	{
		SharedPreferences siocsPrefs = context.getSharedPreferences("SIOCSPrefs", Context.MODE_PRIVATE);
		// Status 2 means the SIOCS server already accepted this line, so a resend skips straight
		// to the app server; for example, a row that failed at /siocstran is retried with status 2
		// and only /siocstran is sent again.
		if (siocsTran.getStatus() != 2)
		{
			SiocsRequest sr = new SiocsRequest(context, siocsTran.getSiocsLine(), siocsPrefs.getString("SiocsServer", ""));
			sr.send();
			if (sr.hasError())
				return sr.getError().replace("_", " ");
			DatabaseHelper db = new DatabaseHelper(context);
			// Status 2 is written before contacting the app server, so a failure there does not
			// lose the fact that the SIOCS server has the line.
			db.updateSiocsTransactionStatus(siocsTran.getId(), 2);
			db.close();
		}
		
		try
		{
			JSONObject jData = new JSONObject();
			jData.put("devID", siocsTran.getDeviceID());
			jData.put("IMEI", siocsTran.getIMEI());
			// The user name comes from the preferences at send time and is not stored with the
			// transaction.
			jData.put("UserName", siocsPrefs.getString("SiocsUser", ""));
			jData.put("TranType", siocsTran.getTranType());
			String msgData = jData.toString();
			
			ServerRequest ppRequest = new ServerRequest(context, "/siocstran " + msgData.length() + " " + msgData);
			ppRequest.send();
			if (ppRequest.hasError())
				return ppRequest.getError().replace("_", " ");
		}
		catch (Exception e)
		{
			return String.valueOf(e);
		}
		
		// Status 1 is set only after both servers answered without error; every earlier return
		// leaves the row at 0 or 2.
		DatabaseHelper db = new DatabaseHelper(context);
		db.updateSiocsTransactionStatus(siocsTran.getId(), 1);
		db.close();
		return "";
	}
	
	class SiocsClockAsync extends AsyncTask<Void, Void, Boolean>
	{
		String taskError = "";
		final Context mContext;
		/**
		 * 1 means clock in and 2 means clock out, stored as the transaction's TranType.
		 */
		final short tranType;
		
		public SiocsClockAsync(Context context, short type)
		{
			mContext = context;
			tranType = type;
		}
		
		protected void onPreExecute()
		{
			super.onPreExecute();
			ProgDiag = new ProgressDialog(mContext);
			ProgDiag.setTitle(getResources().getString(R.string.title_processing_request));
			ProgDiag.setMessage(getResources().getString(R.string.label_wait));
			// The dialog is not cancelable, so the user cannot dismiss it while the clocking is
			// stored and sent.
			ProgDiag.setCancelable(false);
			ProgDiag.show();
		}
		
		@Override
		protected Boolean doInBackground(Void... params) 
		{
			// Without a fix the clocking is still recorded, at 0,0.
			Location curLoc = GPSUtils.GetLastKnownLocation(mContext);
			// One Date supplies both the date and the time, so the two fields describe the same
			// instant, and Locale.US keeps the digits and separators fixed whatever the device
			// locale.
			Date now = new Date();
			
			DatabaseHelper db = new DatabaseHelper(mContext);
			SiocsTransaction siocsTran = new SiocsTransaction(0, 
					db.getThisDevice().getDeviceID(), 
					getSharedPreferences("SIOCSPrefs", Context.MODE_PRIVATE).getString("SiocsIMEI", ""), 
					new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(now), 
					new SimpleDateFormat("HH:mm:ss", Locale.US).format(now), 
					curLoc == null ? 0 : curLoc.getLatitude(), 
					curLoc == null ? 0 : curLoc.getLongitude(), 
					(short) 0, 
					tranType);
			// The row ID returned by the insert is set on the object so that the status updates in
			// SendSiocsTransaction hit this row.
			siocsTran.setId((int) db.insertSiocsTransaction(siocsTran));
			db.close();
			
			taskError = SendSiocsTransaction(mContext, siocsTran);
			// SendSiocsTransaction returns an empty string on success and the error text
			// otherwise.
			return taskError.length() == 0;
		}
		
		protected void onPostExecute(Boolean retCode)
		{
			super.onPostExecute(retCode);
			ProgDiag.dismiss();
			if (!retCode)
			{
				AppUtils.ShowSimpleAlert(mContext, 
						getResources().getString(R.string.label_transaction_error_title), 
						getResources().getString(R.string.label_transaction_error) + " " + taskError, 
						getResources().getString(R.string.label_ok));
			}
			else
			{
				Toast.makeText(mContext, getString(R.string.label_siocs_clocking_sent), Toast.LENGTH_SHORT).show();
				// On failure the screen stays open with the alert, and the transaction remains in
				// the database with status 0 or 2.
				finish();
			}
		}
	}
}
