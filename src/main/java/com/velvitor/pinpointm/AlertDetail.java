/*
 * Shows the details of one stored device alert, chosen by the row id passed in the "AlertID"
 * intent extra. onCreate cancels a pending notification, loads the alert through DatabaseHelper,
 * writes a new status for it and closes the database. Only then does it bind every view and call
 * FillFormData. FillFormData uses the alert's report type to pick the title wording, banner color
 * and message, and to choose which of four optional sections (speed, dwell time, comments,
 * address) are shown. It then fills the date, nick and name lines shared by all alerts. The views
 * and the loaded alert are kept in fields so the fill step can reach them.
 */
package com.velvitor.pinpointm;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvitor.pinpointm.sqlite.helper.DatabaseHelper;
import com.velvitor.pinpointm.sqlite.model.DeviceAlert;
import com.velvitor.pinpointm.util.AppUtils;
import com.velvitor.pinpointm.util.GPSUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class AlertDetail extends ActionBarActivity {

    private TextView label_alert_title;
    private TextView lblName;
    private TextView lblNick;
    private TextView lblDate;
    private TextView lblMessageTitle;
    /**
     * The four LinearLayout fields are the optional sections. Each listed report type sets the
     * visibility of all four explicitly, but a TextView inside a hidden section may keep whatever
     * text it already had.
     */
    private LinearLayout layout_speed;
    private TextView lblSpeed;
    private TextView lblSpeedLimit;
    private LinearLayout layout_dwelltime;
    private TextView lblMaxDwellTime;
    private TextView lblApproximateAddress;
    private LinearLayout layout_comments;
    private TextView lblComments;
    private LinearLayout layout_address;
    /**
     * Loaded once in onCreate before the views are bound. FillFormData reads it without checking,
     * so it must not run before the database load.
     */
    private DeviceAlert deviceAlert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getLongExtra falls back to 0 when the extra is absent, so a missing extra makes the
        // database lookup ask for id 0.
        long alertID = 0;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_detail);

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears the notification posted under id 50, so opening this screen removes that
        // status-bar entry.
        nm.cancel(50);

        alertID = getIntent().getLongExtra("AlertID",0);
        // The database is opened, read, updated and closed before any view is touched. The status
        // write uses the id from the loaded record, not the raw extra.
        DatabaseHelper db = new DatabaseHelper(this);
        deviceAlert = db.getDeviceAlert(alertID);
        db.updateDeviceAlertStatus(deviceAlert.getID(),1);
        db.close();

        // findViewById can only find views after setContentView has inflated the layout.
        // FillFormData needs every one of these bound before it runs.
        label_alert_title = (TextView)findViewById(R.id.label_alert_title);
        lblDate = (TextView)findViewById(R.id.lblDate);
        lblNick = (TextView)findViewById(R.id.lblNick);
        lblName = (TextView)findViewById(R.id.lblName);
        lblMessageTitle = (TextView)findViewById(R.id.lblMessageTitle);
        layout_speed = (LinearLayout)findViewById(R.id.layout_speed);
        lblSpeed = (TextView)findViewById(R.id.lblSpeed);
        lblSpeedLimit = (TextView)findViewById(R.id.lblSpeedLimit);
        layout_dwelltime = (LinearLayout)findViewById(R.id.layout_dwelltime);
        lblMaxDwellTime = (TextView)findViewById(R.id.lblMaxDwellTime);
        layout_comments = (LinearLayout)findViewById(R.id.layout_comments);
        lblComments = (TextView)findViewById(R.id.lblComments);
        layout_address = (LinearLayout)findViewById(R.id.layout_address);
        lblApproximateAddress = (TextView)findViewById(R.id.lblApproximateAddress);

        FillFormData();
    }

    /**
     * The title starts from a template with {NICK} and {ALERT_TYPE} placeholders. color stays 0
     * and alertMessage stays empty until a case assigns them.
     */
    private void FillFormData() {

        String alertTitle = getString(R.string.message_new_alert_notification);
        // If the report type has no case, color is still 0, which as an ARGB int is fully
        // transparent, so the banner gets no visible background. The title also keeps its literal
        // {ALERT_TYPE} placeholder, and the message label is left as the layout had it.
        int color = 0;
        String alertMessage = "";

        // {NICK} is replaced in the title once here. Each message template gets its own {NICK}
        // replacement inside its case.
        alertTitle = alertTitle.replace("{NICK}", deviceAlert.getTriggeredByNick());

        // Switches on the alert's report type code. Every case replaces {ALERT_TYPE}, picks a
        // color resource, builds the message, and sets the visibility of all four optional
        // sections.
        switch (deviceAlert.getReportTypeID()) {

            case 6: // geofence in
                alertTitle = alertTitle.replace("{ALERT_TYPE}", getString(R.string.label_geofencein_alert));
                color = getResources().getColor(R.color.geoInColor);

                alertMessage = getString(R.string.message_new_geofencein_alert_notification);
                alertMessage = alertMessage.replace("{NICK}", deviceAlert.getTriggeredByNick());
                // For geofence alerts the geofence name comes from the notes field. It is trimmed
                // so that surrounding spaces do not show inside the message.
                alertMessage = alertMessage.replace("{GEONAME}",deviceAlert.getNotes().trim());
                lblMessageTitle.setText(alertMessage);

                // The comments text is cleared here as well as hidden below.
                lblComments.setText("");

                lblApproximateAddress.setText(deviceAlert.getAddress());

                layout_speed.setVisibility(View.GONE);
                layout_dwelltime.setVisibility(View.GONE);
                layout_comments.setVisibility(View.GONE);
                layout_address.setVisibility(View.VISIBLE);

                break;

            // Same flow as the geofence-in case; only the label, color and message template
            // differ.
            case 7: // geofence out
                alertTitle = alertTitle.replace("{ALERT_TYPE}", getString(R.string.label_geofenceout_alert));
                color = getResources().getColor(R.color.geoOutColor);

                alertMessage = getString(R.string.message_new_geofenceout_alert_notification);
                alertMessage = alertMessage.replace("{NICK}", deviceAlert.getTriggeredByNick());
                alertMessage = alertMessage.replace("{GEONAME}",deviceAlert.getNotes().trim());
                lblMessageTitle.setText(alertMessage);

                lblComments.setText("");

                lblApproximateAddress.setText(deviceAlert.getAddress());

                layout_speed.setVisibility(View.GONE);
                layout_dwelltime.setVisibility(View.GONE);
                layout_comments.setVisibility(View.GONE);
                layout_address.setVisibility(View.VISIBLE);

                break;

            // Cases 16 to 18 hide every optional section and never write the comments or address
            // labels.
            case 16: // tracking invitation accepted
                alertTitle = alertTitle.replace("{ALERT_TYPE}", getString(R.string.label_invitation_accepted_alert));
                color = getResources().getColor(R.color.green1dark);

                alertMessage = getString(R.string.label_invitation_accepted_alert_message);
                alertMessage = alertMessage.replace("{NICK}",deviceAlert.getTriggeredByNick());
                lblMessageTitle.setText(alertMessage);

                layout_speed.setVisibility(View.GONE);
                layout_dwelltime.setVisibility(View.GONE);
                layout_comments.setVisibility(View.GONE);
                layout_address.setVisibility(View.GONE);

                break;

            case 17: // tracking invitation rejected
                alertTitle = alertTitle.replace("{ALERT_TYPE}", getString(R.string.label_invitation_rejected_alert));
                color=getResources().getColor(R.color.deeporange);

                alertMessage = getString(R.string.label_invitation_rejected_alert_message);
                alertMessage = alertMessage.replace("{NICK}",deviceAlert.getTriggeredByNick());
                lblMessageTitle.setText(alertMessage);

                layout_speed.setVisibility(View.GONE);
                layout_dwelltime.setVisibility(View.GONE);
                layout_comments.setVisibility(View.GONE);
                layout_address.setVisibility(View.GONE);

                break;

            case 18: // tracking link dropped
                alertTitle = alertTitle.replace("{ALERT_TYPE}", getString(R.string.label_tracking_link_dropped_alert));
                color = getResources().getColor(R.color.purple);

                alertMessage = getString(R.string.label_tracking_link_dropped_alert_message);
                alertMessage = alertMessage.replace("{NICK}",deviceAlert.getTriggeredByNick());
                lblMessageTitle.setText(alertMessage);

                layout_speed.setVisibility(View.GONE);
                layout_dwelltime.setVisibility(View.GONE);
                layout_comments.setVisibility(View.GONE);
                layout_address.setVisibility(View.GONE);

                break;

            case 10: // SOS emergency
                alertTitle = alertTitle.replace("{ALERT_TYPE}", getString(R.string.label_sos_alert));
                color=getResources().getColor(R.color.sosback);

                alertMessage = getString(R.string.label_sos_alert_message);
                alertMessage = alertMessage.replace("{NICK}",deviceAlert.getTriggeredByNick());
                lblMessageTitle.setText(alertMessage);

                // SOS shows the address but leaves the comments label text as it was, because that
                // section is hidden.
                lblApproximateAddress.setText(deviceAlert.getAddress());
                layout_speed.setVisibility(View.GONE);
                layout_dwelltime.setVisibility(View.GONE);
                layout_comments.setVisibility(View.GONE);
                layout_address.setVisibility(View.VISIBLE);

                break;

            case 4: // check in
                alertTitle = alertTitle.replace("{ALERT_TYPE}", getString(R.string.label_checkin_alert));
                color=getResources().getColor(R.color.steelblue);

                alertMessage = getString(R.string.label_checkin_alert_message);
                alertMessage = alertMessage.replace("{NICK}",deviceAlert.getTriggeredByNick());

                lblMessageTitle.setText(alertMessage);
                // For check-in, the notes are shown as comments.
                lblComments.setText(deviceAlert.getNotes());
                lblApproximateAddress.setText(deviceAlert.getAddress());

                layout_speed.setVisibility(View.GONE);
                layout_dwelltime.setVisibility(View.GONE);
                // The comments section appears only when notes are non-empty. Empty notes give
                // length 0, so the section is GONE.
                if (deviceAlert.getNotes().length() == 0)
                    layout_comments.setVisibility(View.GONE);
                else
                    layout_comments.setVisibility(View.VISIBLE);
                layout_address.setVisibility(View.VISIBLE);

                break;

            // Mirrors check-in, using its own label, color and message.
            case 5: // check out
                alertTitle = alertTitle.replace("{ALERT_TYPE}", getString(R.string.label_checkout_alert));
                color=getResources().getColor(R.color.blue);

                alertMessage = getString(R.string.label_checkout_alert_message);
                alertMessage = alertMessage.replace("{NICK}",deviceAlert.getTriggeredByNick());

                lblMessageTitle.setText(alertMessage);
                lblComments.setText(deviceAlert.getNotes());
                lblApproximateAddress.setText(deviceAlert.getAddress());

                layout_speed.setVisibility(View.GONE);
                layout_dwelltime.setVisibility(View.GONE);
                if (deviceAlert.getNotes().length() == 0)
                    layout_comments.setVisibility(View.GONE);
                else
                    layout_comments.setVisibility(View.VISIBLE);
                layout_address.setVisibility(View.VISIBLE);

                break;

            case 13: // speed limit
                alertTitle=alertTitle.replace("{ALERT_TYPE}",getString(R.string.label_speed_limit_alert));
                color=getResources().getColor(R.color.amber);

                alertMessage = getString(R.string.label_speed_limit_alert_message);
                alertMessage = alertMessage.replace("{NICK}",deviceAlert.getTriggeredByNick());
                lblMessageTitle.setText(alertMessage);

                lblApproximateAddress.setText(deviceAlert.getAddress());

                layout_speed.setVisibility(View.VISIBLE);
                // The current value is converted by GPSUtils.ConvertMtsSpeedToUnitND using the
                // alert's unit. The reference limit gets no conversion; it is only cast to int,
                // which drops the fraction (80.9 becomes 80).
                int speed = GPSUtils.ConvertMtsSpeedToUnitND(deviceAlert.getcurrentValue(),deviceAlert.getValueUnit());
                int speedLimit = (int)deviceAlert.getReferenceValue();
                // Unit code 0 selects the Km/h suffix for both numbers; any other code selects
                // mph.
                if (deviceAlert.getValueUnit() == 0) {
                    lblSpeed.setText(speed + " Km/h");
                    lblSpeedLimit.setText(speedLimit + " Km/h");
                } else {
                    lblSpeed.setText(speed + " mph");
                    lblSpeedLimit.setText(speedLimit + " mph");
                }
                layout_dwelltime.setVisibility(View.GONE);
                layout_comments.setVisibility(View.GONE);
                layout_address.setVisibility(View.VISIBLE);

                break;

            case 14: // dwell time
                alertTitle=alertTitle.replace("{ALERT_TYPE}",getString(R.string.label_dwell_time_alert));
                color=getResources().getColor(R.color.dwellColor);

                alertMessage = getString(R.string.label_dwell_time_alert_message);
                alertMessage = alertMessage.replace("{NICK}",deviceAlert.getTriggeredByNick());

                String strVal;
                // Values above 90 are shown in hours, all others in minutes. For 150, the hours
                // branch formats 150/60 = 2.5 with "#,##0.00" as "2.50". Exactly 90 stays in the
                // minutes branch and prints "90".
                if (deviceAlert.getReferenceValue() > 90) {
                    NumberFormat hourFormatter = new DecimalFormat("#,##0.00");
                    // The reference value is a float, so the fraction is kept; whole-number
                    // division would turn 150/60 into 2.
                    strVal = hourFormatter.format(deviceAlert.getReferenceValue() / 60) + ' ' + getString(R.string.label_hours);
                } else {
                    // "#0" prints no decimal places, so a fractional value is rounded to a whole
                    // number of minutes.
                    NumberFormat minFormatter = new DecimalFormat("#0");
                    strVal = minFormatter.format(deviceAlert.getReferenceValue()) + ' ' + getString(R.string.label_minutes);
                }

                lblMessageTitle.setText(alertMessage);

                lblApproximateAddress.setText(deviceAlert.getAddress());

                layout_speed.setVisibility(View.GONE);
                layout_dwelltime.setVisibility(View.VISIBLE);
                // The formatted value is written only in this case, the one case that shows the
                // dwell-time section.
                lblMaxDwellTime.setText(strVal);
                layout_comments.setVisibility(View.GONE);
                layout_address.setVisibility(View.VISIBLE);

                break;

            case 19: // device exception
                alertTitle=alertTitle.replace("{ALERT_TYPE}",getString(R.string.label_device_exception_alert));
                color=getResources().getColor(R.color.dexColor);

                // The current value, cast to int, selects the message text. The cast truncates, so
                // 805.7 selects case 805.
                switch ((int)deviceAlert.getcurrentValue()) {
                    case 100:
                        alertMessage = getString(R.string.label_dextype_100);
                        alertMessage = alertMessage.replace("{NICK}", deviceAlert.getTriggeredByNick());
                        break;
                    case 200:
                        alertMessage = getString(R.string.label_dextype_200);
                        alertMessage = alertMessage.replace("{NICK}", deviceAlert.getTriggeredByNick());
                        break;
                    case 300:
                        alertMessage = getString(R.string.label_dextype_300);
                        alertMessage = alertMessage.replace("{NICK}", deviceAlert.getTriggeredByNick());
                        break;
                    case 400:
                        alertMessage = getString(R.string.label_dextype_400);
                        alertMessage = alertMessage.replace("{NICK}", deviceAlert.getTriggeredByNick());
                        break;
                    case 500:
                        alertMessage = getString(R.string.label_dextype_500);
                        alertMessage = alertMessage.replace("{NICK}", deviceAlert.getTriggeredByNick());
                        break;
                    case 600:
                        alertMessage = getString(R.string.label_dextype_600);
                        alertMessage = alertMessage.replace("{NICK}", deviceAlert.getTriggeredByNick());
                        break;
                    case 650:
                        alertMessage = getString(R.string.label_dextype_650);
                        alertMessage = alertMessage.replace("{NICK}", deviceAlert.getTriggeredByNick());
                        break;
                    case 700:
                        alertMessage = getString(R.string.label_dextype_700);
                        alertMessage = alertMessage.replace("{NICK}", deviceAlert.getTriggeredByNick());
                        break;
                    case 800:
                        alertMessage = getString(R.string.label_dextype_800);
                        alertMessage = alertMessage.replace("{NICK}", deviceAlert.getTriggeredByNick());
                        break;
                    case 805:
                        alertMessage = getString(R.string.label_dextype_805);
                        alertMessage = alertMessage.replace("{NICK}", deviceAlert.getTriggeredByNick());
                        break;
                    case 810:
                        alertMessage = getString(R.string.label_dextype_810);
                        alertMessage = alertMessage.replace("{NICK}", deviceAlert.getTriggeredByNick());
                        break;
                    case 815:
                        alertMessage = getString(R.string.label_dextype_815);
                        alertMessage = alertMessage.replace("{NICK}", deviceAlert.getTriggeredByNick());
                        break;
                    case 820:
                        alertMessage = getString(R.string.label_dextype_820);
                        alertMessage = alertMessage.replace("{NICK}", deviceAlert.getTriggeredByNick());
                        break;
                    case 825:
                        alertMessage = getString(R.string.label_dextype_825);
                        alertMessage = alertMessage.replace("{NICK}", deviceAlert.getTriggeredByNick());
                        break;
                    case 830:
                        alertMessage = getString(R.string.label_dextype_830);
                        alertMessage = alertMessage.replace("{NICK}", deviceAlert.getTriggeredByNick());
                        break;
                    case 835:
                        alertMessage = getString(R.string.label_dextype_835);
                        alertMessage = alertMessage.replace("{NICK}", deviceAlert.getTriggeredByNick());
                        break;
                    case 840:
                        alertMessage = getString(R.string.label_dextype_840);
                        alertMessage = alertMessage.replace("{NICK}", deviceAlert.getTriggeredByNick());
                        break;
                    case 845:
                        alertMessage = getString(R.string.label_dextype_845);
                        alertMessage = alertMessage.replace("{NICK}", deviceAlert.getTriggeredByNick());
                        break;
                    case 850:
                        alertMessage = getString(R.string.label_dextype_850);
                        alertMessage = alertMessage.replace("{NICK}", deviceAlert.getTriggeredByNick());
                        break;
                    // A code with no case leaves alertMessage as the empty string, so the message
                    // label is set to empty text.
                    default:
                        break;
                }
                lblMessageTitle.setText(alertMessage);

                lblApproximateAddress.setText(deviceAlert.getAddress());

                layout_speed.setVisibility(View.GONE);
                layout_dwelltime.setVisibility(View.GONE);
                layout_comments.setVisibility(View.GONE);
                layout_address.setVisibility(View.VISIBLE);

                break;

        } //end switch

        // These lines run after the switch for every report type, including ones without a case.
        label_alert_title.setText(alertTitle);

        label_alert_title.setBackgroundColor(color);

        // The date is formatted by AppUtils.FormatDateWithText, using this activity as the
        // context.
        lblDate.setText(AppUtils.FormatDateWithText(this,deviceAlert.getDate()));
        lblNick.setText(deviceAlert.getTriggeredByNick());
        lblName.setText(deviceAlert.getTriggeredByName());

    }

}
