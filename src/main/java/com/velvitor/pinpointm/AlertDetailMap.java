/*
 * Shows one device alert in detail on a map screen and lets the user step through the list
 * returned by getAllDeviceAlert with previous and next buttons. onCreate marks the requested alert
 * read, loads that list, finds the alert's index and starts asynchronous map loading, then
 * FillFormData fills the text panel for the current alert. When the map arrives, onMapReady
 * installs camera, marker and info-window handlers, jumps to the alert at a wide zoom, and a
 * second later drops the marker and animates in. DoRead moves the index, marks the new alert read,
 * refills the panel and redraws the marker once the map exists. The fields deviceAlert,
 * alertPosition, zoomLevel and fistTime carry the shared state between these steps.
 */
package com.velvitor.pinpointm;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velvitor.pinpointm.sqlite.helper.DatabaseHelper;
import com.velvitor.pinpointm.sqlite.model.DeviceAlert;
import com.velvitor.pinpointm.util.AppUtils;
import com.velvitor.pinpointm.util.GPSUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own map-ready callback and marker-click listener, so map setup and marker taps are
 * handled by the methods below rather than by separate objects.
 */
public class AlertDetailMap extends ActionBarActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

    private TextView label_alert_title;
    private TextView lblDate;
    private TextView lblNick;
    private TextView lblMessageTitle;
    private LinearLayout layout_speed;
    private TextView lblSpeed;
    private TextView lblSpeedLimit;
    private LinearLayout layout_dwelltime;
    private TextView lblMaxDwellTime;
    private LinearLayout layout_comments;
    private TextView lblComments;
    private LinearLayout layout_title;
    private ImageButton btnPrevious;
    private ImageButton btnNext;

    /**
     * Id of the alert on screen; starts as the launching intent's extra and is rewritten by DoRead
     * whenever the index moves.
     */
    private long alertID;
    /**
     * Set only in onMapReady; DoRead checks it so ShowMarker never runs before the map object
     * exists.
     */
    private boolean isMapReady = false;
    private DeviceAlert deviceAlert = null;
    /**
     * Full alert list loaded once in onCreate; alertPosition indexes into it and previous/next
     * navigation never reloads it.
     */
    private List<DeviceAlert> deviceAlerts;
    private int alertPosition = 0;
    /**
     * Raised by the camera listener when the zoom changes and lowered by both camera-move methods.
     */
    private boolean isZooming = false;
    /**
     * Zoom used by the next camera move; the camera listener overwrites it with the map's current
     * zoom, so a zoom the user picks carries over to the next alert.
     */
    private float zoomLevel = 17.0f;
    /**
     * Marker position of the current alert; first set in onCreate for the initial camera jump,
     * then recomputed in ShowMarker.
     */
    private LatLng latLng = null;
    /**
     * True until the first delayed ShowMarker finishes, which forces the first marker to be
     * reached by animation regardless of distance.
     */
    private boolean fistTime = true;
    private LatLng startLatLng = new LatLng(23.735721, -102.026983);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_detail_map);

        // Must be assigned before InitializeMap, which looks up the map fragment through it.
        supportFragmentManager = getSupportFragmentManager();

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears the status-bar notification posted under id 50, so opening this screen dismisses
        // it.
        notificationManager.cancel(50);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Falls back to 0 when the extra is missing; the search below then only matches an alert
        // whose id is 0.
        alertID = getIntent().getLongExtra("AlertID", 0);

        deviceAlerts = new ArrayList<DeviceAlert>();
        DatabaseHelper db = new DatabaseHelper(this);
        //Mark this alert as Read
		db.updateDeviceAlertStatus(alertID, 1);
        // The status update runs before this load, so the loaded list already carries the read
        // status for the opened alert.
        deviceAlerts = db.getAllDeviceAlert();
        db.close();

        // Linear search for the opened alert; the index found becomes the start point for
        // previous/next, and the loop stops at the first match.
        for (int i = 0; i < deviceAlerts.size();i++)
        {
            if (deviceAlerts.get(i).getID() == alertID)
            {
                deviceAlert = deviceAlerts.get(i);
                alertPosition = i;
                latLng = new LatLng(deviceAlert.getLatitude(), deviceAlert.getLongitude());
                break;
            }
        }

        // getMapAsync delivers onMapReady later on the main thread, so the view lookups and
        // FillFormData below finish before any map code uses deviceAlert.
        InitializeMap();

        layout_title = (LinearLayout) findViewById(R.id.layout_title);
        btnPrevious = (ImageButton) findViewById(R.id.btnPrevious);
        label_alert_title = (TextView) findViewById(R.id.label_alert_title);
        btnNext = (ImageButton) findViewById(R.id.btnNext);
        lblDate = (TextView) findViewById(R.id.lblDate);
        lblNick = (TextView) findViewById(R.id.lblNick);
        lblMessageTitle = (TextView) findViewById(R.id.lblMessageTitle);
        layout_speed = (LinearLayout) findViewById(R.id.layout_speed);
        lblSpeed = (TextView) findViewById(R.id.lblSpeed);
        lblSpeedLimit = (TextView) findViewById(R.id.lblSpeedLimit);
        layout_dwelltime = (LinearLayout) findViewById(R.id.layout_dwelltime);
        lblMaxDwellTime = (TextView) findViewById(R.id.lblMaxDwellTime);
        layout_comments = (LinearLayout) findViewById(R.id.layout_comments);
        lblComments = (TextView) findViewById(R.id.lblComments);

        // The single-letter codes are read by DoRead from their first character: P steps back one
        // alert, N steps forward.
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoRead("P");
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoRead("N");
            }
        });

        // Needs both deviceAlert and every view field above, so it has to stay after the
        // findViewById calls.
        FillFormData();
    }

    /**
     * Builds the title from a template by replacing {NICK} and {ALERT_TYPE}, picks a header color
     * and message by report type, and shows only the detail rows (speed, dwell time, comments)
     * that fit that type. A report type with no case leaves the color at 0 and the message label
     * untouched.
     */
    private void FillFormData()
    {
        int newColr = 0;
        String alertTitle = getString(R.string.message_new_alert_notification);
        String alertMessage = "";

        alertTitle = alertTitle.replace("{NICK}", deviceAlert.getTriggeredByNick());

        // Each case sets the visibility of all three detail rows, because the same views are
        // reused when DoRead switches between alerts of different types.
        switch (deviceAlert.getReportTypeID()) {
            case 4:
                alertTitle = alertTitle.replace("{ALERT_TYPE}", getString(R.string.label_checkin_alert));
                newColr = getResources().getColor(R.color.steelblue);
                alertMessage = getString(R.string.label_checkin_alert_message).replace("{NICK}", deviceAlert.getTriggeredByNick());
                lblMessageTitle.setText(alertMessage);
                lblComments.setText(deviceAlert.getNotes());
                layout_speed.setVisibility(View.GONE);
                layout_dwelltime.setVisibility(View.GONE);
                // Comments row shows only when there are notes; an empty string hides it so no
                // blank box appears.
                if (deviceAlert.getNotes().length() == 0) {
                    layout_comments.setVisibility(View.GONE);
                } else {
                    layout_comments.setVisibility(View.VISIBLE);
                }
                break;
            case 5:
                alertTitle = alertTitle.replace("{ALERT_TYPE}", getString(R.string.label_checkout_alert));
                newColr = getResources().getColor(R.color.blue);
                alertMessage = getString(R.string.label_checkout_alert_message).replace("{NICK}", deviceAlert.getTriggeredByNick());
                lblMessageTitle.setText(alertMessage);
                lblComments.setText(deviceAlert.getNotes());
                layout_speed.setVisibility(View.GONE);
                layout_dwelltime.setVisibility(View.GONE);
                if (deviceAlert.getNotes().length() == 0) {
                    layout_comments.setVisibility(View.GONE);
                } else {
                    layout_comments.setVisibility(View.VISIBLE);
                }
                break;            case 6:
                alertTitle = alertTitle.replace("{ALERT_TYPE}", getString(R.string.label_geofencein_alert));
                newColr = getResources().getColor(R.color.geoInColor);
                alertMessage = getString(R.string.message_new_geofencein_alert_notification).replace("{NICK}", deviceAlert.getTriggeredByNick());
                // For this type the notes field holds the place name, trimmed and put into
                // {GEONAME}; the comments row is hidden so the name is not shown twice.
                alertMessage = alertMessage.replace("{GEONAME}", deviceAlert.getNotes().trim());
                lblMessageTitle.setText(alertMessage);
                lblComments.setText("");
                layout_speed.setVisibility(View.GONE);
                layout_dwelltime.setVisibility(View.GONE);
                layout_comments.setVisibility(View.GONE);
                break;
            case 7:
                alertTitle = alertTitle.replace("{ALERT_TYPE}", getString(R.string.label_geofenceout_alert));
                newColr = getResources().getColor(R.color.geoOutColor);
                alertMessage = getString(R.string.message_new_geofenceout_alert_notification).replace("{NICK}", deviceAlert.getTriggeredByNick());
                alertMessage = alertMessage.replace("{GEONAME}", deviceAlert.getNotes().trim());
                lblMessageTitle.setText(alertMessage);
                lblComments.setText("");
                layout_speed.setVisibility(View.GONE);
                layout_dwelltime.setVisibility(View.GONE);
                layout_comments.setVisibility(View.GONE);
                break;
            case 10:
                alertTitle = alertTitle.replace("{ALERT_TYPE}", getString(R.string.label_sos_alert));
                newColr = getResources().getColor(R.color.sosback);
                alertMessage = getString(R.string.label_sos_alert_message).replace("{NICK}", deviceAlert.getTriggeredByNick());
                lblMessageTitle.setText(alertMessage);
                layout_speed.setVisibility(View.GONE);
                layout_dwelltime.setVisibility(View.GONE);
                layout_comments.setVisibility(View.GONE);
                break;
            case 13:
                alertTitle = alertTitle.replace("{ALERT_TYPE}", getString(R.string.label_speed_limit_alert));
                newColr = getResources().getColor(R.color.amber);
                alertMessage = getString(R.string.label_speed_limit_alert_message).replace("{NICK}", deviceAlert.getTriggeredByNick());
                lblMessageTitle.setText(alertMessage);
                layout_speed.setVisibility(View.VISIBLE);
                // The current value is converted with the alert's unit flag, while the limit is
                // only truncated to int; for a limit of 80.0 the label reads 80.
                int speed = GPSUtils.ConvertMtsSpeedToUnitND(deviceAlert.getcurrentValue(), deviceAlert.getValueUnit());
                int speedLimit = (int)deviceAlert.getReferenceValue();
                // Unit flag 0 chooses Km/h suffixes for both labels; any other value chooses mph.
                if (deviceAlert.getValueUnit() == 0)
                {
                    lblSpeed.setText(speed + " Km/h");
                    lblSpeedLimit.setText(speedLimit + " Km/h");
                }
                else
                {
                    lblSpeed.setText(speed + " mph");
                    lblSpeedLimit.setText(speedLimit + " mph");
                }
                layout_dwelltime.setVisibility(View.GONE);
                layout_comments.setVisibility(View.GONE);
                break;
            case 14:
                alertTitle = alertTitle.replace("{ALERT_TYPE}", getString(R.string.label_dwell_time_alert));
                newColr = getResources().getColor(R.color.dwellColor);
                alertMessage = getString(R.string.label_dwell_time_alert_message).replace("{NICK}", deviceAlert.getTriggeredByNick());
                String strVal;
                // Values above 90 are divided by 60 and shown as hours with two decimals, so 150
                // reads 2.50 plus the hours label; 90 or less shows as whole minutes, so 45 reads
                // 45 plus the minutes label.
                if (deviceAlert.getReferenceValue() > 90)
                {
                    NumberFormat formatter = new DecimalFormat("#,##0.00");
                    strVal = formatter.format(deviceAlert.getReferenceValue() / 60) + " " + getString(R.string.label_hours);
                }
                else
                {
                    NumberFormat formatter = new DecimalFormat("#0");
                    strVal = formatter.format(deviceAlert.getReferenceValue()) + " " + getString(R.string.label_minutes);
                }
                lblMessageTitle.setText(alertMessage);
                layout_speed.setVisibility(View.GONE);
                layout_dwelltime.setVisibility(View.VISIBLE);
                lblMaxDwellTime.setText(strVal);
                layout_comments.setVisibility(View.GONE);
                break;
            case 16:
                alertTitle = alertTitle.replace("{ALERT_TYPE}", getString(R.string.label_invitation_accepted_alert));
                newColr = getResources().getColor(R.color.green1dark);
                alertMessage = getString(R.string.label_invitation_accepted_alert_message).replace("{NICK}", deviceAlert.getTriggeredByNick());
                lblMessageTitle.setText(alertMessage);
                layout_speed.setVisibility(View.GONE);
                layout_dwelltime.setVisibility(View.GONE);
                layout_comments.setVisibility(View.GONE);
                break;
            case 17:
                alertTitle = alertTitle.replace("{ALERT_TYPE}", getString(R.string.label_invitation_rejected_alert));
                newColr = getResources().getColor(R.color.deeporange);
                alertMessage = getString(R.string.label_invitation_rejected_alert_message).replace("{NICK}", deviceAlert.getTriggeredByNick());
                lblMessageTitle.setText(alertMessage);
                layout_speed.setVisibility(View.GONE);
                layout_dwelltime.setVisibility(View.GONE);
                layout_comments.setVisibility(View.GONE);
                break;
            case 18:
                alertTitle = alertTitle.replace("{ALERT_TYPE}", getString(R.string.label_tracking_link_dropped_alert));
                newColr = getResources().getColor(R.color.purple);
                alertMessage = getString(R.string.label_tracking_link_dropped_alert_message).replace("{NICK}", deviceAlert.getTriggeredByNick());
                lblMessageTitle.setText(alertMessage);
                layout_speed.setVisibility(View.GONE);
                layout_dwelltime.setVisibility(View.GONE);
                layout_comments.setVisibility(View.GONE);
                break;
            case 19:
                alertTitle = alertTitle.replace("{ALERT_TYPE}", getString(R.string.label_device_exception_alert));
                newColr = getResources().getColor(R.color.dexColor);
                // The current value is truncated to int to pick a message; a value matching no
                // case leaves alertMessage empty, so the message label is cleared.
                switch ((int) deviceAlert.getcurrentValue())
                {
                    case 100:
                        alertMessage = getString(R.string.label_dextype_100).replace("{NICK}", deviceAlert.getTriggeredByNick());
                        break;
                    case 200:
                        alertMessage = getString(R.string.label_dextype_200).replace("{NICK}", deviceAlert.getTriggeredByNick());
                        break;
                    case 300:
                        alertMessage = getString(R.string.label_dextype_300).replace("{NICK}", deviceAlert.getTriggeredByNick());
                        break;
                    case 400:
                        alertMessage = getString(R.string.label_dextype_400).replace("{NICK}", deviceAlert.getTriggeredByNick());
                        break;
                    case 500:
                        alertMessage = getString(R.string.label_dextype_500).replace("{NICK}", deviceAlert.getTriggeredByNick());
                        break;
                    case 600:
                        alertMessage = getString(R.string.label_dextype_600).replace("{NICK}", deviceAlert.getTriggeredByNick());
                        break;
                    case 650:
                        alertMessage = getString(R.string.label_dextype_650).replace("{NICK}", deviceAlert.getTriggeredByNick());
                        break;
                    case 700:
                        alertMessage = getString(R.string.label_dextype_700).replace("{NICK}", deviceAlert.getTriggeredByNick());
                        break;
                    case 800:
                        alertMessage = getString(R.string.label_dextype_800).replace("{NICK}", deviceAlert.getTriggeredByNick());
                        break;
                    case 805:
                        alertMessage = getString(R.string.label_dextype_805).replace("{NICK}", deviceAlert.getTriggeredByNick());
                        break;
                    case 810:
                        alertMessage = getString(R.string.label_dextype_810).replace("{NICK}", deviceAlert.getTriggeredByNick());
                        break;
                    case 815:
                        alertMessage = getString(R.string.label_dextype_815).replace("{NICK}", deviceAlert.getTriggeredByNick());
                        break;
                    case 820:
                        alertMessage = getString(R.string.label_dextype_820).replace("{NICK}", deviceAlert.getTriggeredByNick());
                        break;
                    case 825:
                        alertMessage = getString(R.string.label_dextype_825).replace("{NICK}", deviceAlert.getTriggeredByNick());
                        break;
                    case 830:
                        alertMessage = getString(R.string.label_dextype_830).replace("{NICK}", deviceAlert.getTriggeredByNick());
                        break;
                    case 835:
                        alertMessage = getString(R.string.label_dextype_835).replace("{NICK}", deviceAlert.getTriggeredByNick());
                        break;
                    case 840:
                        alertMessage = getString(R.string.label_dextype_840).replace("{NICK}", deviceAlert.getTriggeredByNick());
                        break;
                    case 845:
                        alertMessage = getString(R.string.label_dextype_845).replace("{NICK}", deviceAlert.getTriggeredByNick());
                        break;
                    case 850:
                        alertMessage = getString(R.string.label_dextype_850).replace("{NICK}", deviceAlert.getTriggeredByNick());
                        break;
                }
                lblMessageTitle.setText(alertMessage);
                layout_speed.setVisibility(View.GONE);
                layout_dwelltime.setVisibility(View.GONE);
                layout_comments.setVisibility(View.GONE);
                break;
        }

        // The same color goes on both the title label and its container so the header band reads
        // as one block.
        label_alert_title.setText(alertTitle);
        label_alert_title.setBackgroundColor(newColr);
        layout_title.setBackgroundColor(newColr);

        // Date text comes from AppUtils and needs this activity as context.
        lblDate.setText(AppUtils.FormatDateWithText(this, deviceAlert.getDate()));
        // Nick and name are trimmed before joining, so padded values still give a tidy "nick /
        // name".
        lblNick.setText(deviceAlert.getTriggeredByNick().trim() + " / " + deviceAlert.getTriggeredByName().trim());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the action-bar home item is consumed here; every other item goes to the base class,
        // whose result is returned.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                break;
            }
            default: {
                result = super.onOptionsItemSelected(item);
            }
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_OK with an empty intent, so the caller learns the screen closed normally;
        // it carries no data.
        Intent retIntent = new Intent();
        setResult(RESULT_OK, retIntent);
        finish();
        super.onBackPressed();
    }

    private FragmentManager supportFragmentManager;
    private SupportMapFragment mapFragment;
    private GoogleMap map;

    /**
     * Requests the map only while none is held; the result arrives in onMapReady.
     */
    private void InitializeMap()
    {
        if (map == null) {
            mapFragment = (SupportMapFragment) supportFragmentManager.findFragmentById(R.id.the_map);
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is stored before isMapReady is raised, so DoRead sees either no map flag or a
        // usable map.
        map = googleMap;
        map.setMyLocationEnabled(false);
        isMapReady = true;

        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // Tracks every camera change; a differing zoom marks a zoom in progress, and the
                // stored zoom always follows the camera.
                if (zoomLevel != cameraPosition.zoom) {
                    isZooming = true;
                }
                zoomLevel = cameraPosition.zoom;
            }
        });

        map.setOnMarkerClickListener(this);

        // Setting a custom info window adapter for the google map
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            // Replace the whole InfoWindow with a custom view showing the address
            @Override
            public View getInfoWindow(Marker marker) {
                // The snippet is the alert address set in ShowMarker; it can be null when the
                // alert has no address.
                String address = marker.getSnippet();

                // Getting view from the layout file info_window_alertdetailmap.xml
                View v = getLayoutInflater().inflate(R.layout.info_window_alertdetailmap, null);

                TextView mAddress = (TextView) v.findViewById(R.id.lblApproximateAddress);

                // Without an address, the panel shows the label for "near" plus the coordinates of
                // the alert now on screen at six decimals, for example 23.735721, -102.026983.
                if (address == null) {
                    NumberFormat formatter = new DecimalFormat("##0.000000");
                    address = getString(R.string.label_address_near) + " " + formatter.format(deviceAlert.getLatitude()) + ", " + formatter.format(deviceAlert.getLongitude());
                }

                mAddress.setText(address);

                return v;

            }

            // getInfoWindow above always returns a full view, so the map does not call this for
            // the contents.
            @Override
            public View getInfoContents(Marker marker) {
                // Defines the contents of the InfoWindow
                return null;
            }
        });

        // Jumps straight to the alert at wide zoom 4 so the first view shows the area; the delayed
        // step then animates down to 17.
        zoomLevel = 4.0f;
        MoveToPosition(latLng);
        Handler hnd = new Handler();
        // After one second the zoom target goes to 17 and ShowMarker runs with fistTime still
        // true, so the first marker is reached by a 2000 ms animation; only then is fistTime
        // cleared.
        hnd.postDelayed(new Runnable() {
            @Override
            public void run() {
                zoomLevel = 17.0f;
                ShowMarker();
                fistTime = false;
            }
        }, 1000);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false also lets the map run its default marker-click handling.
        marker.showInfoWindow();
        return false;
    }
    /**
     * Animates over 2000 ms to the target using the current zoomLevel, so a zoom the user chose is
     * kept.
     */
    private void AnimateMoveToPosition(LatLng platLng) {
        // Move the camera to that position
        CameraPosition camPos = new CameraPosition.Builder().target(platLng)
                .zoom(zoomLevel).build();

        map.animateCamera(CameraUpdateFactory.newCameraPosition(camPos),
                2000, null);

        // Cleared as soon as the animation is started, not when it ends.
        isZooming = false;
    }

    /**
     * Applies the zoom first and the centre second, both without animation, so a long jump does
     * not pass through a slow pan.
     */
    private void MoveToPosition(LatLng platlng) {
        // Move the camera to that position without animation
        map.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
        map.moveCamera(CameraUpdateFactory.newLatLng(platlng));
        isZooming = false;
    }

    private void ShowMarker()
    {
        // Removes the previous alert's marker so only the alert now on screen is drawn.
        map.clear();

        // Recomputed from deviceAlert because DoRead may have changed the alert since latLng was
        // last set.
        latLng = new LatLng(deviceAlert.getLatitude(), deviceAlert.getLongitude());
        BitmapDescriptor bIcon = BitmapDescriptorFactory.fromResource(R.drawable.alerticontrack);

        map.addMarker(new MarkerOptions()
                .position(latLng)
                .title(deviceAlert.getTriggeredByNick())
                .snippet(deviceAlert.getAddress())
                .icon(bIcon));


        // The first display always animates; later moves pick animation or a jump by distance from
        // the current camera centre.
        if (fistTime)
        {
            AnimateMoveToPosition(latLng);
        }
        else
        {
            // Both points are wrapped in Location objects only to use distanceTo, which returns
            // metres.
            LatLng oriLatLng = map.getCameraPosition().target;
            Location curLoc = new Location("CurLoc");
            curLoc.setLatitude(oriLatLng.latitude);
            curLoc.setLongitude(oriLatLng.longitude);

            Location newLoc = new Location("NewLoc");
            newLoc.setLatitude(latLng.latitude);
            newLoc.setLongitude(latLng.longitude);

            // Under 2000 m the camera pans smoothly, so an alert 500 m away glides over; from 2000
            // m on, such as 30 km, it jumps at once.
            if (curLoc.distanceTo(newLoc) < 2000)
            {
                AnimateMoveToPosition(latLng);
            }
            else
            {
                MoveToPosition(latLng);
            }
        }
    }

    /**
     * At the first or last alert the index stays put, but the alert is still marked read and the
     * panel and marker are redrawn. Any first character other than N or P moves nothing.
     */
    private void DoRead(String pDirection)
    {
        switch (pDirection.charAt(0))
        {
            case 'N':
                // Steps forward only while a later entry exists; alertID follows the new alert.
                if (alertPosition < deviceAlerts.size() - 1) {
                    alertPosition = alertPosition + 1;
                    deviceAlert = deviceAlerts.get(alertPosition);
                    alertID = deviceAlert.getID();
                }
                break;
            case 'P':
                // Steps back only while an earlier entry exists; at index 0 nothing changes.
                if (alertPosition > 0) {
                    alertPosition = alertPosition - 1;
                    deviceAlert = deviceAlerts.get(alertPosition);
                    alertID = deviceAlert.getID();
                }
                break;
        }
        // Marks whichever alert is now on screen as read, so each alert visited gets status 1 in
        // the database.
        DatabaseHelper db = new DatabaseHelper(this);
        //Mark this alert as Read
        db.updateDeviceAlertStatus(deviceAlert.getID(), 1);
        db.close();
        FillFormData();
        // Before onMapReady there is no map to draw on; onMapReady then shows the alert now on screen.
        if (isMapReady)
            ShowMarker();
    }
}
