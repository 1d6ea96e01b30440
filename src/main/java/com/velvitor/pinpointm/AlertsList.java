/*
 * Shows the stored device alerts in a list and keeps that list in step with the database. onCreate
 * loads the alerts once, binds them to the adapter, and wires a tap handler and a context menu.
 * Later resumes and each NEW_ALERT_ARRIVAL broadcast rebuild the list through ReloadAlerts. Every
 * handler shares deviceAlerts: the positions the list view reports index into it, and each change
 * hands it back to the adapter with UpdateDataSet. The receiver is registered in onResume and
 * removed in onPause, so arrivals are handled only while the screen is in front.
 */
package com.velvitor.pinpointm;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvitor.pinpointm.adapters.DeviceAlertAdapter;
import com.velvitor.pinpointm.sqlite.helper.DatabaseHelper;
import com.velvitor.pinpointm.sqlite.model.DeviceAlert;
import com.velvitor.pinpointm.sqlite.model.ThisDevice;

import java.util.ArrayList;
import java.util.List;

public class AlertsList extends ActionBarActivity {
	private ThisDevice thisDevice;
	private ListView listViewAlerts;
	private List<DeviceAlert> deviceAlerts;
    private DeviceAlertAdapter deviceAlertAdapter = null;
	private int lastMinuteNewAlertArrival = -1;
	private ProgressDialog ProgDiag;
	private boolean firstTime = true;
	/**
	 * Position of the alert last opened for detail. It stays -1 until one is opened, and
	 * onActivityResult skips the status change while it is -1.
	 */
	private int lastPosition = -1;
	
    IntentFilter newAlertArrivalFilter = new IntentFilter("NEW_ALERT_ARRIVAL");
    private BroadcastReceiver newAlertArrivalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	// Minute of the hour, 0 to 59: 125 minutes since the epoch gives 125 % 60 = 5. The
        	// stored minute it is compared with is never assigned here, so it stays -1 and every
        	// arrival reloads.
        	int cMinute = (int)(System.currentTimeMillis() / 60000) % 60;

        	if (lastMinuteNewAlertArrival != cMinute){
            	ReloadAlerts();
           }
        }
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alerts_list);

		// If alerts is shown cancel the notification
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	     nm.cancel(50);

        deviceAlerts = new ArrayList<DeviceAlert>();
 		DatabaseHelper db = new DatabaseHelper(this);
		thisDevice = db.getThisDevice();
		deviceAlerts = db.getAllDeviceAlert();
		db.close();

		TextView label_basic_plan_alerts = (TextView) findViewById(R.id.label_basic_plan_alerts);
		// A plan type of 0 shows the basic-plan label; any other value hides the label and frees
		// its space (GONE).
		if (thisDevice.getDPlanType() == 0) {
			label_basic_plan_alerts.setVisibility(View.VISIBLE);
		} else {
			label_basic_plan_alerts.setVisibility(View.GONE);
		}
		
        listViewAlerts = (ListView) findViewById(R.id.listViewAlerts);
        View empty = findViewById(R.id.empty);
        // When the alert list is empty, the list view shows this view in its place.
        listViewAlerts.setEmptyView(empty);


        deviceAlertAdapter = new DeviceAlertAdapter(this, deviceAlerts);
        listViewAlerts.setAdapter(deviceAlertAdapter);

        listViewAlerts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	Intent alertIntent;

            	// When both coordinates are exactly 0, the plain detail screen opens; any non-zero
            	// value opens the map screen, e.g. latitude 0 with longitude 12.5.
            	if (deviceAlerts.get(position).getLatitude() == 0 && deviceAlerts.get(position).getLongitude() == 0) {
            		alertIntent = new Intent(getBaseContext(),AlertDetail.class);
            	} else {
            		alertIntent = new Intent(getBaseContext(),AlertDetailMap.class);
            	}
            	
            	// Remembered so onActivityResult can find the row once the detail screen closes;
            	// request code 9000 is the one checked there.
            	lastPosition = position;
                alertIntent.putExtra("AlertID", (long) deviceAlerts.get(position).getID());
                startActivityForResult(alertIntent, 9000);
            }
         });
        
        registerForContextMenu(listViewAlerts);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// onCreate has just loaded the list, so the first resume skips the reload; every later
		// resume rereads the database to pick up changes made while away.
		if (firstTime) {
			firstTime = false;
		} else {
			ReloadAlerts();
		}

	    // Paired with unregisterReceiver in onPause, so the receiver is registered once per
	    // foreground period.
	    registerReceiver(newAlertArrivalReceiver, newAlertArrivalFilter);
	}

	@Override
    protected void onPause() {
        super.onPause();

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch keeps onPause from failing in that case.
        try{
            if (newAlertArrivalReceiver != null)
            	unregisterReceiver(newAlertArrivalReceiver);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	}


	@Override
	public void onBackPressed() {
		finish();
	}
	
	private void ReloadAlerts() {
 		DatabaseHelper db = new DatabaseHelper(this);
		// A new list object replaces deviceAlerts, so the click and menu handlers index the
		// reloaded rows, and the adapter is handed that same list.
		deviceAlerts = db.getAllDeviceAlert();
		db.close();
		deviceAlertAdapter.UpdateDataSet(deviceAlerts);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case 9000:
			// Only the in-memory row is set to status 1. resultCode and data are not consulted,
			// and the database is not written here.
			if (lastPosition >= 0) {
				deviceAlerts.get(lastPosition).setStatus(1);
				deviceAlertAdapter.UpdateDataSet(deviceAlerts);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	
	    super.onCreateContextMenu(menu, v, menuInfo);

	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.context_alerts_list, menu);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    // info.position is the row that was long-pressed; every case below indexes deviceAlerts
	    // with it.
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    switch (item.getItemId()) {
	        case R.id.view_alert:
	        	Intent alertIntent;

            	if (deviceAlerts.get(info.position).getLatitude() == 0 && deviceAlerts.get(info.position).getLongitude() == 0) {
            		alertIntent = new Intent(getBaseContext(),AlertDetail.class);
            	} else {
            		alertIntent = new Intent(getBaseContext(),AlertDetailMap.class);
            	}
            	
            	lastPosition = info.position;
                alertIntent.putExtra("AlertID", (long) deviceAlerts.get(lastPosition).getID());
                startActivityForResult(alertIntent, 9000);
	            // Falls through: viewing an alert also marks it as read
	        case R.id.mark_as_read:
	 			DatabaseHelper db = new DatabaseHelper(this);
	 			// Writes status 1 to the database first, then mirrors it on the list row so the
	 			// view matches without a reload.
	 			db.updateDeviceAlertStatus(deviceAlerts.get(info.position).getID(),1);
				db.close();
	 			deviceAlerts.get(info.position).setStatus(1);
	 			deviceAlertAdapter.UpdateDataSet(deviceAlerts);
	            return true;
	        case R.id.delete_alert:
	 			DatabaseHelper dbd = new DatabaseHelper(this);
	 			dbd.deleteDeviceAlert(deviceAlerts.get(info.position).getID());
				dbd.close();

				// Removes by index, so the rows after it shift up by one; the adapter is refreshed
				// right after so positions stay aligned.
				deviceAlerts.remove(info.position); 
				deviceAlertAdapter.UpdateDataSet(deviceAlerts);
	            return true;
	        case R.id.mark_all_as_read:
	 			DatabaseHelper dbr = new DatabaseHelper(this);
				dbr.setAllAlertsAsRead();
				dbr.close();

	 			// The database marks every alert read in one call; the loop mirrors that on the
	 			// in-memory rows instead of reloading.
	 			for(DeviceAlert da : deviceAlerts) {
	 				da.setStatus(1);
	 			}
	 			deviceAlertAdapter.UpdateDataSet(deviceAlerts);
	        	return true;
	        case R.id.delete_all_read:
	 			DatabaseHelper dbda = new DatabaseHelper(this);
	 			dbda.deleteAllReadDeviceAlert();
				dbda.close();
				
				// The database decides which rows are deleted, so the list is reloaded rather than
				// edited in place.
				ReloadAlerts();
				return true;
	        default:
	            return super.onContextItemSelected(item);
	    }
	}
}
