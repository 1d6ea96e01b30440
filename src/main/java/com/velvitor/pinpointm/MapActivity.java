/*
 * Shows this device and its linked devices as markers on a Google map, reloads them from the
 * server about once a minute, and offers details, history, commands, messages, calls and sharing
 * for a selected one. LoadDevicesAsync fills deviceGroups, linkDevices and groupDeviceIDLinkIndex,
 * UpdateTrackGroup copies the current group's devices into trackDevices, and marker i belongs to
 * trackDevices entry i, with i kept in the marker's snippet. Entry 0 is this device, and fused
 * location updates move it between loads. A history search points markers, followMarker and info
 * windows at trackHistory until the exit button rebuilds live markers. The first load waits for
 * onMapReady, and each finished load schedules the next.
 */
package com.velvitor.pinpointm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.velvitor.pinpointm.adapters.DeviceGroupAdapter;
import com.velvitor.pinpointm.adapters.DrawerOptionsAdapter;
import com.velvitor.pinpointm.adapters.TrackDeviceAdapter;
import com.velvitor.pinpointm.adapters.TrackHistoryAdapter;
import com.velvitor.pinpointm.sqlite.helper.DatabaseHelper;
import com.velvitor.pinpointm.sqlite.model.DeviceGroups;
import com.velvitor.pinpointm.sqlite.model.DrawerOption;
import com.velvitor.pinpointm.sqlite.model.PPMessage;
import com.velvitor.pinpointm.sqlite.model.ThisDevice;
import com.velvitor.pinpointm.sqlite.model.TrackDevice;
import com.velvitor.pinpointm.sqlite.model.TrackHistory;
import com.velvitor.pinpointm.ui.DatePickerFragment;
import com.velvitor.pinpointm.ui.TimePickerFragment;
import com.velvitor.pinpointm.util.AppUtils;
import com.velvitor.pinpointm.util.GPSUtils;
import com.velvitor.pinpointm.util.NetworkUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity itself is handed to the map fragment, the marker-click hook and the Play Services
 * client, so all these callbacks arrive on the main thread and share the fields below without
 * locking.
 */
public class MapActivity extends FragmentActivity implements OnMapReadyCallback,  GoogleMap.OnMarkerClickListener, LocationListener,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	 /**
	  * Zoom used by AnimateMoveToPosition. The camera-change listener copies every camera zoom
	  * into it, the two Select methods raise it to at least 14, and single-marker centering sets
	  * it to 15; it is 0 until the first camera change.
	  */
	 private float zoomLevel;

	    /**
	     * Markers now on the map, in the same order as trackDevices in live view or trackHistory
	     * in history view. Each snippet holds the marker's own index as text, which onMarkerClick
	     * and the info window parse back. It is null until the first CreateTrackMarkers.
	     */
	    private List<Marker> markers;
	    /**
	     * True until a device load has placed markers. While it is true, a load shows a progress
	     * dialog, reports a failure in an alert and fits the camera to all markers afterwards. A
	     * change in marker count sets it again for one pass.
	     */
	    private boolean firstLoad = true;
	    private boolean isZooming = false;

	    /**
	     * One progress dialog shared by every background task: each task creates a new one in
	     * onPreExecute and dismisses the field in onPostExecute, and onPause dismisses whatever
	     * the field holds.
	     */
	    private ProgressDialog ProgDiag;
	    /**
	     * The last custom dialog shown. Every dialog-building method overwrites it, and button
	     * handlers close their dialog through this field, so they rely on that dialog still being
	     * the latest one.
	     */
	    private Dialog dlg;

	    private ThisDevice thisDevice;

	    /**
	     * Index into deviceGroups of the group whose devices are shown. It stays 0 while there is
	     * at most one group, and UpdateTrackGroup resets it when the reloaded list is shorter.
	     */
	    private int currentGroupIndex = 0;
	    /**
	     * Location written into this device's entry: the newest fused fix, otherwise the last
	     * known location; UpdateLinkDevicesList puts in an empty Location when neither exists.
	     */
	    private Location myLocation;
	    /**
	     * Newest fix from the fused location provider. It is null until the first update, and
	     * after that UpdateMyLocation prefers it over the last known location.
	     */
	    private Location myGSLocation;

	    private DrawerLayout mDrawerLayout;
	    private TextView devNick;
	    private TextView devGUID;
	    private ImageButton btnMenu;
	    private ListView mOptionsList;
	    /**
	     * Drawer entries, rebuilt by DoBuildMenuOptions. The click handler switches on the clicked
	     * entry's code, not on its position, so entries that appear only under some conditions do
	     * not shift what a position means.
	     */
	    private List<DrawerOption> drawerOptions ;

	    private TextView lblGroup;
	    private ImageButton btnGroup;
	    private ImageButton btnAdjustView;
	    private ImageButton btnLocate;
	    private ImageButton btnLockScreen;

	    private ImageButton btnToggleMap;
	    private ImageButton btnStreetView;

	    private HorizontalScrollView selectedToolbar;
	    private TextView lblSelNick;
	    private ImageButton btnSelExitHist;
	    private ImageButton btnSelInfo;
	    private ImageButton btnSelUpdateLocation;
	    private ImageButton btnSelHistory;
	    private ImageButton btnDIDO;
	    private ImageButton btnSelMessage;
	    private ImageButton btnSelCall;
	    private ImageButton btnSelShare;
	    private ImageButton btnSOS;

	    /**
	     * Remembered history search: the year, a zero-based month and the day, plus from and to
	     * times in 24-hour form. onCreate seeds them with the last hour, the picker callbacks
	     * update them, and the criteria dialog is prefilled from them each time it opens.
	     */
	    private int lastHistorySearchYear;
	    private int lastHistorySearchMonth;
	    private int lastHistorySearchDay;
	    private int lastHistoryFromHour;
	    private int lastHistoryFromMinute;
	    private int lastHistoryToHour;
	    private int lastHistoryToMinute;


	    /**
	     * Groups from the last successful device load, each with the IDs of its member devices;
	     * empty until then.
	     */
	    private List<DeviceGroups> deviceGroups;
	    /**
	     * Devices of the current group as drawn, with this device at index 0. In live view,
	     * markers, followMarker and selectedTrackDeviceForActions all index into this list, so any
	     * replacement must be followed by a marker rebuild or update before those indexes can be
	     * relied on.
	     */
	    private List<TrackDevice> trackDevices;
	    /**
	     * Points from the last history search, in server order; cleared and set to null when
	     * history view is left.
	     */
	    private List<TrackHistory> trackHistory;
	    /**
	     * Every device from the last load, this device first; groups reach them through
	     * groupDeviceIDLinkIndex.
	     */
	    private List<TrackDevice> linkDevices;
	    /**
	     * Maps a device ID to its position in linkDevices, so a group's member IDs can be turned
	     * into TrackDevice objects.
	     */
	    private Map<Integer, Integer> groupDeviceIDLinkIndex;

	    /**
	     * Reverse geocoder returning English results, used for the address in the device info
	     * dialog.
	     */
	    Geocoder geocoder;

	    /**
	     * Path drawn by ShowHistoryPath, kept so the previous path can be removed before a new one
	     * is drawn.
	     */
	    Polyline polyline;

	    private TrackDeviceAdapter trackDeviceAdapter;

	    private GoogleMap map;
	    private SupportMapFragment mapFragment;
	    private FragmentManager supportFragmentManager;
		
        /**
         * The latest device-load task. onPause cancels it, and the refresh receiver reads its
         * _running flag so that it does not start a second load while one is in progress.
         */
        private LoadDevicesAsync loadDevicesAsync = null;
        /**
         * Created in a field initializer, so it is bound to the thread that builds the activity
         * (the main thread), and the reload runs there.
         */
        private Handler updateTrackingDevicesHandler = new Handler();
        /**
         * Each run starts a new load. Every finished load posts this runnable again 60 s later,
         * which forms the refresh loop that onPause breaks by removing it.
         */
        private Runnable updateTrackingDevicesThread = new Runnable() {
            @Override
            public void run() {
                // A new task object is needed each time because an AsyncTask instance can be
                // executed only once.
                loadDevicesAsync = new LoadDevicesAsync(MapActivity.this);
                loadDevicesAsync.execute();
            }
        };

	    /**
	     * Index into markers of the highlighted marker that the camera follows, or -1 for none. In
	     * history view it indexes trackHistory instead of trackDevices.
	     */
	    private int followMarker =-1;
	    /**
	     * trackDevices index of the device whose history is shown. It is saved when history view
	     * starts, restored as followMarker when history view ends, and is -1 otherwise.
	     */
	    private int liveViewMarker =-1;
	    /**
	     * trackDevices index that the toolbar actions apply to, or -1 when nothing is selected.
	     * Index 0 is this device, which several actions treat differently. It stays set during
	     * history view so that history code can read the device's type.
	     */
	    private int selectedTrackDeviceForActions = -1;

	    /**
	     * Battery percent from the last battery broadcast. It is -1 if that broadcast lacked level
	     * or scale, and 0 before any broadcast arrives.
	     */
	    private int lastBatteryLevel = 0;

	    /**
	     * The battery broadcast is sticky, so registering for it in onResume delivers the current
	     * level right away.
	     */
	    IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
	    private BroadcastReceiver batteryLevelReceiver = new BroadcastReceiver(){
		        @Override
			    public void onReceive(Context context, Intent intent) {
		        	int currentLevel = intent.getIntExtra("level", -1);
		        	int scale = intent.getIntExtra("scale", -1);
		        	int level = -1;
		        	   // Integer math truncates the percent: level 45 on scale 50 gives 4500 / 50
		        	   // = 90, and level 1 on scale 3 gives 33. A missing extra leaves -1.
		        	   if (currentLevel >= 0 && scale > 0) {
		        	     level = (currentLevel * 100) / scale;
		        	   }
		        	lastBatteryLevel=level;
		        }
		    };

		    /**
		     * Broadcast action that asks this screen to reload its own record and the tracked
		     * devices.
		     */
		    IntentFilter refreshTrackDevicesFilter = new IntentFilter("REFRESH_TRACK_DEVICES");
		    /**
		     * Holds seconds since the epoch: the earliest time at which another refresh broadcast
		     * is acted on. The starting value 0 lets the first broadcast through.
		     */
		    private int lastMinuterefreshTrackDevices = 0;
		    private BroadcastReceiver refreshTrackDevicesReceiver = new BroadcastReceiver(){
			        @Override
				    public void onReceive(Context context, Intent intent) {
			        	// Throttle: a broadcast handled at second 1000 sets the next allowed time
			        	// to 1005, so broadcasts at 1001 to 1004 are ignored and one at 1005 is
			        	// handled.
			        	int cSecs = (int)(System.currentTimeMillis() / 1000L); 
			        	if(cSecs >= lastMinuterefreshTrackDevices){
			        		// The own record is reloaded even when the device load below is
			        		// skipped, so the nick and the drawer entries still follow the
			        		// database.
			        		DoReloadThisDevice();
			        		 // A new load starts only when the current task is not marked as
			        		 // running, so overlapping requests to the server are avoided. Before
			        		 // onMapReady there is no task yet, and that first load is left to it.
			        		 if(loadDevicesAsync != null && !loadDevicesAsync._running){
			    		        	loadDevicesAsync = new LoadDevicesAsync(MapActivity.this);
			    		        	loadDevicesAsync.execute();
			    		     }
			        		lastMinuterefreshTrackDevices = (cSecs + 5);// nextTime to excute in 5 seconds
			        	}
			        }
			    };

			    /**
			     * Broadcast action on which this screen closes itself.
			     */
			    IntentFilter removeRequestFilter = new IntentFilter("REMOVE_REQUEST");
			    /**
			     * Minute of the hour (0 to 59) of the last REMOVE_REQUEST broadcast. It starts at
			     * -1, so the first broadcast always finishes the activity.
			     */
			    private int lastMinuteRemoveRequest = -1;
			    private BroadcastReceiver removeRequestReceiver = new BroadcastReceiver(){
				        @Override
					    public void onReceive(Context context, Intent intent) {
				        	// The activity finishes only when this minute-of-hour value differs
				        	// from the previous broadcast's. Two broadcasts in minute 12 finish
				        	// once, and a later one in minute 13 finishes again.
				        	int cMinute = (int) ((System.currentTimeMillis() / 60000L) % 60);
				        	if(lastMinuteRemoveRequest != cMinute){
				        		finish();
				        	}
				        	lastMinuteRemoveRequest = cMinute;
				        }
				    }; 
		

	    /**
	     * Task references are kept so onPause can cancel any that are still running.
	     */
	    private LoadHistoryAsync loadHistoryAsync = null;
	    /**
	     * True while history points replace the live markers; buttons, marker clicks and info
	     * windows branch on it.
	     */
	    private boolean historyView=false;
	    
	    private SendMessageAsync sendMessageAsync = null;
	    private UpdateLocationAsync updateLocationAsync = null;
	    private SendCommandAsync sendCommandAsync = null;

	    /**
	     * Whether the lock button has pinned the screen orientation.
	     */
	    private boolean screenLocked = false;

	    
       //GoogleLocationServices code
	    private GoogleApiClient mPlayServicesGoogleApiClient;
	    /**
	     * Interval and priority for fused location updates, rebuilt on each resume.
	     */
	    private LocationRequest mPlayServicesLocationRequest;

	    /**
	     * Builds the screen in a fixed order. The own record is read before the drawer is built
	     * and the labels are set. The map is requested early so it can load while the views are
	     * wired. trackDevices is seeded with this device so it exists before the first load or
	     * location update.
	     */
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);

	        setContentView(R.layout.activity_map_drawer);

	        supportFragmentManager = getSupportFragmentManager();
	        // The helper is opened only to read the own record and is closed right away.
	        DatabaseHelper db = new DatabaseHelper(this);
	        thisDevice = db.getThisDevice();
	        db.close();

	        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
	        mOptionsList = (ListView) findViewById(R.id.options_list);

	        // Needs mOptionsList and thisDevice, both set above, because the entries depend on
	        // plan type and the master flag.
	        DoBuildMenuOptions();


	        // The position comes from the adapter built over drawerOptions, so it indexes that
	        // same list.
	        mOptionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	                switch (drawerOptions.get(position).getCode()) {
	                	case 10:
		                	//messages
	                		 Intent msgIntent = new Intent(getBaseContext(), MessagesList.class);
	                		 startActivity(msgIntent);
	                		 break;
	                	// Opens check-out when one is pending and check-in otherwise. The two
	                	// request codes let onActivityResult show the matching confirmation.
	                	case 20:
	                		 //chkinout
	                		 DatabaseHelper db = new DatabaseHelper(MapActivity.this);
	            	         boolean checkOutPending = db.IsCheckOutPending();
	            	         db.close();
	            	         if(!checkOutPending){
		                		 Intent chkinIntent = new Intent(getBaseContext(), CheckInActivity.class);
		                		 startActivityForResult(chkinIntent, 1000);
	            	         }else{
	            	        	 Intent chkOutIntent = new Intent(getBaseContext(), CheckOutActivity.class);
		                		 startActivityForResult(chkOutIntent, 1010);
	            	         }
	                		 break;
	                	case 23:
	                		 //geofence
	                		 Intent gIntent = new Intent(getBaseContext(), GeofenceList.class);
	                		 startActivityForResult( gIntent, 2300);
	                		 break;
	                	case 25:
	                		 //siocsclocking
	                		 Intent scIntent = new Intent(getBaseContext(), SiocsClocking.class);
	                		 startActivityForResult(scIntent, 3500);
	                		 break;
	                	case 30:
	                		//trackinglinks
	                		Intent tlIntent = new Intent(getBaseContext(), TrackingLinksActivity.class);
	               		    startActivityForResult(tlIntent, 3000);
	                		break;
	                	case 40:
	                		//groups
	                		Intent mgIntent = new Intent(getBaseContext(), GroupsActivity.class);
	               		    startActivityForResult(mgIntent, 4000);
	                		break;
	                	case 50:
	                		//premium
	                		Intent pIntent = new Intent(getBaseContext(), PremiumActivity.class);
	               		    startActivityForResult(pIntent, 5000);
	                		break;
	                	case 60:
	                		//myinfo
                       	    Intent miIntent = new Intent(getBaseContext(), MyInfoActivity.class);
                       	    startActivity(miIntent);
                       	    break;
	                	case 65:
		                	//mydevices
		                	Intent mdIntent = new Intent(getBaseContext(), MyDevicesActivity.class);
		               		startActivityForResult(mdIntent, 6500);
		                	break;
	                	case 70:
                       	    //settings
	                		Intent settingsIntent = new Intent(getBaseContext(), SettingsActivity.class);
                       	    startActivityForResult(settingsIntent, 3600);
                       	    break;
	                	case 80:
                       	    //about
                       	    Intent aboutIntent = new Intent(getBaseContext(), AboutActivity.class);
                       	    startActivity(aboutIntent);
                       	    break;
	                	case 90:
	                		 //alerts
	                		 Intent alertIntent = new Intent(getBaseContext(), AlertsList.class);
	                		 startActivity(alertIntent);
		                	 break;
	                }
	                // Every click closes the drawer, including codes that have no case.
	                mDrawerLayout.closeDrawer(Gravity.START);
	            }
	        });


	       // The map arrives asynchronously and stays null until onMapReady. Code that can run
	       // earlier, such as the map-type button and onResume, checks map before using it.
	       InitializeMap();//Map and mapFragment

	       
	       devNick = (TextView) findViewById(R.id.devNick);
	       devGUID = (TextView) findViewById(R.id.devGUID);

	       btnMenu = (ImageButton) findViewById(R.id.btnMenu);
	       btnSOS = (ImageButton) findViewById(R.id.btnSOS);
	       btnLocate = (ImageButton) findViewById(R.id.btnLocate);
	       btnLockScreen = (ImageButton) findViewById(R.id.btnLock);

	       btnAdjustView = (ImageButton) findViewById(R.id.btnAdjustView);
	       lblGroup = (TextView) findViewById(R.id.lblGroup);
	       btnGroup = (ImageButton) findViewById(R.id.btnGroup);
	       btnToggleMap = (ImageButton) findViewById(R.id.btnToggleMap);
	       btnStreetView = (ImageButton) findViewById(R.id.btnStreetView);

	       selectedToolbar = (HorizontalScrollView) findViewById(R.id.selectedToolbar);
	       lblSelNick = (TextView) findViewById(R.id.lblSelNick);
	       btnSelExitHist = (ImageButton) findViewById(R.id.btnSelExitHist);
	       btnSelInfo = (ImageButton) findViewById(R.id.btnSelInfo);
	       btnSelHistory = (ImageButton) findViewById(R.id.btnSelHistory);
	       btnSelUpdateLocation = (ImageButton) findViewById(R.id.btnSelUpdateLocation);
	       btnDIDO = (ImageButton) findViewById(R.id.btnDIDO);
	       btnSelCall = (ImageButton) findViewById(R.id.btnSelCall);
	       btnSelMessage = (ImageButton) findViewById(R.id.btnSelMessage);
	       btnSelShare = (ImageButton) findViewById(R.id.btnSelShare);

	       // The selection toolbar, the history exit button and the street-view button start
	       // hidden; the selection and history code show them.
	       selectedToolbar.setVisibility(View.GONE);
	       btnSelExitHist.setVisibility(View.GONE);
	       btnStreetView.setVisibility(View.GONE);

	       btnStreetView.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			    	// followMarker indexes markers in both views, so street view opens at either
			    	// the followed device or the followed history point.
			    	if(followMarker >= 0){
				    	LatLng latLng = markers.get(followMarker).getPosition();
                        ShowStreetView(latLng);
                    }
			    }
		    });


	       btnToggleMap.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	if(map != null){
		            	// Switches between normal and hybrid, and any other type also switches to
		            	// normal. The button icon shows the mode that the next press selects.
		            	if(map.getMapType() != GoogleMap.MAP_TYPE_NORMAL) {
		            		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		            		btnToggleMap.setImageResource(R.drawable.btnsatelliteview);
		            	}else{
		            		map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		            		btnToggleMap.setImageResource(R.drawable.btnmapview);
		            	}
	            	}
	            }
	        });

	       btnMenu.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	                mDrawerLayout.openDrawer(Gravity.START);
	            }
	        });

	        btnSOS.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	                DoSendSOSDialog();
	                mDrawerLayout.closeDrawer(Gravity.START);
	            }
	        });

	        btnLocate.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	// The same button lists live devices or, in history view, history points.
	            	if(!historyView){
	            		DoShowLocateTrackDialog();//Selects record to check at Map
	            	}else{
	            		DoShowLocateHistoryDialog();
	            	}
	            }
	        });

	        btnGroup.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	                DoShowGroups();
	            }
	        });

	        btnLockScreen.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {

	                // Locking maps the current rotation to the matching fixed orientation so the
	                // screen stays as it is; unlocking hands rotation back to the system.
	                if(!screenLocked){

	                	int rotation = getWindowManager().getDefaultDisplay().getRotation();
	                  switch (rotation) {
	                    case Surface.ROTATION_0:
	                      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	                      break;

	                    case Surface.ROTATION_90:
	                      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	                      break;

	                    case Surface.ROTATION_180:
	                      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
	                      break;

	                    case Surface.ROTATION_270:
	                      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
	                      break;
	                  }

	                  screenLocked = true;
	                  btnLockScreen.setImageResource(R.drawable.btnlock);
                    }else{
                      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                      screenLocked = false;
                      btnLockScreen.setImageResource(R.drawable.btnunlock);
                    }
	            }
	        });
	        
	        // Resets the view. The followed marker gets its plain icon back, following stops, the
	        // selection toolbar closes in live view only (history keeps the selected device), and
	        // the camera fits all markers.
	        btnAdjustView.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	if(followMarker >= 0){
		            	if(!historyView){
			            	// Plain live icons: pinman for type 0 and pincar otherwise, blue when
			            	// network status is 0 and red otherwise, matching CreateTrackMarkers.
			            	if(trackDevices.get(followMarker).getNetworkStatus() == 0){
			            		if(trackDevices.get(followMarker).getDeviceType() == 0){
			            			markers.get(followMarker).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pinmanblue));
			            		}else{
			            			markers.get(followMarker).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pincarblue));
			            		}
			            	}else{
			            		if(trackDevices.get(followMarker).getDeviceType() == 0){
			            			markers.get(followMarker).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pinmanred));
			            		}else{
			            			markers.get(followMarker).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pincarred));
			            		}
			            	}
		            	}else{

		            		// Plain history icons go by position: green for the first point, pink
		            		// for the last and blue in between. The last-point test comes first,
		            		// so a history with one point gets pink, as in CreateHistoryMarkers.
		            		if(followMarker == markers.size()-1){
		    	            	markers.get(followMarker).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pinkpoint));
		    	            }else if(followMarker == 0){
		    	            	markers.get(followMarker).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.greenpoint));
		    	            }else{
		    	            	markers.get(followMarker).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.bluepoint));
		    	            }
		            	}
	            	}

	            	followMarker=-1;
                    btnStreetView.setVisibility(View.GONE);

            		if(!historyView){
            			selectedTrackDeviceForActions = -1;
            			selectedToolbar.setVisibility(View.GONE);
            		}
            		AnimateCenterCamera();
	            }
	        });

	        // Leaves history view. Live markers are rebuilt first so that followMarker, restored
	        // from liveViewMarker, indexes live markers. historyView is cleared before
	        // SelectTrackDevice so that the live icons and toolbar are used.
	        btnSelExitHist.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	CreateTrackMarkers();
	            	followMarker = liveViewMarker;
	                historyView = false;
            		if(followMarker >= 0){
            			SelectTrackDevice(followMarker);
            		}
            		// The history points are dropped, and the next search builds a new list.
            		trackHistory.clear();
            		trackHistory=null;
            		liveViewMarker=-1;
            		btnSelExitHist.setVisibility(View.GONE);
            		btnAdjustView.setImageResource(R.drawable.btnpresets);
            		btnLocate.setImageResource(R.drawable.locate);
	            }
	        });


	        btnSelInfo.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	DoShowSelectedDeviceInfo();
	            }
	        });

	        btnSelHistory.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	DoShowSelectedHistoryCriteria();//Date from to
	            }
	        });


	        btnSelUpdateLocation.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	DoUpdateLocationRequest();
	            }
	        });

	        btnDIDO.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	DoShowEngineAction();
	            }
	        });

	        btnSelCall.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	DoCallDevice();
	            }
	        });

	        btnSelMessage.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	DoSendMessage();
	            }
	        });

	        btnSelShare.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	DoShareLocation();
	            }
	        });


	        // Empty until the first load, so SOS falls back to its default group and the group
	        // dialog shows no entries.
	        deviceGroups = new ArrayList<DeviceGroups>();

	        devNick.setText(thisDevice.getDNick());
	        // The ID label shows the GUID in upper case inside a formatted string resource.
	        devGUID.setText(getString(R.string.label_id_data, thisDevice.getDGUID().toUpperCase()));

	        trackDevices = new ArrayList<TrackDevice>();
	        // trackDevices starts with this device only. linkDevices and the ID index get that
	        // same object at position 0, so index lookups and group switching work before any
	        // server data arrives.
	        InsertThisDeviceToTrackList();
	       
	        linkDevices = new ArrayList<TrackDevice>();
	        linkDevices.add(trackDevices.get(0));
	        groupDeviceIDLinkIndex = new HashMap<Integer,Integer>();
	        groupDeviceIDLinkIndex.put(linkDevices.get(0).getDeviceID(), 0);
	        
	        currentGroupIndex = 0;

	        geocoder = new Geocoder(this, Locale.ENGLISH);

	        //Initialize History search defaults
	        Calendar cd = Calendar.getInstance();
	        lastHistorySearchYear = cd.get(Calendar.YEAR);
	        lastHistorySearchMonth = cd.get(Calendar.MONTH);
	        lastHistorySearchDay = cd.get(Calendar.DAY_OF_MONTH);
	        lastHistoryToHour = cd.get(Calendar.HOUR_OF_DAY);
	        lastHistoryToMinute = cd.get(Calendar.MINUTE);
	        cd.add(Calendar.HOUR_OF_DAY, -1);//substract 1 hour to start hours
	        lastHistoryFromHour = cd.get(Calendar.HOUR_OF_DAY);
	        lastHistoryFromMinute = cd.get(Calendar.MINUTE);
	        // Keeps the window within one day. At 00:20, going back an hour gives 23:20, whose
	        // hour is later than 00, so the start becomes 00:00 and the window runs from 00:00 to
	        // 00:20.
	        if(lastHistoryFromHour > lastHistoryToHour){
	        	lastHistoryFromHour = lastHistoryToHour;
	        	lastHistoryFromMinute = 0;
	        }
	    }

	    
	    /**
	     * Runs on each resume. It builds a request for updates every 10 s, at most every 5 s, with
	     * high or balanced priority taken from the app setting. The client is built and connected
	     * only when Play Services reports success; otherwise the field keeps its earlier value,
	     * which is null on a first resume. Updates start from onConnected.
	     */
	    private void DoStartGooglePlayServicesLocation() {
	    	mPlayServicesLocationRequest = new LocationRequest();
	        mPlayServicesLocationRequest.setInterval(10000);         // 10 seconds, in milliseconds
	        mPlayServicesLocationRequest.setFastestInterval(5000);   // 5 second interval

	        boolean highAccuracy = AppUtils.isHighAccuracySet(this);
	        if (highAccuracy) {
	        	mPlayServicesLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	        }else{
	        	mPlayServicesLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
	        }
	        
	        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
	        	 mPlayServicesGoogleApiClient = new GoogleApiClient.Builder(this)
	        	         .addApi(LocationServices.API)
	        	         .addConnectionCallbacks(this)
	        	         .addOnConnectionFailedListener(this)
	        	         .build();
	        	 ConnectLocationServices();
	        }

	    }

	    /**
	     * Callers must have built the client first; onPause checks it for null before
	     * disconnecting.
	     */
	    private void ConnectLocationServices(){
	    	mPlayServicesGoogleApiClient.connect();
	    }

	    private void DisconnectLocationServices(){
	    	mPlayServicesGoogleApiClient.disconnect();
	    }

		@Override
		public void onConnected(Bundle bundle) {
			DoStartGSLocationUpdates();
		}

		@Override
		public void onConnectionSuspended(int i) {
		}

		@Override
		public void onConnectionFailed(ConnectionResult connectionResult) {
		}

	    /**
	     * Passes this activity as the listener; onPause removes it through the same client before
	     * disconnecting.
	     */
	    private void DoStartGSLocationUpdates(){
	        LocationServices.FusedLocationApi.requestLocationUpdates(mPlayServicesGoogleApiClient, mPlayServicesLocationRequest, this);
	    }

	    private void DoStopGSLocationUpdates(){
	    	LocationServices.FusedLocationApi.removeLocationUpdates(mPlayServicesGoogleApiClient, this);
	    }

		@Override
		public void onLocationChanged(Location location) {
			myGSLocation = location;
			UpdateMyLocation();
			if(!historyView){
				if (followMarker >= 0) {
		        	LatLng lalo = new LatLng(trackDevices.get(followMarker).getLatitude(),trackDevices.get(followMarker).getLongitude());
		            AnimateMoveToPosition(lalo);
		        }
	        }
		}

	    /**
	     * Re-reads the own record, which other screens may have changed. The drawer is rebuilt
	     * because its entries depend on plan type and the master flag.
	     */
	    private void DoReloadThisDevice(){
	        DatabaseHelper db = new DatabaseHelper(this);
	        thisDevice = db.getThisDevice();
	        db.close();

	        devNick.setText(thisDevice.getDNick());
	        DoBuildMenuOptions();
	    }

	    /**
	     * Builds a new drawer list in display order: alerts, messages, check-in/out, geofence,
	     * SIOCS clocking when SiocsEnable is set in SIOCSPrefs, my info, premium on plan type 0
	     * only, groups, my devices for a master device only, tracking links, settings and about.
	     * The last constructor argument is the code that the click handler dispatches on.
	     */
	    private void DoBuildMenuOptions(){

	        drawerOptions = new ArrayList<DrawerOption>();

	        drawerOptions.add(new DrawerOption(1,getString(R.string.label_option_alerts),0,90));

	        drawerOptions.add(new DrawerOption(2,getString(R.string.label_option_messages),0,10));

	        drawerOptions.add(new DrawerOption(3,getString(R.string.label_option_checkinout),0,20));

	        drawerOptions.add(new DrawerOption(4, getString(R.string.label_option_geofence), 0, 23));

	        SharedPreferences prefs = this.getSharedPreferences("SIOCSPrefs", MODE_PRIVATE);
            boolean siocsEnable = prefs.getBoolean("SiocsEnable", false);
	            if(siocsEnable){
	                drawerOptions.add(new DrawerOption(5, getString(R.string.label_option_siocs_clocking), 0, 25));
	            }
	        
	        drawerOptions.add(new DrawerOption(6,getString(R.string.label_option_my_info),0,60));

	        if(thisDevice.getDPlanType()==0){//Free Plan Only,
	        	drawerOptions.add(new DrawerOption(7,getString(R.string.label_option_premium),0,50));
	        }

	        drawerOptions.add(new DrawerOption(8,getString(R.string.label_option_groups),0,40));

	        if(thisDevice.getDMasterDevice()){
	        	drawerOptions.add(new DrawerOption(9,getString(R.string.label_option_my_devices),0,65));
	        }
	        
	        drawerOptions.add(new DrawerOption(10,getString(R.string.label_option_tracking_links),0,30));

	        drawerOptions.add(new DrawerOption(11,getString(R.string.action_settings),0,70));

	        drawerOptions.add(new DrawerOption(12,getString(R.string.label_option_About),0,80));


	        // A new adapter is set each time, so the list shows the rebuilt entries.
	        mOptionsList.setAdapter(new DrawerOptionsAdapter(this, drawerOptions));
	    }

	    
	    /**
	     * Request codes match those used when each screen is started from the drawer. Extras are
	     * read only on RESULT_OK. Code 3600 rebuilds the drawer whatever the result, and codes not
	     * listed here, such as 1200 from street view, do nothing.
	     */
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	        super.onActivityResult(requestCode, resultCode, data);
	        switch( requestCode ) {
		        case 1000:
		        	if(resultCode == RESULT_OK) {
		        		 Toast.makeText(this, getString(R.string.label_checkin_sent), Toast.LENGTH_SHORT).show();
		        	}
		            break;
		        case 1010:
		        	if(resultCode == RESULT_OK) {
		        		Toast.makeText(this, getString(R.string.label_checkout_sent), Toast.LENGTH_SHORT).show();
		        	}
		            break;
		        case 3000:
		        	if(resultCode == RESULT_OK) {//Refresh Tracking List
		        		Bundle extras = data.getExtras();
		                // A reload starts only when the returned screen asks for one through
		                // ReloadTrackingLinks.
		                boolean reloadTrackingLinks = extras.getBoolean("ReloadTrackingLinks", false);
		                if(reloadTrackingLinks) {
		                	loadDevicesAsync = new  LoadDevicesAsync(this);
			        		loadDevicesAsync.execute();
		                }
		        	}
		            break;
		        case 3500:
		        	if(resultCode == RESULT_OK) {//Returned from SIOCS cancel transaction to delete records
		                Bundle extras = data.getExtras();
		                boolean siocsCancelled = extras.getBoolean("SiocsCancelled", false);
		                // When the SIOCS screen reports a cancelled transaction, all stored SIOCS
		                // transactions are deleted and the drawer is rebuilt.
		                if(siocsCancelled) {
		                	DatabaseHelper db = new DatabaseHelper(getApplicationContext());
	                		db.deleteAllSiocsTransaction();
	                		db.close();
	                		DoBuildMenuOptions();
		                }
		        	}
		            break;
		        case 3600:
		        	DoBuildMenuOptions();//Settings Changed
		            break;
		        case 4000:
		        	if(resultCode == RESULT_OK) {//Refresh Groups List
		        		 loadDevicesAsync = new  LoadDevicesAsync(this);
		        		 loadDevicesAsync.execute();
		        	}
		            break;
		        case 5000:
		        	if(resultCode == RESULT_OK) {//Refresh Premium Info
	                    Bundle resData = data.getExtras();
	                    // The own record is reloaded only if a trial was activated or premium was
	                    // bought, since either can change the plan type and with it the drawer.
	                    boolean trialActivated = resData.getBoolean("TrialActivated", false);
	                    boolean premiumPurchased = resData.getBoolean("PremiumPurchased",false);
	                    if(trialActivated || premiumPurchased){
	                    	DoReloadThisDevice();
	                    }
		        	}
		            break;
		        case 6500:
		        	// Changed devices affect both the own record and the linked devices, so both
		        	// are reloaded.
		        	if(resultCode == RESULT_OK) {//MyDevices Changed
		        		DoReloadThisDevice();
		        		loadDevicesAsync = new  LoadDevicesAsync(this);
			        	loadDevicesAsync.execute();
		        	}
		            break;
	        }

	    }


	    /**
	     * Asks for confirmation before an SOS. The message resource contains {GROUPNAME}, which is
	     * replaced by the current group's name, or by Main before any groups are loaded. Only Yes
	     * sends the alert.
	     */
	    private void DoSendSOSDialog(){
    	    String gName = getResources().getString(R.string.label_sos_alert_confirmation);

    	    if(deviceGroups.size() > 0){
    	    	gName = gName.replace("{GROUPNAME}", deviceGroups.get(currentGroupIndex).getName());
    	    }else{
    	    	gName = gName.replace("{GROUPNAME}", "Main");
    	    }

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( this );

            alertDialogBuilder.setTitle(getResources().getString(R.string.title_sos_alert))
                    .setMessage(gName)
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.label_yes),new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog,int id) {
			                DoSendSOS();
			            }
			          });

            alertDialogBuilder.setNegativeButton(getResources().getString(R.string.label_no),new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog,int id) {
			                dialog.cancel();
			            }
			       });

            AlertDialog alert = alertDialogBuilder.create();

            alert.show();
    }

	    /**
	     * Broadcasts SOS_ALERT with the current group's MobileGroup_ID, or 1 when no groups are
	     * loaded, for another component to handle, then confirms with a toast.
	     */
	    private void DoSendSOS(){
	    	Intent monitorIntent = new Intent("SOS_ALERT");
	    	if(deviceGroups.size() > 0){
	    		monitorIntent.putExtra("MobileGroupID", deviceGroups.get(currentGroupIndex).getMobileGroup_ID());
    	    }else{
    	    	monitorIntent.putExtra("MobileGroupID", 1);
    	    }

            sendBroadcast(monitorIntent);

            Toast.makeText(this, getString(R.string.label_sos_alert_sent), Toast.LENGTH_SHORT).show();
	    }
	    
	    /**
	     * Lists deviceGroups in a dialog. The adapter is built over deviceGroups, so the clicked
	     * position is a deviceGroups index.
	     */
	    private void DoShowGroups(){
	        View vw = getLayoutInflater().inflate(R.layout.devicegroup_list, null);
	        ListView lvDeviceGroup = (ListView) vw.findViewById(R.id.deviceGroupList);

	        DeviceGroupAdapter deviceGroupAdapter = new DeviceGroupAdapter(this, deviceGroups);
	        lvDeviceGroup.setAdapter(deviceGroupAdapter);

	        dlg = new Dialog(this);
	        dlg.setTitle(getString(R.string.label_select_group));
	        dlg.setContentView(vw);
	        dlg.show();

	        lvDeviceGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
	            	// The dialog closes before the switch, which may rebuild markers and move the
	            	// camera.
	            	dlg.dismiss();
	            	DoChangeTrackGroup(position);
	            }
	        });

	    }

	    /**
	     * Switches the shown group. Nothing changes with one group or none, or when the same group
	     * is picked again. Otherwise trackDevices becomes this device followed by each member
	     * found through groupDeviceIDLinkIndex, skipping this device's own ID so it appears once.
	     * Members [7, own ID, 12] with index map {7:1, 12:2} give [this device, linkDevices[1],
	     * linkDevices[2]].
	     */
	    private void DoChangeTrackGroup(int index){
	    	if(deviceGroups.size() > 1){
	    		if(index == currentGroupIndex){
	    			return;
	    		}
	    		// A shown history is left first, so the markers and their indexes are live ones
	    		// again.
	    		if(historyView){
	    			btnSelExitHist.performClick();
	    		}

	    		List<TrackDevice> tmpTrackDevices = new ArrayList<TrackDevice>();
	    		tmpTrackDevices.add(linkDevices.get(0));//The first location is always thisDevice
	    		for (int devID : deviceGroups.get(index).getListDevices_ID()) {
	    			if(devID != thisDevice.getDeviceID()){
	    				// Every member ID must be in groupDeviceIDLinkIndex. An ID missing from
	    				// the last device list makes get() return null, and unboxing that null
	    				// throws.
	    				tmpTrackDevices.add(linkDevices.get(groupDeviceIDLinkIndex.get(devID)));
	    			}
	    	    }
	    		currentGroupIndex = index;
	    		lblGroup.setText(deviceGroups.get(currentGroupIndex).getName());
	    		
	    		if(tmpTrackDevices.size() > 0){
	    			trackDevices = new ArrayList<TrackDevice>(tmpTrackDevices);
	        	}
	    		
	            // The old indexes do not fit the new list, so selection is cleared before the
	            // markers are rebuilt and the camera is fitted.
	            followMarker = -1;
	            if(!historyView){
	    			selectedTrackDeviceForActions = -1;
	    			selectedToolbar.setVisibility(View.GONE);
	    		}
	            
	            //Recreate Markers
	            CreateTrackMarkers();
	    		CenterCamera();
	        }
	    }

	    /**
	     * Lists trackDevices, so the clicked position is a trackDevices index handed to
	     * SelectTrackDevice.
	     */
	    private void DoShowLocateTrackDialog(){
	        View vw = getLayoutInflater().inflate(R.layout.trackdevice_list, null);
	        ListView lvTrackDevice = (ListView) vw.findViewById(R.id.trackDeviceList);

	        TrackDeviceAdapter trackDeviceAdapter = new TrackDeviceAdapter(this, trackDevices);
	        lvTrackDevice.setAdapter(trackDeviceAdapter);

	        dlg = new Dialog(this);
	        dlg.setTitle(getString(R.string.label_select));
	        dlg.setContentView(vw);
	        dlg.setCancelable(true);
	        dlg.show();

	        lvTrackDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
	            	dlg.dismiss();
	            	SelectTrackDevice(position);
	            }
	        });

	    }


	    /**
	     * Lists trackHistory with a range format and a single-time format; the clicked position is
	     * a trackHistory index.
	     */
	    private void DoShowLocateHistoryDialog(){
	        View vw = getLayoutInflater().inflate(R.layout.trackhistory_list, null);
	        ListView lvTrackHistory = (ListView) vw.findViewById(R.id.trackHistoryList);

	        TrackHistoryAdapter trackHistoryAdapter = new TrackHistoryAdapter(this, trackHistory,getString(R.string.label_location_range),getString(R.string.label_location_at));
	        lvTrackHistory.setAdapter(trackHistoryAdapter);

	        dlg = new Dialog(this);
	        dlg.setTitle(getString(R.string.label_select));
	        dlg.setContentView(vw);
	        dlg.setCancelable(true);
	        dlg.show();

	        lvTrackHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
	            	dlg.dismiss();
	            	SelectTrackHistory(position);
	            }
	        });

	    }


	    /**
	     * Offers to open the system location settings. Back or an outside touch cannot dismiss the
	     * dialog; only its buttons can.
	     */
	    private void showLocationServicesDisabledAlert(){

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( this );

            alertDialogBuilder.setMessage(getResources().getString(R.string.label_location_disable_alert))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.label_location_goto_settings),new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog,int id) {
			                Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(callGPSSettingIntent);
			            }
			          });

            alertDialogBuilder.setNegativeButton(getResources().getString(R.string.label_cancel),new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog,int id) {
			                dialog.cancel();
			            }
			       });

            AlertDialog alert = alertDialogBuilder.create();

            alert.show();
    	}

	    /**
	     * Selects a live device. It checks the index, refuses devices outside their tracking
	     * schedule, and requires location services for index 0. It then moves the camera, moves
	     * the highlight from the old followed marker to this one, and sets up the toolbar: this
	     * device gets update, call and message disabled, type 0 devices get update and message,
	     * and other types get btnDIDO instead.
	     */
	    private void SelectTrackDevice(int position) {
	    	if(position > trackDevices.size() - 1){
	    		return;
	    	}
	    	// A negative position passes the size check above, so get() throws and the exception
	    	// is caught here.
	    	try {
	    		if(trackDevices.get(position) == null){
	    			return;
	    		}
	    	} catch (Exception e) {
	    		return;
	    	}

	    	if(!trackDevices.get(position).getInTrackingSchedule()){
	    		String msgText = getString(R.string.label_device_out_of_schedule);
	    		AppUtils.ShowSimpleAlert(this, getString(R.string.label_out_of_schedule), msgText,getString(R.string.label_ok));
	            return;
	        }

	    	if(position == 0) {
	            if (!GPSUtils.isLocationEnabled(this)) {
	                showLocationServicesDisabledAlert();
	                return;
	            }
	        }

	        LatLng latLng = new LatLng(trackDevices.get(position).getLatitude(),trackDevices.get(position).getLongitude());

	        // Raises the zoom to 14 but keeps a closer zoom that the user has already chosen.
	        if(zoomLevel < 14) {
	            zoomLevel = 14;
	        }
	        AnimateMoveToPosition(latLng);


	        // The old followed marker gets its plain icon back before followMarker changes, so at
	        // most one marker carries a track icon.
	        if(followMarker >= 0) {//if there is something following set to regular mark
	        	if(trackDevices.get(followMarker).getNetworkStatus() == 0){
            		if(trackDevices.get(followMarker).getDeviceType() == 0){
            			markers.get(followMarker).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pinmanblue));
            		}else{
            			markers.get(followMarker).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pincarblue));
            		}
            	}else{
            		if(trackDevices.get(followMarker).getDeviceType() == 0){
            			markers.get(followMarker).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pinmanred));
            		}else{
            			markers.get(followMarker).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pincarred));
            		}
            	}
	        }
	        selectedTrackDeviceForActions = position;
	        followMarker = position;

	        // Track icons follow the same scheme as the plain ones, with the blue variant for
	        // network status 0.
	        if(trackDevices.get(followMarker).getNetworkStatus() == 0){
        		if(trackDevices.get(followMarker).getDeviceType() == 0){
        			markers.get(followMarker).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pinmantrackblue));
        		}else{
        			markers.get(followMarker).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pincartrackblue));
        		}
        	}else{
        		if(trackDevices.get(followMarker).getDeviceType() == 0){
        			markers.get(followMarker).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pinmantrack));
        		}else{
        			markers.get(followMarker).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pincartrack));
        		}
        	}

	            btnStreetView.setVisibility(View.VISIBLE);
	            selectedToolbar.setVisibility(View.VISIBLE);
	            lblSelNick.setText(trackDevices.get(followMarker).getNick());

	        	// This device cannot be updated, called or messaged from here, so those buttons
	        	// are disabled and shown in their off state.
	        	if(position == 0){
		            btnSelUpdateLocation.setVisibility(View.VISIBLE);
		            btnDIDO.setVisibility(View.GONE);
		            btnSelUpdateLocation.setImageResource(R.drawable.btnupdate_off);
		            btnSelCall.setImageResource(R.drawable.btncall_off);
		            btnSelMessage.setImageResource(R.drawable.btnmessage_off);
		            btnSelUpdateLocation.setEnabled(false);
		            btnSelCall.setEnabled(false);
		            btnSelMessage.setEnabled(false);
		        }else{
            		btnSelUpdateLocation.setImageResource(R.drawable.btnupdate);
            		btnSelCall.setImageResource(R.drawable.btncall);

            		// Type 0 devices can be asked for a location and sent messages; the call
            		// button is enabled for every device other than this one.
            		if(trackDevices.get(followMarker).getDeviceType() == 0){
            			btnSelUpdateLocation.setVisibility(View.VISIBLE);
            			btnDIDO.setVisibility(View.GONE);
            			btnSelUpdateLocation.setImageResource(R.drawable.btnupdate);
            			btnSelMessage.setImageResource(R.drawable.btnmessage);
            			btnSelUpdateLocation.setEnabled(true);
            			btnSelMessage.setEnabled(true);

            		}else{//Other device types get DI/DO controls instead of location update and messages
            			btnSelUpdateLocation.setVisibility(View.GONE);
            			btnDIDO.setVisibility(View.VISIBLE);
            			btnSelUpdateLocation.setImageResource(R.drawable.btnupdate_off);
            			btnSelMessage.setImageResource(R.drawable.btnmessage_off);
            			btnSelUpdateLocation.setEnabled(false);
            			btnSelMessage.setEnabled(false);
            		}
            		btnSelCall.setEnabled(true);

		        }

	    }

	    /**
	     * Selects a history point. It moves the camera, gives the old point its positional icon
	     * back, and highlights the new point with the pinman or pincar track icon of the device
	     * whose history is shown.
	     */
	    private void SelectTrackHistory(int position) {
	    	LatLng latLng = new LatLng(trackHistory.get(position).getLatitude(),trackHistory.get(position).getLongitude());

	        if(zoomLevel < 14) {
	            zoomLevel = 14;
	        }
	        AnimateMoveToPosition(latLng);

	        //if there is something following set to regular mark
	        if(followMarker >= 0) {
	        	if(followMarker == markers.size()-1){
	            	markers.get(followMarker).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pinkpoint));
	            }else if(followMarker == 0){
	            	markers.get(followMarker).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.greenpoint));
	            }else{
	            	markers.get(followMarker).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.bluepoint));
	            }
	        }

	        followMarker = position;
	        // selectedTrackDeviceForActions is kept through history view, so it still names that
	        // device.
	        if(trackDevices.get(selectedTrackDeviceForActions).getDeviceType() == 0){
    			markers.get(followMarker).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pinmantrackblue));
    		}else{
    			markers.get(followMarker).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pincartrackblue));
    		}

            btnStreetView.setVisibility(View.VISIBLE);
	    }

	    /**
	     * Builds this device's first entry from the last known location; with none, it uses
	     * position 0, 0, provider text Uknown and the current time. Report dates here are HH:mm
	     * only, and later updates write the full date. Battery is followed by report type 1 and
	     * network status 1, plan type, device type 0, zero I/O fields, empty descriptions and true
	     * for the tracking schedule. Entry 0 therefore starts with a red pinman icon and is not
	     * hidden for schedule.
	     */
	    private void InsertThisDeviceToTrackList(){
	        Location tmpLoc = GPSUtils.GetLastKnownLocation(this);
	        if(tmpLoc != null){
	        	myLocation = tmpLoc;
	        }
	        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm",Locale.getDefault());
            if(myLocation != null) {
                String curDateTime = sdf.format(myLocation.getTime());
                TrackDevice td = new TrackDevice(thisDevice.getDeviceID(),
                        thisDevice.getDNick(),
                        thisDevice.getDName(),
                        thisDevice.getDCellNumber(),
                        thisDevice.getDReference(),
                        thisDevice.getDStatus(),
                        curDateTime,
                        myLocation.getLatitude(),
                        myLocation.getLongitude(),
                        myLocation.getSpeed(),
                        myLocation.getAltitude(),
                        myLocation.getAccuracy(),
                        myLocation.getProvider(),
                        lastBatteryLevel, 1, 1, thisDevice.getDPlanType(), 0, 0, 0, "", "", "", "", "", "", "", "", 0, 0,true);

                trackDevices.add(td);
            }else{
            	String curDateTime = sdf.format(new Date().getTime());
            	TrackDevice td = new TrackDevice(thisDevice.getDeviceID(),
                        thisDevice.getDNick(),
                        thisDevice.getDName(),
                        thisDevice.getDCellNumber(),
                        thisDevice.getDReference(),
                        thisDevice.getDStatus(),
                        curDateTime,
                        0.0,
                        0.0,
                        0.0f,
                        0.0,
                        0.0f,
                        "Uknown",
                        0.0f, 1, 1, thisDevice.getDPlanType(), 0, 0, 0, "", "", "", "", "", "", "", "", 0, 0, true);

                trackDevices.add(td);
            }
	    }

	    /**
	     * Runs on each return to the screen. It restarts fused location and warns when offline.
	     * The three receivers registered below are unregistered in onPause, so broadcasts reach
	     * this screen only while it is in front.
	     */
	    @Override
	    protected void onResume() {
	        super.onResume();
	        DoStartGooglePlayServicesLocation();//Start, Connect and Location Updates

	        if(!NetworkUtils.isNetworkConnected(this)){
		      Toast.makeText(this, getString(R.string.label_no_network_connectivity), Toast.LENGTH_LONG).show();
		    }

	        // The first load is started from onMapReady, because markers need the map. Later
	        // resumes reload here, also when a pause cancelled that first load.
	        if(map != null){
	        	loadDevicesAsync = new  LoadDevicesAsync(this);
	        	loadDevicesAsync.execute();

	            // Recentres on the followed item from whichever list the current view uses;
	            // otherwise the camera is fitted to all markers.
	            if(followMarker > 0){
	            	LatLng lalo;
	            	if(!historyView){
	            		lalo = new LatLng(trackDevices.get(followMarker).getLatitude(),trackDevices.get(followMarker).getLongitude());
	            	}else{
	            		lalo = new LatLng(trackHistory.get(followMarker).getLatitude(),trackHistory.get(followMarker).getLongitude());
	            	}
	                AnimateMoveToPosition(lalo);
	            }else{
	                AnimateCenterCamera();
	            }
	        }

	        registerReceiver(batteryLevelReceiver, batteryLevelFilter);
	        registerReceiver(refreshTrackDevicesReceiver, refreshTrackDevicesFilter);
	        registerReceiver(removeRequestReceiver, removeRequestFilter);
	        if(mapFragment != null){
	        	mapFragment.onResume();
	        }

	    }

	    @Override
	    protected void onPause() {
	        super.onPause();

	        // Updates can be removed only on a connected client; one still connecting is
	        // disconnected too. The client is null when Play Services was unavailable.
	        if(mPlayServicesGoogleApiClient != null) {
	        	if(mPlayServicesGoogleApiClient.isConnected()) {
	        		DoStopGSLocationUpdates();//Stop appLocationServices listeners
	        	}
	        	DisconnectLocationServices();
	        }

	        // Removes a pending reload so that no load starts while the screen is paused.
	        if(updateTrackingDevicesHandler != null){
	        	updateTrackingDevicesHandler.removeCallbacks(updateTrackingDevicesThread);
	        }
	        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
	        // registered. Each call is guarded on its own so that one failure does not skip the
	        // others.
	        try{
	        	if(batteryLevelReceiver != null) {
	        		unregisterReceiver(batteryLevelReceiver);
	        	}
			}catch(Exception e){
			   	  e.printStackTrace();
			}
	        try{
	        	if(refreshTrackDevicesReceiver != null) {
	        		unregisterReceiver(refreshTrackDevicesReceiver);
	        	}
			}catch(Exception e){
			   	  e.printStackTrace();
			}
	        try{
	        	if(removeRequestReceiver != null) {
	        		unregisterReceiver(removeRequestReceiver);
	        	}
			}catch(Exception e){
			   	  e.printStackTrace();
			}

	        // cancel(true) also interrupts the worker thread of a task still in its background
	        // step.
	        if(loadDevicesAsync != null){
	        	loadDevicesAsync.cancel(true);
	        }
	        if(loadHistoryAsync != null){
	        	loadHistoryAsync.cancel(true);
	        }
	        if(updateLocationAsync != null){
	        	updateLocationAsync.cancel(true);
	        }
	        if(sendMessageAsync != null){
	        	sendMessageAsync.cancel(true);
	        }
	        if(sendCommandAsync != null){
	        	sendCommandAsync.cancel(true);
	        }

	        if(mapFragment != null){
	        	mapFragment.onPause();
	        }
	        // Dismissing here keeps the progress dialog of a cancelled task from staying on
	        // screen, because its onPostExecute will not run.
	        if(ProgDiag != null){
	        	ProgDiag.dismiss();
	        }

	    }

	    @Override
	    protected void onDestroy() {
	        AppUtils.unsetLoggedState(this);//Reset Logged state

	        try {
	            TrimCache();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        super.onDestroy();
	    }

	    /**
	     * Deletes the cache directory with all its contents through DeleteDir; any exception is
	     * printed and ignored.
	     */
	    private void TrimCache() {
	        try {
	            File dir = getApplicationContext().getCacheDir();
	            if(dir!= null && dir.isDirectory()) {
	                DeleteDir(dir);
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }

	    /**
	     * Deletes depth-first, children before their directory, because a directory that still has
	     * entries cannot be deleted. It stops at the first child that fails and returns false. A
	     * plain file is simply deleted.
	     */
	    private boolean DeleteDir(File dir) {
	        if (dir!= null && dir.isDirectory()) {
	            String[] childs = dir.list();
	            for (String child : childs) {
	                boolean success = DeleteDir(new File(dir, child));
	                if (!success) {
	                    return false;
	                }
	            }
	        }
	        return dir.delete();
	    }


	    @Override
	    public boolean onMarkerClick(Marker marker) {
	    	marker.showInfoWindow();
	        int mPos = Integer.parseInt(marker.getSnippet());
	        if(!historyView){
	        	SelectTrackDevice(mPos);
	        }else{
	        	SelectTrackHistory(mPos);
	        }
	        return false;
	    }

	    /**
	     * Looks up the map fragment from the layout and requests its map asynchronously;
	     * onMapReady receives it.
	     */
	    private void InitializeMap(){
	        if(map==null){
	        	mapFragment = (SupportMapFragment) supportFragmentManager.findFragmentById(R.id.the_map);
	        	mapFragment.getMapAsync(this);
	        }
	    }

	    @Override
	    public void onMapReady(GoogleMap googleMap) {

	    	map = googleMap;
    	    if(map != null){

    			try {
                    MapsInitializer.initialize(this);
                } catch (Exception e) {
                    AppUtils.ShowSimpleAlert(this, getString(R.string.label_exception_found), getString(R.string.label_unable_to_initialize_maps),getString(R.string.label_ok));
                    // If the maps library cannot be initialised, nothing else is set up and no
                    // load starts.
                    return;
                }

                map.setMyLocationEnabled(false);

                map.setOnMarkerClickListener(this);

		        // The first load starts here rather than in onResume, because its result needs the
		        // map to place markers.
		        loadDevicesAsync = new  LoadDevicesAsync(this);
		        loadDevicesAsync.execute();

			    AnimateMoveToPosition(new LatLng(23.735721,-102.026983));//Centers map on Mexico
			    map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			    	@Override
	                public void onCameraChange(CameraPosition cameraPosition) {
			    	    // Every camera change, whether by the user or by an animation, updates
			    	    // zoomLevel, so later moves keep the current zoom.
			    	    if (zoomLevel != cameraPosition.zoom) {
	                        isZooming = true;
	                    }
	                    zoomLevel = cameraPosition.zoom;
	                }
	            });

			    map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
			            // Returns the whole info window. A live marker shows the nick, name and
			            // formatted report date of its trackDevices entry. A history point shows
			            // address, position, speed, battery, and the time or time range of the
			            // point.
			            @Override
			            public View getInfoWindow(Marker marker) {

			            	View v;
			            	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
			            	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

			            	// The index comes from the snippet, so the window reads the same list
			            	// entry that the marker was built from.
			            	int index = Integer.parseInt(marker.getSnippet());
			            	if(!historyView){
			            		v = getLayoutInflater().inflate(R.layout.info_window_layout, null);

				            	TextView mNick = (TextView)v.findViewById(R.id.label_map_nick);
				            	TextView mName = (TextView)v.findViewById(R.id.label_map_name);
				            	TextView mreportdate = (TextView)v.findViewById(R.id.label_map_reportdate);

				            	mNick.setText(trackDevices.get(index).getNick());
				            	mName.setText(trackDevices.get(index).getName());
				            	mreportdate.setText(AppUtils.FormatDateWithText(MapActivity.this, trackDevices.get(index).getReportDate()));
			            	}else{
			            		v = getLayoutInflater().inflate(R.layout.info_window_history_layout, null);

			            		TextView mreportdate = (TextView)v.findViewById(R.id.lblReportDate);
			            		TextView mPosition = (TextView)v.findViewById(R.id.lblPosition);
			            		TextView mSpeed = (TextView)v.findViewById(R.id.lblSpeed);
			            		TextView mBatteryLevel = (TextView)v.findViewById(R.id.lblDeviceBatteryLevel);
			            		TextView mAddress = (TextView)v.findViewById(R.id.lblApproximateAddress);

			            		// Six decimals, so 19.4 prints as 19.400000.
			            		DecimalFormat df = new DecimalFormat("##0.000000");

			            		String address;
			            		// Type 0 devices use the address delivered with the history; other
			            		// types are reverse-geocoded on the spot. A null address falls
			            		// back to the near label plus the coordinates.
			            		if(trackDevices.get(selectedTrackDeviceForActions).getDeviceType() == 0){
			            			address = trackHistory.get(index).getAddress();
			            		}else{
			            			Location tmpLoc = new Location("addessLoc");
			            			tmpLoc.setLatitude(trackHistory.get(index).getLatitude());
			            			tmpLoc.setLongitude(trackHistory.get(index).getLongitude());
					            	address = GPSUtils.getAddressFromLocation(MapActivity.this, tmpLoc);
			            		}

			            		if(address == null){
			            			address = getString(R.string.label_address_near) + " " + String.valueOf(df.format(trackHistory.get(index).getLatitude())) + ", " + String.valueOf(df.format(trackHistory.get(index).getLongitude()));
			            		}

			            		mAddress.setText(address);

			            		String loc = String.valueOf(df.format(trackHistory.get(index).getLatitude())) + ", " + String.valueOf(df.format(trackHistory.get(index).getLongitude()));

			            		// Equal from and to dates show one time, such as 10:05, through
			            		// {PAR1}. Different dates show a range, such as 10:05 to 10:20,
			            		// through {PAR1} and {PAR2}. Text that does not parse as
			            		// yyyy/MM/dd HH:mm is shown raw.
			            		if(trackHistory.get(index).getReportDate().equals(trackHistory.get(index).getReportDateTo())){
                                    try{
                                		Date date1 = dateFormat.parse(trackHistory.get(index).getReportDate());
                                		String strTime = getString(R.string.label_location_at);
                                		strTime = strTime.replace("{PAR1}",timeFormat.format(date1));
                                		mreportdate.setText(strTime);
	                                }catch(Exception e){
	                                	mreportdate.setText(trackHistory.get(index).getReportDate());
	                                }
                                }else{
                                	try{
                                		String strTime = getString(R.string.label_from_to_range);
	                                	Date date1 = dateFormat.parse(trackHistory.get(index).getReportDate());
	                                	Date date2 = dateFormat.parse(trackHistory.get(index).getReportDateTo());
	                                	strTime = strTime.replace("{PAR1}",timeFormat.format(date1.getTime()));
	                                	strTime = strTime.replace("{PAR2}",timeFormat.format(date2.getTime()));
	                                	mreportdate.setText(strTime);
	                                }catch(Exception e){
	                                	mreportdate.setText(trackHistory.get(index).getReportDate() + " - " + trackHistory.get(index).getReportDateTo());
	                                }
                                }
			            		mPosition.setText(loc);
			            		mSpeed.setText(GPSUtils.GetKmhFromMts(trackHistory.get(index).getSpeed()));
			            		mBatteryLevel.setText(String.valueOf(trackHistory.get(index).getBatteryLevel()) +"%");
			            	}

			                return v;
			            }

			            @Override
			            public View getInfoContents(Marker marker) {
			                return null;
			            }
			    });


			    // No marker is followed when the map first appears.
			    followMarker=-1;
			    btnStreetView.setVisibility(View.GONE);

			    if(!GPSUtils.isLocationEnabled(this)) {
		            showLocationServicesDisabledAlert();
		        }
    	    }

	    }

	    /**
	     * Opens street view at the given point, passing the coordinates as Latitude and Longitude
	     * extras.
	     */
	    private void ShowStreetView(LatLng latLng){
	        Intent streetIntent = new Intent(getBaseContext(), StreetActivity.class);
            streetIntent.putExtra("Latitude",  latLng.latitude);
            streetIntent.putExtra("Longitude",  latLng.longitude);
            startActivityForResult(streetIntent, 1200);
	    }

	    /**
	     * Jumps the camera first, then animates 500 ms later. With one marker it jumps to a point
	     * 0.003 degrees south and west of it at zoom 14, then glides onto the marker at zoom 15.
	     * With several, it jumps to the bounds of the visible markers with 150 px padding, then
	     * animates to 40 px padding, which zooms in slightly.
	     */
	    private void CenterCamera() {
	        if (markers.size() == 1) {

	        	LatLng position = markers.get(0).getPosition();
	            LatLng startPos = new LatLng(position.latitude - .003, position.longitude - .003);

	            map.moveCamera(CameraUpdateFactory.newLatLng(startPos));
	            map.moveCamera(CameraUpdateFactory.zoomTo(14));

	            isZooming = false;
	            // The delayed step runs on the main looper, the thread that map calls need.
	            Handler handler = new Handler(Looper.getMainLooper());
	            handler.postDelayed(new Runnable() {
	                public void run() {
	                	LatLng latLng = markers.get(0).getPosition();
	                    zoomLevel = 15.0f;
	                    CameraPosition camPos = new CameraPosition.Builder().target(latLng).zoom(zoomLevel).build();
	                    map.animateCamera(CameraUpdateFactory.newCameraPosition(camPos), 1000, null);
	                    isZooming = false;
	                }
	            }, 500); // in mSec

	        } else {
	            LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
	            boolean anyVisible = false;
	            for (Marker mk : markers) {
	                if(mk.isVisible()){
	                    boundsBuilder.include(mk.getPosition());
	                    anyVisible = true;
	                }
	            }
	            // LatLngBounds.Builder.build() throws when nothing was included, so with every
	            // marker hidden the camera stays where it is.
	            if(!anyVisible){
	            	return;
	            }
	            final LatLngBounds bounds = boundsBuilder.build();
	            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150));
	            isZooming = false;

	            Handler handler = new Handler(Looper.getMainLooper());
	            handler.postDelayed(new Runnable() {
	                public void run() {
	                    map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 40));
	                    isZooming = false;
	                }
	            }, 500); // in msec


	        }
	    }

	    /**
	     * Refreshes entry 0 from the newest fused fix, or else from the last known location, and
	     * returns quietly when neither exists. Report type 2 is written with the fix, and network
	     * status is 1 when online and 0 when offline. In live view marker 0 moves and is hidden
	     * while location services are off. Exceptions, such as one from an empty marker list, are
	     * printed and ignored.
	     */
	    private void UpdateMyLocation() {
	        try {

	            if(myGSLocation != null){
                    myLocation = myGSLocation;
                }else{
                	myLocation = GPSUtils.GetLastKnownLocation(this);
                	if(myLocation == null){//Location not available
	                	return;
	                }
	            }

	            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());

	            String curDateTime = sdf.format(myLocation.getTime());

	            // trackDevices and linkDevices hold the same entry-0 object, so these writes show
	            // in both lists.
	            trackDevices.get(0).setReportDate(curDateTime);
	            trackDevices.get(0).setLatitude(myLocation.getLatitude());
	            trackDevices.get(0).setLongitude(myLocation.getLongitude());
	            trackDevices.get(0).setSpeed(myLocation.getSpeed());
	            trackDevices.get(0).setAltitude(myLocation.getAltitude());
	            trackDevices.get(0).setAccuracy(myLocation.getAccuracy());
	            trackDevices.get(0).setProvider(myLocation.getProvider());
	            trackDevices.get(0).setBatteryLevel(lastBatteryLevel);
	            trackDevices.get(0).setReportType(2);
	            trackDevices.get(0).setNetworkStatus(NetworkUtils.isNetworkConnected(this) == false ? 0 : 1);

	            LatLng latLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());

	            if(!historyView && markers != null){
	            	markers.get(0).setPosition(latLng);
		            if(!GPSUtils.isLocationEnabled(this)) {
		                markers.get(0).setVisible(false);
		            }else{
		                markers.get(0).setVisible(true);
		            }
	            }

	        }catch(Exception e) {
	        	e.printStackTrace();
	        }
	    }

	    /**
	     * Animates in 1 s to the point at the current zoomLevel; the map must already exist.
	     */
	    private void AnimateMoveToPosition(LatLng platLng){
	        CameraPosition camPos = new CameraPosition.Builder().target(platLng).zoom(zoomLevel).build();
	        map.animateCamera(CameraUpdateFactory.newCameraPosition(camPos), 1000, null);
	        isZooming = false;
	    }

	    /**
	     * Animated fit of all markers: nothing happens for an empty list, a single marker gets
	     * zoom 15, and otherwise the camera fits the bounds of the visible markers with 30 px
	     * padding.
	     */
	    private void AnimateCenterCamera(){
	    	if(markers == null || markers.size() == 0){
    			return;
    		}else if(markers.size() == 1) {
	        	LatLng latLng = markers.get(0).getPosition();
                zoomLevel = 15.0f;
                CameraPosition camPos = new CameraPosition.Builder().target(latLng).zoom(zoomLevel).build();
                map.animateCamera(CameraUpdateFactory.newCameraPosition(camPos), 1000, null);
                isZooming = false;
	        }else{

	        	LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
	        	boolean anyVisible = false;
	            for (Marker mk : markers) {
	            	if(mk.isVisible()){
	            		boundsBuilder.include(mk.getPosition());
	            		anyVisible = true;
	            	}
	            }
	            // With every marker hidden there are no bounds, and the camera stays.
	            if(!anyVisible){
	            	return;
	            }
	            final LatLngBounds bounds = boundsBuilder.build();
	            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 30));
	            isZooming = false;

	        }
	    }

	    /**
	     * Rebuilds the live markers. Clearing the map also removes the history path. One marker is
	     * made per trackDevices entry in the same order, with its index as snippet and an icon
	     * chosen by device type and network status. Devices outside their tracking schedule are
	     * hidden, and marker 0 is hidden while location services are off.
	     */
	    private void CreateTrackMarkers() {
	        //Clears the map and recreates one marker per tracked device
	    	map.clear();
	    	if(markers != null){
                markers.clear();
                markers = null;
            }

            markers = new ArrayList<Marker>();
            for(int ix = 0; ix < trackDevices.size(); ix++) {

                BitmapDescriptor bIcon;
                TrackDevice td = trackDevices.get(ix);
                LatLng latLng = new LatLng(td.getLatitude(),td.getLongitude());
            	if(td.getDeviceType() == 0){
            		if(td.getNetworkStatus() == 0){
	            		bIcon = BitmapDescriptorFactory.fromResource(R.drawable.pinmanblue);
	            	}else{
	            		bIcon = BitmapDescriptorFactory.fromResource(R.drawable.pinmanred);
	            	}
            	}else{
            		if(td.getNetworkStatus() == 0){
            			bIcon = BitmapDescriptorFactory.fromResource(R.drawable.pincarblue);
	            	}else{
	            		bIcon = BitmapDescriptorFactory.fromResource(R.drawable.pincarred);
	            	}
            	}

		        Marker thisMarker = map.addMarker(new MarkerOptions()
					        .position(latLng)
					        .title(td.getNick())
					        .snippet(String.valueOf(ix))
					        .icon(bIcon));

                if(!trackDevices.get(ix).getInTrackingSchedule()){
                    thisMarker.setVisible(false);
                }

                if(ix == 0 && !GPSUtils.isLocationEnabled(this)) {
                    thisMarker.setVisible(false);
                }

		        markers.add(thisMarker);
            }
	    }

	    /**
	     * Updates markers in place, starting at 1 because UpdateMyLocation moves marker 0.
	     * Existing markers get new position, title, snippet, icon and visibility, and the followed
	     * one keeps its track icon. Entries beyond the end of the marker list get new markers
	     * appended.
	     */
	    private void UpdateTrackMarkers() {
	        //Updates existing markers with new positions and adds markers for new devices
	    	for(int ix = 1; ix < trackDevices.size(); ix++) {//GroupDevices

	    		BitmapDescriptor bIcon;
                TrackDevice rtd = trackDevices.get(ix);
                LatLng latLng = new LatLng(rtd.getLatitude(),rtd.getLongitude());
                if(ix < markers.size()){//update
	                markers.get(ix).setPosition(latLng);
	                markers.get(ix).setTitle(rtd.getNick());
	                markers.get(ix).setSnippet(String.valueOf(ix));

		            if(ix == followMarker){
		               if(rtd.getNetworkStatus() == 0){
	                	    if(rtd.getDeviceType() == 0){
	                		   markers.get(ix).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pinmantrackblue));
	                	    }else{
	                		   markers.get(ix).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pincartrackblue));
	                	    }
		               }else{
		            	    if(rtd.getDeviceType() == 0){
		            		   markers.get(ix).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pinmantrack));
		            	    }else{
		            		   markers.get(ix).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pincartrack));
		            	    }
		               }
		            }else{
		    	        if(rtd.getNetworkStatus() == 0){
		    	        	if(rtd.getDeviceType() == 0){
		    	        		markers.get(ix).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pinmanblue));
		    	        	}else{
		    	        		markers.get(ix).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pincarblue));
		    	        	}
		    	        }else{
		    	        	if(rtd.getDeviceType() == 0){
		    	        		markers.get(ix).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pinmanred));
		    	        	}else{
		    	        		markers.get(ix).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pincarred));
		    	        	}
		    	        }
		            }

	                // Unlike the create path, this sets visibility both ways, so a device that
	                // returns to its schedule shows again.
	                if(!trackDevices.get(ix).getInTrackingSchedule()){
	                    markers.get(ix).setVisible(false);
	                }else{
	                    markers.get(ix).setVisible(true);
	                }

            	}else{//new marks!

            		if(trackDevices.get(ix).getNetworkStatus() == 0){
            			if(trackDevices.get(ix).getDeviceType() == 0){
            				bIcon = BitmapDescriptorFactory.fromResource(R.drawable.pinmanblue);
            			}else{
            				bIcon = BitmapDescriptorFactory.fromResource(R.drawable.pincarblue);
            			}
	            	}else{
	            		if(trackDevices.get(ix).getDeviceType() == 0){
	            			bIcon = BitmapDescriptorFactory.fromResource(R.drawable.pinmanred);
            			}else{
            				bIcon = BitmapDescriptorFactory.fromResource(R.drawable.pincarred);
            			}
	            	}

	            	Marker thisMarker = map.addMarker(new MarkerOptions()
				        .position(latLng)
				        .title(trackDevices.get(ix).getNick())
				        .snippet(String.valueOf(ix))
				        .icon(bIcon));

	    			if(!trackDevices.get(ix).getInTrackingSchedule()){
                        thisMarker.setVisible(false);
                    }

			        markers.add(thisMarker);
	            }
	        }
	    }

	    /**
	     * Replaces all markers with one dot per history point, titled with its formatted end time
	     * and carrying its index as snippet. When there are points, the first turns green and the
	     * last pink, the path is drawn and the camera fitted.
	     */
	    private void CreateHistoryMarkers() {
	        //Remove old markers
	    	map.clear();
	    	if(markers != null){
                markers.clear();
                markers = null;
            }

            markers = new ArrayList<Marker>();
            for(int ix = 0; ix < trackHistory.size(); ix++) {

                LatLng latLng = new LatLng(trackHistory.get(ix).getLatitude(),trackHistory.get(ix).getLongitude());

                // An anchor of 0.5, 0.5 puts the centre of the dot, not its bottom edge, on the
                // position.
                Marker thisMarker = map.addMarker(new MarkerOptions()
			        .position(latLng)
			        .title(AppUtils.FormatReportDate(trackHistory.get(ix).getReportDateTo()))
			        .snippet(String.valueOf(ix))
			        .icon(BitmapDescriptorFactory.fromResource(R.drawable.bluepoint))
			        .anchor(0.5f, 0.5f));

                markers.add(thisMarker);
            }

            if(trackHistory.size() > 0){
            	markers.get(0).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.greenpoint));
            	markers.get(trackHistory.size()-1).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pinkpoint));
            	ShowHistoryPath();
            	CenterCamera();
            }



	    }

	    /**
	     * Draws a red, 5 px geodesic line through the points in list order, after removing the
	     * previous path object.
	     */
	    private void ShowHistoryPath() {
	    	ArrayList<LatLng> coordList = new ArrayList<LatLng>();

	    	if (polyline != null) {
                polyline.remove();
            }

	    	 for(int ix = 0; ix < trackHistory.size(); ix++) {

	             LatLng latLng = new LatLng(trackHistory.get(ix).getLatitude(),trackHistory.get(ix).getLongitude());
	             coordList.add(latLng);
	    	 }

             PolylineOptions polylineOptions = new PolylineOptions();
             polylineOptions.addAll(coordList);
             polylineOptions.color(Color.RED);
             polylineOptions.width(5);
             polylineOptions.geodesic(true);
             polyline = map.addPolyline(polylineOptions);

	    }

	    /**
	     * Shows the selected device's details. The ignition row appears only for device types
	     * other than 0 and reads on when LastIOStatus has bit value 8: status 10 (8 + 2) shows on
	     * and status 6 shows off. Position is printed with six decimals, speed goes through
	     * GetKmhFromMts, and the address comes from the geocoder.
	     */
	    private void DoShowSelectedDeviceInfo() {
	    	if(selectedTrackDeviceForActions >= 0){
		        View vw = getLayoutInflater().inflate(R.layout.trackdevice_info, null);
		        TextView lblDeviceNick = (TextView) vw.findViewById(R.id.lblDeviceNick);
		        TextView lblDeviceName = (TextView) vw.findViewById(R.id.lblDeviceName);
		        final TextView lblDeviceCellNumber = (TextView) vw.findViewById(R.id.lblDevicePhoneNumber);
		        ImageButton btnPhoneCall = (ImageButton) vw.findViewById(R.id.btnPhoneCall);
		        TextView lblDeviceReference = (TextView) vw.findViewById(R.id.lblDeviceReference);
		        TextView lblDeviceLastReport = (TextView) vw.findViewById(R.id.lblDeviceLastReport);

		        TextView lblDeviceLocation = (TextView) vw.findViewById(R.id.lblDeviceLocation);
		        TextView lblDeviceSpeed = (TextView) vw.findViewById(R.id.lblDeviceSpeed);
		        TextView lblDeviceBatteryLevel = (TextView) vw.findViewById(R.id.lblDeviceBatteryLevel);

		        TextView lblDeviceApproximateAddress = (TextView) vw.findViewById(R.id.lblDeviceApproximateAddress);

		        LinearLayout layoutIgniton = (LinearLayout) vw.findViewById(R.id.layout_ignition);
		        TextView lblIgnitionStatus = (TextView) vw.findViewById(R.id.lblIgnitionStatus);

		        Button btnClose = (Button) vw.findViewById(R.id.btnClose);

		        lblDeviceNick.setText(trackDevices.get(selectedTrackDeviceForActions).getNick());
		        lblDeviceName.setText(trackDevices.get(selectedTrackDeviceForActions).getName());
		        lblDeviceCellNumber.setText(trackDevices.get(selectedTrackDeviceForActions).getCellNumber());
		        lblDeviceReference.setText(trackDevices.get(selectedTrackDeviceForActions).getReference());
		        lblDeviceLastReport.setText(AppUtils.FormatDateWithText(this, trackDevices.get(selectedTrackDeviceForActions).getReportDate()));

		        if(trackDevices.get(selectedTrackDeviceForActions).getDeviceType() == 0){
		        	layoutIgniton.setVisibility(View.GONE);
		        }else{
		        	layoutIgniton.setVisibility(View.VISIBLE);
		        	int diStatus = trackDevices.get(selectedTrackDeviceForActions).getLastIOStatus();
		        	if((diStatus & 8) > 0){
		        		lblIgnitionStatus.setText(getString(R.string.label_ignition_status_on));
		        	}else{
		        		lblIgnitionStatus.setText(getString(R.string.label_ignition_status_off));
		        	}
		        }


		        DecimalFormat df = new DecimalFormat("##0.000000");

		        String loc = String.valueOf(df.format(trackDevices.get(selectedTrackDeviceForActions).getLatitude())) + ", " + String.valueOf(df.format(trackDevices.get(selectedTrackDeviceForActions).getLongitude()));
		        lblDeviceLocation.setText(loc);

		        lblDeviceSpeed.setText(GPSUtils.GetKmhFromMts(trackDevices.get(selectedTrackDeviceForActions).getSpeed()));

		        lblDeviceBatteryLevel.setText(String.valueOf(trackDevices.get(selectedTrackDeviceForActions).getBatteryLevel()) + "%");

		        Location tdLoc = new Location("passive");
		        tdLoc.setLatitude(trackDevices.get(selectedTrackDeviceForActions).getLatitude());
		        tdLoc.setLongitude(trackDevices.get(selectedTrackDeviceForActions).getLongitude());
		        String address = getAddressFromLocation(tdLoc);
		        if(address == null){
		            address = getString(R.string.label_address_near) + " " + df.format(tdLoc.getLatitude()) + ", " + df.format(tdLoc.getLongitude());
		        }
		        lblDeviceApproximateAddress.setText(address);

		        dlg = new Dialog(this);
		        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		        dlg.setContentView(vw);
		        dlg.show();

		        btnPhoneCall.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		            	// Calls only when the shown number is not empty. ACTION_CALL places the
		            	// call directly rather than opening the dialer.
		            	if(lblDeviceCellNumber.getText().length() !=0){
		            		Intent callIntent = new Intent(Intent.ACTION_CALL);
		                    callIntent.setData(Uri.parse("tel:"+lblDeviceCellNumber.getText().toString()));
		                    callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                    startActivity(callIntent);
		            	}
		            }
		        });

		        btnClose.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		              dlg.dismiss();
		            }
		        });
	    	}
	    }

	    /**
	     * Reverse-geocodes to the first result and joins all of its address lines, each followed
	     * by a newline. A null result or any exception leaves Not Available.
	     */
	    private String getAddressFromLocation(Location location) {
	        String address = "Not Available";

	        try {
		         List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

		         if(addresses != null) {
		        	Address retAddress = addresses.get(0);
		            StringBuilder strAddress = new StringBuilder();
		            for (int i=0; i <= retAddress.getMaxAddressLineIndex(); i++) {
		                 strAddress.append(retAddress.getAddressLine(i)).append("\n");
		            }
		            address = strAddress.toString();
		          } else{
		        	  address = "Not Available";
		          }

		    } catch (Exception e ) {
		    }

	        return address;
	    }

	    /**
	     * Opens the history criteria dialog for the selected device, prefilled from the remembered
	     * date and times. The picker callbacks update both the labels and the remembered fields,
	     * and Search passes the label texts as they are shown.
	     */
	    private void DoShowSelectedHistoryCriteria(){
	    	if(selectedTrackDeviceForActions >= 0){
		    	final View vw = getLayoutInflater().inflate(R.layout.trackdevice_history_criteria, null);
		        final TextView lblDate = (TextView) vw.findViewById(R.id.lblDate);
		        final TextView lblTimeFrom = (TextView) vw.findViewById(R.id.lblTimeFrom);
		        final TextView lblTimeTo = (TextView) vw.findViewById(R.id.lblTimeTo);

		        ImageButton btnDatePicker = (ImageButton) vw.findViewById(R.id.btnDatePick);
		        ImageButton btnTimeFromPick = (ImageButton) vw.findViewById(R.id.btnTimeFromPick);
		        ImageButton btnTimeToPick = (ImageButton) vw.findViewById(R.id.btnTimeToPick);
		        Button btnClose = (Button) vw.findViewById(R.id.btnClose);
		        Button btnSearch = (Button) vw.findViewById(R.id.btnSearch);

		        Calendar cd = Calendar.getInstance();
		        // Calendar months are zero-based, so month 2 and day 5 print as yyyy/03/05.
		        cd.set(lastHistorySearchYear, lastHistorySearchMonth, lastHistorySearchDay);

		        // Locale.US keeps ASCII digits in the texts that are later sent in the request.
		        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
		        lblDate.setText(sdf.format(cd.getTime()));

		        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm", Locale.US);
		        cd.set(lastHistorySearchYear,lastHistorySearchMonth,lastHistorySearchDay,lastHistoryFromHour,lastHistoryFromMinute);
		        lblTimeFrom.setText(sdfTime.format(cd.getTime()));
		        cd.set(lastHistorySearchYear,lastHistorySearchMonth,lastHistorySearchDay,lastHistoryToHour,lastHistoryToMinute);
		        lblTimeTo.setText(sdfTime.format(cd.getTime()));

		        dlg = new Dialog(this);
		        dlg.setTitle(getString(R.string.title_history_criteria));
		        dlg.setContentView(vw);
		        dlg.show();

		        btnDatePicker.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		            	Bundle dateArgs = new Bundle();
				        dateArgs.putInt("year", lastHistorySearchYear);
				        dateArgs.putInt("month", lastHistorySearchMonth);
				        dateArgs.putInt("day", lastHistorySearchDay);

				        // The picker is subclassed inline so that its result writes straight into
				        // the label and the remembered fields; the Bundle passes the current
				        // values in.
				        DialogFragment newFragment = new DatePickerFragment() {
		                    public void onDateSet(DatePicker view, int year, int month, int day) {
		                    	Calendar cd = Calendar.getInstance();
		                        cd.set(year, month, day);

		                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
		                        lblDate.setText(sdf.format(cd.getTime()));
		                        lastHistorySearchYear = year;
		                        lastHistorySearchMonth = month;
		                        lastHistorySearchDay = day;
		                    }
		                    @Override
		                    public void onCancel(DialogInterface dialog) {
		                        super.onCancel(dialog);
		                    }
		                };
		               newFragment.setArguments(dateArgs);
		               newFragment.show(supportFragmentManager, "datePicker");

		            }
		        });

		        btnTimeFromPick.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		            	Bundle dateArgs = new Bundle();
				        dateArgs.putInt("hour", lastHistoryFromHour);
				        dateArgs.putInt("minute", lastHistoryFromMinute);
				        dateArgs.putBoolean("is24HourView",true);

				        DialogFragment newFragment = new TimePickerFragment() {
		                  public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		                        Calendar cd = Calendar.getInstance();
		                        cd.set(lastHistorySearchYear,lastHistorySearchMonth,lastHistorySearchDay,hourOfDay,minute);
		                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
		                        lblTimeFrom.setText(sdf.format(cd.getTime()));
		                        lastHistoryFromHour = hourOfDay;
		                        lastHistoryFromMinute = minute;

		                  }
		                    @Override
		                    public void onCancel(DialogInterface dialog) {
		                        super.onCancel(dialog);
		                    }
		                   };
		                   newFragment.setArguments(dateArgs);
		                   newFragment.show(supportFragmentManager, "timeFromPicker");
		            }
		        });

		        btnTimeToPick.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		            	Bundle dateArgs = new Bundle();
				        dateArgs.putInt("hour", lastHistoryToHour);
				        dateArgs.putInt("minute", lastHistoryToMinute);
				        dateArgs.putBoolean("is24HourView",true);

				        DialogFragment newFragment = new TimePickerFragment() {
		                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		                        Calendar cd = Calendar.getInstance();
		                        cd.set(lastHistorySearchYear,lastHistorySearchMonth,lastHistorySearchDay,hourOfDay,minute);
		                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
		                        lblTimeTo.setText(sdf.format(cd.getTime()));
		                        lastHistoryToHour = hourOfDay;
		                        lastHistoryToMinute = minute;

		                  }
		                    @Override
		                    public void onCancel(DialogInterface dialog) {
		                        super.onCancel(dialog);
		                    }
		                   };
		                   newFragment.setArguments(dateArgs);
		                   newFragment.show(supportFragmentManager, "timeToPicker");
		            }
		        });


		        btnClose.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		              dlg.dismiss();
		            }
		        });

		        // The search reads the label texts, so a date or time changed in a picker is
		        // included, and the dialog closes before loading starts.
		        btnSearch.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		            	//Do Load History
		            	DoSearchHistory(lblDate.getText().toString(), lblTimeFrom.getText().toString(), lblTimeTo.getText().toString());
		              dlg.dismiss();
		            }
		        });
	    	}
	    }
	    
	    /**
	     * Requests history for the selected device and refuses with an alert when that device's
	     * plan type is 0. The JSON carries the account, the own device ID, the device to search,
	     * and the date and time strings. A JSON error drops the request without a message.
	     */
	    private void DoSearchHistory(String pDate, String pTimeFrom,String pTimeTo){
	    	if(selectedTrackDeviceForActions >= 0){
		        if(trackDevices.get(selectedTrackDeviceForActions).getPlanType()==0){
		        	AppUtils.ShowSimpleAlert(this, getString(R.string.title_function_not_available), getString(R.string.label_tracking_device_in_basic_plan), getString(R.string.label_ok));
		        	return;
		        }
		        
		        //requestHistory/devhreq <jsonData>
		        String requestData;
		        try{
	            	JSONObject jData = new JSONObject();
	                jData.put("devAcc", thisDevice.getAccountID());
	                jData.put("devID", thisDevice.getDeviceID());
	                jData.put("historyDevID", trackDevices.get(selectedTrackDeviceForActions).getDeviceID());
	                jData.put("historyDate", pDate);
	                jData.put("historyTimeFrom", pTimeFrom);
	                jData.put("historyTimeTo", pTimeTo);

	                requestData = jData.toString();
	            }catch(Exception e){
	        	   return;
	            }
		        loadHistoryAsync = new  LoadHistoryAsync(this, requestData);
		        loadHistoryAsync.execute();
	    	}
	    }
	    
	    /**
	     * Opens a command dialog only when the selected device reports DTBDO other than 0. A
	     * protocol name containing the checked text selects the DoShowEngineActionCoban layout,
	     * and any other name selects DoShowEngineActionTrackers.
	     */
	    private void DoShowEngineAction(){
	    	if(selectedTrackDeviceForActions >= 0){
	    		if(trackDevices.get(selectedTrackDeviceForActions).getDTBDO() != 0){
            		if(trackDevices.get(selectedTrackDeviceForActions).getDTBProtocol().toUpperCase().contains("COBAN")){
            			DoShowEngineActionCoban();
            		}else{
            			DoShowEngineActionTrackers();
            		}
            	}
	    	}
	    }
	    
	    /**
	     * Shows input status and command buttons. Each button sends one action code through
	     * DoSendEngineAction and closes the dialog; 130 sends 200 as its parameter, and 200 sends
	     * the chosen speed limit.
	     */
	    private void DoShowEngineActionCoban(){
	    	final View vw = getLayoutInflater().inflate(R.layout.trackdevice_dido_coban, null);
	    	
	    	ImageView imgdiaccstatus = (ImageView) vw.findViewById(R.id.imgdiaccstatus);
	    	ImageView imgdidoorstatus = (ImageView) vw.findViewById(R.id.imgdidoorstatus);
	    	TextView txtAccStatus = (TextView) vw.findViewById(R.id.txtAccStatus);
	    	TextView txtDoorStatus = (TextView) vw.findViewById(R.id.txtDoorStatus);
	    	
	    	ImageButton btnIgnitionBlock = (ImageButton) vw.findViewById(R.id.btnIgnitionBlock);
	    	ImageButton btnIgnitionUnblock = (ImageButton) vw.findViewById(R.id.btnIgnitionUnblock);
	    	ImageButton btnArm = (ImageButton) vw.findViewById(R.id.btnArm);
	    	ImageButton btnDisarm = (ImageButton) vw.findViewById(R.id.btnDisarm);
	    	ImageButton btnCancelAlarms = (ImageButton) vw.findViewById(R.id.btnCancelAlarms);
	    	ImageButton btnMoveAlertCancel = (ImageButton) vw.findViewById(R.id.btnMoveAlertCancel);
	    	ImageButton btnMoveAlertSet = (ImageButton) vw.findViewById(R.id.btnMoveAlertSet);
	    	ImageButton btnSpeedingAlertCancel = (ImageButton) vw.findViewById(R.id.btnSpeedingAlertCancel);
	    	ImageButton btnSpeedingAlertSet = (ImageButton) vw.findViewById(R.id.btnSpeedingAlertSet);
	    	final Spinner spSpeedLimit = (Spinner) vw.findViewById(R.id.spSpeedLimit);
	    	
	    	List<Integer> sll = new ArrayList<Integer>();
	    	// Speed choices run from 30 to 150 in steps of 10, thirteen values, and 90 is
	    	// preselected at position 6.
	    	for(int ix=30;ix<=150;ix=ix+10){
	    		sll.add(ix);
	    	}
            ArrayAdapter<Integer> sla = new ArrayAdapter<Integer>(MapActivity.this,R.layout.spinner_item, sll);
            sla.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spSpeedLimit.setAdapter(sla);
            spSpeedLimit.setSelection(((ArrayAdapter)spSpeedLimit.getAdapter()).getPosition(90));
	    	
	    	
	    	//set DI status
			int diStatus = trackDevices.get(selectedTrackDeviceForActions).getLastIOStatus();
		    // Bit value 2 of LastIOStatus is ACC and 4 is the door: status 6 shows ACC on and door
		    // open, and status 2 shows ACC on and door closed.
		    int accStatus = diStatus & 2;
	        int doorStatus = diStatus & 4;
	         
	        if( accStatus == 0){
	            imgdiaccstatus.setImageResource(R.drawable.diaccstatusoff);
	            txtAccStatus.setText(R.string.label_dido_acc_off);
	        }else{
	            imgdiaccstatus.setImageResource(R.drawable.diaccstatuson);
	            txtAccStatus.setText(R.string.label_dido_acc_on);
	        }
	        
	        if( doorStatus == 0){
	            imgdidoorstatus.setImageResource(R.drawable.didoorstatusoff);
	            txtDoorStatus.setText(R.string.label_dido_door_closed);
	        }else{
	            imgdidoorstatus.setImageResource(R.drawable.didoorstatuson);
	            txtDoorStatus.setText(R.string.label_dido_door_open);
	        }

	    	btnIgnitionBlock.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	DoSendEngineAction(40,""); 
	            	dlg.dismiss();
	            }
	        });
	    	
	    	btnIgnitionUnblock.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	DoSendEngineAction(50,""); 
	            	dlg.dismiss();
	            }
	        });
	    	
	    	btnArm.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	DoSendEngineAction(100,"");
	            	dlg.dismiss();
	            }
	        });
	    	
	    	btnDisarm.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	DoSendEngineAction(110,""); 
	            	dlg.dismiss();
	            }
	        });
	    	
	    	btnCancelAlarms.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	DoSendEngineAction(120,""); 
	            	dlg.dismiss();
	            }
	        });
	    	
	    	btnMoveAlertSet.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	DoSendEngineAction(130,"200"); 
	            	dlg.dismiss();
	            }
	        });
	    	
	    	btnMoveAlertCancel.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	DoSendEngineAction(140,""); 
	            	dlg.dismiss();
	            }
	        });
	    	
	    	btnSpeedingAlertSet.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	// The spinner items are Integers, so toString gives the limit as plain digits,
	            	// such as 90.
	            	String  speedLimit = spSpeedLimit.getSelectedItem().toString();
	            	DoSendEngineAction(200,speedLimit); 
	            	dlg.dismiss();
	            }
	        });
	    	
	    	btnSpeedingAlertCancel.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	DoSendEngineAction(210,""); 
	            	dlg.dismiss();
	            }
	        });
	    	
	    	// dlg is assigned only here, after the listeners are set but before any click can
	    	// happen, so their dismiss calls close this dialog.
	    	dlg = new Dialog(this);
	        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        dlg.setContentView(vw);
	        dlg.show();
	    }
	    
	    /**
	     * Builds a status and output dialog from per-device strings. DIDescriptions and
	     * DODescriptions are comma-separated labels read by position. Characters '1' to '4' in
	     * DIReference and DOReference pick icon variants, any other character picks the fifth, and
	     * '0' hides the column or row. Both reference strings need at least five characters and
	     * both label lists five entries, or indexing throws.
	     */
	    private void DoShowEngineActionTrackers(){
	    	final View vw = getLayoutInflater().inflate(R.layout.trackdevice_dido_trackers, null);
	    	
	    	TableLayout layout_table_di_status = (TableLayout) vw.findViewById(R.id.layout_table_di_status);
	    	
	    	ImageView imgdiaccstatus = (ImageView) vw.findViewById(R.id.imgdiaccstatus);
	    	ImageView imgdidoorstatus = (ImageView) vw.findViewById(R.id.imgdidoorstatus);
	    	ImageView imgdi04status = (ImageView) vw.findViewById(R.id.imgdi04status);
	    	ImageView imgdi05status = (ImageView) vw.findViewById(R.id.imgdi05status);
	    	
	    	TextView txtDoorLabel = (TextView) vw.findViewById(R.id.txtDoorLabel);
	    	TextView txtDI04Label = (TextView) vw.findViewById(R.id.txtDI04Label);
	    	TextView txtDI05Label = (TextView) vw.findViewById(R.id.txtDI05Label);
	    	
	    	TextView txtAccStatus = (TextView) vw.findViewById(R.id.txtAccStatus);
	    	TextView txtDoorStatus = (TextView) vw.findViewById(R.id.txtDoorStatus);
	    	TextView txtDI04Status = (TextView) vw.findViewById(R.id.txtDI04Status);
	    	TextView txtDI05Status = (TextView) vw.findViewById(R.id.txtDI05Status);
	    	
	    	ImageButton btnIgnitionBlock = (ImageButton) vw.findViewById(R.id.btnIgnitionBlock);
	    	ImageButton btnIgnitionUnblock = (ImageButton) vw.findViewById(R.id.btnIgnitionUnblock);
	    	
	    	TextView txtVehicleControlTitle = (TextView) vw.findViewById(R.id.txtVehicleControlTitle);
	    	
	    	
	    	RelativeLayout layoutDOAction02 = (RelativeLayout) vw.findViewById(R.id.layout_do_action02);
	    	ImageView imgDoAction02 = (ImageView) vw.findViewById(R.id.imgdoaction02);
	    	TextView txtDoAction02Title = (TextView) vw.findViewById(R.id.txtDoAction02Title);
	    	ImageButton btnDoAction02Off = (ImageButton) vw.findViewById(R.id.btndoaction02off);
	    	ImageButton btnDoAction02On = (ImageButton) vw.findViewById(R.id.btndoaction02on);
	    	
	    	RelativeLayout layoutDOAction03 = (RelativeLayout) vw.findViewById(R.id.layout_do_action03);
	    	ImageView imgDoAction03 = (ImageView) vw.findViewById(R.id.imgdoaction03);
	    	TextView txtDoAction03Title = (TextView) vw.findViewById(R.id.txtDoAction03Title);
	    	ImageButton btnDoAction03Off = (ImageButton) vw.findViewById(R.id.btndoaction03off);
	    	ImageButton btnDoAction03On = (ImageButton) vw.findViewById(R.id.btndoaction03on);
	    	
	    	RelativeLayout layoutDOAction04 = (RelativeLayout) vw.findViewById(R.id.layout_do_action04);
	    	ImageView imgDoAction04 = (ImageView) vw.findViewById(R.id.imgdoaction04);
	    	TextView txtDoAction04Title = (TextView) vw.findViewById(R.id.txtDoAction04Title);
	    	ImageButton btnDoAction04Off = (ImageButton) vw.findViewById(R.id.btndoaction04off);
	    	ImageButton btnDoAction04On = (ImageButton) vw.findViewById(R.id.btndoaction04on);
	    	
	    	RelativeLayout layoutDOAction05 = (RelativeLayout) vw.findViewById(R.id.layout_do_action05);
	    	ImageView imgDoAction05 = (ImageView) vw.findViewById(R.id.imgdoaction05);
	    	TextView txtDoAction05Title = (TextView) vw.findViewById(R.id.txtDoAction05Title);
	    	ImageButton btnDoAction05Off = (ImageButton) vw.findViewById(R.id.btndoaction05off);
	    	ImageButton btnDoAction05On = (ImageButton) vw.findViewById(R.id.btndoaction05on);
	        
	    	String diReference =  trackDevices.get(selectedTrackDeviceForActions).getDIReference();
	        String doReference =  trackDevices.get(selectedTrackDeviceForActions).getDOReference();
	        
	        String diLabels[] = trackDevices.get(selectedTrackDeviceForActions).getDIDescriptions().split(",");
	        String doLabels[] = trackDevices.get(selectedTrackDeviceForActions).getDODescriptions().split(",");
	        
	        // Bits of LastIOStatus: 2 is ACC, 4 the door, 8 DI04 and 16 DI05. For example, 18 = 16
	        // + 2 gives ACC on, door closed, DI04 inactive and DI05 active.
	        int diStatus = trackDevices.get(selectedTrackDeviceForActions).getLastIOStatus();
	        int accStatus = diStatus & 2;
	        int doorStatus = diStatus & 4;
	        int di04Status = diStatus & 8;
	        int di05Status = diStatus & 16;
	        
	        if( accStatus == 0){
	            imgdiaccstatus.setImageResource(R.drawable.diaccstatusoff);
	            txtAccStatus.setText(R.string.label_off);
	        }else{
	            imgdiaccstatus.setImageResource(R.drawable.diaccstatuson);
	            txtAccStatus.setText(R.string.label_on);
	        }
	        
	        // Label positions match the bit columns: entry 2 labels the door, 3 DI04 and 4 DI05.
	        txtDoorLabel.setText(diLabels[2]);
	        if( doorStatus == 0){
	            imgdidoorstatus.setImageResource(R.drawable.didoorstatusoff);
	            txtDoorStatus.setText(R.string.label_Closed);
	        }else{
	            imgdidoorstatus.setImageResource(R.drawable.didoorstatuson);
	            txtDoorStatus.setText(R.string.label_Opened);
	        }
	        
	        txtDI04Label.setText(diLabels[3]);
	        if( di04Status == 0){
            	char dio4Ref = diReference.charAt(3);
            	switch(dio4Ref){
					case '1':
						imgdi04status.setImageResource(R.drawable.dido01off);
						break;
					case '2':
						imgdi04status.setImageResource(R.drawable.dido02off);
						break;
					case '3':
						imgdi04status.setImageResource(R.drawable.dido03off);
						break;
					case '4':
						imgdi04status.setImageResource(R.drawable.dido04off);
						break;
					default:
						imgdi04status.setImageResource(R.drawable.dido05off);
						break;
            	}
            	txtDI04Status.setText(R.string.label_device_status_inactive);
            }else{
            	switch(diReference.charAt(3)){
					case '1':
						imgdi04status.setImageResource(R.drawable.dido01on);
						break;
					case '2':
						imgdi04status.setImageResource(R.drawable.dido02on);
						break;
					case '3':
						imgdi04status.setImageResource(R.drawable.dido03on);
						break;
					case '4':
						imgdi04status.setImageResource(R.drawable.dido04on);
						break;
					default:
						imgdi04status.setImageResource(R.drawable.dido05on);
						break;
                }
            	txtDI04Status.setText(R.string.label_device_status_active);
            }
	        
	        txtDI05Label.setText(diLabels[4]);
	        if( di05Status == 0){
            	char dio5Ref = diReference.charAt(4);
            	switch(dio5Ref){
					case '1':
						imgdi05status.setImageResource(R.drawable.dido01off);
						break;
					case '2':
						imgdi05status.setImageResource(R.drawable.dido02off);
						break;
					case '3':
						imgdi05status.setImageResource(R.drawable.dido03off);
						break;
					case '4':
						imgdi05status.setImageResource(R.drawable.dido04off);
						break;
					default:
						imgdi05status.setImageResource(R.drawable.dido05off);
						break;
            	}
            	txtDI05Status.setText(R.string.label_device_status_inactive);
            }else{
            	switch(diReference.charAt(4)){
            		case '1':
            			imgdi05status.setImageResource(R.drawable.dido01on);
            			break;
            		case '2':
            			imgdi05status.setImageResource(R.drawable.dido02on);
            			break;
            		case '3':
            			imgdi05status.setImageResource(R.drawable.dido03on);
            			break;
            		case '4':
            			imgdi05status.setImageResource(R.drawable.dido04on);
            			break;
            		default:
                    	imgdi05status.setImageResource(R.drawable.dido05on);
                	break;
                }
            	txtDI05Status.setText(R.string.label_device_status_active);
            }
	        
	        // A freshly inflated table has no collapsed columns, so the toggle here collapses the
	        // column. Columns 2 to 4 match reference characters 2 to 4.
	        if(diReference.charAt(2)=='0'){//Collapse Door column
	        	layout_table_di_status.setColumnCollapsed(2, !layout_table_di_status.isColumnCollapsed(2));
	        }
	        if(diReference.charAt(3)=='0'){//Collapse DI04 column
	        	layout_table_di_status.setColumnCollapsed(3, !layout_table_di_status.isColumnCollapsed(3));
	        }
	        if(diReference.charAt(4)=='0'){//Collapse DI05 column
	        	layout_table_di_status.setColumnCollapsed(4, !layout_table_di_status.isColumnCollapsed(4));
	        }
	        
	        // Output labels 1 to 4 title the four output rows, matching DOReference characters 1
	        // to 4.
	        txtDoAction02Title.setText(doLabels[1]);
	        txtDoAction03Title.setText(doLabels[2]);
	        txtDoAction04Title.setText(doLabels[3]);
	        txtDoAction05Title.setText(doLabels[4]);
	        
	        // Counts visible output rows: four candidates, one fewer for each reference character
	        // '0'. The first case sets 3, which equals 4 minus one. When all four are hidden, the
	        // section title is hidden too.
	        short alertsCounter=4;
	        
	        switch(doReference.charAt(1)){
	        	case '0':
            	    layoutDOAction02.setVisibility(View.GONE);
            	    alertsCounter=3;
            	    break;
	        	case '1':
	        		imgDoAction02.setImageResource(R.drawable.doaction01);
	        		break;
	        	case '2':
	        		imgDoAction02.setImageResource(R.drawable.doaction02);
	        		break;
	        	case '3':
	        		imgDoAction02.setImageResource(R.drawable.doaction03);
	        		break;
	        	case '4':
	        		imgDoAction02.setImageResource(R.drawable.doaction04);
	        		break;
	        	default:
	        		imgDoAction02.setImageResource(R.drawable.doaction05);
	        		break;
	        }
	        
	        switch(doReference.charAt(2)){
	        	case '0':
            	    layoutDOAction03.setVisibility(View.GONE);
            	    alertsCounter--;
            	    break;
	        	case '1':
	        		imgDoAction03.setImageResource(R.drawable.doaction01);
	        		break;
	        	case '2':
	        		imgDoAction03.setImageResource(R.drawable.doaction02);
	        		break;
	        	case '3':
	        		imgDoAction03.setImageResource(R.drawable.doaction03);
	        		break;
	        	case '4':
	        		imgDoAction03.setImageResource(R.drawable.doaction04);
	        		break;
	        	default:
	        		imgDoAction03.setImageResource(R.drawable.doaction05);
	        		break;
	        }
	        
	        switch(doReference.charAt(3)){
	        	case '0':
            	    layoutDOAction04.setVisibility(View.GONE);
            	    alertsCounter--;
            	    break;
	        	case '1':
	        		imgDoAction04.setImageResource(R.drawable.doaction01);
	        		break;
	        	case '2':
	        		imgDoAction04.setImageResource(R.drawable.doaction02);
	        		break;
	        	case '3':
	        		imgDoAction04.setImageResource(R.drawable.doaction03);
	        		break;
	        	case '4':
	        		imgDoAction04.setImageResource(R.drawable.doaction04);
	        		break;
	        	default:
	        		imgDoAction04.setImageResource(R.drawable.doaction05);
	        		break;
	        }
	        
	        switch(doReference.charAt(4)){
	        	case '0':
            	    layoutDOAction05.setVisibility(View.GONE);
            	    alertsCounter--;
            	    break;
	        	case '1':
	        		imgDoAction05.setImageResource(R.drawable.doaction01);
	        		break;
	        	case '2':
	        		imgDoAction05.setImageResource(R.drawable.doaction02);
	        		break;
	        	case '3':
	        		imgDoAction05.setImageResource(R.drawable.doaction03);
	        		break;
	        	case '4':
	        		imgDoAction05.setImageResource(R.drawable.doaction04);
	        		break;
	        	default:
	        		imgDoAction05.setImageResource(R.drawable.doaction05);
	        		break;
	        }
	        
	        if(alertsCounter <=0){
	        	txtVehicleControlTitle.setVisibility(View.GONE);
	        }
	        
	    	btnIgnitionBlock.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	DoSendEngineAction(40,""); 
	            	dlg.dismiss();
	            }
	        });
	    	
	    	btnIgnitionUnblock.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	DoSendEngineAction(50,""); 
	            	dlg.dismiss();
	            }
	        });
	    	
	    	
	    	//DoActions
	    	btnDoAction02On.setTag(String.valueOf(doReference.charAt(1)));
	    	// Each on and off button carries its output's reference character as a tag, which is
	    	// sent as the parameter with action 41 for on and 51 for off, so one handler shape
	    	// serves all four outputs.
	    	btnDoAction02On.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	DoSendEngineAction(41,v.getTag().toString()); 
	            	dlg.dismiss();
	            }
	        });

	    	btnDoAction02Off.setTag(String.valueOf(doReference.charAt(1)));
	    	btnDoAction02Off.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	DoSendEngineAction(51,v.getTag().toString()); 
	            	dlg.dismiss();
	            }
	        });
	    	
	    	btnDoAction03On.setTag(String.valueOf(doReference.charAt(2)));
	    	btnDoAction03On.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	DoSendEngineAction(41,v.getTag().toString()); 
	            	dlg.dismiss();
	            }
	        });

	    	btnDoAction03Off.setTag(String.valueOf(doReference.charAt(2)));
	    	btnDoAction03Off.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	DoSendEngineAction(51,v.getTag().toString()); 
	            	dlg.dismiss();
	            }
	        });
	    	
	    	btnDoAction04On.setTag(String.valueOf(doReference.charAt(3)));
	    	btnDoAction04On.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	DoSendEngineAction(41,v.getTag().toString()); 
	            	dlg.dismiss();
	            }
	        });

	    	btnDoAction04Off.setTag(String.valueOf(doReference.charAt(3)));
	    	btnDoAction04Off.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	DoSendEngineAction(51,v.getTag().toString()); 
	            	dlg.dismiss();
	            }
	        });
	    	
	    	btnDoAction05On.setTag(String.valueOf(doReference.charAt(4)));
	    	btnDoAction05On.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	DoSendEngineAction(41,v.getTag().toString()); 
	            	dlg.dismiss();
	            }
	        });

	    	btnDoAction05Off.setTag(String.valueOf(doReference.charAt(4)));
	    	btnDoAction05Off.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	DoSendEngineAction(51,v.getTag().toString()); 
	            	dlg.dismiss();
	            }
	        });
	    	
	    	
	    	dlg = new Dialog(this);
	        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        dlg.setContentView(vw);
	        dlg.show();
	        
	    	
	    }

	    
	    
	    
	    /**
	     * Sends a command for the selected device, refused when its plan type is 0. The request is
	     * /igncmd, then the JSON's length in characters, then the JSON: a 58-character JSON gives
	     * "/igncmd 58 {...}". The other requests in this class use the same length framing.
	     */
	    private void DoSendEngineAction(int action, String params){
	        if(trackDevices.get(selectedTrackDeviceForActions).getPlanType()==0){//Only Paid Plans can send commands
	        	AppUtils.ShowSimpleAlert(this, getString(R.string.title_function_not_available), getString(R.string.label_tracking_device_selected_in_basic_plan), getString(R.string.label_ok));
	        	return;
	        }

	        String command;
	        try {
	            JSONObject jData = new JSONObject();
	            jData.put("devAccID", thisDevice.getAccountID());
	            jData.put("devID",thisDevice.getDeviceID());
	            jData.put("trackerID", trackDevices.get(selectedTrackDeviceForActions).getDeviceID());
	            jData.put("action", action);
	            jData.put("params", params);

	            String msgData = jData.toString();
	            command = "/igncmd " + msgData.length() + " " + msgData;

	        } catch (Exception e) {
	            return;
	        }

	        sendCommandAsync = new SendCommandAsync(this, command, action);
	        sendCommandAsync.execute();
	    }
	    

	    /**
	     * For this device the entry is refreshed locally. For any other device the request is
	     * refused only when both this device and the target are on plan type 0; otherwise
	     * UpdateLocationAsync sends it.
	     */
	    private void DoUpdateLocationRequest() {
	    	if(selectedTrackDeviceForActions == 0){
	    		UpdateMyLocation();
	    		
	    	}else{//Not available when both this device and the selected device are on the basic plan
	    		if (thisDevice.getDPlanType() == 0 && trackDevices.get(selectedTrackDeviceForActions).getPlanType() == 0) {
	    			AppUtils.ShowSimpleAlert(this, getString(R.string.title_function_not_available), getString(R.string.label_not_avail_in_basic_plan_upgrade), getString(R.string.label_ok));
		            return;
		        }

		        String msgData;
		        try {
		            JSONObject jData = new JSONObject();
		            jData.put("devAccID", thisDevice.getAccountID());
		            jData.put("devID",thisDevice.getDeviceID());
		            jData.put("requestDevID", trackDevices.get(selectedTrackDeviceForActions).getDeviceID());

		            msgData = jData.toString();
		        } catch (Exception e) {
		            return;
		        }

		        updateLocationAsync = new UpdateLocationAsync(this, msgData);
		        updateLocationAsync.execute();
	    	}

	    }

	    
	    /**
	     * Index 0 is excluded, so this device never calls itself, and an empty number is skipped.
	     */
	    private void DoCallDevice(){
	    	if(selectedTrackDeviceForActions > 0){
	            if(trackDevices.get(selectedTrackDeviceForActions).getCellNumber().length() !=0){
	                Intent callIntent = new Intent(Intent.ACTION_CALL);
	                callIntent.setData(Uri.parse("tel:"+trackDevices.get(selectedTrackDeviceForActions).getCellNumber()));
	                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                startActivity(callIntent);

	            }
	    	}
	    }
	    
	    /**
	     * Message dialog for a device other than this one. Blank text shows a field error and
	     * keeps the dialog open. The message is stored locally first, and its row ID goes out as
	     * mobileID so that the send task can update that row's status.
	     */
	    private void DoSendMessage(){
	    	if(selectedTrackDeviceForActions > 0){
		        View vw = getLayoutInflater().inflate(R.layout.trackdevice_message, null);
		        final TextView lblMessageTo = (TextView) vw.findViewById(R.id.lblMessageTo);
		        final EditText txtMessage = (EditText) vw.findViewById(R.id.txtMessage);
		        Button btnCancel = (Button) vw.findViewById(R.id.btnCancel);
		        Button btnSend = (Button) vw.findViewById(R.id.btnSend);

		        lblMessageTo.setText(trackDevices.get(selectedTrackDeviceForActions).getNick());
		        txtMessage.setText("");

		        dlg = new Dialog(this);
		        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		        dlg.setContentView(vw);
		        dlg.show();

		        btnSend.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		               if(txtMessage.getText().toString().trim().equals("")){
		                    txtMessage.setError(getResources().getString(R.string.label_required_field));
		                    return;
		                }
		                dlg.dismiss();

		                // The time uses Locale.US so its digits stay ASCII; it is stored with the
		                // message and sent as msgDate.
		                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",Locale.US);
		                String curDateTime = sdf.format(new Date());

		                PPMessage ppMessage = new PPMessage(0, thisDevice.getAccountID(), thisDevice.getDeviceID(), thisDevice.getDNick(), 0,
		                        trackDevices.get(selectedTrackDeviceForActions).getDeviceID(),
		                        trackDevices.get(selectedTrackDeviceForActions).getNick(),
		                        curDateTime, 0, txtMessage.getText().toString());

		                DatabaseHelper db = new DatabaseHelper(MapActivity.this);
		                long mID = db.insertPPMessage(ppMessage);
		                db.close();

		                String msgData;
	                    try {
	                        JSONObject jData = new JSONObject();
	                        jData.put("devAccID", ppMessage.getAccountID());
	                        jData.put("devID",ppMessage.getDeviceID());
	                        jData.put("devNick", ppMessage.getDeviceNick());
	                        jData.put("mobileID", mID);
	                        jData.put("msgDate", curDateTime);
	                        jData.put("msgToDevID", ppMessage.getDeviceToID());
	                        jData.put("msgToDevNick", ppMessage.getDeviceToNick());
	                        jData.put("msgText", ppMessage.getMessage());

	                        msgData = jData.toString();
	                    } catch (Exception e) {
	                        return;
	                    }

	                    // The task starts from the button handler, after the dialog has closed.
	                    sendMessageAsync = new SendMessageAsync(MapActivity.this, msgData, mID);
	                    sendMessageAsync.execute();


		            }
		        });

		        btnCancel.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		              dlg.dismiss();
		            }
		        });

	    	}
	    }
	    
	    /**
	     * Builds the share text: a header with name, report date, speed and battery, then a map
	     * link with the coordinates. Live view uses the followed device. History view uses the
	     * followed point and takes the device nick from liveViewMarker. Nothing is shared while no
	     * marker is followed.
	     */
	    private void DoShareLocation(){
	    	String shareSubject;
	        String shareText;

	        if(!historyView){
	            if(followMarker < 0){
	                return;
                }
                shareSubject = trackDevices.get(followMarker).getNick() + " " + getString(R.string.label_share_location_subject);
                //Header
                shareText = System.getProperty("line.separator") +
                            getString(R.string.label_name) + " " + trackDevices.get(followMarker).getName() + System.getProperty("line.separator") +
                            getString(R.string.label_device_last_report) + " " + trackDevices.get(followMarker).getReportDate() + System.getProperty("line.separator") +
                            getString(R.string.label_device_speed) + " " + GPSUtils.GetKmhFromMts(trackDevices.get(followMarker).getSpeed()) + System.getProperty("line.separator") +
                            getString(R.string.label_device_battery_level) + " " + trackDevices.get(followMarker).getBatteryLevel() + "%" + System.getProperty("line.separator") + System.getProperty("line.separator");

                //Google Map link
                shareText += "http://maps.google.com/maps?z=12&t=m&q=loc:" +
                trackDevices.get(followMarker).getLatitude() + "+" +
                trackDevices.get(followMarker).getLongitude()  + System.getProperty("line.separator");

            }else{
            	if(followMarker < 0){
                    return;
                }
            	shareSubject = trackDevices.get(liveViewMarker).getNick() + " " + getString(R.string.label_share_location_subject) + " / " + trackHistory.get(followMarker).getReportDate();
                //Header
                shareText = System.getProperty("line.separator") +
                            getString(R.string.label_map_reportdate) + " " + trackHistory.get(followMarker).getReportDate() + System.getProperty("line.separator") +
                            getString(R.string.label_device_speed) + " " + GPSUtils.GetKmhFromMts(trackHistory.get(followMarker).getSpeed()) + System.getProperty("line.separator") +
                            getString(R.string.label_device_battery_level) + " " + trackHistory.get(followMarker).getBatteryLevel() + "%" + System.getProperty("line.separator") + System.getProperty("line.separator");

                 //Google Map link
                 shareText += "http://maps.google.com/maps?z=12&t=m&q=loc:" +
                 trackHistory.get(followMarker).getLatitude() + "+" +
                 trackHistory.get(followMarker).getLongitude()  + System.getProperty("line.separator");

            }

			Intent shareIntent = new Intent(Intent.ACTION_SEND);
	        shareIntent.setType("text/plain");
	        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSubject);
	        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
	        startActivity(Intent.createChooser(shareIntent, getString(R.string.label_share_via)));

	    }

	    
	    /**
	     * Sends a device command on a background thread behind a progress dialog. Error number 1
	     * means no network and 3 a ServerRequest error. On success a toast chosen by action code
	     * is shown, with an unknown-command text for any other code.
	     */
	    class SendCommandAsync extends AsyncTask<Void, Void, Boolean> {

	        String taskError = "";
	        short taskErrorNumber = 0;

	        final Context mContext;
	        final String mCommand;
	        final int mAction;

	        public SendCommandAsync(Context context, String command, int action) {
	            this.mContext = context;
	            this.mCommand = command;
	            this.mAction = action;
	        }

	        @Override
	        protected void onPreExecute()
	        {
	            super.onPreExecute();
	            taskError = "";
	            // Runs on the main thread before the request; the new dialog replaces whatever
	            // ProgDiag held.
	            ProgDiag = new ProgressDialog(mContext);
	            ProgDiag.setTitle(getResources().getString(R.string.label_sending_request));
	            ProgDiag.setMessage(getResources().getString(R.string.label_wait));
	            ProgDiag.show();
	        }

	        @Override
	        protected Boolean doInBackground(Void... params)
	        {
	            Boolean success;
	            if(!NetworkUtils.isNetworkConnected(mContext)) {
	                taskError = getString(R.string.label_no_network_connectivity);
	                taskErrorNumber = 1;//NetError
	                success = false;
	            }else{
	                // ServerRequest.send runs here, off the main thread. Underscores in its error
	                // text are replaced by spaces before display.
	                ServerRequest sr = new ServerRequest(mContext,mCommand);
	                sr.send();
	                if (sr.hasError()) {
	                    taskError = sr.getError().replace("_"," ");
	                    taskErrorNumber = 3;
	                    success = false;
	                } else {
	                    success = true;
	                }
	            }
	            return success;
	        }

	        @Override
	        protected void onPostExecute(Boolean retCode)
	        {
	            super.onPostExecute(retCode);
	            ProgDiag.dismiss();

	            if (!retCode)
	            {
	                switch(taskErrorNumber){
		                case 1://NetError
		                     Toast.makeText(mContext,taskError,Toast.LENGTH_SHORT).show();
		                     break;
		                case 2:
		                     Toast.makeText(mContext,taskError,Toast.LENGTH_SHORT).show();
		                     break;
		                case 3://taskError sendCommand
		                    AppUtils.ShowSimpleAlert(mContext, getResources().getString(R.string.title_request_error), taskError, getResources().getString(R.string.label_ok));
		                    break;
	                }

	            }else{
	                //Send confirmation message
	            	String cmdMessage;
	            	switch(mAction){
	            		case 40:
	            			cmdMessage = getString(R.string.label_dido_action_40_sent);
	            			break;
	            		case 41:
	            			cmdMessage = getString(R.string.label_dido_action_41_sent);
	            			break;
	            		case 50:
	            			cmdMessage = getString(R.string.label_dido_action_50_sent);
		        			break;
	            		case 51:
	            			cmdMessage = getString(R.string.label_dido_action_51_sent);
		        			break;
	            		case 100:
	            			cmdMessage = getString(R.string.label_dido_action_100_sent);
		        			break;
	            		case 110:
	            			cmdMessage = getString(R.string.label_dido_action_110_sent);
		        			break;
	            		case 120:
	            			cmdMessage = getString(R.string.label_dido_action_120_sent);
		        			break;
	            		case 130:
	            			cmdMessage = getString(R.string.label_dido_action_130_sent);
		        			break;
	            		case 140:
	            			cmdMessage = getString(R.string.label_dido_action_140_sent);
		        			break;
	            		case 200:
	            			cmdMessage = getString(R.string.label_dido_action_200_sent);
		        			break;
	            		case 210:
	            			cmdMessage = getString(R.string.label_dido_action_210_sent);
		        			break;
	        			default:
	        				cmdMessage = getString(R.string.label_dido_action_uknown_sent);
	        				break;
	            	}
	            	Toast.makeText(MapActivity.this, cmdMessage, Toast.LENGTH_LONG).show();
	            }


	        }
	    }
	    
	    
	    /**
	     * Asks the server for a location update of another device. It checks network and server
	     * reachability first. The response is stored, but only failures are shown, in an alert.
	     */
	    class UpdateLocationAsync extends AsyncTask<Void, Void, Boolean> {

	        String taskError = "";
	        String jsonResponse= "";

	        final Context mContext;
	        final String mJsonRequest;

	        public UpdateLocationAsync(Context context, String jsonRequest) {
	            this.mContext = context;
	        	this.mJsonRequest = jsonRequest;
	        }

	        @Override
	        protected void onPreExecute()
	        {
	            super.onPreExecute();
	            taskError = "";
	            ProgDiag = new ProgressDialog(mContext);
	            ProgDiag.setTitle(getResources().getString(R.string.label_updating_location));
	            ProgDiag.setMessage(getResources().getString(R.string.label_wait));
	            ProgDiag.show();
	        }

	        @Override
	        protected Boolean doInBackground(Void... params)
	        {
	            Boolean success;
	            if(!NetworkUtils.isNetworkConnected(mContext)) {
	                taskError = getString(R.string.label_no_network_connectivity);
	                success = false;
	            }else if(!NetworkUtils.isServerAvailable()) {
	                taskError = getString(R.string.label_server_unreachable);
	                success = false;
	            }else{
	            	String reqStr = "/devupdteloc " + mJsonRequest.length() + " " + mJsonRequest;

	                ServerRequest sr = new ServerRequest(mContext,reqStr);
	                sr.send();
	                String res = sr.getResponse();
	                if (sr.hasError()) {
	                    taskError = sr.getError().replace("_"," ");
	                    success = false;
	                } else {
	                    jsonResponse = res;
	                    success = true;
	                }
	            }
	            return success;
	        }

	        @Override
	        protected void onPostExecute(Boolean retCode)
	        {
	            super.onPostExecute(retCode);
	            ProgDiag.dismiss();
	            if (!retCode) {
	                    AppUtils.ShowSimpleAlert(mContext, getResources().getString(R.string.title_updating_location_error), taskError, getResources().getString(R.string.label_ok));
	            }


	        }
	    }
	    
	    
	    /**
	     * Sends a stored message. A ServerRequest error marks the row with status 1, and a
	     * successful reply updates the row named by its mobileID with the reply's status.
	     */
	    class SendMessageAsync extends AsyncTask<Void, Void, Boolean> {

	        String taskError = "";
	        short taskErrorNumber = 0;

	        final Context mContext;
	        final String mJsonRequest;
	        long mID;

	        public SendMessageAsync(Context context, String jsonRequest, long mID) {
	            this.mContext = context;
	        	this.mJsonRequest = jsonRequest;
	        	this.mID = mID;
	        }

	        @Override
	        protected void onPreExecute()
	        {
	            super.onPreExecute();
	            taskError = "";
	            ProgDiag = new ProgressDialog(mContext);
	            ProgDiag.setTitle(getResources().getString(R.string.label_sending_message));
	            ProgDiag.setMessage(getResources().getString(R.string.label_wait));
	            ProgDiag.show();
	        }

	        @Override
	        protected Boolean doInBackground(Void... params)
	        {
	        	Boolean success;
	            if(!NetworkUtils.isNetworkConnected(mContext)) {
	                taskError = getString(R.string.label_no_network_connectivity);
	                taskErrorNumber = 1;//NetError
	                success = false;
	            }else{
	                String reqStr = "/msgtodev " + mJsonRequest.length() + " " + mJsonRequest;

	                ServerRequest sr = new ServerRequest(mContext,reqStr);
	                sr.send();
	                String res = sr.getResponse();
	                if (sr.hasError()) {
	                    taskError = sr.getError().replace("_"," ");
	                    taskErrorNumber = 3;

	                    DatabaseHelper db = new DatabaseHelper(getApplicationContext());
	                    db.updatePPMessageStatus(mID,1);
	                    db.close();

	                    success = false;
	                } else {
	                    DatabaseHelper db = new DatabaseHelper(getApplicationContext());

	                    JSONObject jo;
	                    try {
		                    // The reply's JSON starts at its first '{'; a reply without one leaves
		                    // the stored message as it is.
		                    jo = new JSONObject(res.substring(res.indexOf("{")));
		                    db.updatePPMessageStatus(jo.getInt("mobileID"),jo.getInt("status"));
	                    } catch (Exception e) {
		                   e.printStackTrace();
	                    }
	                    db.close();
	                    success = true;
	                }
	            }
	            return success;
	        }

	        @Override
	        protected void onPostExecute(Boolean retCode)
	        {
	            super.onPostExecute(retCode);
	            ProgDiag.dismiss();
	            if (!retCode) {
	                switch(taskErrorNumber){
		                case 1://NetError
		                     Toast.makeText(mContext,taskError,Toast.LENGTH_SHORT).show();
		                     break;
		                case 2:
		                     Toast.makeText(mContext,taskError,Toast.LENGTH_SHORT).show();
		                     break;
		                case 3://taskError sendMessage
		                    AppUtils.ShowSimpleAlert(mContext, getResources().getString(R.string.title_send_message_error), taskError, getResources().getString(R.string.label_ok));
		                    break;
	                }
	            }


	        }
	    }

	    
	    /**
	     * Loads a device's history. On success the first eight characters of the reply are skipped
	     * and the rest is parsed as a JSON array. An empty result keeps live view; any points
	     * switch to history view, with the selected device saved in liveViewMarker.
	     */
	    class LoadHistoryAsync extends AsyncTask<Void, Void, Boolean> {

	        String taskError = "";
	        String jsonResponse= "";

	        final Context mContext;
	        final String mJsonRequest;

	        public LoadHistoryAsync(Context context, String jsonRequest) {
	            this.mContext = context;
	        	this.mJsonRequest = jsonRequest;
	        }

	        @Override
	        protected void onPreExecute()
	        {
	            super.onPreExecute();
	            taskError = "";
	            ProgDiag = new ProgressDialog(mContext);
	            ProgDiag.setTitle(getResources().getString(R.string.label_searching_history));
	            ProgDiag.setMessage(getResources().getString(R.string.label_wait));
	            ProgDiag.show();
	        }

	        @Override
	        protected Boolean doInBackground(Void... params)
	        {
	            Boolean success;
	            if(!NetworkUtils.isNetworkConnected(mContext)) {
	                taskError = getString(R.string.label_no_network_connectivity);
	                success = false;
	            }else{
	                String reqStr = "/devhreq " + mJsonRequest.length() + " " + mJsonRequest;

	                ServerRequest sr = new ServerRequest(mContext,reqStr);
	                sr.send();
	                String res = sr.getResponse();
	                if (sr.hasError()) {
	                    taskError = sr.getError().replace("_"," ");
	                    success = false;
	                } else {
	                    jsonResponse = res;
	                    success = true;
	                }
	            }
	            return success;
	        }

	        @Override
	        protected void onPostExecute(Boolean retCode)
	        {
	            super.onPostExecute(retCode);
	            ProgDiag.dismiss();

	            if (!retCode) {
	            	AppUtils.ShowSimpleAlert(mContext, getResources().getString(R.string.title_history_not_available), taskError, getResources().getString(R.string.label_ok));
	            }else{
	                LoadHistoryData(jsonResponse.substring(8));

	                if(trackHistory.size() ==0){
		                AppUtils.ShowSimpleAlert(mContext, getResources().getString(R.string.title_history_not_available), getResources().getString(R.string.label_history_not_found), getResources().getString(R.string.label_ok));
		                // An empty result resets the button icons to their live forms and leaves
		                // the live markers untouched.
		                btnAdjustView.setImageResource(R.drawable.btnpresets);
                		btnLocate.setImageResource(R.drawable.locate);
                	}else{

                		CreateHistoryMarkers();
                    	historyView = true;
                    	// The selected live device is remembered so that leaving history can
                    	// select it again.
                    	liveViewMarker = selectedTrackDeviceForActions;

                    	followMarker=-1;
                    	btnStreetView.setVisibility(View.GONE);

                    	btnSelExitHist.setVisibility(View.VISIBLE);
                    	btnAdjustView.setImageResource(R.drawable.btnpresets_history);
                		btnLocate.setImageResource(R.drawable.locate_history);
                	}


	            }


	        }

	        /**
	         * Replaces trackHistory with the points parsed from the array. A parse error stops the
	         * loop and keeps the points parsed so far.
	         */
	        private void LoadHistoryData(String jsonStr) {

	            if(trackHistory !=null){
	            	trackHistory.clear();
	                trackHistory=null;
	            }
	            trackHistory = new ArrayList<TrackHistory>();

	            JSONObject jo;
	            try {
	            	JSONArray jsonArray = new JSONArray(jsonStr);
	                for(int ix = 0; ix < jsonArray.length(); ix++){
	                    jo = new JSONObject(jsonArray.getString(ix));

	                    TrackHistory th = new TrackHistory(jo.getInt("AccDevice_ID"),
	                                                       jo.getString("ReportDate"),
	                                                       jo.getString("ReportDateTo"),
	                                                       jo.getDouble("Latitude"),
	                                                       jo.getDouble("Longitude"),
	                                                       (float)jo.getDouble("Speed"),
	                                                       jo.getDouble("Altitude"),
	                                                       (float)jo.getDouble("Accuracy"),
	                                                       jo.getString("Provider"),
	                                                       (float)jo.getDouble("BatteryLevel"),
	                                                       jo.getInt("ReportType"),
	                                                       jo.getInt("NetworkStatus"),
	                                                       jo.getString("Address")
	                                                       );
	                    trackHistory.add(th);
	                 }

	            } catch (Exception e) {
	               e.getStackTrace();
	           }
	        }
	    }

	    /**
	     * Loads groups and linked devices, then rebuilds the current group and its markers on the
	     * main thread. _running is true from onPreExecute until the end of onPostExecute.
	     */
	    class LoadDevicesAsync extends AsyncTask<Void, Void, Boolean> {

	        String taskError = "";
	        String jsonResponse= "";
	        boolean _running;

	        final Context mContext;

	        public LoadDevicesAsync(Context context) {
	            this.mContext = context;
	        }

	        @Override
	        protected void onPreExecute()
	        {
	            super.onPreExecute();
	            taskError = "";
	            _running = true;
	            // Only the first load blocks the screen with a progress dialog; periodic reloads
	            // run silently.
	            if(firstLoad){
	            	ProgDiag = new ProgressDialog(mContext);
		            ProgDiag.setTitle(getResources().getString(R.string.title_contacting_server));
		            ProgDiag.setMessage(getResources().getString(R.string.label_wait));
		            ProgDiag.show();
	            }

	        }

	        @Override
	        protected Boolean doInBackground(Void... params)
	        {
	            Boolean success;
	            if(!NetworkUtils.isNetworkConnected(mContext)) {
	                taskError = getString(R.string.label_no_network_connectivity);
	                success = false;
	            }else{
	                //Request the groups and linked devices of the current device
	            	String  requestData;
	                try{
	                	JSONObject jData = new JSONObject();
	                    jData.put("devAcc", thisDevice.getAccountID());
	                    jData.put("devID", thisDevice.getDeviceID());
	                    // devGroupID carries the device's own ID.
	                    jData.put("devGroupID", thisDevice.getDeviceID());

	                    // devDate is the local time to the minute, so 14:25 gives a value ending
	                    // in 1425.
	                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm",Locale.US);
	                    jData.put("devDate", sdf.format(new Date()));

	                    requestData = jData.toString();

	                }catch(Exception e){
	                	taskError = e.getMessage();
	               	   return false;
	                }

	                // Framed as /devlreq, then the JSON's length, then the JSON.
	                String reqStr = "/devlreq " + requestData.length() + " " + requestData;

	                ServerRequest sr = new ServerRequest(mContext,reqStr);
	                sr.send();
	                String res = sr.getResponse();
	                if (sr.hasError()) {
	                    taskError = sr.getError().replace("_"," ");
	                    success = false;
	                } else {
	                    jsonResponse = res;
	                    success = true;
	                }
	            }
	            return success;
	        }

	        @Override
	        protected void onPostExecute(Boolean retCode)
	        {
	            super.onPostExecute(retCode);
	            if(firstLoad){
	                ProgDiag.dismiss();
	            }

	            // A failed load still refreshes this device's own entry, and an alert appears only
	            // while firstLoad is set.
	            if (!retCode) {
	            	if(firstLoad){
		                AppUtils.ShowSimpleAlert(mContext, getResources().getString(R.string.title_data_retrieval_error), getResources().getString(R.string.label_data_retrieval_error) + " " + taskError, getResources().getString(R.string.label_ok));
	            	}
	                UpdateMyLocation();
	            }else{
	                // The first eight characters of the reply are skipped before JSON parsing.
	                // Groups and devices are parsed before the current group is rebuilt from them.
	                UpdateLinkDevicesList(jsonResponse.substring(8));//deviceGroups, linkDevices and their index
	                UpdateTrackGroup();
	            }

	            // Markers are left alone in history view. trackDevices is still refreshed, and the
	            // live markers are rebuilt when history view ends.
	            if(!historyView){
		            if(markers==null){
		            	CreateTrackMarkers();
		            }else if(markers.size() !=  trackDevices.size()){
		                //If marker count not equal to trackDevices count, recreate all markers
		                liveViewMarker=-1;
		                // A different count means indexes have moved, so selection and following
		                // are reset, and firstLoad is set so that the camera is fitted to the new
		                // markers below.
		                followMarker=-1;
		                firstLoad=true;
	            		CreateTrackMarkers();
	            		historyView = false;
	            		btnStreetView.setVisibility(View.GONE);
	            		selectedTrackDeviceForActions = -1;
	            		selectedToolbar.setVisibility(View.GONE);
		            }else{
		            	// With the same count, positions and icons are updated in place and the
		            	// selection is kept.
		            	UpdateTrackMarkers();
		            }

		            if(firstLoad){
		                CenterCamera();
		                firstLoad=false;
		            }else if(followMarker >= 0){
		            	// Later loads keep the followed device in view.
		            	LatLng lalo = new LatLng(trackDevices.get(followMarker).getLatitude(),trackDevices.get(followMarker).getLongitude());
		                AnimateMoveToPosition(lalo);
		            }
	           }

	           // Posted after every completed load, success or failure, so reloading continues
	           // about once a minute while the screen is active.
	           updateTrackingDevicesHandler.postDelayed(updateTrackingDevicesThread, 60000L);//start timer again 1 minute
	           _running = false;
	        }
	        
	        /**
	         * Reports whether this task is between onPreExecute and the end of onPostExecute.
	         */
	        public boolean IsRunning()
	        {
	           return _running;
	        }

	        
	        /**
	         * Rebuilds trackDevices from the loaded data. With at most one group every linked
	         * device is shown; otherwise this device is followed by the current group's members,
	         * as in DoChangeTrackGroup. The group label is set only when there are several groups.
	         */
	        private void UpdateTrackGroup(){

	        	// Groups deleted elsewhere can leave the index past the reloaded list; the first
	        	// group is shown then.
	        	if(currentGroupIndex >= deviceGroups.size()){
	        		currentGroupIndex = 0;
	        	}
	        	if(deviceGroups.size() <= 1){
	        		trackDevices = new ArrayList<TrackDevice>(linkDevices);
	            }else{ //UpdateTrackGroups
	        		
	        		List<TrackDevice> tmpTrackDevices = new ArrayList<TrackDevice>();

	        		tmpTrackDevices.add(linkDevices.get(0));//The first location is always thisDevice
		    		for (int devID : deviceGroups.get(currentGroupIndex).getListDevices_ID()) {
		    			if(devID != thisDevice.getDeviceID()){
		    				tmpTrackDevices.add(linkDevices.get(groupDeviceIDLinkIndex.get(devID)));
		    			}
		    	    }
	        		
	        		if(tmpTrackDevices.size() > 0){
	        			trackDevices = new ArrayList<TrackDevice>(tmpTrackDevices);
	            	}
	        		
	        		if(deviceGroups.size() > 0){
	        			lblGroup.setText(deviceGroups.get(currentGroupIndex).getName());
	        		}else{
	        			lblGroup.setText("");
	        		}
	        	}
	        }

	        /**
	         * Parses the reply into new collections and swaps them in at the end. This device is
	         * rebuilt as entry 0 from myLocation and the battery level, and its row in deviceList
	         * supplies only the plan type. groupList, deviceList and each group's GroupDevices
	         * arrive as JSON text inside strings and are parsed again.
	         */
	        private void UpdateLinkDevicesList(String jsonStr) {

	            	List<DeviceGroups> tmpDeviceGroups = new ArrayList<DeviceGroups>();
	            	List<TrackDevice> tmpLinkDevices = new ArrayList<TrackDevice>();
	            	Map<Integer, Integer> tmpGroupDeviceIDLinkIndex = new HashMap<Integer, Integer>();

	            	if(myLocation==null){
	                    myLocation = GPSUtils.GetLastKnownLocation(MapActivity.this);
	                }
	                if(myLocation==null){
	                    // An empty Location gives this device's entry position 0, 0 and time 0.
	                    myLocation = new Location("EmptyLocation");
	                }

	                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
	                String locDateTime = sdf.format(myLocation.getTime());

	            	TrackDevice td = new TrackDevice(thisDevice.getDeviceID(),
	                                                 thisDevice.getDNick(),
	                                                 thisDevice.getDName(),
	                                                 thisDevice.getDCellNumber(),
	                                                 thisDevice.getDReference(),
	                                                 thisDevice.getDStatus(),
	                                                 locDateTime,
	                                                 myLocation.getLatitude(),
	                                                 myLocation.getLongitude(),
	                                                 myLocation.getSpeed(),
	                                                 myLocation.getAltitude(),
	                                                 myLocation.getAccuracy(),
	                                                 myLocation.getProvider(),
	                                                 lastBatteryLevel, 1, 1, thisDevice.getDPlanType(), 0, 0, 0, "", "", "", "", "", "", "", "", 0, 0,true);

	              	tmpLinkDevices.add(td);
	               	tmpGroupDeviceIDLinkIndex.put(tmpLinkDevices.get(0).getDeviceID(), 0);
	            	try {

	                    JSONObject mainResponse = new JSONObject(jsonStr);

	                    String groupList = mainResponse.getString("groupList");
	                    String deviceList = mainResponse.getString("deviceList");

	                    JSONArray jaGroupList = new JSONArray(groupList);
	                    for(int ix = 0; ix < jaGroupList.length(); ix++){
	                        DeviceGroups devGpo = new DeviceGroups();
	                        JSONObject jg = new JSONObject(jaGroupList.getString(ix));
	                        devGpo.setMobileGroup_ID(jg.getInt("MobileGroup_ID"));
	                        devGpo.setName(jg.getString("Name"));
	                        String groupDevices = jg.getString("GroupDevices");

	                        JSONArray jagroupDevices = new JSONArray(groupDevices);
	                        List<Integer> listDevID = new ArrayList<Integer>();
	                        for(int dx = 0; dx < jagroupDevices.length(); dx++){
	                            JSONObject jgid = new JSONObject(jagroupDevices.getString(dx));
	                            listDevID.add(jgid.getInt("LinkDevice_ID"));
	                        }
	                        devGpo.setListDevices_ID(listDevID);

	                        tmpDeviceGroups.add(devGpo);
	                    }

	                    JSONArray jaDeviceList = new JSONArray(deviceList);
	                    for(int ix = 0; ix < jaDeviceList.length(); ix++){
	                        JSONObject jd = new JSONObject(jaDeviceList.getString(ix));
	                        //This device already at first position tmpLinkDevices.get(0)
	                        if(jd.getInt("Device_ID") == thisDevice.getDeviceID()){
	                            //set planType for This device
	                            tmpLinkDevices.get(0).setPlanType(jd.getInt("PlanType"));
	                        }else{
	                        	  TrackDevice td1 = new TrackDevice(jd.getInt("Device_ID"),
	                                                               jd.getString("Nick"),
	                                                               jd.getString("Name"),
	                                                               jd.getString("CellNumber"),
	                                                               jd.getString("Reference"),
	                                                               jd.getInt("Status"),
	                                                               jd.getString("ReportDate"),
	                                                               jd.getDouble("Latitude"),
	                                                               jd.getDouble("Longitude"),
	                                                               (float)jd.getDouble("Speed"),
	                                                               jd.getDouble("Altitude"),
	                                                               (float)jd.getDouble("Accuracy"),
	                                                               jd.getString("Provider"),
	                                                               (float)jd.getDouble("BatteryLevel"),
	                                                               jd.getInt("ReportType"),
	                                                               jd.getInt("NetworkStatus"),
	                                                               jd.getInt("PlanType"),
	                                                               jd.getInt("DeviceType"),
	                                                               jd.getInt("LastIOStatus"),
	                                                               jd.getInt("LastDOStatus"),
	                                                               jd.getString("DIDescriptions"),
	                                                               jd.getString("DODescriptions"),
	                                                               jd.getString("DIReference"),
	                                                               jd.getString("DOReference"),
	                                                               jd.getString("DTBBrand"),
	                                                               jd.getString("DTBModel"),
	                                                               jd.getString("DTBProtocol"),
	                                                               jd.getString("DTBProtocolVersion"),
	                                                               jd.getInt("DTBDI"),
	                                                               jd.getInt("DTBDO"),
	                                                               jd.getBoolean("InTrackingSchedule"));

	                        	tmpLinkDevices.add(td1);
	                        	// For example, deviceList rows for this device, 7 and 12 give
	                        	// linkDevices [this, 7, 12] and the index map {own ID: 0, 7: 1,
	                        	// 12: 2}.
	                        	tmpGroupDeviceIDLinkIndex.put(td1.getDeviceID(), tmpLinkDevices.size()-1);//last pushed devID-position
	                        }
	                    }

	                 } catch (Exception e) {
	                    e.getStackTrace();
	                    // A parse that fails partway applies none of its partly filled lists.
	                    return;
	                }
	            	// Empty results leave the old collections in place.
	            	if(tmpDeviceGroups.size() > 0){
	                    // Only deviceGroups can keep its old value here. The device list and the
	                    // index map always contain this device's entry, so both are replaced
	                    // whenever parsing succeeds.
	                    deviceGroups = new ArrayList<DeviceGroups>(tmpDeviceGroups);
	                }
	            	if(tmpLinkDevices.size() > 0){
	            		linkDevices = new ArrayList<TrackDevice>(tmpLinkDevices);
	                }
	            	if(tmpGroupDeviceIDLinkIndex.size() > 0){
	            		groupDeviceIDLinkIndex = new HashMap<Integer, Integer>(tmpGroupDeviceIDLinkIndex);
	                }
	        }

	    }
}
