package com.velvitor.pinpointm.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.IBinder;

import com.velvitor.pinpointm.Globals;
import com.velvitor.pinpointm.ServerRequest;
import com.velvitor.pinpointm.receivers.LocationUpdate;
import com.velvitor.pinpointm.receivers.ServiceMonitor;
import com.velvitor.pinpointm.receivers.SpeedLimitCheck;
import com.velvitor.pinpointm.sqlite.helper.DatabaseHelper;
import com.velvitor.pinpointm.sqlite.model.ClockingTransaction;
import com.velvitor.pinpointm.sqlite.model.DeviceExceptions;
import com.velvitor.pinpointm.sqlite.model.GeoTran;
import com.velvitor.pinpointm.sqlite.model.LocationTransaction;
import com.velvitor.pinpointm.sqlite.model.PPMessage;
import com.velvitor.pinpointm.sqlite.model.ThisDevice;
import com.velvitor.pinpointm.util.GPSUtils;
import com.velvitor.pinpointm.util.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The background service: reports this device's position and uploads what is pending.
 */
public class PinPointmService extends Service implements LocationListener {
	private static final long MINUTE = 60 * 1000L;

	private LocationManager locationManager;
	// Recording and uploading run one at a time, off the main thread.
	private final ExecutorService worker = Executors.newSingleThreadExecutor();

	private final BroadcastReceiver requestReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getAction()) {
			case "UPDATE_LOCATION_SERVICE":
				DatabaseHelper db = new DatabaseHelper(context);
				ThisDevice thisDevice = db.getThisDevice();
				db.close();
				if (isInTrackingSchedule(thisDevice))
					recordReport(1, 0, null);
				break;
			case "SERVICE_MONIOR":
			case "UPLOAD_PENDING_TRANSACTIONS":
				uploadPending();
				break;
			case "PROVIDERS_CHANGE_REQUEST":
				startListening();
				break;
			case "SHUTDOWN_REQUEST":
				stopSelf();
				break;
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter();
		for (String action : new String[] {"SERVICE_MONIOR", "UPDATE_LOCATION_SERVICE", "SPEED_LIMIT_CHECK",
				"PROVIDERS_CHANGE_REQUEST", "SHUTDOWN_REQUEST", "UPLOAD_PENDING_TRANSACTIONS", "SOS_ALERT"})
			filter.addAction(action);
		registerReceiver(requestReceiver, filter);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		startListening();
		setAlarms();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		uploadPending();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(requestReceiver);
		locationManager.removeUpdates(this);
		worker.shutdown();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** Alarms fire the receivers, which pass each one on as this service's broadcast (the report one every report interval). */
	public void setAlarms() {
		DatabaseHelper db = new DatabaseHelper(this);
		int reportInterval = db.getThisDevice().getDReportInterval();
		db.close();
		setAlarm(ServiceMonitor.class, 15);
		setAlarm(LocationUpdate.class, reportInterval);
		setAlarm(SpeedLimitCheck.class, 1);
	}

	private void setAlarm(Class<?> receiver, int minutes) {
		PendingIntent operation = PendingIntent.getBroadcast(this, 0, new Intent(this, receiver), PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + minutes * MINUTE, minutes * MINUTE, operation);
	}

	// (Re)arms listening on the enabled providers.
	private void startListening() {
		locationManager.removeUpdates(this);
		for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER})
			if (locationManager.isProviderEnabled(provider))
				locationManager.requestLocationUpdates(provider, MINUTE, 0, this);
	}

	@Override
	public void onLocationChanged(Location location) {
		Globals global = (Globals) getApplication();
		if (GPSUtils.isBetterLocation(location, global.getLastLocation()))
			global.setLastLocation(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	// Without a schedule reports go all the time; with one, only within today's window.
	private static boolean isInTrackingSchedule(ThisDevice d) {
		if (!d.getDScheduledTracking())
			return true;
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		boolean[] on = {d.getDSun(), d.getDMon(), d.getDTue(), d.getDWed(), d.getDThu(), d.getDFri(), d.getDSat()};
		String[] start = {d.getDSunStart(), d.getDMonStart(), d.getDTueStart(), d.getDWedStart(), d.getDThuStart(), d.getDFriStart(), d.getDSatStart()};
		String[] end = {d.getDSunEnd(), d.getDMonEnd(), d.getDTueEnd(), d.getDWedEnd(), d.getDThuEnd(), d.getDFriEnd(), d.getDSatEnd()};
		String now = new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
		return on[day] && now.compareTo(start[day]) >= 0 && now.compareTo(end[day]) <= 0;
	}

	/**
	 * Records a LocationTransaction of the given report type from the current fix, with the given
	 * GeoTran rows (or null), then uploads what is pending. Nothing is recorded without a fix.
	 */
	private void recordReport(final int reportType, final int mobileGroupID, final List<GeoTran> geoTrans) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				Context ctx = PinPointmService.this;
				Location loc = GPSUtils.GetLastKnownLocation(ctx);
				if (loc == null)
					return;
				Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
				int level = battery == null ? -1
						: battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				DatabaseHelper db = new DatabaseHelper(ctx);
				long id = db.insertLocationTransaction(new LocationTransaction(0, db.getThisDeviceID(), 0,
						new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date()),
						loc.getLatitude(), loc.getLongitude(), loc.getSpeed(), loc.getAltitude(), loc.getAccuracy(),
						loc.getBearing(), loc.getProvider(), GPSUtils.getAddressFromLocation(ctx, loc), level,
						reportType, NetworkUtils.isNetworkConnected(ctx) ? 1 : 0, mobileGroupID));
				if (geoTrans != null) {
					for (GeoTran geoTran : geoTrans) {
						geoTran.setLocTranID((int) id);
						db.insertGeoTran(geoTran);
					}
				}
				db.close();
				upload();
			}
		});
	}

	/** Uploads every pending row; see upload(). */
	private void uploadPending() {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				upload();
			}
		});
	}

	// A row is marked or removed only once the server took it; the first refusal stops the round.
	private void upload() {
		if (!NetworkUtils.isNetworkConnected(this))
			return;
		DatabaseHelper db = new DatabaseHelper(this);
		try {
			for (LocationTransaction lt : db.getAllLocationTransactionPendingToUpload()) {
				JSONArray geoTrans = new JSONArray();
				for (GeoTran geoTran : db.getAllGeoTranByLocTranID(lt.getId()))
					geoTrans.put(new JSONObject().put("LocTranID", geoTran.getLocTranID())
							.put("DevGeoID", geoTran.getDevGeoID()).put("TranType", geoTran.getTranType()));
				JSONObject jData = new JSONObject().put("id", lt.getId()).put("DeviceID", lt.getDeviceID())
						.put("LTDate", lt.getLTDate()).put("LTLatitude", lt.getLTLatitude()).put("LTLongitude", lt.getLTLongitude())
						.put("LTSpeed", lt.getLTSpeed()).put("LTAltitude", lt.getLTAltitude()).put("LTAccuracy", lt.getLTAccuracy())
						.put("LTBearing", lt.getLTBearing()).put("LTProvider", lt.getLTProvider()).put("LTAddress", lt.getLTAddress())
						.put("LTBaterryLevel", lt.getLTBaterryLevel()).put("LTReportType", lt.getLTReportType())
						.put("LTNetworkStatus", lt.getLTNetworkStatus()).put("LTMobileGroupID", lt.getLTMobileGroupID())
						.put("GeoTran", geoTrans);
				if (send("/locrep", jData) == null)
					return;
				db.deleteGeoTran(lt.getId());
				db.deleteLocationTransaction(lt.getId());
			}
			for (ClockingTransaction ct : db.getFirstLimitClockingTransactionPendingToUpload(db.getClockingTransactionUploadPendingCount())) {
				JSONObject jData = new JSONObject().put("id", ct.getId()).put("DeviceID", ct.getDeviceID())
						.put("CTDateIn", ct.getCTDateIn()).put("CTLatitudeIn", ct.getCTLatitudeIn()).put("CTLongitudeIn", ct.getCTLongitudeIn())
						.put("CTDateOut", ct.getCTDateOut()).put("CTLatitudeOut", ct.getCTLatitudeOut()).put("CTLongitudeOut", ct.getCTLongitudeOut())
						.put("CTAddress", ct.getCTAddress()).put("CTComments", ct.getCTComments()).put("CTStage", ct.getCTStage());
				if (send("/clkrep", jData) == null)
					return;
				db.updateClockingUploadStatus(ct.getId(), 1);
			}
			int deviceID = db.getThisDeviceID();
			for (DeviceExceptions dex : db.getAllDeviceExceptions())
				NetworkUtils.SendExceptionToServer(this, deviceID, dex);
			for (int n = db.getPPMessageCountPendingToUpload(); n > 0; n--) {
				PPMessage msg = db.getPPMessageFirstPendingToUpload();
				JSONObject jData = new JSONObject().put("devAccID", msg.getAccountID()).put("devID", msg.getDeviceID())
						.put("devNick", msg.getDeviceNick()).put("mobileID", (long) msg.getId()).put("msgDate", msg.getDateRec())
						.put("msgToDevID", msg.getDeviceToID()).put("msgToDevNick", msg.getDeviceToNick()).put("msgText", msg.getMessage());
				String res = send("/msgtodev", jData);
				if (res == null)
					return;
				JSONObject jo = new JSONObject(res.substring(res.indexOf("{")));
				db.updatePPMessageStatus(jo.getInt("mobileID"), jo.getInt("status"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	// Sends one command; the reply, or null when the server refused it or could not be reached.
	private String send(String command, JSONObject jData) {
		String json = jData.toString();
		ServerRequest sr = new ServerRequest(this, command + " " + json.length() + " " + json);
		sr.send();
		return sr.hasError() ? null : sr.getResponse();
	}
}
