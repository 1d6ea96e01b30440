/*
 * Edits the settings of one tracked device that arrives through the launching intent, sends them
 * to the server and returns the updated record to the caller. onCreate binds the widgets, attaches
 * listeners that keep dependent check boxes and sections in step, and then runs FillSpinners and
 * FillFormData to load the record into the form. Save runs DataValid, then DoUpdateDevice, which
 * copies the form into the same MyDevices object and starts UpdateDeviceAsync. The task posts the
 * record as JSON; on success it sets RESULT_OK with the record and finishes the activity, and on
 * failure it reports the error and leaves the form open. The activity and the task share
 * deviceInfo and the progress dialog, and onPause cancels a send that is still in flight.
 */
package com.velvitor.pinpointm;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvitor.pinpointm.sqlite.helper.DatabaseHelper;
import com.velvitor.pinpointm.sqlite.model.MyDevices;
import com.velvitor.pinpointm.sqlite.model.ThisDevice;
import com.velvitor.pinpointm.util.AppUtils;
import com.velvitor.pinpointm.util.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyDevicesUpdate extends ActionBarActivity {

    /**
     * Record being edited. It comes from the launching intent under DeviceInfo, DoUpdateDevice
     * overwrites it in place from the form, the background task serializes it for the server, and
     * on success it goes back to the caller under the same key.
     */
    private MyDevices         deviceInfo;
    private TextView        lblDeviceID;
    private EditText        txtDeviceNick;
    private EditText        txtDeviceName;
    private EditText        txtDeviceCellNumber;
    private EditText        txtDeviceReference;
    private TextView        lblDeviceStatus;
    private TextView        lblDeviceDuedate;
    private Spinner         spReportInterval;
    private CheckBox        chkSpeedLimitAlert;
    private Spinner         spSpeedLimit;
    private Spinner         spSpeedLimitUnit;
    private CheckBox        chkDwellTimeAlert;
    private Spinner         spMaxDwellTime;
    private TextView        lblDevicePlanType;
    private CheckBox        chkMasterDevice;
    private CheckBox        chkAllowInvitations;
    private CheckBox        chkScheduledTracking;

    /**
     * Seven rows, each with a day box and start and end time fields. The table is shown only while
     * scheduled tracking is checked.
     */
    private TableLayout tableScheduleTracking;
    private CheckBox    chkSun;
    private EditText    txtSunStart;
    private EditText    txtSunEnd;
    private CheckBox    chkMon;
    private EditText    txtMonStart;
    private EditText    txtMonEnd;
    private CheckBox    chkTue;
    private EditText    txtTueStart;
    private EditText    txtTueEnd;
    private CheckBox    chkWed;
    private EditText    txtWedStart;
    private EditText    txtWedEnd;
    private CheckBox    chkThu;
    private EditText    txtThuStart;
    private EditText    txtThuEnd;
    private CheckBox    chkFri;
    private EditText    txtFriStart;
    private EditText    txtFriEnd;
    private CheckBox    chkSat;
    private EditText    txtSatStart;
    private EditText    txtSatEnd;
    private CheckBox    chkShareMyLocation;
    private CheckBox    chkShareMyHistory;

    private Button      btnSave;
    /**
     * Sections that the matching check boxes show or hide, so the speed limit, dwell time and due
     * date settings disappear when they don't apply.
     */
    private LinearLayout speedLimitLayout;
    private LinearLayout maxDwellTimeLayout;
    private LinearLayout dueDateLayout;

    /**
     * Master, invitation and sharing sections, which FillFormData shows or hides depending on
     * whether the edited device is this handset and on its device type.
     */
    private LinearLayout layout_master_device;
    private LinearLayout layout_allow_invitations;
    private LinearLayout layout_location_shares;

    /**
     * The handset's own record, read once in onCreate. Its device ID is compared with the edited
     * device to lock settings that a device cannot change on itself.
     */
    private ThisDevice  thisDevice;

    /**
     * Shared by the background task, which creates, shows and dismisses it, and by onPause, which
     * dismisses it when the screen leaves the foreground.
     */
    private ProgressDialog ProgDiag;
    /**
     * Pattern for the stored due date, which includes a time part. dateFormat writes it back out
     * as the date alone. Both use Locale.US so digits and separators stay the same whatever the
     * device language is.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);

    /**
     * Null until the first save. The field keeps the running task so onPause can cancel it.
     */
    private UpdateDeviceAsync updateDeviceAsync = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_devices_update);

        // The caller must put a MyDevices under DeviceInfo. The title line reads it at once, so
        // the screen cannot start without it.
        deviceInfo = (MyDevices)getIntent().getSerializableExtra("DeviceInfo");

        // Keeps the soft keyboard from opening over the form for the first text field when the
        // screen appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The title resource holds a {NICK} placeholder, which is replaced with the device's
        // stored nickname.
        setTitle(getString(R.string.title_activity_my_devices_update).replace("{NICK}", deviceInfo.getDNick()));

        // The helper is closed right after the single read. thisDevice is the only data kept from
        // it.
        DatabaseHelper db = new DatabaseHelper(this);
        thisDevice = db.getThisDevice();
        db.close();

        lblDeviceID             = (TextView)findViewById(R.id.lblDeviceID);
        txtDeviceNick           = (EditText)findViewById(R.id.txtDeviceNick);
        txtDeviceName           = (EditText)findViewById(R.id.txtDeviceName);
        txtDeviceCellNumber     = (EditText)findViewById(R.id.txtDeviceCellNumber);
        txtDeviceReference      = (EditText)findViewById(R.id.txtDeviceReference);
        lblDeviceStatus         = (TextView)findViewById(R.id.lblDeviceStatus);
        lblDeviceDuedate        = (TextView)findViewById(R.id.lblDeviceDuedate);
        spReportInterval        = (Spinner)findViewById(R.id.spReportInterval);
        chkSpeedLimitAlert      = (CheckBox)findViewById(R.id.chkSpeedLimitAlert);
        spSpeedLimit            = (Spinner)findViewById(R.id.spSpeedLimit);
        spSpeedLimitUnit        = (Spinner)findViewById(R.id.spSpeedLimitUnit);
        chkDwellTimeAlert       = (CheckBox)findViewById(R.id.chkDwellTimeAlert);
        spMaxDwellTime          = (Spinner)findViewById(R.id.spMaxDwellTime);
        lblDevicePlanType       = (TextView)findViewById(R.id.lblDevicePlanType);
        chkMasterDevice         = (CheckBox)findViewById(R.id.chkMasterDevice);
        chkAllowInvitations     = (CheckBox)findViewById(R.id.chkAllowInvitations);
        chkScheduledTracking    = (CheckBox)findViewById(R.id.chkScheduledTracking);

        tableScheduleTracking   = (TableLayout)findViewById(R.id.tableScheduleTracking);
        chkSun                  = (CheckBox)findViewById(R.id.chkSun);
        txtSunStart             = (EditText)findViewById(R.id.txtSunStart);
        txtSunEnd               = (EditText)findViewById(R.id.txtSunEnd);
        chkMon                  = (CheckBox)findViewById(R.id.chkMon);
        txtMonStart             = (EditText)findViewById(R.id.txtMonStart);
        txtMonEnd               = (EditText)findViewById(R.id.txtMonEnd);
        chkTue                  = (CheckBox)findViewById(R.id.chkTue);
        txtTueStart             = (EditText)findViewById(R.id.txtTueStart);
        txtTueEnd               = (EditText)findViewById(R.id.txtTueEnd);
        chkWed                  = (CheckBox)findViewById(R.id.chkWed);
        txtWedStart             = (EditText)findViewById(R.id.txtWedStart);
        txtWedEnd               = (EditText)findViewById(R.id.txtWedEnd);
        chkThu                  = (CheckBox)findViewById(R.id.chkThu);
        txtThuStart             = (EditText)findViewById(R.id.txtThuStart);
        txtThuEnd               = (EditText)findViewById(R.id.txtThuEnd);
        chkFri                  = (CheckBox)findViewById(R.id.chkFri);
        txtFriStart             = (EditText)findViewById(R.id.txtFriStart);
        txtFriEnd               = (EditText)findViewById(R.id.txtFriEnd);
        chkSat                  = (CheckBox)findViewById(R.id.chkSat);
        txtSatStart             = (EditText)findViewById(R.id.txtSatStart);
        txtSatEnd               = (EditText)findViewById(R.id.txtSatEnd);
        chkShareMyLocation      = (CheckBox)findViewById(R.id.chkShareMyLocation);
        chkShareMyHistory       = (CheckBox)findViewById(R.id.chkShareMyHistory);
        btnSave                 = (Button)findViewById(R.id.btnSave);

        speedLimitLayout        = (LinearLayout)findViewById(R.id.speedLimitLayout);
        maxDwellTimeLayout      = (LinearLayout)findViewById(R.id.maxDwellTimeLayout);
        dueDateLayout           = (LinearLayout)findViewById(R.id.dueDateLayout);

        layout_master_device    = (LinearLayout)findViewById(R.id.layout_master_device);
        layout_allow_invitations= (LinearLayout)findViewById(R.id.layout_allow_invitations);
        layout_location_shares  = (LinearLayout)findViewById(R.id.layout_location_shares);

        // The listeners are attached before FillFormData runs, so the setChecked calls made while
        // loading the record also drive them, whenever a call changes a box's state.
        chkSpeedLimitAlert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (chkSpeedLimitAlert.isChecked()) {
                    speedLimitLayout.setVisibility(View.VISIBLE);
                } else {
                    speedLimitLayout.setVisibility(View.GONE);
                }
            }
        });
        chkDwellTimeAlert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (chkDwellTimeAlert.isChecked()) {
                    maxDwellTimeLayout.setVisibility(View.VISIBLE);
                } else {
                    maxDwellTimeLayout.setVisibility(View.GONE);
                }
            }
        });
        chkScheduledTracking.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (chkScheduledTracking.isChecked()) {
                    tableScheduleTracking.setVisibility(View.VISIBLE);
                } else {
                    tableScheduleTracking.setVisibility(View.GONE);
                }
            }
        });
        // Location sharing gates history sharing. History can be ticked only while location is
        // shared, and turning location off also clears history.
        chkShareMyLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (chkShareMyLocation.isChecked()) {
                    chkShareMyHistory.setEnabled(true);
                } else {
                    chkShareMyHistory.setChecked(false);
                    chkShareMyHistory.setEnabled(false);
                }
            }
        });
        // A master device always allows invitations and shares location and history, and those
        // boxes are locked while it is checked. Unchecking clears both sharing boxes and unlocks
        // invitations and location, leaving invitations as they were; history stays locked until
        // location is shared again.
        chkMasterDevice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (chkMasterDevice.isChecked()) {
                    chkAllowInvitations.setChecked(true);
                    chkShareMyLocation.setChecked(true);
                    chkShareMyHistory.setChecked(true);
                    chkAllowInvitations.setEnabled(false);
                    chkShareMyLocation.setEnabled(false);
                    chkShareMyHistory.setEnabled(false);
                } else {
                    chkShareMyLocation.setChecked(false);
                    chkShareMyHistory.setChecked(false);
                    chkAllowInvitations.setEnabled(true);
                    chkShareMyLocation.setEnabled(true);
                    chkShareMyHistory.setEnabled(chkShareMyLocation.isChecked());
                }
            }
        });
        // Nothing is sent unless DataValid passes, and DataValid includes a connectivity check.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DataValid()) {
                    DoUpdateDevice();
                }
            }
        });
        // Order matters here. FillFormData picks its selections by looking values up in the
        // adapters that FillSpinners installs, so the lists must exist first.
        FillSpinners();
        FillFormData();
    }



    /**
     * When cancel takes effect, AsyncTask runs onCancelled instead of onPostExecute. No result is
     * set, the screen is not finished, and the dialog would stay up unless it is dismissed here.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (updateDeviceAsync != null) {
            updateDeviceAsync.cancel(true);
        }
        if (ProgDiag != null) {
            ProgDiag.dismiss();
        }
    }



    /**
     * Builds the fixed choice lists for the four spinners. FillFormData looks these same values
     * up, and DoUpdateDevice reads them back as numbers.
     */
    private void FillSpinners() {
        /** Report interval start */
        List<Integer> ril = new ArrayList<Integer>();
        // Shorter intervals are offered on higher plans
        switch (deviceInfo.getDPlanType()) {
            case 0:
                ril.add(30);
                ril.add(45);
                ril.add(60);
                ril.add(90);
                ril.add(120);
                break;
            case 1:
                ril.add(10);
                ril.add(15);
                ril.add(30);
                ril.add(45);
                ril.add(60);
                ril.add(90);
                ril.add(120);
                break;
            case 2:
                ril.add(5);
                ril.add(10);
                ril.add(15);
                ril.add(30);
                ril.add(45);
                ril.add(60);
                ril.add(90);
                ril.add(120);
                break;
        }
        // The closed spinner uses the app's spinner_item layout and the open list uses the
        // platform dropdown layout; the other three spinners follow the same pattern.
        ArrayAdapter<Integer> ria = new ArrayAdapter<Integer>(this, R.layout.spinner_item, ril);
        ria.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spReportInterval.setAdapter(ria);
        /** Report interval end */
        /** Speed limit start */
        List<Integer> sll = new ArrayList<Integer>();
        // Yields 11 speed limits: 20, 30 and so on up to 120.
        for(int ix = 20; ix <= 120; ix += 10) {
            sll.add(ix);
        }
        ArrayAdapter<Integer> sla = new ArrayAdapter<Integer>(this, R.layout.spinner_item, sll);
        sla.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSpeedLimit.setAdapter(sla);
        /** Speed limit end */
        /** Speed limit units start */
        List<String> slul = new ArrayList<String>();
        // The unit is loaded and saved as a list position, not as text: 0 is Km/h and 1 is mph.
        // Reordering these entries would change the meaning of stored values.
        slul.add("Km/h");
        slul.add("mph");
        ArrayAdapter<String> slua = new ArrayAdapter<String>(this, R.layout.spinner_item, slul);
        slua.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSpeedLimitUnit.setAdapter(slua);
        /** Speed limit units end */
        /** Max dwell time start */
        List<Integer> mdtl = new ArrayList<Integer>();
        // Yields 12 dwell times: 60, 120 and so on up to 720.
        for(int ix = 60; ix <= 720; ix += 60) {
            mdtl.add(ix);
        }
        ArrayAdapter<Integer> mdta = new ArrayAdapter<Integer>(this, R.layout.spinner_item, mdtl);
        mdta.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spMaxDwellTime.setAdapter(mdta);
        /** Max dwell time end */
    }



    /**
     * Copies the record into the widgets and sets visibility and enabled states to match. It
     * relies on FillSpinners having run and on the listeners already being attached.
     */
    private void FillFormData() {
        // Only the displayed ID is upper-cased. toUpperCase returns a new string, so the record
        // keeps its own casing.
        lblDeviceID.setText(deviceInfo.getDGUID().toUpperCase());
        txtDeviceNick.setText(deviceInfo.getDNick());
        txtDeviceName.setText(deviceInfo.getDName());
        txtDeviceCellNumber.setText(deviceInfo.getDCellNumber());
        txtDeviceReference.setText(deviceInfo.getDReference());
        /** Device status start */
        switch (deviceInfo.getDStatus()) {
            case 0:
                lblDeviceStatus.setText(getString(R.string.label_device_status_deactivated));
                lblDeviceStatus.setTextColor(getResources().getColor(R.color.maroon));
                break;
            case 1:
                lblDeviceStatus.setText(getString(R.string.label_device_status_active));
                lblDeviceStatus.setTextColor(getResources().getColor(R.color.darkgreen));
                break;
            case 2:
                lblDeviceStatus.setText(getString(R.string.label_device_status_expired));
                lblDeviceStatus.setTextColor(getResources().getColor(R.color.maroon));
                break;
            default:
                lblDeviceStatus.setText(getString(R.string.label_uknown));
                lblDeviceStatus.setTextColor(getResources().getColor(R.color.maroon));
                break;
        }
        /** Device status end */
        /** Device due date start */
        try {
            // Drops the time part of the stored due date. If the stored text doesn't match
            // yyyy/MM/dd HH:mm:ss, the exception path shows it unchanged.
            lblDeviceDuedate.setText(dateFormat.format(dateTimeFormat.parse(deviceInfo.getDueDate())));
        } catch (Exception e) {
            lblDeviceDuedate.setText(deviceInfo.getDueDate());
        }

        // The first parse is a guard: an unparseable due date throws here, the colour step is
        // skipped, and the label keeps the layout's styling. Today is formatted in the same
        // pattern so DaysDiff compares like with like. A result of 30 or less, say 12, turns the
        // label maroon and bold; 31 or more gives plain black.
        try {
            dateTimeFormat.parse(deviceInfo.getDueDate());
            String today = dateTimeFormat.format(new Date());
            if (AppUtils.DaysDiff(today, deviceInfo.getDueDate()) <= 30) {
                lblDeviceDuedate.setTextColor(getResources().getColor(R.color.maroon));
                lblDeviceDuedate.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                lblDeviceDuedate.setTextColor(getResources().getColor(R.color.black));
                lblDeviceDuedate.setTypeface(Typeface.DEFAULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        /** Device due date end */
        /** Report interval start */
        try {
            // If the stored interval is not in the list, the spinner falls back to 30. That value
            // exists in the list for plans 0, 1 and 2.
            int position = ((ArrayAdapter<Integer>) spReportInterval.getAdapter()).getPosition(deviceInfo.getDReportInterval());
            spReportInterval.setSelection(position >= 0 ? position : ((ArrayAdapter<Integer>) spReportInterval.getAdapter()).getPosition(30));
        } catch (Exception e) {
            spReportInterval.setSelection(((ArrayAdapter<Integer>) spReportInterval.getAdapter()).getPosition(30));
        }
        /** Report interval end */
        /** Speed limit start */
        chkSpeedLimitAlert.setChecked(deviceInfo.getDSpeedLimitAlert());
        try {
            // If the stored limit is not in the list, 50 is used; it lies on the 20 to 120 step 10
            // list.
            int position = ((ArrayAdapter<Integer>) spSpeedLimit.getAdapter()).getPosition(deviceInfo.getDSpeedLimit());
            spSpeedLimit.setSelection(position >= 0 ? position : ((ArrayAdapter<Integer>) spSpeedLimit.getAdapter()).getPosition(50));
        } catch (Exception e) {
            spSpeedLimit.setSelection(((ArrayAdapter<Integer>) spSpeedLimit.getAdapter()).getPosition(50));
        }
        // The unit is selected straight from its stored position, which matches the Km/h then mph
        // order built in FillSpinners.
        spSpeedLimitUnit.setSelection(deviceInfo.getDSpeedLimitUnit());
        /** Speed limit end */
        /** Max dwell time start */
        chkDwellTimeAlert.setChecked(deviceInfo.getDDwellTimeAlert());
        try {
            // If the stored dwell time is not in the list, 120 is used; it lies on the 60 to 720
            // step 60 list.
            int position = ((ArrayAdapter<Integer>) spMaxDwellTime.getAdapter()).getPosition(deviceInfo.getDMaxDwellTime());
            spMaxDwellTime.setSelection(position >= 0 ? position : ((ArrayAdapter<Integer>) spMaxDwellTime.getAdapter()).getPosition(120));
        } catch (Exception e) {
            spMaxDwellTime.setSelection(((ArrayAdapter<Integer>) spMaxDwellTime.getAdapter()).getPosition(120));
        }
        /** Max dwell time end */
        /** Plan type start */
        switch (deviceInfo.getDPlanType()) {
            case 0:
                lblDevicePlanType.setText(getString(R.string.label_plan_basic));
                lblDevicePlanType.setTextColor(getResources().getColor(R.color.orange));
                dueDateLayout.setVisibility(View.GONE);
                break;
            case 1:
                lblDevicePlanType.setText(getString(R.string.label_plan_premium));
                lblDevicePlanType.setTextColor(getResources().getColor(R.color.cornblue));
                dueDateLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                lblDevicePlanType.setText(getString(R.string.label_plan_premium_enterprise));
                lblDevicePlanType.setTextColor(getResources().getColor(R.color.darkgreen));
                dueDateLayout.setVisibility(View.VISIBLE);
                break;
            default:
                lblDevicePlanType.setText(getString(R.string.label_uknown));
                dueDateLayout.setVisibility(View.GONE);
                break;
        }
        /** Plan type end */
        chkAllowInvitations.setChecked(deviceInfo.getDAllowInvitations());
        /** Schedule tracking start */
        chkScheduledTracking.setChecked(deviceInfo.getDScheduledTracking());
        chkSun.setChecked(deviceInfo.getDSun());
        txtSunStart.setText(deviceInfo.getDSunStart());
        txtSunEnd.setText(deviceInfo.getDSunEnd());
        chkMon.setChecked(deviceInfo.getDMon());
        txtMonStart.setText(deviceInfo.getDMonStart());
        txtMonEnd.setText(deviceInfo.getDMonEnd());
        chkTue.setChecked(deviceInfo.getDTue());
        txtTueStart.setText(deviceInfo.getDTueStart());
        txtTueEnd.setText(deviceInfo.getDTueEnd());
        chkWed.setChecked(deviceInfo.getDWed());
        txtWedStart.setText(deviceInfo.getDWedStart());
        txtWedEnd.setText(deviceInfo.getDWedEnd());
        chkThu.setChecked(deviceInfo.getDThu());
        txtThuStart.setText(deviceInfo.getDThuStart());
        txtThuEnd.setText(deviceInfo.getDThuEnd());
        chkFri.setChecked(deviceInfo.getDFri());
        txtFriStart.setText(deviceInfo.getDFriStart());
        txtFriEnd.setText(deviceInfo.getDFriEnd());
        chkSat.setChecked(deviceInfo.getDSat());
        txtSatStart.setText(deviceInfo.getDSatStart());
        txtSatEnd.setText(deviceInfo.getDSatEnd());
        /** Schedule tracking end */
        chkShareMyLocation.setChecked(deviceInfo.getShareMyLocation());
        chkShareMyHistory.setChecked(deviceInfo.getShareMyHistory());
        // The sharing listener covers this only when setChecked changes the box. Setting the
        // enabled state directly keeps history in step with location even when no listener fired.
        if (chkShareMyLocation.isChecked()) {
            chkShareMyHistory.setEnabled(true);
        } else {
            chkShareMyHistory.setEnabled(false);
        }
        // These sections are also set straight from the record, because their check box listeners
        // fire only on a change of state.
        if (deviceInfo.getDScheduledTracking()) {
            tableScheduleTracking.setVisibility(View.VISIBLE);
        } else {
            tableScheduleTracking.setVisibility(View.GONE);
        }
        if (deviceInfo.getDSpeedLimitAlert()) {
            speedLimitLayout.setVisibility(View.VISIBLE);
        } else {
            speedLimitLayout.setVisibility(View.GONE);
        }
        if (deviceInfo.getDDwellTimeAlert()) {
            maxDwellTimeLayout.setVisibility(View.VISIBLE);
        } else {
            maxDwellTimeLayout.setVisibility(View.GONE);
        }
        // Set after the invitation and sharing boxes, so that checking master here fires its
        // listener and the forced, locked values replace the stored ones. CompoundButton notifies
        // only on a change, so the listener stays silent when the box already matches the stored
        // flag.
        chkMasterDevice.setChecked(deviceInfo.getDMasterDevice());
        // The device IDs are compared with ==. When the edited device is this handset, master and
        // invitations are locked and sharing is hidden, and the master and invitation rows keep
        // the layout's visibility. For any other device, the three sections are shown for device
        // type 0 and hidden for every other type.
        if (thisDevice.getDeviceID() == deviceInfo.getDeviceID()) {
            chkMasterDevice.setEnabled(false);
            chkAllowInvitations.setEnabled(false);
            layout_location_shares.setVisibility(View.GONE);
        } else {
            chkMasterDevice.setEnabled(true);
            chkAllowInvitations.setEnabled(true);
            layout_location_shares.setVisibility(View.VISIBLE);
            if (deviceInfo.getDDeviceType() == 0) {
                layout_master_device.setVisibility(View.VISIBLE);
                layout_allow_invitations.setVisibility(View.VISIBLE);
                layout_location_shares.setVisibility(View.VISIBLE);
            } else {
                layout_master_device.setVisibility(View.GONE);
                layout_allow_invitations.setVisibility(View.GONE);
                layout_location_shares.setVisibility(View.GONE);
            }
        }
    }



    /**
     * Checks the form in a fixed order and stops at the first problem, flagging the field with an
     * error or showing an alert. A true result means the update may be sent.
     */
    private boolean DataValid() {
        boolean retVal = true;
        // Nick and name are required after trimming, so text of only spaces fails. Because of the
        // else-if, at most one of the two is flagged per attempt.
        if (txtDeviceNick.getText().toString().trim().equals("")) {
            txtDeviceNick.setError(Html.fromHtml("<font color='red'>" + getResources().getString(R.string.label_required_field) + "</font>"));
            retVal = false;
        } else if (txtDeviceName.getText().toString().trim().equals("")) {
            txtDeviceName.setError(Html.fromHtml("<font color='red'>" + getResources().getString(R.string.label_required_field) + "</font>"));
            retVal = false;
        } else {
            // With scheduled tracking on, the 14 time fields are format-checked from Sunday start
            // to Saturday end, whether or not that day is ticked. Then each day's start and end
            // pair is checked as a range, and then at least one day must be ticked. Each failure
            // returns at once, so the network check below is never reached after one.
            if (chkScheduledTracking.isChecked()) {
                if (!AppUtils.IsTimeValid(txtSunStart.getText().toString())) {
                    txtSunStart.setError(Html.fromHtml("<font color='red'>" + getResources().getString(R.string.label_time_format_range_invalid) + "</font>"));
                    return false;
                }
                if (!AppUtils.IsTimeValid(txtSunEnd.getText().toString())) {
                    txtSunEnd.setError(Html.fromHtml("<font color='red'>" + getResources().getString(R.string.label_time_format_range_invalid) + "</font>"));
                    return false;
                }
                if (!AppUtils.IsTimeValid(txtMonStart.getText().toString())) {
                    txtMonStart.setError(Html.fromHtml("<font color='red'>" + getResources().getString(R.string.label_time_format_range_invalid) + "</font>"));
                    return false;
                }
                if (!AppUtils.IsTimeValid(txtMonEnd.getText().toString())) {
                    txtMonEnd.setError(Html.fromHtml("<font color='red'>" + getResources().getString(R.string.label_time_format_range_invalid) + "</font>"));
                    return false;
                }
                if (!AppUtils.IsTimeValid(txtTueStart.getText().toString())) {
                    txtTueStart.setError(Html.fromHtml("<font color='red'>" + getResources().getString(R.string.label_time_format_range_invalid) + "</font>"));
                    return false;
                }
                if (!AppUtils.IsTimeValid(txtTueEnd.getText().toString())) {
                    txtTueEnd.setError(Html.fromHtml("<font color='red'>" + getResources().getString(R.string.label_time_format_range_invalid) + "</font>"));
                    return false;
                }
                if (!AppUtils.IsTimeValid(txtWedStart.getText().toString())) {
                    txtWedStart.setError(Html.fromHtml("<font color='red'>" + getResources().getString(R.string.label_time_format_range_invalid) + "</font>"));
                    return false;
                }
                if (!AppUtils.IsTimeValid(txtWedEnd.getText().toString())) {
                    txtWedEnd.setError(Html.fromHtml("<font color='red'>" + getResources().getString(R.string.label_time_format_range_invalid) + "</font>"));
                    return false;
                }
                if (!AppUtils.IsTimeValid(txtThuStart.getText().toString())) {
                    txtThuStart.setError(Html.fromHtml("<font color='red'>" + getResources().getString(R.string.label_time_format_range_invalid) + "</font>"));
                    return false;
                }
                if (!AppUtils.IsTimeValid(txtThuEnd.getText().toString())) {
                    txtThuEnd.setError(Html.fromHtml("<font color='red'>" + getResources().getString(R.string.label_time_format_range_invalid) + "</font>"));
                    return false;
                }
                if (!AppUtils.IsTimeValid(txtFriStart.getText().toString())) {
                    txtFriStart.setError(Html.fromHtml("<font color='red'>" + getResources().getString(R.string.label_time_format_range_invalid) + "</font>"));
                    return false;
                }
                if (!AppUtils.IsTimeValid(txtFriEnd.getText().toString())) {
                    txtFriEnd.setError(Html.fromHtml("<font color='red'>" + getResources().getString(R.string.label_time_format_range_invalid) + "</font>"));
                    return false;
                }
                if (!AppUtils.IsTimeValid(txtSatStart.getText().toString())) {
                    txtSatStart.setError(Html.fromHtml("<font color='red'>" + getResources().getString(R.string.label_time_format_range_invalid) + "</font>"));
                    return false;
                }
                if (!AppUtils.IsTimeValid(txtSatEnd.getText().toString())) {
                    txtSatEnd.setError(Html.fromHtml("<font color='red'>" + getResources().getString(R.string.label_time_format_range_invalid) + "</font>"));
                    return false;
                }

                // A bad range is flagged on that day's start field, even when the fault lies with
                // the end time.
                if (!AppUtils.IsTimeRangeValid(txtSunStart.getText().toString(), txtSunEnd.getText().toString())) {
                    txtSunStart.setError(Html.fromHtml("<font color='red'>" + getResources().getString(R.string.label_time_format_range_invalid) + "</font>"));
                    return false;
                }
                if (!AppUtils.IsTimeRangeValid(txtMonStart.getText().toString(), txtMonEnd.getText().toString())) {
                    txtMonStart.setError(Html.fromHtml("<font color='red'>" + getResources().getString(R.string.label_time_format_range_invalid) + "</font>"));
                    return false;
                }
                if (!AppUtils.IsTimeRangeValid(txtTueStart.getText().toString(), txtTueEnd.getText().toString())) {
                    txtTueStart.setError(Html.fromHtml("<font color='red'>" + getResources().getString(R.string.label_time_format_range_invalid) + "</font>"));
                    return false;
                }
                if (!AppUtils.IsTimeRangeValid(txtWedStart.getText().toString(), txtWedEnd.getText().toString())) {
                    txtWedStart.setError(Html.fromHtml("<font color='red'>" + getResources().getString(R.string.label_time_format_range_invalid) + "</font>"));
                    return false;
                }
                if (!AppUtils.IsTimeRangeValid(txtThuStart.getText().toString(), txtThuEnd.getText().toString())) {
                    txtThuStart.setError(Html.fromHtml("<font color='red'>" + getResources().getString(R.string.label_time_format_range_invalid) + "</font>"));
                    return false;
                }
                if (!AppUtils.IsTimeRangeValid(txtFriStart.getText().toString(), txtFriEnd.getText().toString())) {
                    txtFriStart.setError(Html.fromHtml("<font color='red'>" + getResources().getString(R.string.label_time_format_range_invalid) + "</font>"));
                    return false;
                }
                if (!AppUtils.IsTimeRangeValid(txtSatStart.getText().toString(), txtSatEnd.getText().toString())) {
                    txtSatStart.setError(Html.fromHtml("<font color='red'>" + getResources().getString(R.string.label_time_format_range_invalid) + "</font>"));
                    return false;
                }

                if (!chkSun.isChecked() && !chkMon.isChecked() && !chkTue.isChecked() && !chkWed.isChecked() &&
                    !chkThu.isChecked() && !chkFri.isChecked() && !chkSat.isChecked()) {
                    AppUtils.ShowSimpleAlert(this,
                            getString(R.string.title_missing_requirement),
                            getString(R.string.label_day_missing),
                            getString(R.string.label_ok));
                    return false;
                }
            }
            // Reached once the required fields pass and either scheduling is off or every schedule
            // check passed. Without a connection the save is refused before any task is created.
            if (!NetworkUtils.isNetworkConnected(this)) {
                AppUtils.ShowSimpleAlert(this,
                        getString(R.string.title_missing_requirement),
                        getString(R.string.label_no_network_connectivity),
                        getString(R.string.label_ok));
                retVal = false;
            }
        }
        return retVal;
    }



    /**
     * Writes the form into deviceInfo in place, then starts the background send. The caller's copy
     * changes only through the result set on success.
     */
    private void DoUpdateDevice() {
        // Text fields are trimmed to match the trimmed emptiness checks in DataValid. Schedule
        // times are stored exactly as typed.
        deviceInfo.setDNick(txtDeviceNick.getText().toString().trim());
        deviceInfo.setDName(txtDeviceName.getText().toString().trim());
        deviceInfo.setDCellNumber(txtDeviceCellNumber.getText().toString().trim());
        deviceInfo.setDReference(txtDeviceReference.getText().toString().trim());
        // The spinner holds Integers, so converting the selected item's text gives back the same
        // number, for example 45 from the interval list.
        deviceInfo.setDReportInterval(Integer.valueOf(spReportInterval.getSelectedItem().toString()));
        deviceInfo.setDMasterDevice(chkMasterDevice.isChecked());
        deviceInfo.setDAllowInvitations(chkAllowInvitations.isChecked());
        deviceInfo.setDScheduledTracking(chkScheduledTracking.isChecked());
        // When scheduling is off, only the flag is cleared and the day settings already in the
        // record stay as they were. The speed limit and dwell time values below behave the same
        // way when their alerts are off.
        if (chkScheduledTracking.isChecked()) {
            deviceInfo.setDSun(chkSun.isChecked());
            deviceInfo.setDSunStart(txtSunStart.getText().toString());
            deviceInfo.setDSunEnd(txtSunEnd.getText().toString());
            deviceInfo.setDMon(chkMon.isChecked());
            deviceInfo.setDMonStart(txtMonStart.getText().toString());
            deviceInfo.setDMonEnd(txtMonEnd.getText().toString());
            deviceInfo.setDTue(chkTue.isChecked());
            deviceInfo.setDTueStart(txtTueStart.getText().toString());
            deviceInfo.setDTueEnd(txtTueEnd.getText().toString());
            deviceInfo.setDWed(chkWed.isChecked());
            deviceInfo.setDWedStart(txtWedStart.getText().toString());
            deviceInfo.setDWedEnd(txtWedEnd.getText().toString());
            deviceInfo.setDThu(chkThu.isChecked());
            deviceInfo.setDThuStart(txtThuStart.getText().toString());
            deviceInfo.setDThuEnd(txtThuEnd.getText().toString());
            deviceInfo.setDFri(chkFri.isChecked());
            deviceInfo.setDFriStart(txtFriStart.getText().toString());
            deviceInfo.setDFriEnd(txtFriEnd.getText().toString());
            deviceInfo.setDSat(chkSat.isChecked());
            deviceInfo.setDSatStart(txtSatStart.getText().toString());
            deviceInfo.setDSatEnd(txtSatEnd.getText().toString());
        }
        deviceInfo.setDSpeedLimitAlert(chkSpeedLimitAlert.isChecked());
        if (chkSpeedLimitAlert.isChecked()) {
            deviceInfo.setDSpeedLimit(Integer.valueOf(spSpeedLimit.getSelectedItem().toString()));
            // Saves the position, keeping the index convention set up in FillSpinners.
            deviceInfo.setDSpeedLimitUnit(spSpeedLimitUnit.getSelectedItemPosition());
        }
        deviceInfo.setDDwellTimeAlert(chkDwellTimeAlert.isChecked());
        if (chkDwellTimeAlert.isChecked()) {
            deviceInfo.setDMaxDwellTime(Integer.valueOf(spMaxDwellTime.getSelectedItem().toString()));
        }
        deviceInfo.setShareMyLocation(chkShareMyLocation.isChecked());
        deviceInfo.setShareMyHistory(chkShareMyHistory.isChecked());

        // An AsyncTask instance can run only once, so each save creates a new task. The field
        // keeps it so onPause can cancel it.
        updateDeviceAsync = new UpdateDeviceAsync(this);
        updateDeviceAsync.execute();
    }



    /**
     * Sends the edited record to the server off the main thread. As an inner class it reads
     * deviceInfo and the form and uses the activity's ProgDiag directly. onPreExecute and
     * onPostExecute run on the main thread; doInBackground runs on a worker thread.
     */
    class UpdateDeviceAsync extends AsyncTask<Void, Void, Boolean> {

        final Context mContext;
        /**
         * Error text, plus a code that tells onPostExecute how to report it: 1 means no network, 3
         * means the server request failed, and 0 means no code was set.
         */
        String        taskError = "";
        short         taskErrorNumber = 0;
        String        jsonResponse = "";
        /**
         * True from onPreExecute until onPostExecute finishes; IsRunning reads it.
         */
        boolean       _running;

        public UpdateDeviceAsync(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            taskError = "";
            _running = true;
            // The dialog is stored in the activity's field so it stays reachable by onPause as
            // well as by onPostExecute.
            ProgDiag = new ProgressDialog(mContext);
            ProgDiag.setTitle(getResources().getString(R.string.title_updating_info));
            ProgDiag.setMessage(getResources().getString(R.string.label_wait));
            ProgDiag.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String reqStr;
            String response;
            Boolean result;

            // Connectivity is checked again on the worker thread. Losing it gives code 1 and the
            // plain no-network message.
            if (!NetworkUtils.isNetworkConnected(mContext)) {
                taskError = getString(R.string.label_no_network_connectivity);
                taskErrorNumber = 1;
                result = false;
            } else {
                String requestData = deviceInfo.ToJSON();
                // The request is the command, the JSON length in characters, then the JSON,
                // separated by spaces. A 7-character body {"a":1} gives /mydevupdate 7 {"a":1}.
                reqStr = "/mydevupdate " + requestData.length() + " " + requestData;
                ServerRequest sr = new ServerRequest(mContext, reqStr);
                sr.send();
                response = sr.getResponse();
                // On a request error, the error text with underscores turned into spaces is kept
                // with code 3 and the result is false. Otherwise the response is kept and the
                // result is true.
                if (sr.hasError()) {
                    taskError = sr.getError().replace("_", " ");
                    taskErrorNumber = 3;
                    result = false;
                } else {
                    jsonResponse = response;
                    result = true;
                }
            }
            return result;
        }

        /**
         * On failure the form stays open with the values entered, so the user can save again. Code
         * 1 shows a short toast. Code 3 shows an alert that names the device by the nick currently
         * typed in the form, not the stored one.
         */
        @Override
        protected void onPostExecute(Boolean retCode) {
            super.onPostExecute(retCode);
            ProgDiag.dismiss();
            if (!retCode) {
                switch (taskErrorNumber) {
                    case 1:
                        Toast.makeText(mContext, taskError, Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        Toast.makeText(mContext, taskError, Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        String msg = getResources().getString(R.string.label_unable_to_update);
                        msg = msg.replace("{NICK}", txtDeviceNick.getText().toString().trim());
                        AppUtils.ShowSimpleAlert(mContext,
                                getResources().getString(R.string.title_update_error),
                                msg,
                                getResources().getString(R.string.label_ok));
                        break;
                    default:
                        break;
                }
            } else {
                // On success the updated record goes back to the caller under the same DeviceInfo
                // key it came in with, and the activity closes.
                Intent retIntent = new Intent();
                retIntent.putExtra("DeviceInfo", deviceInfo);
                setResult(RESULT_OK, retIntent);
                finish();
            }
            _running = false;
        }

        /**
         * Reports whether the task has started and not yet delivered its result.
         */
        public boolean IsRunning() { return _running; }
    }
}
