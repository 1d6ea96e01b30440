/*
 * Lets the user invite another device to a tracking link, either by typing that device's
 * 12-character ID or by naming a person and email address, optionally with a per-weekday tracking
 * schedule. DataValid gates the Submit button. With an ID, the form goes straight to the server;
 * without one, a share chooser sends this device's own ID as text, and the same submission runs
 * when the chooser returns through onActivityResult. DoShowContactsList can fill the name and
 * email fields from the phone's email contacts. SubmitInvitationAsync sends the JSON off the UI
 * thread, shares the ProgDiag dialog with the activity, and finishes the activity with RESULT_OK
 * when the server reports success.
 */
package com.velvitor.pinpointm;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.Toast;

import com.velvitor.pinpointm.adapters.MyContactAdapter;
import com.velvitor.pinpointm.sqlite.helper.DatabaseHelper;
import com.velvitor.pinpointm.sqlite.model.MyContact;
import com.velvitor.pinpointm.sqlite.model.ThisDevice;
import com.velvitor.pinpointm.util.AppUtils;
import com.velvitor.pinpointm.util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

public class TrackingLinkInvitation extends ActionBarActivity {
    /**
     * Read once in onCreate from the local database; its DGUID goes into the share text and its
     * device ID into every submitted JSON payload.
     */
    private ThisDevice thisDevice;
    /**
     * Created in the task's onPreExecute and dismissed by onPostExecute or onPause; it stays null
     * until the first submission starts.
     */
    private ProgressDialog ProgDiag;

    /**
     * Holds only the most recently started task, so onPause can cancel it; each call to
     * DoSubmitInvitation replaces it.
     */
    private SubmitInvitationAsync submitInvitationAsync = null;

    /**
     * Each weekday has a start and an end field; their text format is whatever
     * AppUtils.IsTimeRangeValid accepts.
     */
    private EditText txtDeviceGUID, txtName, txteMail, txtSunStart, txtSunEnd, txtMonStart, txtMonEnd, txtTueStart, txtTueEnd,
            txtWedStart, txtWedEnd, txtThuStart, txtThuEnd, txtFriStart, txtFriEnd, txtSatStart, txtSatEnd;
    private CheckBox chkScheduledTracking, chkSun, chkMon, chkTue, chkWed, chkThu, chkFri, chkSat, chkShareMyHistory;
    private TableLayout tableScheduleTracking;
    private Button btnSubmit;
    private ImageButton btnShowContacts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracking_link_invitation);
        // Keeps the soft keyboard hidden when the form first opens, even though it starts with
        // text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The helper stays open only long enough to read this device's record, then is closed
        // before any views are bound.
        DatabaseHelper db = new DatabaseHelper(this);
        thisDevice = db.getThisDevice();
        db.close();

        txtDeviceGUID =(EditText) findViewById(R.id.txtDeviceGUID);
        txtName = (EditText)findViewById(R.id.txtName);
        txteMail = (EditText)findViewById(R.id.txteMail);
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
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnShowContacts = (ImageButton) findViewById(R.id.btnShowContacts);

        chkScheduledTracking.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Reads the box's state rather than the isChecked argument; both agree here, and
                // the schedule table is hidden with GONE so it takes no space.
                if (chkScheduledTracking.isChecked()) {
                    tableScheduleTracking.setVisibility(View.VISIBLE);
                } else {
                    tableScheduleTracking.setVisibility(View.GONE);
                }
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DataValid()) {
                    // This tests the raw, untrimmed length, while DataValid tests trimmed text.
                    if (txtDeviceGUID.getText().length() > 0) {
                        DoSubmitInvitation();
                    } else {
                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");

                        String shareSubject = getString(R.string.label_invitation_share_subject);
                        String shareText = getString(R.string.label_invitation_share_text);
                        // The {ID} placeholder in the share text becomes this device's DGUID, so
                        // the recipient receives the sender's ID rather than the other way round.
                        shareText = shareText.replace("{ID}", thisDevice.getDGUID());

                        shareIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{txteMail.getText().toString()});
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        // Request code 3210 is matched in onActivityResult, which runs the server
                        // submission once the chooser closes.
                        startActivityForResult(Intent.createChooser(shareIntent, getString(R.string.label_share_via)), 3210);
                    }
                }
            }
        });

        btnShowContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoShowContactsList();
            }
        });

        // Defaults on every creation: history sharing on, scheduled tracking off with its table
        // hidden, matching the listener's rule for an unchecked box.
        chkShareMyHistory.setChecked(true);
        chkScheduledTracking.setChecked(false);
        tableScheduleTracking.setVisibility(View.GONE);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // cancel(true) may interrupt the background request; a cancelled AsyncTask does not run
        // onPostExecute, so the progress dialog is dismissed here instead.
        if (submitInvitationAsync != null) submitInvitationAsync.cancel(true);
        if (ProgDiag != null) ProgDiag.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so after the share chooser closes the invitation is submitted
        // however the chooser was left.
        switch (requestCode) {
            case 3210:
                DoSubmitInvitation();
                break;
            default:
                break;
        }
    }

    /**
     * Returns true only when every rule passes. If all three identity fields are empty, an alert
     * is shown. With no device ID, name, then email, then email format are checked in that order.
     * With an ID, it must be exactly 12 characters after trimming. Each failure marks the first
     * offending field and returns false at once.
     */
    private boolean DataValid() {
        boolean retVal = false;

        if ((txtDeviceGUID.getText().toString().trim().length() == 0) &&
            (txtName.getText().toString().trim().length() == 0) &&
            (txteMail.getText().toString().trim().length() == 0)) {
            AppUtils.ShowSimpleAlert(this,
                    getString(R.string.title_missing_requirement),
                    getString(R.string.label_invitation_missing_info),
                    getString(R.string.label_ok));
        } else {
            // Clears marks left by an earlier attempt, so only the field failing this time shows
            // an error.
            txtName.setError(null);
            txteMail.setError(null);
            txtDeviceGUID.setError(null);

            if (txtDeviceGUID.getText().toString().trim().length() == 0) {
                if (txtName.getText().toString().trim().equals("")) {
                    txtName.setError(Html.fromHtml("<font color='red'>" + getResources().getString(R.string.label_required_field) + "</font>"));
                    return retVal;
                } else if (txteMail.getText().toString().trim().equals("")) {
                    txteMail.setError(Html.fromHtml("<font color='red'>" + getResources().getString(R.string.label_required_field) + "</font>"));
                    return retVal;
                } else if (!AppUtils.isEmailValid(txteMail.getText().toString())) {
                    txteMail.setError(Html.fromHtml("<font color='red'>" + getResources().getString(R.string.label_invalid_email) + "</font>"));
                    return retVal;
                }
            } else if (txtDeviceGUID.getText().toString().trim().length() != 12) {
                txtDeviceGUID.setError(Html.fromHtml("<font color='red'>" + getResources().getString(R.string.label_invalid_guid) + "</font>"));
                return retVal;
            }

            // The seven ranges are checked Sunday to Saturday, and each is checked whether or not
            // its day box is ticked. The first bad range marks its start field, and the ticked-day
            // check runs only after all seven ranges pass.
            if (chkScheduledTracking.isChecked()) {
                if (!AppUtils.IsTimeRangeValid(txtSunStart.getText().toString(), txtSunEnd.getText().toString())) {
                    txtSunStart.setError(Html.fromHtml("<font color='red'>" + getResources().getString(R.string.label_time_format_range_invalid) + "</font>"));
                    return retVal;
                } else if (!AppUtils.IsTimeRangeValid(txtMonStart.getText().toString(), txtMonEnd.getText().toString())) {
                    txtMonStart.setError(Html.fromHtml("<font color='red'>" + getResources().getString(R.string.label_time_format_range_invalid) + "</font>"));
                    return retVal;
                } else if (!AppUtils.IsTimeRangeValid(txtTueStart.getText().toString(), txtTueEnd.getText().toString())) {
                    txtTueStart.setError(Html.fromHtml("<font color='red'>" + getResources().getString(R.string.label_time_format_range_invalid) + "</font>"));
                    return retVal;
                } else if (!AppUtils.IsTimeRangeValid(txtWedStart.getText().toString(), txtWedEnd.getText().toString())) {
                    txtWedStart.setError(Html.fromHtml("<font color='red'>" + getResources().getString(R.string.label_time_format_range_invalid) + "</font>"));
                    return retVal;
                } else if (!AppUtils.IsTimeRangeValid(txtThuStart.getText().toString(), txtThuEnd.getText().toString())) {
                    txtThuStart.setError(Html.fromHtml("<font color='red'>" + getResources().getString(R.string.label_time_format_range_invalid) + "</font>"));
                    return retVal;
                } else if (!AppUtils.IsTimeRangeValid(txtFriStart.getText().toString(), txtFriEnd.getText().toString())) {
                    txtFriStart.setError(Html.fromHtml("<font color='red'>" + getResources().getString(R.string.label_time_format_range_invalid) + "</font>"));
                    return retVal;
                } else if (!AppUtils.IsTimeRangeValid(txtSatStart.getText().toString(), txtSatEnd.getText().toString())) {
                    txtSatStart.setError(Html.fromHtml("<font color='red'>" + getResources().getString(R.string.label_time_format_range_invalid) + "</font>"));
                    return retVal;
                } else if (!chkSun.isChecked() &&
                        !chkMon.isChecked() &&
                        !chkTue.isChecked() &&
                        !chkWed.isChecked() &&
                        !chkThu.isChecked() &&
                        !chkFri.isChecked() &&
                        !chkSat.isChecked()) {
                    AppUtils.ShowSimpleAlert(this,
                            getString(R.string.title_missing_requirement),
                            getString(R.string.label_day_missing),
                            getString(R.string.label_ok));
                    return retVal;
                }
            }
            retVal = true;
        }

        return retVal;
    }

    /**
     * Serializes the whole form into one JSON object and starts a new SubmitInvitationAsync with
     * it. Both submission paths end here. Any exception while building the object is printed, and
     * no task is started.
     */
    private void DoSubmitInvitation() {

        try {
            JSONObject jData = new JSONObject();
            jData.put("deviceID", thisDevice.getDeviceID());
            jData.put("deviceGUID", txtDeviceGUID.getText().toString().trim());
            jData.put("name", txtName.getText().toString().trim());
            jData.put("email", txteMail.getText().toString().trim());
            jData.put("shareMyHistory", chkShareMyHistory.isChecked());
            jData.put("scheduledTracking", chkScheduledTracking.isChecked());

            // Each weekday adds three keys: S plus the day name holds the checkbox, and the Start
            // and End keys hold trimmed text. They are sent even when scheduledTracking is false.
            jData.put("SSun", chkSun.isChecked());jData.put("SSunStart", txtSunStart.getText().toString().trim()); jData.put("SSunEnd", txtSunEnd.getText().toString().trim());
            jData.put("SMon", chkMon.isChecked());jData.put("SMonStart", txtMonStart.getText().toString().trim()); jData.put("SMonEnd", txtMonEnd.getText().toString().trim());
            jData.put("STue", chkTue.isChecked());jData.put("STueStart", txtTueStart.getText().toString().trim()); jData.put("STueEnd", txtTueEnd.getText().toString().trim());
            jData.put("SWed", chkWed.isChecked());jData.put("SWedStart", txtWedStart.getText().toString().trim()); jData.put("SWedEnd", txtWedEnd.getText().toString().trim());
            jData.put("SThu", chkThu.isChecked());jData.put("SThuStart", txtThuStart.getText().toString().trim()); jData.put("SThuEnd", txtThuEnd.getText().toString().trim());
            jData.put("SFri", chkFri.isChecked());jData.put("SFriStart", txtFriStart.getText().toString().trim()); jData.put("SFriEnd", txtFriEnd.getText().toString().trim());
            jData.put("SSat", chkSat.isChecked());jData.put("SSatStart", txtSatStart.getText().toString().trim()); jData.put("SSatEnd", txtSatEnd.getText().toString().trim());

            String jsonData = jData.toString();

            submitInvitationAsync = new SubmitInvitationAsync(this, jsonData);
            submitInvitationAsync.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Kept as a field so the item click listener inside DoShowContactsList can dismiss the dialog
     * it belongs to.
     */
    private Dialog dlg;
    /**
     * Reads every email row from the contacts provider and keeps one entry per address, ignoring
     * case. It then shows the entries in a cancelable dialog. Tapping an entry copies its name and
     * address into the form fields; if no rows remain, no dialog appears.
     */
    private void DoShowContactsList() {
        List<MyContact> myContacts = new ArrayList<>();
        HashSet<String> emlRecsHS = new HashSet<>();

        ContentResolver cr = getContentResolver();
        final String[] PROJECTION = new String[] {
                ContactsContract.CommonDataKinds.Email._ID,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Email.DATA
        };
        // Sorts display names without an '@' (key 1) before names that look like addresses (key
        // 2), then by name, then by address. In SQL, COLLATE NOCASE applies only to the address
        // term at the end.
        String order = "CASE WHEN "
                + ContactsContract.Contacts.DISPLAY_NAME
                + " NOT LIKE '%@%' THEN 1 ELSE 2 END, "
                + ContactsContract.Contacts.DISPLAY_NAME
                + ", "
                + ContactsContract.CommonDataKinds.Email.DATA
                + " COLLATE NOCASE";

        // Excludes rows whose address is an empty string.
        String filter = ContactsContract.CommonDataKinds.Email.DATA + " NOT LIKE ''";
        Cursor cur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, PROJECTION, filter, null, order);
        if (cur.moveToFirst()) {
            do {
                String emlAddr = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));

                // keep unique only
                if (emlRecsHS.add(emlAddr.toLowerCase())) {
                    MyContact mc = new MyContact(cur.getInt(cur.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID)),
                            cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)),
                            cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)));
                    myContacts.add(mc);
                }
            } while (cur.moveToNext());
        }
        cur.close();

        // An empty list means no dialog and no message.
        if (myContacts.size() != 0) {
            View vw = getLayoutInflater().inflate(R.layout.mycontact_list, null);
            ListView lvMyContact = (ListView) vw.findViewById(R.id.myContactList);
            MyContactAdapter myContactAdapter = new MyContactAdapter(this, myContacts);
            lvMyContact.setAdapter(myContactAdapter);

            dlg = new Dialog(this);
            dlg.setTitle(getString(R.string.label_contacts));
            dlg.setContentView(vw);
            dlg.setCancelable(true);
            dlg.show();

            lvMyContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dlg.dismiss();

                    // The contact is taken from the adapter at the tapped position rather than
                    // from the myContacts list.
                    MyContact mc = (MyContact) parent.getAdapter().getItem(position);
                    txtName.setText(mc.getName());
                    txteMail.setText(mc.geteMail());

                }
            });
        }
    }

    /**
     * Non-static inner class, so it calls the activity's getString, getResources, ProgDiag,
     * setResult and finish directly. taskErrorNumber records the failure kind set in
     * doInBackground: 1 means no network, 3 means a server error, and 0 means none.
     */
    class SubmitInvitationAsync extends AsyncTask<Void,Void,Boolean> {
        final Context mContext;
        boolean _running;
        String taskError = "";
        short taskErrorNumber = 0;
        String jsonResponse = "";
        String jsonData = "";

        public SubmitInvitationAsync(Context context, String jsonData) {
            mContext = context;
            this.jsonData = jsonData;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            taskError = "";
            // _running is true from here until the end of onPostExecute; a cancelled task never
            // reaches that reset.
            _running = true;

            ProgDiag = new ProgressDialog(mContext);
            ProgDiag.setTitle(getResources().getString(R.string.title_updating_info));
            ProgDiag.setMessage(getResources().getString(R.string.label_wait));
            ProgDiag.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean retVal;

            if (!NetworkUtils.isNetworkConnected(mContext)) {
                taskError = getString(R.string.label_no_network_connectivity);
                taskErrorNumber = 1;
                retVal = false;
            } else {
                // The request is the command, the JSON length in Java chars, a space, then the
                // JSON. For a 250-character payload it reads "/trklninvite 250 {...}".
                String reqStr = "/trklninvite " + jsonData.length() + " " + jsonData;

                ServerRequest sr = new ServerRequest(mContext, reqStr);
                sr.send();
                String res = sr.getResponse();

                if (sr.hasError()) {
                    // Underscores in the server error become spaces; the code-3 alert in
                    // onPostExecute shows fixed strings rather than this text.
                    taskError = sr.getError().replace("_", " ");
                    taskErrorNumber = 3;
                    retVal = false;
                } else {
                    this.jsonResponse = res;
                    retVal = true;
                }
            }

            return retVal;
        }

        @Override
        protected void onPostExecute(Boolean retCode) {
            super.onPostExecute(retCode);

            // Dismissed before any toast or alert is shown, so the result is not hidden behind the
            // progress dialog.
            ProgDiag.dismiss();

            if (!retCode) {
                // Code 1 shows the stored message as a short toast, code 3 shows a fixed alert,
                // and any other code shows nothing.
                switch (taskErrorNumber) {
                    case 1:
                        Toast.makeText(mContext, taskError, Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        Toast.makeText(mContext, taskError, Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        AppUtils.ShowSimpleAlert(mContext,
                                getResources().getString(R.string.title_update_error),
                                getResources().getString(R.string.label_unable_to_process_invitation),
                                getResources().getString(R.string.label_ok));
                        break;
                    default:
                        break;
                }
            } else {
                // A transport success can still be a business failure. Only a response whose
                // Success flag is true closes the activity with RESULT_OK; otherwise the form
                // stays open.
                boolean retOK = DoProcessResponse(jsonResponse);
                if (retOK) {
                    Intent retIntent = new Intent();
                    setResult(RESULT_OK, retIntent);
                    finish();
                }
            }

            _running = false;
        }

        public boolean IsRunning() {
            return _running;
        }

        /**
         * Drops any text before the first '{' and parses the rest as JSON. If Success is false,
         * RetCode is lowercased into a string resource name, so "E12" becomes error_code_e12, and
         * that message is shown in an alert. Any exception returns false without an alert: with no
         * '{', indexOf returns -1 and substring(-1) throws.
         */
        private boolean DoProcessResponse(String jsonResp) {
            boolean retVal = true;
            try {
                int pos = jsonResp.indexOf("{");
                JSONObject jsonObject = new JSONObject(jsonResp.substring(pos));

                boolean success = jsonObject.getBoolean("Success");

                if (!success) {
                    String retCode = jsonObject.getString("RetCode");
                    String errMessage = AppUtils.GetStringResourceByName(mContext, "error_code_" + retCode.toLowerCase());

                    AppUtils.ShowSimpleAlert(mContext,
                            getResources().getString(R.string.label_transaction_error),
                            errMessage,
                            getResources().getString(R.string.label_ok));

                    retVal = false;
                }
            } catch (Exception ex){
                ex.getStackTrace();
                retVal = false;
            }
            return retVal;
        }
    }

}
