/*
 * Lists the invitations the server holds for this device and lets the user act on each one.
 * onCreate reads ThisDevice from the database, binds an adapter to pendingInvitationList and
 * starts LoadPendingInvitationAsync, which sends the request off the main thread and hands the
 * parsed reply to the adapter. onPause cancels the load, and onResume restarts one that was cut
 * short. Tapping a row opens PendingInvitationsUpdate under code 3400 and remembers the row in
 * updatingPosition, so the returned action can update or remove that entry. Back returns whether
 * any rows remain and whether tracking links must be reloaded.
 */
package com.velvitor.pinpointm;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.velvitor.pinpointm.adapters.PendingInvitationAdapter;
import com.velvitor.pinpointm.sqlite.helper.DatabaseHelper;
import com.velvitor.pinpointm.sqlite.model.PendingInvitation;
import com.velvitor.pinpointm.sqlite.model.ThisDevice;
import com.velvitor.pinpointm.util.AppUtils;
import com.velvitor.pinpointm.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PendingInvitations extends ActionBarActivity {
	
	private ListView listViewPendingInvitation;

	private PendingInvitationAdapter pendingInvitationAdapter = null;
	private List<PendingInvitation> pendingInvitationList;

	private boolean firstLoad = true;
	private boolean dataUpdated = false;

	private ProgressDialog ProgDiag;
	private LoadPendingInvitationAsync loadPendingInvitationAsync = null;
	
	private ThisDevice thisDevice;
	/**
	 * Row of the last tapped invitation. -1 means no row was tapped yet, and while it holds -1
	 * every list change from a 3400 result is skipped.
	 */
	private int updatingPosition = -1;
	
	/**
	 * Set once any invitation is accepted, and reported to the caller on Back.
	 */
	private boolean reloadTrackingLinksOnBack = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_pending_invitations);
		
		NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		// Clears any shown notification with id 40 when this screen opens.
		notificationManager.cancel(40);
		
		listViewPendingInvitation = (ListView) findViewById(R.id.listViewPendingInvitation);

		pendingInvitationList = new ArrayList<PendingInvitation>();

		View empty = findViewById(R.id.empty);
		listViewPendingInvitation.setEmptyView(empty);
			
		DatabaseHelper db = new DatabaseHelper(this);
		thisDevice = db.getThisDevice();
		db.close();
		
		pendingInvitationAdapter = new PendingInvitationAdapter(this, pendingInvitationList);
		listViewPendingInvitation.setAdapter(pendingInvitationAdapter);
		
		listViewPendingInvitation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				updatingPosition = position;
				
				//Loads the PendingInvitationsUpdate
				Intent updateIntent = new Intent(PendingInvitations.this, PendingInvitationsUpdate.class);
				// PendingInvitation implements Serializable, so it goes in as a Serializable extra.
				updateIntent.putExtra("PendingInvitationInfo", pendingInvitationList.get(position));
				startActivityForResult(updateIntent, 3400);
			}
		});
		
		// The first load starts here; later loads start only from onResume.
		loadPendingInvitationAsync = new LoadPendingInvitationAsync(this);
		loadPendingInvitationAsync.execute();
	}
	
	@Override
	public void onBackPressed() {		
		Intent retIntent = new Intent();
		// The result must be set before super.onBackPressed, which finishes the activity and
		// delivers whatever result is set at that moment.
		retIntent.putExtra("PendingInvitations", pendingInvitationAdapter.getCount() != 0);
		retIntent.putExtra("ReloadTrackingLinks", reloadTrackingLinksOnBack);
		setResult(RESULT_OK, retIntent);
		
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A load that onPause cancelled before it finished starts again.
		if (loadPendingInvitationAsync.isCancelled() && loadPendingInvitationAsync.IsRunning()) {
			loadPendingInvitationAsync = new LoadPendingInvitationAsync(this);
			loadPendingInvitationAsync.execute();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		if(loadPendingInvitationAsync != null){
			// cancel(true) may interrupt the background request. The dialog is dismissed too, so
			// it does not stay over a paused screen.
			loadPendingInvitationAsync.cancel(true);
		}

		if(ProgDiag != null){
			ProgDiag.dismiss();
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
	        case 3400:{
	        	if (resultCode == RESULT_OK) {
	        		String strMessage = "";
	        		Bundle resData = data.getExtras();
	        		PendingInvitation piInfo = (PendingInvitation)resData.getSerializable("PendingInvitationInfo");
	        		int updateAction = resData.getInt("Action");
	        		
	        		// Action 1 replaces the tapped entry with the returned copy. Actions 3, 2 and
	        		// 4 fall through into one removal, and each if keeps only its own message. So
	        		// action 3 shows the accepted text, sets the reload flag and then removes the
	        		// entry, while action 2 skips the accepted step.
	        		switch(updateAction){
	        		case 1:
	        			strMessage = getString(R.string.label_pending_action_updated);
	        			
	        			if(updatingPosition >= 0){
	        				pendingInvitationList.set(updatingPosition, piInfo);
	        			}
	        			break;
	        		case 3:
	        			if(updateAction == 3)
	        				strMessage = getString(R.string.label_pending_action_accepted);
	        			
	        			reloadTrackingLinksOnBack = true;
	        		case 2:
	        			if(updateAction == 2)
	        				strMessage = getString(R.string.label_pending_action_deleted);
	        		case 4:
	        			if(updateAction == 4)
	        				strMessage = getString(R.string.label_pending_action_rejected);
	        			
	        			if(updatingPosition >= 0){
	        				pendingInvitationList.remove(updatingPosition);
	        			}
	        			break;
	        		}
	        		
	        		Toast.makeText(this, strMessage, Toast.LENGTH_SHORT).show();
	        		
	        		// The adapter is refreshed only when a row was tapped, matching the guarded
	        		// list edits above.
	        		if(updatingPosition >= 0){
	        			pendingInvitationAdapter.UpdateDataSet(pendingInvitationList);
	        		}
	        	}
	        	break;
	        }
        }
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// respond to menu item selection
		boolean retVal = true;

		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			default:
				retVal = super.onOptionsItemSelected(item);
				break;
		}

		return retVal;
	}
	
	class LoadPendingInvitationAsync extends AsyncTask<Void, Void, Boolean>{
		final Context mContext;
		/**
		 * True from onPreExecute until the end of onPostExecute. AsyncTask calls onCancelled
		 * instead of onPostExecute for a cancelled task, so a load cancelled mid-run keeps this
		 * true, which is what onResume checks.
		 */
		boolean _running;
		String taskError = "";
		/**
		 * 1 means no network and 3 means a request or JSON build failure; onPostExecute picks a
		 * toast or an alert from this value.
		 */
		short taskErrorNumber = 0;
		String jsonResponse = "";

		public LoadPendingInvitationAsync(Context context) {
			mContext = context;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			taskError = "";
			_running = true;

			if(firstLoad){
				ProgDiag = new ProgressDialog(mContext);
				ProgDiag.setTitle(getResources().getString(R.string.title_contacting_server));
				ProgDiag.setMessage(getResources().getString(R.string.label_wait));
				ProgDiag.show();
			}
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			if(!NetworkUtils.isNetworkConnected(mContext)){
				taskError = getString(R.string.label_no_network_connectivity);
				taskErrorNumber = 1;
				return false;
			}

			String requestData;

			//Try to create the JSONObject
			try{
				JSONObject jData = new JSONObject();

				jData.put("devAcc", thisDevice.getAccountID());
				jData.put("devID", thisDevice.getDeviceID());
				jData.put("devGroupID", thisDevice.getDeviceID());

				requestData = jData.toString();
			}catch(Exception e){
				taskError = e.toString();
				taskErrorNumber = 3;
				return false;
			}

			// Command, body length and body are separated by spaces: a body of {"devAcc":5} is 12
			// characters long, giving /peinvlreq 12 {"devAcc":5}.
			String reqStr = "/peinvlreq " + requestData.length() + " " +requestData;

			ServerRequest sr = new ServerRequest(mContext, reqStr);
			sr.send();
			String res = sr.getResponse();
			
			if(sr.hasError()){
				// Underscores in the server error become spaces before the text is shown in the
				// alert.
				taskError = sr.getError().replace("_", " ");
				taskErrorNumber = 3;
				return false;
			}else{
				jsonResponse = res;
				return true;
			}
		}

		@Override
		protected void onPostExecute(Boolean retCode) {
			super.onPostExecute(retCode);

			if(firstLoad){
				ProgDiag.dismiss();
			}

			if(!retCode){
				switch(taskErrorNumber){
				case 1:
				case 2:
					Toast.makeText(mContext, taskError, Toast.LENGTH_SHORT).show();
					break;
				case 3:
					AppUtils.ShowSimpleAlert(mContext,
							getResources().getString(R.string.title_data_retrieval_error),
							getResources().getString(R.string.label_data_retrieval_error) + " " + taskError,
							getResources().getString(R.string.label_ok));
					break;
				}
			}else{
				// The first ten characters of the reply are dropped, and the rest is parsed as a
				// JSON array.
				UpdatePendingInvitationsList(jsonResponse.substring(10));
			}

			_running = false;
		}
		
		public boolean IsRunning(){
			return _running;
		}
		
		/**
		 * Builds a fresh list from the reply and hands it to the adapter only if at least one
		 * entry was parsed. An empty array, or one that fails on its first element, leaves the
		 * rows already shown.
		 */
		private void UpdatePendingInvitationsList(String jsonStr){
			ArrayList<PendingInvitation> tmpPendingInvitations = new ArrayList<PendingInvitation>();

			try {
				JSONArray jaPIList = new JSONArray(jsonStr);

				int colorIndex = 0;
				
				for(int ix = 0; ix < jaPIList.length(); ix++){
					// Each array element is read as a string and parsed again as an object. A
					// missing key or wrong type throws and stops the loop, keeping the entries
					// parsed before it.
					JSONObject jpi = new JSONObject(jaPIList.getString(ix));
					
					// The sixth argument is true when the host device id equals this device's id,
					// and the last argument is a color index.
					PendingInvitation pi = new PendingInvitation(
							jpi.getInt("DeviceInvitationID"),
							jpi.getInt("DIHostDeviceID"),
							jpi.getInt("DIDeviceID"),
							jpi.getString("DIDate"),
							jpi.getInt("DIType"),
							jpi.getInt("DIHostDeviceID") == thisDevice.getDeviceID(), 
							jpi.getString("DIGUID"),
							jpi.getString("DINick"),
							jpi.getString("DIName"),
							jpi.getString("cellNumber"),
							jpi.getString("DIEmail"),
							jpi.getInt("DIStatus"),
							jpi.getBoolean("DIShareMyHistory"),
							jpi.getBoolean("DIScheduledTracking"),
							jpi.getBoolean("DISun"),
							jpi.getString("DISunStart"),
							jpi.getString("DISunEnd"),
							jpi.getBoolean("DIMon"),
							jpi.getString("DIMonStart"),
							jpi.getString("DIMonEnd"),
							jpi.getBoolean("DITue"),
							jpi.getString("DITueStart"),
							jpi.getString("DITueEnd"),
							jpi.getBoolean("DIWed"),
							jpi.getString("DIWedStart"),
							jpi.getString("DIWedEnd"),
							jpi.getBoolean("DIThu"),
							jpi.getString("DIThuStart"),
							jpi.getString("DIThuEnd"),
							jpi.getBoolean("DIFri"),
							jpi.getString("DIFriStart"),
							jpi.getString("DIFriEnd"),
							jpi.getBoolean("DISat"),
							jpi.getString("DISatStart"),
							jpi.getString("DISatEnd"),
							colorIndex
						);
					
					tmpPendingInvitations.add(pi);
					
					// The color index cycles from 0 to 29, so the 31st invitation gets 0 again.
					if(++colorIndex >= 30) colorIndex = 0;
				}
			} catch (Exception e) {
				e.getStackTrace();
			}

			if (tmpPendingInvitations.size() > 0) {
				pendingInvitationList = new ArrayList<PendingInvitation>(tmpPendingInvitations);
				pendingInvitationAdapter.UpdateDataSet(pendingInvitationList);
			}
		}
	}
	
}
