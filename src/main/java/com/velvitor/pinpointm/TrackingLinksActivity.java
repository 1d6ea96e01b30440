/*
 * Lists this device's tracking links, loaded by a background task from one /trklnlreq request. A
 * row tap opens TrackingLinkUpdate (request 3100), Invite opens TrackingLinkInvitation (3200) and
 * Pending invitations opens PendingInvitations (3300). When the pending-invitations screen reports
 * a change, the links are loaded again and a flag is raised for the caller. Leaving by back or by
 * the up arrow always sets RESULT_OK with ReloadTrackingLinks holding that flag.
 */
package com.velvitor.pinpointm;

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

import com.velvitor.pinpointm.adapters.TrackingLinksAdapter;
import com.velvitor.pinpointm.sqlite.helper.DatabaseHelper;
import com.velvitor.pinpointm.sqlite.model.ThisDevice;
import com.velvitor.pinpointm.sqlite.model.TrackingLink;
import com.velvitor.pinpointm.util.AppUtils;
import com.velvitor.pinpointm.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * TrackingLinksActivity - this device's tracking links (/trklnlreq). A tap edits a link in
 * TrackingLinkUpdate; "Invite" opens TrackingLinkInvitation, "Pending invitations" opens
 * PendingInvitations. Returns "ReloadTrackingLinks" (an invitation was accepted) to MapActivity.
 */
public class TrackingLinksActivity extends ActionBarActivity {
	private ThisDevice thisDevice;
	private TrackingLinksAdapter trackingLinksAdapter;
	private List<TrackingLink> trackingLinkList;
	/**
	 * Remembered because the 3100 result carries no row index; it stays -1 until the first tap.
	 */
	private int updatingPosition = -1;
	/**
	 * Becomes true after any accepted invitation and does not go back to false while the screen
	 * lives, so one acceptance is enough for the caller to reload.
	 */
	private boolean reloadTrackingLinksOnBack = false;

	private ProgressDialog ProgDiag;
	private LoadTrackingLinksAsync loadTrackingLinksAsync = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shows the up arrow, which onOptionsItemSelected routes to onBackPressed.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_tracking_links);
		DatabaseHelper db = new DatabaseHelper(this);
		thisDevice = db.getThisDevice();
		db.close();

		trackingLinkList = new ArrayList<TrackingLink>();
		ListView listViewTrackingLinks = (ListView) findViewById(R.id.listViewTrackingLinks);
		listViewTrackingLinks.setEmptyView(findViewById(R.id.empty));
		trackingLinksAdapter = new TrackingLinksAdapter(this, trackingLinkList);
		listViewTrackingLinks.setAdapter(trackingLinksAdapter);
		listViewTrackingLinks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				updatingPosition = position;
				Intent updateIntent = new Intent(TrackingLinksActivity.this, TrackingLinkUpdate.class);
				updateIntent.putExtra("TrackingLinkInfo", trackingLinkList.get(position));
				startActivityForResult(updateIntent, 3100);
			}
		});

		findViewById(R.id.btnInvite).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(TrackingLinksActivity.this, TrackingLinkInvitation.class), 3200);
			}
		});

		findViewById(R.id.btnPendingInvitations).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(TrackingLinksActivity.this, PendingInvitations.class), 3300);
			}
		});

		LoadTrackingLinks();
	}

	/**
	 * Starts a fresh task each time, and the field then points at the newest task, which is the
	 * one onPause cancels.
	 */
	private void LoadTrackingLinks() {
		loadTrackingLinksAsync = new LoadTrackingLinksAsync(this);
		loadTrackingLinksAsync.execute();
	}

	@Override
	public void onBackPressed() {
		Intent retIntent = new Intent();
		// setResult has to run before super.onBackPressed, which finishes the activity. The result
		// is RESULT_OK even when nothing changed, with the extra set to false.
		retIntent.putExtra("ReloadTrackingLinks", reloadTrackingLinksOnBack);
		setResult(RESULT_OK, retIntent);
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Going up reuses the back path, so the result is set the same way.
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (loadTrackingLinksAsync != null)
			loadTrackingLinksAsync.cancel(true);
		if (ProgDiag != null)
			ProgDiag.dismiss();
	}

	/** An edited link replaces its row; an accepted invitation reloads the links. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled; case 3200 reads no data at all.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
			case 3100:
				// The edited link comes back as a Serializable extra and replaces the row
				// remembered in updatingPosition.
				trackingLinkList.set(updatingPosition, (TrackingLink) data.getSerializableExtra("TrackingLinkInfo"));
				trackingLinksAdapter.UpdateDataSet(trackingLinkList);
				break;
			case 3200:
				Toast.makeText(this, getString(R.string.label_invitation_sent), Toast.LENGTH_SHORT).show();
				break;
			case 3300:
				if (data.getBooleanExtra("ReloadTrackingLinks", false)) {
					reloadTrackingLinksOnBack = true;
					// The reload replaces the whole list rather than adding to it, because
					// UpdateTrackingLinksList builds a new list.
					LoadTrackingLinks();
				}
				break;
		}
	}

	class LoadTrackingLinksAsync extends AsyncTask<Void, Void, Boolean> {
		String taskError = "";
		/**
		 * 0 means success, 1 means no network and 3 means a server or parse failure, and each
		 * failure path returns false at once.
		 */
		short taskErrorNumber = 0;
		String jsonResponse = "";
		final Context mContext;

		public LoadTrackingLinksAsync(Context context) {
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
				// The JSON body is prefixed with "/trklnlreq" and its length in characters, so a
				// 40-character object gives "/trklnlreq 40 {...}".
				ServerRequest sr = new ServerRequest(mContext, "/trklnlreq " + requestData.length() + " " + requestData);
				sr.send();
				if (sr.hasError()) {
					taskError = sr.getError().replace("_", " ");
					taskErrorNumber = 3;
					return false;
				}
				jsonResponse = sr.getResponse();
			} catch (Exception e) {
				taskError = String.valueOf(e);
				taskErrorNumber = 3;
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean retCode) {
			super.onPostExecute(retCode);
			ProgDiag.dismiss();
			if (!retCode) {
				switch (taskErrorNumber) {
				case 1:
					Toast.makeText(mContext, taskError, Toast.LENGTH_SHORT).show();
					break;
				case 3:
					AppUtils.ShowSimpleAlert(mContext, getResources().getString(R.string.title_data_retrieval_error),
							getResources().getString(R.string.label_data_retrieval_error) + " " + taskError,
							getResources().getString(R.string.label_ok));
					break;
				}
			} else {
				// substring(10) drops "/trklnlreq", which is 10 characters long, leaving a JSON
				// array.
				UpdateTrackingLinksList(jsonResponse.substring(10));
			}
		}

		/**
		 * Builds a new list and swaps it in, so a reload does not duplicate rows. On a parse
		 * error, the rows parsed so far still replace the old list.
		 */
		private void UpdateTrackingLinksList(String jsonStr) {
			List<TrackingLink> tmpTrackingLinks = new ArrayList<TrackingLink>();
			try {
				JSONArray jaLinks = new JSONArray(jsonStr);
				int colorIndex = 0;
				for (int ix = 0; ix < jaLinks.length(); ix++) {
					JSONObject jtl = new JSONObject(jaLinks.getString(ix));
					// For each weekday a link carries an on/off flag with start and end strings,
					// plus the share-history and scheduled-tracking flags, all passed in the
					// constructor's positional order.
					tmpTrackingLinks.add(new TrackingLink(jtl.getInt("deviceLinkID"), jtl.getInt("masterDeviceID"),
							jtl.getInt("linkedDeviceID"), jtl.getInt("linkType"), jtl.getString("linkedDeviceGUID"),
							jtl.getString("linkedDeviceNick"), jtl.getString("linkedDeviceName"), jtl.getString("linkedDeviceCellNumber"),
							jtl.getBoolean("shareMyHistory"), jtl.getBoolean("scheduledTracking"),
							jtl.getBoolean("SSun"), jtl.getString("SSunStart"), jtl.getString("SSunEnd"),
							jtl.getBoolean("SMon"), jtl.getString("SMonStart"), jtl.getString("SMonEnd"),
							jtl.getBoolean("STue"), jtl.getString("STueStart"), jtl.getString("STueEnd"),
							jtl.getBoolean("SWed"), jtl.getString("SWedStart"), jtl.getString("SWedEnd"),
							jtl.getBoolean("SThu"), jtl.getString("SThuStart"), jtl.getString("SThuEnd"),
							jtl.getBoolean("SFri"), jtl.getString("SFriStart"), jtl.getString("SFriEnd"),
							jtl.getBoolean("SSat"), jtl.getString("SSatStart"), jtl.getString("SSatEnd"),
							colorIndex));
					// Wraps colour 29 back to 0, so the 31st link gets colour 0 and the 32nd gets
					// colour 1.
					if (++colorIndex >= 30) colorIndex = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The click listener and onActivityResult read this field, so after the swap they
			// index into the new list that the adapter shows.
			trackingLinkList = tmpTrackingLinks;
			trackingLinksAdapter.UpdateDataSet(trackingLinkList);
		}
	}
}
