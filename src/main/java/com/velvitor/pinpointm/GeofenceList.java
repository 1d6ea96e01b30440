/*
 * Shows the account's geofences in a list filled by a background task that asks the server first
 * for the account's devices and then for its geofences, sending the same JSON body each time. The
 * devices go into devInfo and are passed to every GeofenceEdit call, and the geofences fill
 * myGeofenceList, which the adapter displays. A row tap and the New button both start GeofenceEdit
 * with request 2310, and the returned UpdateAction decides whether a geofence is appended or
 * replaces the row at RecordIndex. Leaving the screen cancels the load and dismisses its progress
 * dialog.
 */
package com.velvitor.pinpointm;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.velvitor.pinpointm.adapters.MyGeofenceAdapter;
import com.velvitor.pinpointm.sqlite.helper.DatabaseHelper;
import com.velvitor.pinpointm.sqlite.model.DeviceInfo;
import com.velvitor.pinpointm.sqlite.model.MyGeofence;
import com.velvitor.pinpointm.sqlite.model.MyGeofenceLink;
import com.velvitor.pinpointm.sqlite.model.ThisDevice;
import com.velvitor.pinpointm.util.AppUtils;
import com.velvitor.pinpointm.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * GeofenceList - the account's geofences with their thumbnails. A tap edits a geofence in
 * GeofenceEdit, "New" adds one; the account's devices (/mydevlreq) are handed on for linking.
 */
public class GeofenceList extends ActionBarActivity {
	private ThisDevice thisDevice;
	private MyGeofenceAdapter myGeofenceAdapter;
	private List<MyGeofence> myGeofenceList;
	/**
	 * Filled only by UpdateLists, so a tap or New before the load finishes passes whatever has
	 * loaded so far, possibly an empty list.
	 */
	private ArrayList<DeviceInfo> devInfo;

	/**
	 * Each load's onPreExecute creates a new dialog, and onPause dismisses whichever one is
	 * current.
	 */
	private ProgressDialog ProgDiag;
	private LoadGeofencesAsync loadGeofencesAsync = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_geofence_list);
		// The stored ThisDevice supplies the account and device IDs that every request body
		// carries.
		DatabaseHelper db = new DatabaseHelper(this);
		thisDevice = db.getThisDevice();
		db.close();

		myGeofenceList = new ArrayList<MyGeofence>();
		devInfo = new ArrayList<DeviceInfo>();
		ListView listViewGeofences = (ListView) findViewById(R.id.listViewGeofences);
		listViewGeofences.setEmptyView(findViewById(R.id.empty));
		myGeofenceAdapter = new MyGeofenceAdapter(this, myGeofenceList);
		listViewGeofences.setAdapter(myGeofenceAdapter);
		listViewGeofences.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// An edit sends UpdateAction 1 with the row position as RecordIndex, so the result
				// can name the row to replace.
				Intent editIntent = new Intent(GeofenceList.this, GeofenceEdit.class);
				editIntent.putParcelableArrayListExtra("DevList", devInfo);
				editIntent.putExtra("UpdateAction", 1);
				editIntent.putExtra("RecordIndex", position);
				editIntent.putExtra("GeoData", myGeofenceList.get(position));
				startActivityForResult(editIntent, 2310);
			}
		});

		findViewById(R.id.btnNewGeofence).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new geofence goes out with UpdateAction 0, GeoType 1 and no RecordIndex, under
				// the same request code 2310 as an edit, so onActivityResult tells the two apart
				// only by the returned UpdateAction.
				Intent newIntent = new Intent(GeofenceList.this, GeofenceEdit.class);
				newIntent.putParcelableArrayListExtra("DevList", devInfo);
				newIntent.putExtra("UpdateAction", 0);
				newIntent.putExtra("GeoType", 1);
				startActivityForResult(newIntent, 2310);
			}
		});

		loadGeofencesAsync = new LoadGeofencesAsync(this);
		loadGeofencesAsync.execute();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancelling means AsyncTask calls onCancelled instead of onPostExecute, so a screen that
		// is going away is not updated.
		if (loadGeofencesAsync != null)
			loadGeofencesAsync.cancel(true);
		if (ProgDiag != null)
			ProgDiag.dismiss();
	}

	/** GeofenceEdit's result: a new geofence is added, an edited one replaces its row. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2310 && resultCode == RESULT_OK) {
			MyGeofence myGeofence = data.getParcelableExtra("MyGeofence");
			// Both UpdateAction and RecordIndex are read from the result, so the replace branch
			// depends on the result carrying the index that was given at the tap.
			if (data.getIntExtra("UpdateAction", 0) == 0)
				myGeofenceList.add(myGeofence);
			else
				myGeofenceList.set(data.getIntExtra("RecordIndex", -1), myGeofence);
			myGeofenceAdapter.UpdateDataSet(myGeofenceList);
		}
	}

	/**
	 * Fetches the account's devices (/mydevlreq) and geofences (/geolreq); each reply starts with
	 * its command word. Links carry no nick or name: they are taken from the devices.
	 */
	class LoadGeofencesAsync extends AsyncTask<Void, Void, Boolean> {
		/**
		 * taskErrorNumber 0 means success, 1 means no network (shown as a toast) and 3 means a
		 * server or JSON failure (shown as an alert with taskError appended).
		 */
		String taskError = "";
		short taskErrorNumber = 0;
		String devicesResponse = "";
		String geofencesResponse = "";
		final Context mContext;

		public LoadGeofencesAsync(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ProgDiag = new ProgressDialog(mContext);
			ProgDiag.setTitle(getResources().getString(R.string.title_contacting_server));
			ProgDiag.setMessage(getResources().getString(R.string.label_wait));
			ProgDiag.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (!NetworkUtils.isNetworkConnected(mContext)) {
				taskError = getString(R.string.label_no_network_connectivity);
				taskErrorNumber = 1;
				return false;
			}
			try {
				JSONObject jData = new JSONObject();
				jData.put("devAcc", thisDevice.getAccountID());
				jData.put("devID", thisDevice.getDeviceID());
				jData.put("devGroupID", thisDevice.getDeviceID());
				String requestData = jData.toString();
				// The body is prefixed with the command word and its length in characters, so a
				// 40-character JSON object becomes "/mydevlreq 40 {...}". Geofences are requested
				// only if the device request succeeded, because Request returns null after
				// recording error 3.
				devicesResponse = Request("/mydevlreq " + requestData.length() + " " + requestData);
				if (devicesResponse != null)
					geofencesResponse = Request("/geolreq " + requestData.length() + " " + requestData);
			} catch (Exception e) {
				taskError = String.valueOf(e);
				taskErrorNumber = 3;
			}
			// Success is judged by taskErrorNumber rather than by the responses, because Request
			// records its failures there.
			return taskErrorNumber == 0;
		}

		/**
		 * Wraps one ServerRequest. On failure it stores the error text with underscores turned
		 * into spaces, sets error 3 and returns null, so the caller sees the failure both through
		 * the field and through the return value.
		 */
		private String Request(String reqStr) {
			ServerRequest sr = new ServerRequest(mContext, reqStr);
			sr.send();
			if (sr.hasError()) {
				taskError = sr.getError().replace("_", " ");
				taskErrorNumber = 3;
				return null;
			}
			return sr.getResponse();
		}

		@Override
		protected void onPostExecute(Boolean retCode) {
			super.onPostExecute(retCode);
			ProgDiag.dismiss();
			if (!retCode) {
				switch (taskErrorNumber) {
				case 1:
					Toast.makeText(mContext, taskError, Toast.LENGTH_LONG).show();
					break;
				case 3:
					AppUtils.ShowSimpleAlert(mContext, getResources().getString(R.string.title_data_retrieval_error),
							getResources().getString(R.string.label_data_retrieval_error) + " " + taskError,
							getResources().getString(R.string.label_ok));
					break;
				}
			} else {
				// Each reply begins with its command word, and substring drops that many
				// characters: 10 for "/mydevlreq" and 8 for "/geolreq", leaving the JSON arrays.
				UpdateLists(devicesResponse.substring(10), geofencesResponse.substring(8));
			}
		}

		/**
		 * Devices are parsed first because each geofence link looks up its device's nick and name
		 * in devInfo. A parse error stops parsing at that point, but rows already added stay and
		 * the adapter is refreshed anyway.
		 */
		private void UpdateLists(String jsonDevices, String jsonGeofences) {
			try {
				JSONArray jaDevices = new JSONArray(jsonDevices);
				for (int ix = 0; ix < jaDevices.length(); ix++) {
					// Each array element is read as a string and parsed again, so an element may
					// be a JSON object or a string holding JSON.
					JSONObject jd = new JSONObject(jaDevices.getString(ix));
					devInfo.add(new DeviceInfo(jd.getInt("DAccountID"), jd.getInt("DeviceID"), jd.getString("DName"),
							jd.getString("DNick"), jd.getString("DGUID"), jd.getBoolean("DMasterDevice")));
				}

				JSONArray jaGeofences = new JSONArray(jsonGeofences);
				for (int ix = 0; ix < jaGeofences.length(); ix++) {
					JSONObject jmg = new JSONObject(jaGeofences.getString(ix));
					ArrayList<MyGeofenceLink> links = new ArrayList<MyGeofenceLink>();
					JSONArray jaGLinks = new JSONArray(jmg.getString("DGGeoLinks"));
					for (int iy = 0; iy < jaGLinks.length(); iy++) {
						JSONObject jmgl = new JSONObject(jaGLinks.getString(iy));
						MyGeofenceLink mgl = new MyGeofenceLink(jmgl.getInt("DevGeoLink_ID"), jmgl.getInt("DGLDevGeoID"),
								jmgl.getInt("DGLDeviceID"), null, null, jmgl.getBoolean("DGLIn"), jmgl.getBoolean("DGLOut"));
						// The loop does not stop at the first match, so if two devices share an ID
						// the last one's nick and name are kept, and with no match both stay null.
						for (DeviceInfo di : devInfo) {
							if (di.getDeviceID() == mgl.getDeviceID()) {
								mgl.setNick(di.getNick());
								mgl.setName(di.getName());
							}
						}
						links.add(mgl);
					}
					// Radius and zoom arrive as doubles and are narrowed to float for MyGeofence.
					myGeofenceList.add(new MyGeofence(jmg.getInt("DevGeo_ID"), jmg.getInt("DGAccountID"), jmg.getInt("DGDeviceID"),
							jmg.getString("DGName"), jmg.getDouble("DGLatitude"), jmg.getDouble("DGLongitude"),
							(float) jmg.getDouble("DGRadius"), (float) jmg.getDouble("DGZoomLevel"), jmg.getInt("DGGeoType"), links));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			myGeofenceAdapter.UpdateDataSet(myGeofenceList);
		}
	}
}
