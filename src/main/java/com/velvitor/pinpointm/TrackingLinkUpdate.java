/*
 * Edits the sharing and weekly schedule settings of a tracking link and pushes the change to a
 * server. The TrackingLink arrives in the launching intent under "TrackingLinkInfo". onCreate
 * fills the form from it and makes it read-only when the link type is 0. Save runs DataValid, then
 * DoUpdateTrackingLink, which copies the form back into that same object and starts
 * UpdateTrackingLinkAsync. The task sends the link as JSON through ServerRequest behind a progress
 * dialog, and on success hands the updated link back as the activity result.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvitor.pinpointm.sqlite.helper.DatabaseHelper;
import com.velvitor.pinpointm.sqlite.model.ThisDevice;
import com.velvitor.pinpointm.sqlite.model.TrackingLink;
import com.velvitor.pinpointm.util.AppUtils;
import com.velvitor.pinpointm.util.NetworkUtils;

public class TrackingLinkUpdate extends ActionBarActivity {

	/**
	 * Shared by the form, DoUpdateTrackingLink and the background task. The object from the intent
	 * is changed in place and returned in the result intent under the same key.
	 */
	TrackingLink trackingLink;
	private TextView lblDeviceID;
	private TextView txtDeviceNick;
	private TextView txtDeviceName;
	private TextView txtDeviceCellNumber;
	private CheckBox chkScheduledTracking;
	private TableLayout tableScheduleTracking;
	private CheckBox chkSun;
	private EditText txtSunStart;
	private EditText txtSunEnd;
	private CheckBox chkMon;
	private EditText txtMonStart;
	private EditText txtMonEnd;
	private CheckBox chkTue;
	private EditText txtTueStart;
	private EditText txtTueEnd;
	private CheckBox chkWed;
	private EditText txtWedStart;
	private EditText txtWedEnd;
	private CheckBox chkThu;
	private EditText txtThuStart;
	private EditText txtThuEnd;
	private CheckBox chkFri;
	private EditText txtFriStart;
	private EditText txtFriEnd;
	private CheckBox chkSat;
	private EditText txtSatStart;
	private EditText txtSatEnd;
	private CheckBox chkShareMyHistory;
	private Button btnSave;

	private ThisDevice thisDevice;

	/**
	 * Null until the first save. It is kept so onPause can cancel a request still in flight.
	 */
	private UpdateTrackingLinkAsync updateTrackingLinkAsync = null;
	/**
	 * Created in the task's onPreExecute and dismissed either in onPostExecute or in onPause.
	 * onPause must dismiss it because a cancelled task never reaches onPostExecute.
	 */
	private ProgressDialog ProgDiag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tracking_link_update);

		// This is our passed information
		trackingLink = (TrackingLink) getIntent().getSerializableExtra(
				"TrackingLinkInfo");

		// Keeps the soft keyboard closed when the screen opens, even though the form is full of
		// EditText time fields.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// The linked device nick must be non-null here, because String.replace throws on a null
		// replacement. For example, a nick of "Van" turns a title containing {NICK} into one
		// containing Van.
		setTitle(getString(R.string.title_activity_tracking_link_update)
				.replace("{NICK}", trackingLink.getLinkedDeviceNick()));

		// Pull up our local device info
		DatabaseHelper db = new DatabaseHelper(this);
		// The device record is read before the helper is closed. Reading it after close would use
		// a closed database.
		thisDevice = db.getThisDevice();
		db.close();

		/* let's wire our form up */
		lblDeviceID = (TextView) findViewById(R.id.lblDeviceID);
		txtDeviceNick = (TextView) findViewById(R.id.txtDeviceNick);
		txtDeviceName = (TextView) findViewById(R.id.txtDeviceName);
		txtDeviceCellNumber = (TextView) findViewById(R.id.txtDeviceCellNumber);
		chkScheduledTracking = (CheckBox) findViewById(R.id.chkScheduledTracking);
		tableScheduleTracking = (TableLayout) findViewById(R.id.tableScheduleTracking);
		chkSun = (CheckBox) findViewById(R.id.chkSun);
		txtSunStart = (EditText) findViewById(R.id.txtSunStart);
		txtSunEnd = (EditText) findViewById(R.id.txtSunEnd);
		chkMon = (CheckBox) findViewById(R.id.chkMon);
		txtMonStart = (EditText) findViewById(R.id.txtMonStart);
		txtMonEnd = (EditText) findViewById(R.id.txtMonEnd);
		chkTue = (CheckBox) findViewById(R.id.chkTue);
		txtTueStart = (EditText) findViewById(R.id.txtTueStart);
		txtTueEnd = (EditText) findViewById(R.id.txtTueEnd);
		chkWed = (CheckBox) findViewById(R.id.chkWed);
		txtWedStart = (EditText) findViewById(R.id.txtWedStart);
		txtWedEnd = (EditText) findViewById(R.id.txtWedEnd);
		chkThu = (CheckBox) findViewById(R.id.chkThu);
		txtThuStart = (EditText) findViewById(R.id.txtThuStart);
		txtThuEnd = (EditText) findViewById(R.id.txtThuEnd);
		chkFri = (CheckBox) findViewById(R.id.chkFri);
		txtFriStart = (EditText) findViewById(R.id.txtFriStart);
		txtFriEnd = (EditText) findViewById(R.id.txtFriEnd);
		chkSat = (CheckBox) findViewById(R.id.chkSat);
		txtSatStart = (EditText) findViewById(R.id.txtSatStart);
		txtSatEnd = (EditText) findViewById(R.id.txtSatEnd);
		chkShareMyHistory = (CheckBox) findViewById(R.id.chkShareMyHistory);
		btnSave = (Button) findViewById(R.id.btnSave);

		// While the box is checked the schedule table is shown. GONE also removes it from the
		// layout, so the fields below move up instead of leaving a gap.
		chkScheduledTracking
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Reads the field rather than the isChecked argument. Both refer to the
						// same box, so the result is identical.
						if (chkScheduledTracking.isChecked()) {
							tableScheduleTracking.setVisibility(View.VISIBLE);
						} else {
							tableScheduleTracking.setVisibility(View.GONE);
						}
					}
				});

		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DataValid()) {
					DoUpdateTrackingLink();
				}
			}
		});

		// Runs after the listener is attached, so the setChecked call inside FillFormData may also
		// fire the listener. Both paths set the same visibility.
		FillFormData();

		boolean blockForm = false;

		// A link type of 0 makes the whole form read-only. No other value blocks it.
		if (trackingLink.getLinkType() == 0) {
			blockForm = true;
		}

		if (blockForm) { // Disable everything on the form.

			chkScheduledTracking.setEnabled(false);
			chkSun.setEnabled(false);
			txtSunStart.setEnabled(false);
			txtSunEnd.setEnabled(false);
			chkMon.setEnabled(false);
			txtMonStart.setEnabled(false);
			txtMonEnd.setEnabled(false);
			chkTue.setEnabled(false);
			txtTueStart.setEnabled(false);
			txtTueEnd.setEnabled(false);
			chkWed.setEnabled(false);
			txtWedStart.setEnabled(false);
			txtWedEnd.setEnabled(false);
			chkThu.setEnabled(false);
			txtThuStart.setEnabled(false);
			txtThuEnd.setEnabled(false);
			chkFri.setEnabled(false);
			txtFriStart.setEnabled(false);
			txtFriEnd.setEnabled(false);
			chkSat.setEnabled(false);
			txtSatStart.setEnabled(false);
			txtSatEnd.setEnabled(false);
			chkShareMyHistory.setEnabled(false);

			// Hiding Save is what stops validation and the update from ever running for a blocked
			// link. Disabling the inputs alone would not.
			btnSave.setVisibility(View.GONE);

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// cancel(true) may interrupt the background thread. After a cancel, onPostExecute does not
		// run, so no result is set and the activity stays open.
		if (updateTrackingLinkAsync != null) {
			updateTrackingLinkAsync.cancel(true);
		}
		if (ProgDiag != null) {
			ProgDiag.dismiss();
		}
	}

	/**
	 * Copies every field of trackingLink into the views. The GUID is upper-cased for display only;
	 * the stored value is left as it was.
	 */
	private void FillFormData() {

		lblDeviceID.setText(trackingLink.getLinkedDeviceGUID().toUpperCase());
		txtDeviceNick.setText(trackingLink.getLinkedDeviceNick());
		txtDeviceName.setText(trackingLink.getLinkedDeviceName());
		txtDeviceCellNumber.setText(trackingLink.getLinkedDeviceCellNumber());

		chkShareMyHistory.setChecked(trackingLink.getShareMyHistory());
		
		// setChecked triggers the visibility listener only when the state actually changes, which
		// is why the visibility is also set explicitly below.
		chkScheduledTracking.setChecked(trackingLink.getScheduledTracking());
		
		chkSun.setChecked(trackingLink.getSun());
		txtSunStart.setText(trackingLink.getSunStart());
		txtSunEnd.setText(trackingLink.getSunEnd());
		chkMon.setChecked(trackingLink.getMon());
		txtMonStart.setText(trackingLink.getMonStart());
		txtMonEnd.setText(trackingLink.getMonEnd());
		chkTue.setChecked(trackingLink.getTue());
		txtTueStart.setText(trackingLink.getTueStart());
		txtTueEnd.setText(trackingLink.getTueEnd());
		chkWed.setChecked(trackingLink.getWed());
		txtWedStart.setText(trackingLink.getWedStart());
		txtWedEnd.setText(trackingLink.getWedEnd());
		chkThu.setChecked(trackingLink.getThu());
		txtThuStart.setText(trackingLink.getThuStart());
		txtThuEnd.setText(trackingLink.getThuEnd());
		chkFri.setChecked(trackingLink.getFri());
		txtFriStart.setText(trackingLink.getFriStart());
		txtFriEnd.setText(trackingLink.getFriEnd());
		chkSat.setChecked(trackingLink.getSat());
		txtSatStart.setText(trackingLink.getSatStart());
		txtSatEnd.setText(trackingLink.getSatEnd());
		
		// Needed because an unchecked box given false fires no change event. Without this, the
		// table would keep whatever visibility the layout declares.
		if(trackingLink.getScheduledTracking()) {
			tableScheduleTracking.setVisibility(View.VISIBLE);
		} else {
			tableScheduleTracking.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Returns false at the first failure, so at most one field error is shown per tap. When
	 * scheduling is off, no time field is checked. When it is on, all fourteen times must be valid
	 * for every day, checked or not, before any range check runs. The network check comes last and
	 * applies in both cases.
	 */
	private boolean DataValid() {

		boolean retVal = true;
		
		if(chkScheduledTracking.isChecked()) {
			
			// Validate Time fields
			//
			
			// SUN
			if (AppUtils.IsTimeValid(txtSunStart.getText().toString()) == false) {
				// Each format error is a red HTML message on the failing field. The same string
				// resource is used for both format and range failures.
				txtSunStart.setError(Html.fromHtml("<font color='red'>"
						+ getResources().getString(
								R.string.label_time_format_range_invalid)
						+ "</font>"));
				return false;
			}
			if (AppUtils.IsTimeValid(txtSunEnd.getText().toString()) == false) {
				txtSunEnd.setError(Html.fromHtml("<font color='red'>"
						+ getResources().getString(
								R.string.label_time_format_range_invalid)
						+ "</font>"));
				return false;
			}
			
			// MON
			if (AppUtils.IsTimeValid(txtMonStart.getText().toString()) == false) {
				txtMonStart.setError(Html.fromHtml("<font color='red'>"
						+ getResources().getString(
								R.string.label_time_format_range_invalid)
						+ "</font>"));
				return false;
			}
			if (AppUtils.IsTimeValid(txtMonEnd.getText().toString()) == false) {
				txtMonEnd.setError(Html.fromHtml("<font color='red'>"
						+ getResources().getString(
								R.string.label_time_format_range_invalid)
						+ "</font>"));
				return false;
			}
			
			// TUE
			if (AppUtils.IsTimeValid(txtTueStart.getText().toString()) == false) {
				txtTueStart.setError(Html.fromHtml("<font color='red'>"
						+ getResources().getString(
								R.string.label_time_format_range_invalid)
						+ "</font>"));
				return false;
			}
			if (AppUtils.IsTimeValid(txtTueEnd.getText().toString()) == false) {
				txtTueEnd.setError(Html.fromHtml("<font color='red'>"
						+ getResources().getString(
								R.string.label_time_format_range_invalid)
						+ "</font>"));
				return false;
			}
			
			// WED
			if (AppUtils.IsTimeValid(txtWedStart.getText().toString()) == false) {
				txtWedStart.setError(Html.fromHtml("<font color='red'>"
						+ getResources().getString(
								R.string.label_time_format_range_invalid)
						+ "</font>"));
				return false;
			}
			if (AppUtils.IsTimeValid(txtWedEnd.getText().toString()) == false) {
				txtWedEnd.setError(Html.fromHtml("<font color='red'>"
						+ getResources().getString(
								R.string.label_time_format_range_invalid)
						+ "</font>"));
				return false;
			}
			
			// THU
			if (AppUtils.IsTimeValid(txtThuStart.getText().toString()) == false) {
				txtThuStart.setError(Html.fromHtml("<font color='red'>"
						+ getResources().getString(
								R.string.label_time_format_range_invalid)
						+ "</font>"));
				return false;
			}
			if (AppUtils.IsTimeValid(txtThuEnd.getText().toString()) == false) {
				txtThuEnd.setError(Html.fromHtml("<font color='red'>"
						+ getResources().getString(
								R.string.label_time_format_range_invalid)
						+ "</font>"));
				return false;
			}
			
			// FRI
			if (AppUtils.IsTimeValid(txtFriStart.getText().toString()) == false) {
				txtFriStart.setError(Html.fromHtml("<font color='red'>"
						+ getResources().getString(
								R.string.label_time_format_range_invalid)
						+ "</font>"));
				return false;
			}
			if (AppUtils.IsTimeValid(txtFriEnd.getText().toString()) == false) {
				txtFriEnd.setError(Html.fromHtml("<font color='red'>"
						+ getResources().getString(
								R.string.label_time_format_range_invalid)
						+ "</font>"));
				return false;
			}
			
			// SAT
			if (AppUtils.IsTimeValid(txtSatStart.getText().toString()) == false) {
				txtSatStart.setError(Html.fromHtml("<font color='red'>"
						+ getResources().getString(
								R.string.label_time_format_range_invalid)
						+ "</font>"));
				return false;
			}
			if (AppUtils.IsTimeValid(txtSatEnd.getText().toString()) == false) {
				txtSatEnd.setError(Html.fromHtml("<font color='red'>"
						+ getResources().getString(
								R.string.label_time_format_range_invalid)
						+ "</font>"));
				return false;
			}
			
			//
			// Validate that the end time is after the start time
			//
			
			//SUN
			if (!AppUtils.IsTimeRangeValid(txtSunStart.getText().toString(),txtSunEnd.getText().toString())) {
				txtSunStart.setError(Html.fromHtml("<font color='red'>"
						+ getResources().getString(
								R.string.label_time_format_range_invalid)
						+ "</font>"));
				return false;
			}
			
			//MON
			if (!AppUtils.IsTimeRangeValid(txtMonStart.getText().toString(),txtMonEnd.getText().toString())) {
				txtMonStart.setError(Html.fromHtml("<font color='red'>"
						+ getResources().getString(
								R.string.label_time_format_range_invalid)
						+ "</font>"));
				return false;
			}
			
			//TUE
			if (!AppUtils.IsTimeRangeValid(txtTueStart.getText().toString(),txtTueEnd.getText().toString())) {
				txtTueStart.setError(Html.fromHtml("<font color='red'>"
						+ getResources().getString(
								R.string.label_time_format_range_invalid)
						+ "</font>"));
				return false;
			}
			
			//WED
			if (!AppUtils.IsTimeRangeValid(txtWedStart.getText().toString(),txtWedEnd.getText().toString())) {
				txtWedStart.setError(Html.fromHtml("<font color='red'>"
						+ getResources().getString(
								R.string.label_time_format_range_invalid)
						+ "</font>"));
				return false;
			}
			
			//THU
			if (!AppUtils.IsTimeRangeValid(txtThuStart.getText().toString(),txtThuEnd.getText().toString())) {
				txtThuStart.setError(Html.fromHtml("<font color='red'>"
						+ getResources().getString(
								R.string.label_time_format_range_invalid)
						+ "</font>"));
				return false;
			}
			
			//FRI
			if (!AppUtils.IsTimeRangeValid(txtFriStart.getText().toString(),txtFriEnd.getText().toString())) {
				txtFriStart.setError(Html.fromHtml("<font color='red'>"
						+ getResources().getString(
								R.string.label_time_format_range_invalid)
						+ "</font>"));
				return false;
			}
			
			//SAT
			if (!AppUtils.IsTimeRangeValid(txtSatStart.getText().toString(),txtSatEnd.getText().toString())) {
				txtSatStart.setError(Html.fromHtml("<font color='red'>"
						+ getResources().getString(
								R.string.label_time_format_range_invalid)
						+ "</font>"));
				return false;
			}
			
			// Validate that at least one day is checked.
			//
			
			if(chkSun.isChecked() == false && chkMon.isChecked() == false && chkTue.isChecked() == false && chkWed.isChecked() == false 
					&& chkThu.isChecked() == false && chkFri.isChecked() == false && chkSat.isChecked() == false) {
				
				AppUtils.ShowSimpleAlert(
						this,
						getString(R.string.title_missing_requirement),
						getString(R.string.label_day_missing),
						getString(R.string.label_ok));
				return false;
			}
			
		}
		
		// Validate that the device has network connectivity.
		//
		if (!NetworkUtils.isNetworkConnected(this)) {
			AppUtils.ShowSimpleAlert(this,
					getString(R.string.title_missing_requirement),
					getString(R.string.label_no_network_connectivity),
					getString(R.string.label_ok));
			retVal = false;
		}

		return retVal;
	}

	/**
	 * The shared flags are always copied. The day fields are copied only when scheduling is on, so
	 * unticking scheduling saves the previous day and time values from the object unchanged.
	 */
	private void DoUpdateTrackingLink() {

		trackingLink.setShareMyHistory(chkShareMyHistory.isChecked());
		
		trackingLink.setScheduledTracking(chkScheduledTracking.isChecked());
		if(chkScheduledTracking.isChecked()) {
			trackingLink.setSun(chkSun.isChecked());
			trackingLink.setSunStart(txtSunStart.getText().toString());
			trackingLink.setSunEnd(txtSunEnd.getText().toString());
			trackingLink.setMon(chkMon.isChecked());
			trackingLink.setMonStart(txtMonStart.getText().toString());
			trackingLink.setMonEnd(txtMonEnd.getText().toString());
			trackingLink.setTue(chkTue.isChecked());
			trackingLink.setTueStart(txtTueStart.getText().toString());
			trackingLink.setTueEnd(txtTueEnd.getText().toString());
			trackingLink.setWed(chkWed.isChecked());
			trackingLink.setWedStart(txtWedStart.getText().toString());
			trackingLink.setWedEnd(txtWedEnd.getText().toString());
			trackingLink.setThu(chkThu.isChecked());
			trackingLink.setThuStart(txtThuStart.getText().toString());
			trackingLink.setThuEnd(txtThuEnd.getText().toString());
			trackingLink.setFri(chkFri.isChecked());
			trackingLink.setFriStart(txtFriStart.getText().toString());
			trackingLink.setFriEnd(txtFriEnd.getText().toString());
			trackingLink.setSat(chkSat.isChecked());
			trackingLink.setSatStart(txtSatStart.getText().toString());
			trackingLink.setSatEnd(txtSatEnd.getText().toString());
		}
		
		// A fresh task is made on each save, since an AsyncTask instance can be executed only
		// once.
		updateTrackingLinkAsync = new UpdateTrackingLinkAsync(this);
		updateTrackingLinkAsync.execute(new Void[0]);

	}

	/**
	 * Non-static inner class, so it reads and writes the activity's trackingLink, ProgDiag and
	 * views directly. Its callbacks other than doInBackground run on the UI thread.
	 */
	class UpdateTrackingLinkAsync extends AsyncTask<Void, Void, Boolean> {

		String taskError = "";
		/**
		 * Set by doInBackground before it returns false: 1 means no network and 3 means the server
		 * reported an error. onPostExecute switches on this value.
		 */
		short taskErrorNumber = 0;

		String jsonResponse = "";

		final Context mContext;
		/**
		 * Set true in onPreExecute and false at the end of onPostExecute. IsRunning reports it.
		 */
		boolean _running;

		public UpdateTrackingLinkAsync(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			taskError = "";

			_running = true;
			// Built on the UI thread in onPreExecute. It is stored in the activity field so
			// onPause can reach it.
			ProgDiag = new ProgressDialog(mContext);
			ProgDiag.setTitle(getResources().getString(
					R.string.title_updating_info));
			ProgDiag.setMessage(getResources().getString(R.string.label_wait));
			ProgDiag.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			// Verify there is REALLY a network connection
			//
			if (!NetworkUtils.isNetworkConnected(mContext)) {
				taskError = getString(R.string.label_no_network_connectivity);
				taskErrorNumber = 1;
				return false;
			} else {
				String cmdData = trackingLink.ToJSON();
				// The prefix carries the JSON length in chars as String.length counts them. A
				// 42-char JSON body gives "/trklnupdate 42 " followed by the JSON.
				cmdData = "/trklnupdate " + cmdData.length() + " " + cmdData;

				ServerRequest sr = new ServerRequest(mContext, cmdData);
				// send runs on this background thread. The response and the error state are read
				// from the same ServerRequest afterwards.
				sr.send();
				String res = sr.getResponse();

				if (!sr.hasError()) {
					jsonResponse = res;
				} else {
					// Underscores in the server error become spaces. The case 3 alert itself shows
					// a fixed message rather than this text.
					taskError = sr.getError().replace("_", " ");
					taskErrorNumber = 3;
					return false;
				}
			}

			return true;
		}

		@Override
		protected void onPostExecute(final Boolean retCode) {
			super.onPostExecute(retCode);

			// Dismissed before any toast or alert, so the dialog never sits on top of the outcome.
			ProgDiag.dismiss();

			if (!retCode) {
				switch (taskErrorNumber) {
				case 1: // No network connectivity
					Toast.makeText(mContext, taskError, Toast.LENGTH_SHORT)
							.show();
					break;
				case 2:
					Toast.makeText(mContext, taskError, Toast.LENGTH_SHORT)
							.show();
					break;
				case 3: // Server reported Error Message
					String popMsg = getResources().getString(
							R.string.label_unable_to_update);
					// The nick is taken from the on-screen field, trimmed, not from trackingLink.
					popMsg = popMsg.replace("{NICK}", txtDeviceNick.getText()
							.toString().trim());
					AppUtils.ShowSimpleAlert(
							mContext,
							getResources().getString(
									R.string.title_update_error),
							popMsg,
							getResources().getString(R.string.label_ok));
					break;
				}
			} else { // Everything is cool
				// The changed link goes back under the same "TrackingLinkInfo" key it came in on.
				// With RESULT_OK, the caller can replace its copy.
				Intent retIntent = new Intent();
				retIntent.putExtra("TrackingLinkInfo", trackingLink);
				setResult(RESULT_OK, retIntent);
				finish();
			}
			_running = false;
		}

		public boolean IsRunning() {
			return _running;
		}
	}

}
