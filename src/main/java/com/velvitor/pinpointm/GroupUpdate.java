/*
 * Activity for renaming a group and changing which device links belong to it. On creation it reads
 * the group from the launching intent and the local device record, then loads the group's links
 * from the server in a background task and shows them in a list. Saving checks the name, turns the
 * group and every list item into JSON and sends it in a second task. If the server accepts it, the
 * changed group goes back to the caller. Both tasks share one progress dialog field, and onPause
 * cancels both.
 */
package com.velvitor.pinpointm;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.velvitor.pinpointm.adapters.MyGroupLinksAdapter;
import com.velvitor.pinpointm.sqlite.helper.DatabaseHelper;
import com.velvitor.pinpointm.sqlite.model.MyGroupLinks;
import com.velvitor.pinpointm.sqlite.model.MyGroups;
import com.velvitor.pinpointm.sqlite.model.ThisDevice;
import com.velvitor.pinpointm.util.AppUtils;
import com.velvitor.pinpointm.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupUpdate extends ActionBarActivity {
	
	//Models
	private ThisDevice thisDevice;
	/**
	 * Read from the "GroupInfo" extra, changed in place only after a successful update, and
	 * returned to the caller as the result.
	 */
	private MyGroups groupInfo;
	private List<MyGroupLinks> myGroupLinksList;
	/**
	 * Device link IDs of every adapter item at the moment of saving; these are copied into the
	 * group only once the server accepts the update.
	 */
	private List<Integer> newIDLinkList;

	//ListView variables
	private ListView listViewMyGroupLinks;
	private MyGroupLinksAdapter myGroupLinksAdapter = null;

	//Control variables
	private ProgressDialog ProgDiag;
	private boolean firstLoad = true;  //Used to determine if this is the initial request to the server or a subsequent request for update
	private LoadGroupLinksAsync loadGroupLinksAsync = null;
	private UpdateGroupLinksAsync updateGroupLinksAsync = null;
	
	//UI variables
	EditText txtName;
	private Button btnSave;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_update);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		Bundle extras = getIntent().getExtras();
		// The activity needs the "GroupInfo" parcelable; if the intent carries no extras,
		// getExtras returns null and this line throws.
		groupInfo = extras.getParcelable("GroupInfo");

		DatabaseHelper db = new DatabaseHelper(this);
		// The database is closed right after this read because only the device record is needed,
		// for its account ID in the load request.
		thisDevice = db.getThisDevice();
		db.close();

		txtName = (EditText) findViewById(R.id.txtName);
		btnSave = (Button) findViewById(R.id.btnSave);
		txtName.setText(groupInfo.getname());
		// Puts the cursor after the existing name so typing appends to it.
		txtName.setSelection(groupInfo.getname().length());

		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (DataValid()) {
					DoUpdateGroup();
				}
			}
		});

		listViewMyGroupLinks = (ListView) findViewById(R.id.listViewGroupLinks);
		myGroupLinksList = new ArrayList<MyGroupLinks>();

		View vEmpty= findViewById(R.id.empty);
		// The empty view shows while the adapter holds no items, both before the load finishes and
		// when the server returns no links.
		listViewMyGroupLinks.setEmptyView(vEmpty);

		// The adapter starts on an empty list that UpdateMyGroupLinksList replaces later.
		myGroupLinksAdapter = new MyGroupLinksAdapter(this, myGroupLinksList);
		listViewMyGroupLinks.setAdapter(myGroupLinksAdapter);

		loadGroupLinksAsync = new LoadGroupLinksAsync(this);
		loadGroupLinksAsync.execute();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// cancel(true) interrupts the background work, and a cancelled AsyncTask skips
		// onPostExecute, so its result is never applied; the dialog is dismissed here so it does
		// not outlive the activity.
		if (loadGroupLinksAsync != null) loadGroupLinksAsync.cancel(true);
		if (updateGroupLinksAsync != null) updateGroupLinksAsync.cancel(true);
		if (ProgDiag != null) ProgDiag.dismiss();
	}

	private boolean DataValid() {
		boolean dataValid = true;

		// The name is trimmed first, so a name of only spaces fails as empty.
		if (txtName.getText().toString().trim().equals("")) {
			dataValid = false;
			// The message is wrapped in a font tag so the error text shows in red.
			txtName.setError(Html.fromHtml("<font color='red'>" + getResources().getString(R.string.label_required_field) + "</font>"));
		}

		return dataValid;
	}

	/**
	 * Any JSON error is only printed to the log, and then no request is sent.
	 */
	private void DoUpdateGroup() {
		try {
			JSONObject jData = new JSONObject();
			jData.put("deviceID", groupInfo.getDeviceID());
			jData.put("mobileGroupID", groupInfo.getMobileGroupID());
			jData.put("name", txtName.getText().toString().trim());
			jData.put("colorIndex", groupInfo.getColorIndex());
			JSONArray jaGL = new JSONArray();
			// Rebuilt on each save so it matches exactly the links sent in this request.
			newIDLinkList = new ArrayList<Integer>();
			for (int ix = 0; ix < myGroupLinksAdapter.getCount(); ix++) {
				MyGroupLinks mgl = myGroupLinksAdapter.getItem(ix);
				JSONObject jGL = new JSONObject();
				jGL.put("masterDeviceID", mgl.getMasterDeviceID());
				jGL.put("mobileGroupID", mgl.getMobileGroupID());
				jGL.put("deviceLinkID", mgl.getDeviceLinkID());
				jGL.put("linkedDeviceID", mgl.getLinkedDeviceID());
				jGL.put("linkType", mgl.getLinkType());
				jGL.put("linkedDeviceNick", mgl.getLinkedDeviceNick());
				jGL.put("linkedDeviceName", mgl.getLinkedDeviceName());
				jGL.put("colorIndex", mgl.getColorIndex());
				jGL.put("selected", mgl.getSelected());
				jaGL.put(jGL);
				newIDLinkList.add(mgl.getDeviceLinkID());
			}
			// The link array goes in as one string value, not as a nested JSON array.
			jData.put("myGroupLinksString", jaGL.toString());
			String jsonData = jData.toString();
			updateGroupLinksAsync = new UpdateGroupLinksAsync(this, jsonData);
			updateGroupLinksAsync.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	class UpdateGroupLinksAsync extends AsyncTask<Void, Void, Boolean> {
		final Context mContext;
		String taskError = "";
		/**
		 * 1 means no network and 3 means the server request failed; onPostExecute picks a toast or
		 * an alert from this value.
		 */
		short taskErrorNumber = 0;
		String jsonResponse = "";
		String jsonData = "";
		boolean _running;
		public  UpdateGroupLinksAsync(Context context, String jsonData) {
			this.mContext = context;
			this.jsonData = jsonData;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			taskError = "";
			this._running = true;
			ProgDiag = new ProgressDialog(this.mContext);
			ProgDiag.setTitle(getResources().getString(R.string.title_updating_info));
			ProgDiag.setMessage(getResources().getString(R.string.label_wait));
			ProgDiag.show();
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean result = true;
			if (!NetworkUtils.isNetworkConnected(this.mContext)) {
				taskError = getString(R.string.label_no_network_connectivity);
				taskErrorNumber = 1;
				result = false;
			} else {
				String res = "";
				// The request is the command, the payload's character count, then the payload; for
				// the payload {"a":1} this gives "/myglnupdate 7 {"a":1}".
				String reqStr = "/myglnupdate " + jsonData.length() + " " + jsonData;
				ServerRequest sr = new ServerRequest(this.mContext, reqStr);
				sr.send();
				res = sr.getResponse();
				if (sr.hasError()) {
					// Underscores in the server's error text become spaces.
					taskError = sr.getError().replace("_", " ");
					taskErrorNumber = 3;
					result = false;
				} else {
					jsonResponse = res;
					result = true;
				}
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Boolean retCode) {
			super.onPostExecute(retCode);
			ProgDiag.dismiss();

			if (!retCode) {
				switch (taskErrorNumber) {
					case 1:
					case 2:
						Toast.makeText(mContext, taskError, Toast.LENGTH_SHORT).show();

						break;
					case 3:
						String msg = getResources().getString(R.string.label_unable_to_update);
						// The {NICK} placeholder in the message is replaced with the name as
						// entered.
						msg = msg.replace("{NICK}", txtName.getText().toString().trim());
						AppUtils.ShowSimpleAlert(mContext, getResources().getString(R.string.title_update_error), msg, getResources().getString(R.string.label_ok));

						break;
				}
			} else {
				// The local group is changed only here, after the server accepted the update, so a
				// failed save leaves the caller's data as it was.
				groupInfo.setName(txtName.getText().toString().trim());
				groupInfo.setDeviceLinks(newIDLinkList);
				Intent retIntent = new Intent();
				retIntent.putExtra("GroupInfo", groupInfo);
				// The caller gets RESULT_OK with the updated parcel, and finish closes the screen.
				setResult(RESULT_OK, retIntent);
				finish();
			}

			_running = false;
		}
		
		public boolean IsRunning() {
			return this._running;
		}
	}
	
	/**
	 * Fetches the group's current links; the result fills the list that the save later serializes.
	 */
	class LoadGroupLinksAsync extends AsyncTask<Void, Void, Boolean> {
		final Context mContext;
		String taskError = "";
		short taskErrorNumber = 0;
		String jsonResponse = "";
		boolean _running;
		public  LoadGroupLinksAsync(Context context) {
			this.mContext = context;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			taskError = "";
			this._running = true;
			if (firstLoad) {
				ProgDiag = new ProgressDialog(this.mContext);
				ProgDiag.setTitle(getResources().getString(R.string.title_contacting_server));
				ProgDiag.setMessage(getResources().getString(R.string.label_wait));
				ProgDiag.show();
			}
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean result = true;
			if (!NetworkUtils.isNetworkConnected(this.mContext)) {
				taskError = getString(R.string.label_no_network_connectivity);
				taskErrorNumber = 1;
				result = false;
			} else {
				String jsonData = "";
				String res = "";
				String reqStr = "";
				try {
					JSONObject jData = new JSONObject();
					// The account comes from the local device record, while the device and group
					// IDs identify the group being edited.
					jData.put("devAcc", thisDevice.getAccountID());
					jData.put("devID", groupInfo.getDeviceID());
					jData.put("devGroupID", groupInfo.getMobileGroupID());
					jsonData = jData.toString();
					reqStr = "/myglnlreq " + jsonData.length() + " " + jsonData;
				} catch (Exception e1) {
					// A failure while building the request is reported as code 3, so the alert
					// shows the exception text after the error label.
					taskError = e1.toString();
					taskErrorNumber = 3;
					return false;
				}
				ServerRequest sr = new ServerRequest(this.mContext, reqStr);
				sr.send();
				res = sr.getResponse();
				if (sr.hasError()) {
					taskError = sr.getError().replace("_", " ");
					taskErrorNumber = 3;
					result = false;
				} else {
					jsonResponse = res;
					result = true;
				}
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Boolean retCode) {
			super.onPostExecute(retCode);
			// The dialog is created and dismissed only when firstLoad is set, matching the check
			// in onPreExecute.
			if (firstLoad) {
				ProgDiag.dismiss();
			}
			if (!retCode) {
				switch (taskErrorNumber) {
					case 1:
					case 2:
						Toast.makeText(mContext, taskError, Toast.LENGTH_SHORT).show();

						break;
					case 3:
						AppUtils.ShowSimpleAlert(mContext, getResources().getString(R.string.title_data_retrieval_error),
												getResources().getString(R.string.label_data_retrieval_error) + " " + taskError, getResources().getString(R.string.label_ok));

						break;
				}
			} else {
				// The first 10 characters of the response are dropped, and the rest is parsed as a
				// JSON array of links.
				UpdateMyGroupLinksList(jsonResponse.substring(10));
			}
			_running = false;
		}
		
		public boolean IsRunning() {
			return this._running;
		}
		
		private void UpdateMyGroupLinksList(String jsonStr) {
			// The index comes from each item's position: items 0 to 29 get 0 to 29, item 30 gets 0
			// again.
			int colorIndex = 0;  //Color index assigned to each link, cycling through 30 values
			ArrayList<MyGroupLinks> tmpMyGroupLinks = new ArrayList();

			try {
				JSONArray jaGroupLinksList = new JSONArray(jsonStr);
				for (int ix = 0; ix < jaGroupLinksList.length(); ix++) {
					// Each element is read as a string and parsed again as an object.
					JSONObject jgl = new JSONObject(jaGroupLinksList.getString(ix));
					MyGroupLinks mgl = new MyGroupLinks(jgl.getInt("masterDeviceID"), jgl.getInt("mobileGroupID"), jgl.getInt("deviceLinkID"),
							jgl.getInt("linkedDeviceID"), jgl.getInt("linkType"), jgl.getString("linkedDeviceNick"),
							jgl.getString("linkedDeviceName"), colorIndex, jgl.getBoolean("selected"));
					tmpMyGroupLinks.add(mgl);

					// The pre-increment moves the index on and wraps it to 0 once it reaches 30.
					if (++colorIndex >= 30) {
						colorIndex = 0;
					}
				}
			} catch(Exception e) {
				// A missing key or bad element ends the loop; links parsed before it stay in the
				// temporary list.
				e.getStackTrace();
			}

			// An empty result keeps the list already shown, so a reply with no usable links does
			// not clear the screen.
			if (tmpMyGroupLinks.size() > 0) {
				// A new copy of the parsed links becomes the activity's list, and the adapter is
				// pointed at it.
				myGroupLinksList = new ArrayList(tmpMyGroupLinks);
				myGroupLinksAdapter.UpdateDataSet(myGroupLinksList);
			}
		}
	}
}
