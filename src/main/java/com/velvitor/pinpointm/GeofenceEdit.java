/*
 * Runs the screen for creating or editing one geofence: the user pans and zooms a map under a
 * fixed translucent circle, names the area and picks which devices report entering or leaving it.
 * onCreate reads the launching intent and wires the buttons, and the map callback then centres the
 * camera. Saving validates the input, snapshots the map into a thumbnail and only then, from the
 * snapshot callback, builds the geofence from the camera centre and visible region.
 * UpdateGeofenceAsync sends it to the server and returns the server's copy to the caller as the
 * activity result. updateAction (0 means new) and the link lists are shared by all of these steps.
 */
package com.velvitor.pinpointm;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.location.Address;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;
import com.velvitor.pinpointm.adapters.AddressesAdapter;
import com.velvitor.pinpointm.adapters.MyGeoLinksAdapter;
import com.velvitor.pinpointm.sqlite.helper.DatabaseHelper;
import com.velvitor.pinpointm.sqlite.model.DeviceInfo;
import com.velvitor.pinpointm.sqlite.model.MyGeofence;
import com.velvitor.pinpointm.sqlite.model.MyGeofenceLink;
import com.velvitor.pinpointm.sqlite.model.ThisDevice;
import com.velvitor.pinpointm.util.AppUtils;
import com.velvitor.pinpointm.util.GPSUtils;
import com.velvitor.pinpointm.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * GeofenceEdit - Edit or add a new Geofence.
 *
 * The user can set the geofence name and the people to send the report for the geofence.
 * The report tells when the linked devices enters or exits the geofence.
 */
public class GeofenceEdit extends ActionBarActivity {

    /**
     * Created by UpdateGeofenceAsync.onPreExecute and dismissed in onPostExecute or onPause; null
     * until the first save.
     */
    private ProgressDialog ProgDiag;
    /**
     * Holds whichever dialog is open (search, address pick or link selection); each new dialog
     * overwrites it, so dismiss handlers always act on the most recent one.
     */
    private Dialog dlg;

    private EditText txtGeoName;
    private ImageButton btnSearch;
    private ImageButton btnGeoLinks;
    private ImageButton btnSave;
    private RelativeLayout layoutMap;
    private ImageView imgTarget;

    private SupportMapFragment mapFragment;
    private GoogleMap map;
    private Location location;

    /**
     * Zoom the camera animations aim for: set when the map is ready and again for each searched
     * address.
     */
    private float zoomLevel = 14;
    private boolean isZooming = false;
    /**
     * Measured size of the map view, 0 until the post() runnable in onCreate runs; also used when
     * saving to choose the shorter visible edge.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Radius in pixels of the drawn target, half the side of the overlay bitmap.
     */
    private float targetRadius = 0;
    /**
     * Last zoom reported by the camera listener; this, not zoomLevel, is stored as the geofence
     * zoom on save.
     */
    private float curZoom = 0;
    /**
     * Defaults to 1 and comes from the "GeoType" extra for a new geofence or from the stored
     * record when editing; it is only written into new geofences.
     */
    private int geoType = 1;

    /**
     * Devices from the "DevList" extra; for a new geofence each one seeds a link with both report
     * flags off.
     */
    private List<DeviceInfo> devInfo;
    private MyGeofence myGeofence;
    private ThisDevice thisDevice;

    /**
     * 0 for a new geofence, any other value takes the edit path; it is also sent to the server and
     * returned to the caller unchanged.
     */
    private int updateAction;
    /**
     * Only passed back in the result intent, so the caller can find the edited row; -1 when
     * absent.
     */
    private int recordIndex;

    /**
     * Committed link list that gets saved; replaced only when the link dialog is accepted.
     */
    private ArrayList<MyGeofenceLink> myGeofenceLinks;
    /**
     * Working copies shown in the link dialog, so cancelling it leaves myGeofenceLinks untouched.
     */
    private List<MyGeofenceLink> tmpGeoLinks;

    private UpdateGeofenceAsync updateGeofenceAsync;

    public GeofenceEdit() {}

    /**
     * onCreate.
     * @param savedInstanceState the instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geofence_edit);

        // Read once here; the account and device IDs of this device go into every server request
        // built later.
        DatabaseHelper db;
        db = new DatabaseHelper(this);
        thisDevice = db.getThisDevice();
        db.close();

        imgTarget = (ImageView) findViewById(R.id.imgTarget);

        btnSave = (ImageButton) findViewById(R.id.btnSave);
        btnGeoLinks = (ImageButton) findViewById(R.id.btnGeoLinks);
        btnSearch = (ImageButton) findViewById(R.id.btnSearch);

        txtGeoName = (EditText) findViewById(R.id.txtGeoName);

        layoutMap = (RelativeLayout) findViewById(R.id.layoutMap);
        // Posted so it runs after layout, when the map view has non-zero measured size; it also
        // runs after onCreate returns, by which time InitializeMap has assigned mapFragment.
        layoutMap.post(new Runnable() {
            @Override
            public void run() {
                screenWidth = mapFragment.getView().getMeasuredWidth();
                screenHeight = mapFragment.getView().getMeasuredHeight();
                DoPaintTarget();
            }
        });

        myGeofenceLinks = new ArrayList<>();

        // The extras are required: without them b is null and the next line throws.
        Bundle b = getIntent().getExtras();
        devInfo = b.getParcelableArrayList("DevList");
        updateAction = b.getInt("UpdateAction", 0);
        recordIndex = b.getInt("RecordIndex", -1);
        if (updateAction == 0) {
            setTitle(getString(R.string.label_geofence_new));
            geoType = b.getInt("GeoType", 1);
        }
        else {
            setTitle(getString(R.string.label_geofence_edit));
            myGeofence = b.getParcelable("GeoData");
            // Replaces the empty list created above, so editing starts from the stored links.
            myGeofenceLinks = myGeofence.getGeoLinks();
            txtGeoName.setText(myGeofence.getName());
            geoType = myGeofence.getGeoType();
        }

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoShowSearchDialog();
            }
        });

        btnGeoLinks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoShowLinksDialog();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoValidateAndSave();
            }
        });
        InitializeMap();
    }

    /**
     * onPause.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen abandons a save in progress: the task is cancelled, so onPostExecute
        // does not run, no result is set and the activity stays open.
        if (updateGeofenceAsync != null)
            updateGeofenceAsync.cancel(true);
        if (ProgDiag != null)
            ProgDiag.dismiss();
    }

    private void InitializeMap() {
        // The map arrives asynchronously through DoOnMapReady; until then map is null and the save
        // path cannot run.
        if (map == null) {
            mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.the_map);
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    DoOnMapReady(googleMap);
                }
            });
        }
    }

    /**
     * Picks the start point: the last known device location at two levels below maximum zoom for a
     * new geofence, or the stored centre and zoom when editing.
     */
    private void DoOnMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setMyLocationEnabled(false);

        if (updateAction == 0) {
            location = GPSUtils.GetLastKnownLocation(this);
            zoomLevel = map.getMaxZoomLevel() - 2;
        }
        else {
            // The provider string is just a label here; only the coordinates are used.
            location = new Location(myGeofence.getName());
            location.setLatitude(myGeofence.getLatitude());
            location.setLongitude(myGeofence.getLongitude());
            zoomLevel = myGeofence.getZoomLevel();
        }

        // Also stored in location, which later serves as the origin for address-jump distances.
        AnimateMoveToPosition(new LatLng(location.getLatitude(), location.getLongitude()), zoomLevel, 2000);

        // Keeps curZoom in step with every camera move, including the user's gestures, so the
        // saved zoom matches what is on screen.
        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                if (zoomLevel != cameraPosition.zoom)
                    isZooming = true;

                curZoom = cameraPosition.zoom;
            }
        });
    }

    /**
     * Builds a square bitmap whose side is 75% of the map's shorter side, e.g. a 1080x1600 view
     * gives 810x810 with a 405 px radius. The circle shades from white at the centre to the
     * cornflower colour at the edge. Bitmap.createBitmap needs positive sizes, so this relies on
     * the view having been measured.
     */
    private void DoPaintTarget() {
        int w, h;

        if (screenWidth < screenHeight) {
            w = (int)(screenWidth * .75);
            h = (int)(screenWidth * .75);
        }
        else {
            w = (int)(screenHeight * .75);
            h = (int)(screenHeight * .75);
        }

        // Integer division: an odd side such as 811 gives a radius of 405.
        targetRadius = w / 2;

        RadialGradient rd = new RadialGradient(w / 2, h / 2,
                targetRadius,
                Color.WHITE, getResources().getColor(R.color.cornblue),
                Shader.TileMode.CLAMP);
        Paint pg = new Paint();
        pg.setDither(true);
        // Paint alpha 90 of 255 keeps the map readable beneath the target.
        pg.setAlpha(90);
        pg.setShader(rd);

        Bitmap.Config bmpConf = Bitmap.Config.ARGB_8888;
        Bitmap bmp = Bitmap.createBitmap(w,h, bmpConf);

        Canvas canvas = new Canvas(bmp);
        canvas.drawCircle(w / 2, h / 2, targetRadius, pg);

        imgTarget.setImageBitmap(bmp);
    }

    /**
     * Overload that uses the current zoomLevel field and a fixed one-second animation.
     */
    private void AnimateMoveToPosition(LatLng platLng) {
        CameraPosition CamPos = new CameraPosition.Builder().target(platLng).zoom(zoomLevel).build();
        map.animateCamera(CameraUpdateFactory.newCameraPosition(CamPos), 1000, null);
        // Reset right after starting the animation; the camera listener sets it again if the zoom
        // then differs from zoomLevel.
        isZooming = false;
    }

    private void AnimateMoveToPosition(LatLng platLng, float pZoom, int pTime) {
        CameraPosition CamPos = new CameraPosition.Builder().target(platLng).zoom(pZoom).build();
        map.animateCamera(CameraUpdateFactory.newCameraPosition(CamPos), pTime, null);
        isZooming = false;
    }

    /**
     * Shows a title-less dialog with an empty address box; Accept closes it and searches only when
     * the text is non-blank after trimming.
     */
    private void DoShowSearchDialog() {
        View vw = this.getLayoutInflater().inflate(R.layout.address_search, null);

        final EditText txtAddress;
        txtAddress = (EditText) vw.findViewById(R.id.txtAddress);
        final Button btnCancel = (Button) vw.findViewById(R.id.btnCancel);
        final Button btnAccept = (Button) vw.findViewById(R.id.btnAccept);

        txtAddress.setText("");

        dlg = new Dialog(this);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);    // remove dialog title
        dlg.setContentView(vw);
        dlg.show();

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                if (txtAddress.getText().toString().trim().length() > 0) {
                    DoSearchAddress(txtAddress.getText().toString().trim());
                }
            }
        });
    }

    /**
     * Geocodes the text through GPSUtils. No result returns silently, one result jumps straight
     * there, and several results open a pick list whose row index selects the address.
     */
    private void DoSearchAddress(String address) {
        final List<Address> addresses;

        addresses = GPSUtils.getLocationListFromAddress(this, address);

        if (addresses == null || addresses.size() == 0)
            return;

        if (addresses.size() == 1) {
            DoMoveToAddress(addresses.get(0));
        }
        else {
            View vw = this.getLayoutInflater().inflate(R.layout.addresses_list, null);
            ListView lvAddressesList = (ListView) vw.findViewById(R.id.addressesList);

            AddressesAdapter addressesAdapter;
            addressesAdapter = new AddressesAdapter(this, addresses);
            lvAddressesList.setAdapter(addressesAdapter);

            // Reuses the dlg field; the search dialog was already dismissed before this method was
            // called.
            dlg = new Dialog(this);
            dlg.setTitle(getString(R.string.label_select));
            dlg.setContentView(vw);
            dlg.setCancelable(true);
            dlg.show();

            lvAddressesList.setOnItemClickListener(new ListView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    dlg.dismiss();
                    DoMoveToAddress(addresses.get(i));
                }
            });
        }
    }

    /**
     * Moves the camera to the chosen address: zoom 12 for a single-line address, else four below
     * maximum. The animation lasts 2 s when the target is over 2000 m from the start location,
     * otherwise 1 s.
     */
    private void DoMoveToAddress(Address address) {
        int tTime;

        if (address != null) {
            // A single-line address (index 0) is treated as a broad area and shown at zoom 12,
            // anything else four levels below maximum zoom.
            if (address.getMaxAddressLineIndex() == 0) {
                zoomLevel = 12;
            }
            else {
                zoomLevel = map.getMaxZoomLevel() - 4;
            }

            Location dest = new Location("Detination");
            dest.setLatitude(address.getLatitude());
            dest.setLongitude(address.getLongitude());

            // Measured from the location set when the map became ready, not from the current
            // camera centre.
            double distance = location.distanceTo(dest);
            tTime = 1000;
            if (distance > 2000) {
                tTime = 2000;  // We have to travel a long way
            }
            AnimateMoveToPosition(new LatLng(dest.getLatitude(), dest.getLongitude()), zoomLevel, tTime);
        }
    }

    /**
     * Edits copies made with the copy constructor, so Cancel discards every change and only Accept
     * writes back. If nothing is committed yet, a new geofence gets one link per device with both
     * flags off, and an edit falls back to the stored geofence's links.
     */
    private void DoShowLinksDialog() {

        tmpGeoLinks = new ArrayList<>();

        if (myGeofenceLinks != null) {
            for (MyGeofenceLink mgl : myGeofenceLinks) {
                MyGeofenceLink newnmgl = new MyGeofenceLink(mgl);
                tmpGeoLinks.add(newnmgl);
            }
        }

        if (updateAction == 0) {
            if (tmpGeoLinks.size() == 0) {
                for (DeviceInfo di : devInfo) {
                    MyGeofenceLink gl = new MyGeofenceLink();
                    gl.setID(0);
                    gl.setMyGeofenceID(0);
                    gl.setDeviceID(di.getDeviceID());
                    gl.setNick(di.getNick());
                    gl.setName(di.getName());
                    gl.setIn(false);
                    gl.setOut(false);

                    tmpGeoLinks.add(gl);
                }
            }
        }
        else {
            if (tmpGeoLinks.size() == 0) {
                for (MyGeofenceLink mgl : myGeofence.getGeoLinks()) {
                    MyGeofenceLink newnmgl = new MyGeofenceLink(mgl);
                    tmpGeoLinks.add(newnmgl);
                }
            }
        }

        View vw = this.getLayoutInflater().inflate(R.layout.geofence_links_selection, null);
        ListView lvGeoLinksList = (ListView) vw.findViewById(R.id.lvGeoLinksList);
        final Button btnCancel = (Button) vw.findViewById(R.id.btnCancel);
        final Button btnAccept = (Button) vw.findViewById(R.id.btnAccept);

        MyGeoLinksAdapter myGeoLinksAdapter;
        // The adapter gets the working copies, so any flag changes it makes land in tmpGeoLinks.
        myGeoLinksAdapter = new MyGeoLinksAdapter(this, tmpGeoLinks);
        lvGeoLinksList.setAdapter(myGeoLinksAdapter);

        dlg = new Dialog(this);
        dlg.setTitle(getString(R.string.label_select_geofence_in_out));
        dlg.setContentView(vw);
        dlg.setCancelable(true);
        dlg.show();

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                // Copies again so later dialog sessions cannot change the committed links through
                // shared objects.
                myGeofenceLinks = new ArrayList<>();
                for (MyGeofenceLink mgl : tmpGeoLinks) {
                    MyGeofenceLink newnmgl = new MyGeofenceLink(mgl);
                    myGeofenceLinks.add(newnmgl);
                }
            }
        });
    }

    /**
     * Checks run in order, and each failure stops the save. The name must be non-empty (whitespace
     * passes here but is trimmed when stored), and at least one link must report entry or exit; an
     * empty link list and all-false flags show the same alert.
     */
    private void DoValidateAndSave() {
        if (txtGeoName.getText().toString().length() == 0) {
            txtGeoName.setError(Html.fromHtml("<font color='red'>" + getResources().getString(R.string.label_required_field) + "</font>"));
        }
        else {
            // Clears a red error left from an earlier failed attempt.
            txtGeoName.setError(null);

            boolean hasLinks = false;

            if (myGeofenceLinks == null || myGeofenceLinks.size() == 0) {
                AppUtils.ShowSimpleAlert(this, getString(R.string.title_missing_requirement), getString(R.string.label_no_geolinks_defines), getString(R.string.label_ok));
                return;
            }

            for (MyGeofenceLink gl : myGeofenceLinks) {
                if (gl.getIn() || gl.getOut()) {
                    hasLinks = true;
                    break;
                }
            }

            if (!hasLinks) {
                AppUtils.ShowSimpleAlert(this, getString(R.string.title_missing_requirement), getString(R.string.label_no_geolinks_defines), getString(R.string.label_ok));
                return;
            }

            // The snapshot callback runs asynchronously and starts the server request once the
            // thumbnail is written, so for a new geofence it exists under "GeoThumb_X" before
            // DoUpdateGeoData renames it.
            CaptureMapScreenShot();
        }
    }

    /**
     * Draws the same gradient circle on a copy of the map snapshot, then crops the square around
     * it and scales it to 120x120. For a 1080x1600 snapshot: radius = 810/2 = 405, crop origin
     * (135, 395), side 810, scale 120/810 ≈ 0.148. New geofences save it as "GeoThumb_X", and when
     * updateAction is 1 it is saved under the geofence ID.
     */
    private void CaptureMapScreenShot()
    {
        GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {
                try {
                    Bitmap overlay = Bitmap.createBitmap(bitmap);
                    float radius;
                    Canvas canvas = new Canvas(overlay);
                    if(overlay.getWidth() < overlay.getHeight()) {
                        // Integer division happens before the float assignment, so the radius is a
                        // whole number of pixels.
                        radius = (int)(overlay.getWidth() * .75) / 2;
                    }
                    else {
                        radius = (int)(overlay.getHeight() * .75) / 2;
                    }

                    int w = overlay.getWidth();
                    int h = overlay.getHeight();

                    RadialGradient rd = new RadialGradient(w / 2, h / 2,
                            radius,
                            Color.WHITE, getResources().getColor(R.color.cornblue),
                            Shader.TileMode.CLAMP);
                    Paint pg = new Paint();
                    pg.setDither(true);
                    pg.setAlpha(90);
                    pg.setShader(rd);

                    canvas.drawCircle(w / 2, h / 2, radius, pg);

                    int sx, sy, dimen;
                    sx = (int)(w / 2 - radius);
                    sy = (int)(h / 2 - radius);
                    dimen = (int)(radius * 2);

                    // The crop is a square of side twice the radius, centred on the image,
                    // matching the on-screen target.
                    Bitmap geoArea = Bitmap.createBitmap(overlay, sx, sy, dimen, dimen);

                    int newWidth = 120;
                    int newHeight = 120;

                    Bitmap thumb = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);

                    //calculate the scale
                    float scaleWidth = ((float) newWidth) / geoArea.getWidth();
                    float scaleHeight = ((float) newHeight) / geoArea.getHeight();

                    // create a matrix for the manipulation
                    float middleX = newWidth / 2f;
                    float middleY = newHeight / 2f;

                    // resize the Bitmap
                    Matrix scaleMatrix = new Matrix();
                    // Scaling about the thumbnail centre, together with drawing geoArea centred on
                    // that point below, maps the whole crop exactly onto the 120x120 thumbnail.
                    scaleMatrix.setScale(scaleWidth, scaleHeight, middleX, middleY);

                    // Create the smaller image
                    Canvas thumbCanvas = new Canvas(thumb);
                    thumbCanvas.setMatrix(scaleMatrix);
                    thumbCanvas.drawBitmap(geoArea, middleX - geoArea.getWidth() / 2, middleY - geoArea.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

                    String imgName = "GeoThumb_X";
                    if (updateAction == 1) {
                        imgName = "GeoThumb_" + myGeofence.getID();
                    }

                    AppUtils.SaveInternalImage(GeofenceEdit.this, thumb, imgName);

                } catch(Exception e ) {
                    e.printStackTrace();
                }
                // Outside the try, so the server update goes ahead even if building or saving the
                // thumbnail failed.
                DoUpdateGeofenceInServer();
            }
        };

        map.snapshot(callback );
    }

    /**
     * Uses the camera target as the centre. The radius is half the length of the shorter visible
     * edge times 0.75, matching the overlay: in portrait farLeft to farRight, in landscape farLeft
     * to nearLeft. A 2000 m top edge gives 1000 * 0.75 = 750 m.
     */
    private void DoUpdateGeofenceInServer() {
        LatLng target = map.getCameraPosition().target;

        VisibleRegion vr = map.getProjection().getVisibleRegion();
        LatLng ln1, ln2;
        ln1 = vr.farLeft;
        ln2= vr.farRight;
        // Equal width and height count as portrait and use the top edge.
        if (screenHeight < screenWidth) {
            ln1 = vr.farLeft;
            ln2 = vr.nearLeft;
        }
        Location l1 = new Location("l1");
        l1.setLatitude(ln1.latitude);
        l1.setLongitude(ln1.longitude);
        Location l2 = new Location("l2");
        l2.setLatitude(ln2.latitude);
        l2.setLongitude(ln2.longitude);

        float radius;
        radius = (l1.distanceTo(l2) / 2);
        radius *= .75f;

        // A new record starts with ID 0 and this device's account and device, plus geoType. An
        // edit keeps the stored ID, owner and type and changes only the name, centre, radius and
        // zoom.
        if (updateAction == 0) {
            myGeofence = new MyGeofence();
            myGeofence.setID(0);
            myGeofence.setAccountID(thisDevice.getAccountID());
            myGeofence.setDeviceID(thisDevice.getDeviceID());
            myGeofence.setName(txtGeoName.getText().toString().trim());
            myGeofence.setLatitude(target.latitude);
            myGeofence.setLongitude(target.longitude);
            myGeofence.setRadius(radius);
            myGeofence.setZoomLevel(curZoom);
            myGeofence.setGeoType(geoType);
        }
        else {
            myGeofence.setName(txtGeoName.getText().toString().trim());
            myGeofence.setLatitude(target.latitude);
            myGeofence.setLongitude(target.longitude);
            myGeofence.setRadius(radius);
            myGeofence.setZoomLevel(curZoom);
        }

        myGeofence.setGeoLinks(myGeofenceLinks);

        try {
            // The envelope carries the identity, the action and the geofence ID. The geofence and
            // its links are added below as JSON text strings, not nested objects.
            JSONObject jData = new JSONObject();
            jData.put("devAcc", thisDevice.getAccountID());
            jData.put("devID", thisDevice.getDeviceID());
            jData.put("action", updateAction);
            jData.put("geoID", myGeofence.getID());

            JSONObject jMyGeo = new JSONObject();
            jMyGeo.put("DevGeo_ID", myGeofence.getID());
            jMyGeo.put("DGAccountID", myGeofence.getAccountID());
            jMyGeo.put("DGDeviceID", myGeofence.getDeviceID());
            jMyGeo.put("DGName", myGeofence.getName());
            jMyGeo.put("DGLatitude", myGeofence.getLatitude());
            jMyGeo.put("DGLongitude", myGeofence.getLongitude());
            jMyGeo.put("DGRadius", myGeofence.getRadius());
            jMyGeo.put("DGZoomLevel", myGeofence.getZoomLevel());
            jMyGeo.put("DGGeoType", myGeofence.getGeoType());

            JSONArray jaDL = new JSONArray();

            // Link nick and name are not sent, only IDs and the in/out flags.
            for (int ix=0; ix < myGeofence.getGeoLinks().size(); ix++) {
                MyGeofenceLink mgl = myGeofence.getGeoLinks().get(ix);
                JSONObject jDL = new JSONObject();
                jDL.put("DevGeoLink_ID", mgl.getID());
                jDL.put("DGLDevGeoID", mgl.getMyGeofenceID());
                jDL.put("DGLDeviceID", mgl.getDeviceID());
                jDL.put("DGLIn", mgl.getIn());
                jDL.put("DGLOut", mgl.getOut());

                jaDL.put(jDL);
            }

            jData.put("GeoData", jMyGeo.toString());
            jData.put("GeoLinks", jaDL.toString());

            String jsonData = jData.toString();
            updateGeofenceAsync = new UpdateGeofenceAsync(GeofenceEdit.this, jsonData);
            updateGeofenceAsync.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inner task that reads and writes the activity's fields (ProgDiag, thisDevice, updateAction,
     * myGeofence, recordIndex) and finishes the activity on success. The progress dialog is shown
     * on the UI thread before the work and dismissed after it.
     */
    class UpdateGeofenceAsync extends AsyncTask<Void, Void, Boolean>
    {
        final Context mContext;
        String taskError = "";
        /**
         * 1 means no network (shown as a toast) and 3 means a server error (shown as an alert).
         */
        short taskErrorNumber = 0;
        String jsonResponse = "";
        String jsonData = "";
        boolean _running;

        public UpdateGeofenceAsync(Context context, String jsonData)
        {
            mContext = context;
            this.jsonData = jsonData;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            taskError = "";
            _running = true;

            ProgDiag = new ProgressDialog(mContext);
            ProgDiag.setTitle(getResources().getString(R.string.title_updating_info));
            ProgDiag.setMessage(getResources().getString(R.string.label_wait));
            ProgDiag.show();
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            Boolean b;
            if (!NetworkUtils.isNetworkConnected(mContext)) {
                taskError = getString(R.string.label_no_network_connectivity);
                taskErrorNumber = 1;
                b = false;
            }
            else {
                // Request format is the command, the JSON length in characters, then the JSON
                // itself.
                String reqStr = "/geoedit " + jsonData.length() + " " + jsonData;
                ServerRequest sr = new ServerRequest(mContext, reqStr);
                sr.send();
                String res = sr.getResponse();
                if (sr.hasError()) {
                    // The server error text is kept with underscores turned to spaces, though case
                    // 3 below shows a fixed message instead.
                    taskError = sr.getError().replace("_", " ");
                    taskErrorNumber = 3;
                    b = false;
                }
                else {
                    jsonResponse = res;

                    // A second request is sent only after a successful edit. Its failure is
                    // printed and ignored, so it never changes the task result.
                    try {
                        JSONObject jData = new JSONObject();
                        jData.put("devAcc", thisDevice.getAccountID());
                        jData.put("devID", thisDevice.getDeviceID());
                        String jsonData = jData.toString();
                        String notStr = "/notactpen " + jsonData.length() + " " + jsonData;
                        ServerRequest srNot = new ServerRequest(mContext, notStr);
                        srNot.send();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    b = true;
                }
            }

            return b;
        }

        @Override
        protected void onPostExecute(Boolean retCode)
        {
            super.onPostExecute(retCode);

            ProgDiag.dismiss();

            // Codes not matched by the switch fall through with only the progress dialog
            // dismissed.
            if (!retCode) {
                switch (taskErrorNumber) {
                    case 1:
                        Toast.makeText(mContext,taskError, Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        Toast.makeText(mContext,taskError,Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        AppUtils.ShowSimpleAlert(mContext, getResources().getString(R.string.title_update_error), getResources().getString(R.string.label_unable_to_update_record), getResources().getString(R.string.label_ok));
                        break;
                }
            }
            else {
                // Drops the first eight characters of the response before parsing the rest as
                // JSON; a shorter response throws here.
                DoUpdateGeoData(jsonResponse.substring(8));
                Intent retIntent = new Intent();
                retIntent.putExtra("UpdateAction", updateAction);
                retIntent.putExtra("RecordIndex", recordIndex);
                // Carries the geofence rebuilt from the server reply, or the locally built one if
                // parsing failed.
                retIntent.putExtra("MyGeofence", myGeofence);
                setResult(RESULT_OK, retIntent);
                finish();
            }

            _running = false;
        }

        public boolean IsRunning() { return _running; }

        /**
         * Rebuilds myGeofence from the server reply. For a new geofence it first renames the
         * thumbnail to the ID the server assigned. Any exception is printed and leaves myGeofence
         * as the locally built object, which is still returned to the caller.
         */
        private void DoUpdateGeoData(String jsonStr) {
            try {
                JSONObject mainResponse;
                mainResponse = new JSONObject(jsonStr);

                // Values are discarded, but getInt throws when a key is missing or not an integer,
                // which aborts before the rename.
                mainResponse.getInt("devAcc");
                mainResponse.getInt("devID");
                mainResponse.getInt("action");
                int geoID = mainResponse.getInt("geoID");

                if (updateAction == 0) {
                    AppUtils.RenameInternalImage(GeofenceEdit.this, "GeoThumb_X", "GeoThumb_" + geoID);
                }

                MyGeofence mg = new MyGeofence();
                // Note the lower-case "geoData" key in the reply, unlike "GeoData" in the request.
                JSONObject jmg = new JSONObject(mainResponse.getString("geoData"));
                mg.setID(jmg.getInt("DevGeo_ID"));
                mg.setAccountID(jmg.getInt("DGAccountID"));
                mg.setDeviceID(jmg.getInt("DGDeviceID"));
                mg.setName(jmg.getString("DGName"));
                mg.setLatitude(jmg.getDouble("DGLatitude"));
                mg.setLongitude(jmg.getDouble("DGLongitude"));
                mg.setRadius((float)jmg.getDouble("DGRadius"));
                mg.setZoomLevel((float)jmg.getDouble("DGZoomLevel"));
                mg.setGeoType(jmg.getInt("DGGeoType"));

                // Local list that shadows the field; the field keeps the links as sent.
                ArrayList<MyGeofenceLink> myGeofenceLinks = new ArrayList<>();
                String strGeoLinks = jmg.getString("DGGeoLinks");

                JSONArray jaGLinks = new JSONArray(strGeoLinks);
                for (int iy=0; iy < jaGLinks.length(); iy++) {
                    MyGeofenceLink mgl = new MyGeofenceLink();
                    JSONObject jmgl = new JSONObject(jaGLinks.getString(iy));
                    mgl.setID(jmgl.getInt("DevGeoLink_ID"));
                    mgl.setMyGeofenceID(jmgl.getInt("DGLDevGeoID"));
                    mgl.setDeviceID(jmgl.getInt("DGLDeviceID"));

                    // Copy Nick and Name from the current links. Not included in JSON response from server.
                    mgl.setNick(myGeofence.getGeoLinks().get(iy).getNick());
                    mgl.setName(myGeofence.getGeoLinks().get(iy).getName());
                    mgl.setIn(jmgl.getBoolean("DGLIn"));
                    mgl.setOut(jmgl.getBoolean("DGLOut"));

                    myGeofenceLinks.add(mgl);
                }

                mg.setGeoLinks(myGeofenceLinks);

                myGeofence = mg;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
