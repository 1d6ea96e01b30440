/*
 * Lists this device's groups, loaded in the background from one /devlreq request whose reply holds
 * a groupList array. Each group becomes a MyGroups row with its name, a colour index and the IDs
 * of its linked devices. A tap remembers the position and starts GroupUpdate with request 4010. A
 * saved group replaces that row, and the screen then answers its own caller with RESULT_OK.
 * onPause cancels the load and dismisses its dialog.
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

import com.velvitor.pinpointm.adapters.MyGroupsAdapter;
import com.velvitor.pinpointm.sqlite.helper.DatabaseHelper;
import com.velvitor.pinpointm.sqlite.model.MyGroups;
import com.velvitor.pinpointm.sqlite.model.ThisDevice;
import com.velvitor.pinpointm.util.AppUtils;
import com.velvitor.pinpointm.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * GroupsActivity - this device's groups (the groupList of /devlreq). A tap edits a group in
 * GroupUpdate; once a group is saved the map is answered RESULT_OK so it reloads.
 */
public class GroupsActivity extends ActionBarActivity {
	private ThisDevice thisDevice;
	private MyGroupsAdapter myGroupsAdapter;
	private List<MyGroups> myGroupsList;
	/**
	 * The result carries no row index, so onActivityResult uses this remembered tap position to
	 * decide which row to replace.
	 */
	private int updatingPosition;

	private ProgressDialog ProgDiag;
	private LoadGroupsAsync loadGroupsAsync = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groups);
		// Only this stored device's account and device IDs are used, for the request body and for
		// each MyGroups row.
		DatabaseHelper db = new DatabaseHelper(this);
		thisDevice = db.getThisDevice();
		db.close();

		myGroupsList = new ArrayList<MyGroups>();
		ListView listViewGroups = (ListView) findViewById(R.id.listViewGroups);
		myGroupsAdapter = new MyGroupsAdapter(this, myGroupsList);
		listViewGroups.setAdapter(myGroupsAdapter);
		listViewGroups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				updatingPosition = position;
				Intent updateIntent = new Intent(GroupsActivity.this, GroupUpdate.class);
				updateIntent.putExtra("GroupInfo", myGroupsList.get(position));
				startActivityForResult(updateIntent, 4010);
			}
		});

		loadGroupsAsync = new LoadGroupsAsync(this);
		loadGroupsAsync.execute();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancelling keeps onPostExecute from touching the list after the screen has gone.
		if (loadGroupsAsync != null)
			loadGroupsAsync.cancel(true);
		if (ProgDiag != null)
			ProgDiag.dismiss();
	}

	/** GroupUpdate's result: the saved group replaces its row, and the map will reload. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 4010 && resultCode == RESULT_OK) {
			myGroupsList.set(updatingPosition, (MyGroups) data.getParcelableExtra("GroupInfo"));
			myGroupsAdapter.UpdateDataSet(myGroupsList);
			// The result is set only after a successful save, so the caller gets RESULT_OK only
			// when a group changed; otherwise this screen sets no result.
			setResult(RESULT_OK);
		}
	}

	/**
	 * Fetches this device's groups and tracked devices (/devlreq); the reply starts with its
	 * command word. Each group keeps the IDs of its devices.
	 */
	class LoadGroupsAsync extends AsyncTask<Void, Void, Boolean> {
		String taskError = "";
		/**
		 * 0 means success, 1 means no network (shown as a toast) and 3 means a server or parse
		 * failure (shown as an alert).
		 */
		short taskErrorNumber = 0;
		String jsonResponse = "";
		final Context mContext;

		public LoadGroupsAsync(Context context) {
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
				// The JSON body is prefixed with "/devlreq" and its length in characters, so a
				// 40-character object gives "/devlreq 40 {...}".
				ServerRequest sr = new ServerRequest(mContext, "/devlreq " + requestData.length() + " " + requestData);
				sr.send();
				if (sr.hasError()) {
					taskError = sr.getError().replace("_", " ");
					taskErrorNumber = 3;
				} else {
					jsonResponse = sr.getResponse();
				}
			} catch (Exception e) {
				taskError = String.valueOf(e);
				taskErrorNumber = 3;
			}
			// An exception or a server error both leave taskErrorNumber at 3, which turns into
			// false here.
			return taskErrorNumber == 0;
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
				// substring(8) drops "/devlreq", which is 8 characters long, leaving a JSON
				// object.
				UpdateMyGroupsList(jsonResponse.substring(8));
			}
		}

		/**
		 * Parse errors are caught, so groups added before the failure stay and the adapter is
		 * refreshed either way.
		 */
		private void UpdateMyGroupsList(String jsonStr) {
			try {
				JSONArray jaGroupList = new JSONArray(new JSONObject(jsonStr).getString("groupList"));
				// ix also serves as the colour index, so the 31st group (ix 30) gets colour 0
				// again.
				for (int ix = 0; ix < jaGroupList.length(); ix++) {
					JSONObject jg = new JSONObject(jaGroupList.getString(ix));
					JSONArray jaGroupDevices = new JSONArray(jg.getString("GroupDevices"));
					ArrayList<Integer> deviceLinks = new ArrayList<Integer>();
					// Each GroupDevices entry is an object, and only its LinkDevice_ID is kept.
					for (int dx = 0; dx < jaGroupDevices.length(); dx++)
						deviceLinks.add(new JSONObject(jaGroupDevices.getString(dx)).getInt("LinkDevice_ID"));
					// Colours cycle through 30 indexes, as in the other lists.
					myGroupsList.add(new MyGroups(thisDevice.getDeviceID(), jg.getInt("MobileGroup_ID"), jg.getString("Name"),
							ix % 30, deviceLinks));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			myGroupsAdapter.UpdateDataSet(myGroupsList);
		}
	}
}
