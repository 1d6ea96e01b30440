/*
 * Shows one pending location-sharing invitation, lets the user edit its sharing options or act on
 * it, and reports the outcome to the calling screen. onCreate reads the invitation from the
 * launching intent and the local device record from the database, binds the views and wires the
 * buttons, then FillFormData picks one of three layouts: an invitation this device sent that is
 * still open, one this device sent that was rejected, or one it received. Submit runs DataValid
 * and then DoSaveOrAccept, and Reject/Delete goes through a confirmation dialog to
 * DoContinueDeleteOrReject. Both paths write an action code (1 to 4) into a new
 * UpdatePendingInvitationAsync task. The task posts the invitation as JSON to the server and, on
 * success, returns the action and the invitation as the activity result and finishes.
 */
package com.velvitor.pinpointm;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvitor.pinpointm.sqlite.helper.DatabaseHelper;
import com.velvitor.pinpointm.sqlite.model.PendingInvitation;
import com.velvitor.pinpointm.sqlite.model.ThisDevice;
import com.velvitor.pinpointm.util.AppUtils;
import com.velvitor.pinpointm.util.NetworkUtils;

import org.json.JSONObject;

public class PendingInvitationsUpdate extends ActionBarActivity {

    /**
     * Loaded once in onCreate; its device ID is sent as the requester in every update request.
     */
    private ThisDevice thisDevice;
    /**
     * The invitation read from the intent extra "PendingInvitationInfo"; the form is filled from
     * it, edits are written back into it before upload, and it is returned to the caller in the
     * result intent.
     */
    PendingInvitation pendingInvitation;

    /**
     * Null until the first task runs; onPreExecute creates and shows it, and both onPostExecute
     * and onPause dismiss it.
     */
    private ProgressDialog ProgDiag;

    /**
     * Holds the most recently started task so that onPause can cancel it; each Submit or confirmed
     * Reject/Delete replaces it with a new instance.
     */
    private UpdatePendingInvitationAsync updatePendingInvitationAsync = null;

    private TextView title_invitation_update;
    private TextView subtitle_invitation_update;
    private TextView lblDate;
    private TextView header_device_info;
    private LinearLayout layout_device_id;
    private TextView lblDeviceID;
    private LinearLayout layout_device_nick;
    private TextView lblDeviceNick;
    private TextView label_device_name;
    private TextView lblDeviceName;
    private LinearLayout layout_device_phone_number;
    private TextView label_device_phone_number;
    private TextView lblDevicePhoneNumber;
    private LinearLayout layout_location_shares;
    private CheckBox chkShareMyHistory;
    private CheckBox chkScheduledTracking;
    /**
     * Holds the per-day schedule rows; it is visible only while chkScheduledTracking is checked.
     */
    private TableLayout tableScheduleTracking;
    /**
     * Each weekday has the same trio: a checkbox to enable the day plus start and end time fields,
     * which DataValid checks as a pair.
     */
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
    private Button btnSubmit;
    private Button btnReject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_invitations_update);

        // The caller must supply this extra; if it is missing the value is null and FillFormData
        // fails on its first getDate call.
        pendingInvitation = (PendingInvitation)getIntent().getSerializableExtra("PendingInvitationInfo");

        // The device record is read and the helper closed right away, so no database handle stays
        // open while the screen is showing.
        DatabaseHelper db = new DatabaseHelper(this);
        thisDevice = db.getThisDevice();
        db.close();

        // Keeps the soft keyboard hidden on entry even though the layout contains editable time
        // fields.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        title_invitation_update = (TextView)findViewById(R.id.title_invitation_update);
        subtitle_invitation_update = (TextView)findViewById(R.id.subtitle_invitation_update);
        lblDate = (TextView)findViewById(R.id.lblDate);
        header_device_info = (TextView)findViewById(R.id.header_device_info);
        layout_device_id = (LinearLayout)findViewById(R.id.layout_device_id);
        lblDeviceID = (TextView)findViewById(R.id.lblDeviceID);
        layout_device_nick = (LinearLayout)findViewById(R.id.layout_device_nick);
        lblDeviceNick = (TextView)findViewById(R.id.lblDeviceNick);
        label_device_name = (TextView)findViewById(R.id.label_device_name);
        lblDeviceName = (TextView)findViewById(R.id.lblDeviceName);
        layout_device_phone_number = (LinearLayout)findViewById(R.id.layout_device_phone_number);
        label_device_phone_number = (TextView)findViewById(R.id.label_device_phone_number);
        lblDevicePhoneNumber = (TextView)findViewById(R.id.lblDevicePhoneNumber);
        layout_location_shares = (LinearLayout)findViewById(R.id.layout_location_shares);
        chkScheduledTracking = (CheckBox)findViewById(R.id.chkScheduledTracking);
        tableScheduleTracking = (TableLayout)findViewById(R.id.tableScheduleTracking);
        chkSun = (CheckBox)findViewById(R.id.chkSun);
        txtSunStart = (EditText)findViewById(R.id.txtSunStart);
        txtSunEnd = (EditText)findViewById(R.id.txtSunEnd);
        chkMon = (CheckBox)findViewById(R.id.chkMon);
        txtMonStart = (EditText)findViewById(R.id.txtMonStart);
        txtMonEnd = (EditText)findViewById(R.id.txtMonEnd);
        chkTue = (CheckBox)findViewById(R.id.chkTue);
        txtTueStart = (EditText)findViewById(R.id.txtTueStart);
        txtTueEnd = (EditText)findViewById(R.id.txtTueEnd);
        chkWed = (CheckBox)findViewById(R.id.chkWed);
        txtWedStart = (EditText)findViewById(R.id.txtWedStart);
        txtWedEnd = (EditText)findViewById(R.id.txtWedEnd);
        chkThu = (CheckBox)findViewById(R.id.chkThu);
        txtThuStart = (EditText)findViewById(R.id.txtThuStart);
        txtThuEnd = (EditText)findViewById(R.id.txtThuEnd);
        chkFri = (CheckBox)findViewById(R.id.chkFri);
        txtFriStart = (EditText)findViewById(R.id.txtFriStart);
        txtFriEnd = (EditText)findViewById(R.id.txtFriEnd);
        chkSat = (CheckBox)findViewById(R.id.chkSat);
        txtSatStart = (EditText)findViewById(R.id.txtSatStart);
        txtSatEnd = (EditText)findViewById(R.id.txtSatEnd);
        chkShareMyHistory = (CheckBox)findViewById(R.id.chkShareMyHistory);
        btnReject = (Button) findViewById(R.id.btnReject);
        btnSubmit = (Button)findViewById(R.id.btnSubmit);

        // Keeps the schedule table in step with the checkbox whenever the user toggles it; it
        // reads the checkbox itself, which matches the isChecked argument.
        chkScheduledTracking.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(chkScheduledTracking.isChecked()){
                    tableScheduleTracking.setVisibility(View.VISIBLE);
                }else{
                    tableScheduleTracking.setVisibility(View.GONE);
                }
            }
        });

        // Reject/Delete skips validation because the form values do not matter for these actions;
        // a confirmation dialog opens first.
        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DoDeleteOrReject();
            }
        });

        // The upload starts only when every check in DataValid passes; otherwise the error stays
        // on the form and nothing is sent.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DataValid()) {
                    DoSaveOrAccept();
                }
            }
        });

        // Must run after every findViewById above, because it writes into all of these views.
        FillFormData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling abandons a request in flight when the screen is paused. A cancelled AsyncTask
        // does not call onPostExecute, so the progress dialog is dismissed here instead.
        if(updatePendingInvitationAsync != null) updatePendingInvitationAsync.cancel(true);
        if(ProgDiag != null) ProgDiag.dismiss();
    }

    /**
     * Chooses the layout from getMyInvitation and getStatus. For a sent invitation with status 0
     * or 1, the form is editable with Delete and Save. With status 2 or higher, the title shows it
     * was rejected, the sharing options are hidden and only Delete is left. For a received
     * invitation, the form offers Reject and Accept and starts from default options.
     */
    private void FillFormData(){
        lblDate.setText(AppUtils.FormatDateWithText(this, pendingInvitation.getDate()));

        String tmpStr;
        if(pendingInvitation.getMyInvitation()){
            if(pendingInvitation.getStatus() < 2) {
                tmpStr = getString(R.string.title_pending_invitation_sent);
                // Type 0 invitations are shown by nick. Any other type is shown by name, and its
                // contact row later shows an email address.
                if (pendingInvitation.getType() == 0) {
                    // The value is wrapped in bold tags in place of {NICK} and rendered through
                    // Html.fromHtml on the next assignment below.
                    tmpStr = tmpStr.replace("{NICK}", "<b>" + pendingInvitation.getNick() + "</b>");
                } else {
                    tmpStr = tmpStr.replace("{NICK}", "<b>" + pendingInvitation.getName() + "</b>");
                }
                title_invitation_update.setTextColor( getResources().getColor(R.color.darkgreen));
                layout_location_shares.setVisibility(View.VISIBLE);
                btnReject.setVisibility(View.VISIBLE);
                btnReject.setText(getString(R.string.label_button_delete));
                btnSubmit.setVisibility(View.VISIBLE);
                btnSubmit.setText(getString(R.string.label_button_save));
            }else{
                tmpStr = getString(R.string.title_pending_invitation_rejected);
                // Uses the same nick-or-name choice by type as the open case, in a single
                // expression.
                tmpStr = tmpStr.replace("{NICK}", "<b>" + (pendingInvitation.getType() == 0 ? pendingInvitation.getNick() : pendingInvitation.getName()) + "</b>");
                title_invitation_update.setTextColor( getResources().getColor(R.color.maroon));
                layout_location_shares.setVisibility(View.GONE);
                btnReject.setText(getString(R.string.label_button_delete));
                btnSubmit.setVisibility(View.GONE);
            }
            title_invitation_update.setText(Html.fromHtml(tmpStr));
            subtitle_invitation_update.setVisibility(View.GONE);
            header_device_info.setText(getString(R.string.label_who_you_invited));
            // Type 0 shows the device ID and nick rows and hides the contact row. Other types hide
            // both rows and show the email address instead.
            if(pendingInvitation.getType() == 0) {
                layout_device_id.setVisibility(View.VISIBLE);
                lblDeviceID.setText(pendingInvitation.getGUID());
                layout_device_nick.setVisibility(View.VISIBLE);
                lblDeviceNick.setText(pendingInvitation.getNick());
                lblDeviceName.setText(pendingInvitation.getName());
                layout_device_phone_number.setVisibility(View.GONE);
            }else{
                layout_device_id.setVisibility(View.GONE);
                layout_device_nick.setVisibility(View.GONE);
                lblDeviceName.setText(pendingInvitation.getName());
                layout_device_phone_number.setVisibility(View.VISIBLE);
                // The phone-number row is reused for the email address, so its label is swapped to
                // read as email.
                label_device_phone_number.setText(getString(R.string.label_email));
                lblDevicePhoneNumber.setText(pendingInvitation.getEmail());
            }
            // The stored options are loaded even when the schedule table starts hidden, so
            // checking the box later shows the saved days and times rather than blank fields.
            chkShareMyHistory.setChecked(pendingInvitation.getShareMyHistory());
            chkScheduledTracking.setChecked(pendingInvitation.getScheduledTracking());
            FillScheduledTracking();
            // Visibility is set here explicitly because setChecked fires the listener only when
            // the state actually changes. If the box was already in that state, the table would
            // otherwise keep its layout default.
            if(pendingInvitation.getScheduledTracking()){
                tableScheduleTracking.setVisibility(View.VISIBLE);
            }else{
                tableScheduleTracking.setVisibility(View.GONE);
            }
        }else{
            // For a received invitation, both the title and the subtitle name the inviter by nick.
            tmpStr = getString(R.string.title_pending_invitation_received);
            tmpStr = tmpStr.replace("{NICK}", "<b>" + pendingInvitation.getNick() + "</b>");
            title_invitation_update.setText(Html.fromHtml(tmpStr));
            title_invitation_update.setTextColor( getResources().getColor(R.color.royalblue));
            subtitle_invitation_update.setVisibility(View.VISIBLE);
            tmpStr = getString(R.string.subtitle_pending_invitation_received);
            tmpStr = tmpStr.replace("{NICK}", "<b>" + pendingInvitation.getNick() + "</b>");
            subtitle_invitation_update.setText(Html.fromHtml(tmpStr));
            header_device_info.setText(getString(R.string.label_who_is_inviting));
            layout_device_id.setVisibility(View.VISIBLE);
            lblDeviceID.setText(pendingInvitation.getGUID());
            layout_device_nick.setVisibility(View.VISIBLE);
            lblDeviceNick.setText(pendingInvitation.getNick());
            lblDeviceName.setText(pendingInvitation.getName());
            layout_device_phone_number.setVisibility(View.VISIBLE);
            label_device_phone_number.setText(getString(R.string.label_device_phone_number));
            // A received invitation shows the inviter's cell number in the contact row, under the
            // phone-number label restored just above.
            lblDevicePhoneNumber.setText(pendingInvitation.getCellNumber());
            layout_location_shares.setVisibility(View.VISIBLE);
            // Received invitations start with history sharing on and scheduled tracking off.
            // FillScheduledTracking is not called, so the day fields keep their layout defaults
            // until the user fills them.
            chkShareMyHistory.setChecked(true);
            chkScheduledTracking.setChecked(false);
            if(chkScheduledTracking.isChecked()){
                tableScheduleTracking.setVisibility(View.VISIBLE);
            }else{
                tableScheduleTracking.setVisibility(View.GONE);
            }
            btnReject.setVisibility(View.VISIBLE);
            btnReject.setText(getString(R.string.label_button_reject));
            btnSubmit.setVisibility(View.VISIBLE);
            btnSubmit.setText(getString(R.string.label_button_accept));
        }
    }

    /**
     * Copies the seven days' enabled flags and start/end strings from the invitation into the
     * schedule table, Sunday through Saturday.
     */
    private void FillScheduledTracking(){
        chkSun.setChecked(pendingInvitation.getSun());
        txtSunStart.setText(pendingInvitation.getSunStart());
        txtSunEnd.setText(pendingInvitation.getSunEnd());
        chkMon.setChecked(pendingInvitation.getMon());
        txtMonStart.setText(pendingInvitation.getMonStart());
        txtMonEnd.setText(pendingInvitation.getMonEnd());
        chkTue.setChecked(pendingInvitation.getTue());
        txtTueStart.setText(pendingInvitation.getTueStart());
        txtTueEnd.setText(pendingInvitation.getTueEnd());
        chkWed.setChecked(pendingInvitation.getWed());
        txtWedStart.setText(pendingInvitation.getWedStart());
        txtWedEnd.setText(pendingInvitation.getWedEnd());
        chkThu.setChecked(pendingInvitation.getThu());
        txtThuStart.setText(pendingInvitation.getThuStart());
        txtThuEnd.setText(pendingInvitation.getThuEnd());
        chkFri.setChecked(pendingInvitation.getFri());
        txtFriStart.setText(pendingInvitation.getFriStart());
        txtFriEnd.setText(pendingInvitation.getFriEnd());
        chkSat.setChecked(pendingInvitation.getSat());
        txtSatStart.setText(pendingInvitation.getSatStart());
        txtSatEnd.setText(pendingInvitation.getSatEnd());
    }

    /**
     * Checks only when scheduled tracking is on. Each day's time range is checked in order from
     * Sunday to Saturday, including days whose checkbox is off, and the method stops at the first
     * failure with the error on that day's start field. For example, if Sunday is valid and Monday
     * is not, txtMonStart gets the error and Tuesday onward is not checked. The ranges are checked
     * before the day checkboxes, so an all-unchecked form with a bad range shows the range error
     * first.
     */
    private boolean DataValid(){
        if(chkScheduledTracking.isChecked()){
            if(!AppUtils.IsTimeRangeValid(txtSunStart.getText().toString(), txtSunEnd.getText().toString())){
                txtSunStart.setError(Html.fromHtml("<font color='red'>" + getResources().getString(R.string.label_time_format_range_invalid) + "</font>"));
                return false;
            }
            if(!AppUtils.IsTimeRangeValid(txtMonStart.getText().toString(), txtMonEnd.getText().toString())){
                txtMonStart.setError(Html.fromHtml("<font color='red'>" + getResources().getString(R.string.label_time_format_range_invalid) + "</font>"));
                return false;
            }
            if(!AppUtils.IsTimeRangeValid(txtTueStart.getText().toString(), txtTueEnd.getText().toString())){
                txtTueStart.setError(Html.fromHtml("<font color='red'>" + getResources().getString(R.string.label_time_format_range_invalid) + "</font>"));
                return false;
            }
            if(!AppUtils.IsTimeRangeValid(txtWedStart.getText().toString(), txtWedEnd.getText().toString())){
                txtWedStart.setError(Html.fromHtml("<font color='red'>" + getResources().getString(R.string.label_time_format_range_invalid) + "</font>"));
                return false;
            }
            if(!AppUtils.IsTimeRangeValid(txtThuStart.getText().toString(), txtThuEnd.getText().toString())){
                txtThuStart.setError(Html.fromHtml("<font color='red'>" + getResources().getString(R.string.label_time_format_range_invalid) + "</font>"));
                return false;
            }
            if(!AppUtils.IsTimeRangeValid(txtFriStart.getText().toString(), txtFriEnd.getText().toString())){
                txtFriStart.setError(Html.fromHtml("<font color='red'>" + getResources().getString(R.string.label_time_format_range_invalid) + "</font>"));
                return false;
            }
            if(!AppUtils.IsTimeRangeValid(txtSatStart.getText().toString(), txtSatEnd.getText().toString())){
                txtSatStart.setError(Html.fromHtml("<font color='red'>" + getResources().getString(R.string.label_time_format_range_invalid) + "</font>"));
                return false;
            }
            // Even when every range is valid, at least one of the seven days must be checked;
            // otherwise an alert is shown and nothing is sent.
            if(!(chkSun.isChecked() || chkMon.isChecked() || chkTue.isChecked() || chkWed.isChecked() || chkThu.isChecked() || chkFri.isChecked() || chkSat.isChecked())){
                AppUtils.ShowSimpleAlert( this, getString(R.string.title_missing_requirement), getString(R.string.label_day_missing), getString(R.string.label_ok) );
                return false;
            }
        }
        return true;

    }

    /**
     * Copies the form into pendingInvitation and starts the upload. When scheduled tracking is
     * off, only the two flags are updated. The day fields keep their earlier values and are still
     * included in the request JSON.
     */
    private void DoSaveOrAccept(){
        pendingInvitation.setShareMyHistory(chkShareMyHistory.isChecked());
        pendingInvitation.setScheduledTracking(chkScheduledTracking.isChecked());
        if(chkScheduledTracking.isChecked()){
            pendingInvitation.setSun(chkSun.isChecked());
            pendingInvitation.setSunStart(txtSunStart.getText().toString());
            pendingInvitation.setSunEnd(txtSunEnd.getText().toString());
            pendingInvitation.setMon(chkMon.isChecked());
            pendingInvitation.setMonStart(txtMonStart.getText().toString());
            pendingInvitation.setMonEnd(txtMonEnd.getText().toString());
            pendingInvitation.setTue(chkTue.isChecked());
            pendingInvitation.setTueStart(txtTueStart.getText().toString());
            pendingInvitation.setTueEnd(txtTueEnd.getText().toString());
            pendingInvitation.setWed(chkWed.isChecked());
            pendingInvitation.setWedStart(txtWedStart.getText().toString());
            pendingInvitation.setWedEnd(txtWedEnd.getText().toString());
            pendingInvitation.setThu(chkThu.isChecked());
            pendingInvitation.setThuStart(txtThuStart.getText().toString());
            pendingInvitation.setThuEnd(txtThuEnd.getText().toString());
            pendingInvitation.setFri(chkFri.isChecked());
            pendingInvitation.setFriStart(txtFriStart.getText().toString());
            pendingInvitation.setFriEnd(txtFriEnd.getText().toString());
            pendingInvitation.setSat(chkSat.isChecked());
            pendingInvitation.setSatStart(txtSatStart.getText().toString());
            pendingInvitation.setSatEnd(txtSatEnd.getText().toString());
        }
        // Submit sends action 1 (Save) for an invitation this device sent and action 3 (Accept)
        // for one it received.
        int action;
        if(pendingInvitation.getMyInvitation()){
            action = 1;
        }else{
            action = 3;
        }
        // A new task is created each time because an AsyncTask instance can execute only once.
        updatePendingInvitationAsync = new UpdatePendingInvitationAsync(this, action);
        updatePendingInvitationAsync.execute();
    }

    /**
     * Builds the confirmation text by putting the invitation's name in place of {NICK} and the
     * button's action word in place of {ACTION}. Only Yes continues to DoContinueDeleteOrReject,
     * and No just closes the dialog.
     */
    private void DoDeleteOrReject(){
        String strMsg;
        if(pendingInvitation.getMyInvitation()){
            strMsg = getString(R.string.label_button_delete);
        }else{
            strMsg = getString(R.string.label_button_reject);
        }
        String confirmMessage = getResources().getString(R.string.label_pending_invitation_action_confirmation);
        confirmMessage = confirmMessage.replace("{NICK}", pendingInvitation.getName()).replace("{ACTION}", strMsg);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.title_confirmation_required))
                .setMessage(confirmMessage)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.label_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        DoContinueDeleteOrReject();
                    }
                });
        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.label_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * Confirmed removal sends action 2 (Delete) for an invitation this device sent and action 4
     * (Reject) for one it received. The request still carries the current option fields.
     */
    private void DoContinueDeleteOrReject(){
        int action;
        if(pendingInvitation.getMyInvitation()){
            action = 2;
        }else{
            action = 4;
        }
        updatePendingInvitationAsync = new UpdatePendingInvitationAsync(this, action);
        updatePendingInvitationAsync.execute();
    }

    //region Asynchronously update this PendingInvitationsUpdate
    //==========================================================================================
    class UpdatePendingInvitationAsync extends AsyncTask<Void, Void, Boolean> {
        /**
         * The activity that started the task; it is used for the network check, the ServerRequest,
         * the dialog and the toasts.
         */
        final Context mContext;
        /**
         * Together with taskErrorNumber, tells onPostExecute what went wrong. The background step
         * sets code 1 when there is no network, 3 when the server request fails and 5 when
         * building the JSON fails.
         */
        String taskError = "";
        short taskErrorNumber = 0;
        /**
         * Keeps the raw server reply after a successful send.
         */
        String jsonResponse = "";
        int mAction = 0;

        public UpdatePendingInvitationAsync(Context context, int action) {
            mContext = context;
            mAction = action;
        }
        /**
         * True from onPreExecute until the end of onPostExecute, and reported by IsRunning.
         */
        boolean _running;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            taskError = "";
            _running = true;
            // Created on the UI thread in onPreExecute and stored in the activity field so that
            // onPause can reach it.
            ProgDiag = new ProgressDialog(mContext);
            ProgDiag.setTitle(getResources().getString(R.string.title_updating_info));
            ProgDiag.setMessage(getResources().getString(R.string.label_wait));
            ProgDiag.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Connectivity is checked before any work. Without it the task fails at once with code
            // 1 and the localized no-network text.
            if (NetworkUtils.isNetworkConnected(mContext)) {
                String command = "peinvupdate";
                JSONObject jsonObject = new JSONObject();
                String requestData;
                try {
                    // Every action sends the same payload: requester ID, action code, the
                    // invitation's IDs, both sharing flags and all seven days' settings, each day
                    // under an "S"-prefixed key.
                    jsonObject.put("requesterID", thisDevice.getDeviceID());
                    jsonObject.put("action", mAction);
                    jsonObject.put("deviceInvitationID",pendingInvitation.getDeviceInvitationID());
                    jsonObject.put("hostDeviceID",pendingInvitation.getHostDeviceID());
                    jsonObject.put("deviceID",pendingInvitation.getDeviceID());
                    jsonObject.put("shareMyHistory",pendingInvitation.getShareMyHistory());
                    jsonObject.put("scheduledTracking",pendingInvitation.getScheduledTracking());
                    jsonObject.put("SSun",pendingInvitation.getSun());
                    jsonObject.put("SSunStart",pendingInvitation.getSunStart());
                    jsonObject.put("SSunEnd",pendingInvitation.getSunEnd());
                    jsonObject.put("SMon",pendingInvitation.getMon());
                    jsonObject.put("SMonStart",pendingInvitation.getMonStart());
                    jsonObject.put("SMonEnd",pendingInvitation.getMonEnd());
                    jsonObject.put("STue",pendingInvitation.getTue());
                    jsonObject.put("STueStart",pendingInvitation.getTueStart());
                    jsonObject.put("STueEnd",pendingInvitation.getTueEnd());
                    jsonObject.put("SWed",pendingInvitation.getWed());
                    jsonObject.put("SWedStart",pendingInvitation.getWedStart());
                    jsonObject.put("SWedEnd",pendingInvitation.getWedEnd());
                    jsonObject.put("SThu",pendingInvitation.getThu());
                    jsonObject.put("SThuStart",pendingInvitation.getThuStart());
                    jsonObject.put("SThuEnd",pendingInvitation.getThuEnd());
                    jsonObject.put("SFri",pendingInvitation.getFri());
                    jsonObject.put("SFriStart",pendingInvitation.getFriStart());
                    jsonObject.put("SFriEnd",pendingInvitation.getFriEnd());
                    jsonObject.put("SSat",pendingInvitation.getSat());
                    jsonObject.put("SSatStart",pendingInvitation.getSatStart());
                    jsonObject.put("SSatEnd",pendingInvitation.getSatEnd());
                    requestData = jsonObject.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    taskError = "Parsing Error";
                    taskErrorNumber = 5;
                    return false;
                }
                // The request line has the form "/peinvupdate <length> <json>", where length is
                // the JSON string's character count. For example, a 40-character payload gives
                // "/peinvupdate 40 " followed by those 40 characters.
                String reqStr = "/" + command + " " + requestData.length() + " " + requestData;
                ServerRequest sr = new ServerRequest(mContext, reqStr);
                sr.send();
                // The response is read before the error check, but it is kept only when hasError
                // is false.
                String res = sr.getResponse();
                if (sr.hasError()) {
                    // Underscores in the server's error text become spaces, but with code 3
                    // onPostExecute shows a fixed message rather than this text.
                    taskError = sr.getError().replace("_", " ");
                    taskErrorNumber = 3;
                    return false;
                }else{
                    jsonResponse = res;
                }
            } else {
                taskError = getString(R.string.label_no_network_connectivity);
                taskErrorNumber = 1;
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean retCode) {
            super.onPostExecute(retCode);
            // Dismissed before the result is handled, so the dialog closes on both success and
            // failure.
            ProgDiag.dismiss();
            if(!retCode){
                // Codes 1, 2, 4 and 5 show taskError in a short toast. Code 3 shows a fixed alert,
                // and any other code shows nothing.
                switch (taskErrorNumber){
                    case 1:  // no network
                    case 2:
                    case 4:
                    case 5:  // Error parsing Request Data
                        Toast.makeText(mContext, taskError, Toast.LENGTH_SHORT).show();
                        break;
                    case 3:  // server request failed
                        AppUtils.ShowSimpleAlert(mContext, getResources().getString(R.string.title_update_error), getResources().getString(R.string.label_unable_to_process_request), getResources().getString(R.string.label_ok));
                        break;
                }
            }else{
                // On success the caller gets back the action code under "Action" and the updated
                // invitation under the same "PendingInvitationInfo" key it passed in, and the
                // activity finishes.
                Intent retIntent = new Intent();
                retIntent.putExtra("Action", mAction);
                retIntent.putExtra("PendingInvitationInfo", pendingInvitation);
                setResult(RESULT_OK, retIntent);
                finish();
            }
            _running = false;
        }

        /**
         * Reports whether the task is between onPreExecute and the end of onPostExecute.
         */
        public boolean IsRunning(){
            return _running;
        }
    }
    //==========================================================================================
    //endregion Asynchronously update this PendingInvitationsUpdate
}
