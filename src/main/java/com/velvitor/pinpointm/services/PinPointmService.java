/*
 * Runs as a sticky started service that listens for GPS and network fixes, tracks geofence entries
 * and exits, and turns alarm and app broadcasts into reports. Reports, uploads and server polls
 * all run as tasks on one single-thread executor, so they never overlap and run in the order
 * queued. A report stores a LocationTransaction, plus GeoTran rows, in the local database;
 * upload() then posts pending rows to the server, and sync() pulls back settings, alerts, messages
 * and zones. Settings from sync can change the report interval, which re-arms the alarms.
 */
package com.velvitor.pinpointm.services;

import android.app.AlarmManager;
import android.app.NotificationManager;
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
import android.support.v4.app.NotificationCompat;

import com.velvitor.pinpointm.AlertsList;
import com.velvitor.pinpointm.Globals;
import com.velvitor.pinpointm.MessagesList;
import com.velvitor.pinpointm.PendingInvitations;
import com.velvitor.pinpointm.R;
import com.velvitor.pinpointm.ServerRequest;
import com.velvitor.pinpointm.SiocsClocking;
import com.velvitor.pinpointm.receivers.LocationUpdate;
import com.velvitor.pinpointm.receivers.ServiceMonitor;
import com.velvitor.pinpointm.receivers.SpeedLimitCheck;
import com.velvitor.pinpointm.sqlite.helper.DatabaseHelper;
import com.velvitor.pinpointm.sqlite.model.ClockingTransaction;
import com.velvitor.pinpointm.sqlite.model.DeviceAlert;
import com.velvitor.pinpointm.sqlite.model.DeviceExceptions;
import com.velvitor.pinpointm.sqlite.model.GeoTran;
import com.velvitor.pinpointm.sqlite.model.GeoZones;
import com.velvitor.pinpointm.sqlite.model.LocationTransaction;
import com.velvitor.pinpointm.sqlite.model.PPMessage;
import com.velvitor.pinpointm.sqlite.model.SiocsTransaction;
import com.velvitor.pinpointm.sqlite.model.ThisDevice;
import com.velvitor.pinpointm.util.GPSUtils;
import com.velvitor.pinpointm.util.NetworkUtils;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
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
	/**
	 * Milliseconds per minute as a long, so minutes * MINUTE is done in long arithmetic.
	 */
	private static final long MINUTE = 60 * 1000L;

	private LocationManager locationManager;
	// Whether the last fix was inside each zone (by DevGeoID).
	private final HashMap<Integer, Boolean> insideZones = new HashMap<>();
	// The time of the fix the speed limit check last looked at.
	private long lastSpeedCheckTime;
	// Recording and uploading run one at a time, off the main thread.
	private final ExecutorService worker = Executors.newSingleThreadExecutor();

	/**
	 * Registered without a handler, so it runs on the main thread and hands the slow work to the
	 * worker through recordReport, uploadPending or worker.execute. Each case here needs its
	 * action listed in the onCreate filter.
	 */
	private final BroadcastReceiver requestReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getAction()) {
			case "UPDATE_LOCATION_SERVICE":
				DatabaseHelper db = new DatabaseHelper(context);
				ThisDevice thisDevice = db.getThisDevice();
				db.close();
				// Alarm-driven reports are type 1 and are skipped outside the schedule. The device
				// row is read fresh each time, so schedule changes made by sync apply at once.
				if (isInTrackingSchedule(thisDevice))
					recordReport(1, 0, null);
				break;
			// Queues an upload and then a sync on the same worker, so the sync starts only after
			// the upload has ended.
			case "SERVICE_MONIOR":
				uploadPending();
				worker.execute(PinPointmService.this::sync);
				break;
			case "UPLOAD_PENDING_TRANSACTIONS":
				uploadPending();
				break;
			case "SPEED_LIMIT_CHECK":
				db = new DatabaseHelper(context);
				thisDevice = db.getThisDevice();
				db.close();
				Location loc = GPSUtils.GetLastKnownLocation(context);
				// Each fix is checked once: only one newer than the last checked can be reported.
				if (loc == null || loc.getTime() <= lastSpeedCheckTime)
					break;
				lastSpeedCheckTime = loc.getTime();
				// getSpeed is in meters per second and goes through ConvertMtsSpeedToUnitND with
				// DSpeedLimitUnit before the comparison. An over-limit fix yields a type 13
				// report. lastSpeedCheckTime is set before the alert flag is tested, so a fix seen
				// while alerts are off is not checked again later.
				if (thisDevice.getDSpeedLimitAlert()
						&& GPSUtils.ConvertMtsSpeedToUnitND(loc.getSpeed(), thisDevice.getDSpeedLimitUnit()) > thisDevice.getDSpeedLimit())
					recordReport(13, 0, null);
				break;
			case "SOS_ALERT":
				// SOS reports are type 10 and carry the MobileGroupID extra, which is 0 when the
				// intent has none.
				recordReport(10, intent.getIntExtra("MobileGroupID", 0), null);
				break;
			case "PROVIDERS_CHANGE_REQUEST":
				// Re-registers so that a provider switched on or off since the last registration
				// is taken into account.
				startListening();
				break;
			case "SHUTDOWN_REQUEST":
				// stopSelf leads to onDestroy, which unregisters this receiver, removes location
				// updates and shuts the worker down.
				stopSelf();
				break;
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter();
		// An action missing from this list never reaches requestReceiver, even though it has a
		// case there.
		for (String action : new String[] {"SERVICE_MONIOR", "UPDATE_LOCATION_SERVICE", "SPEED_LIMIT_CHECK",
				"PROVIDERS_CHANGE_REQUEST", "SHUTDOWN_REQUEST", "UPLOAD_PENDING_TRANSACTIONS", "SOS_ALERT"})
			filter.addAction(action);
		registerReceiver(requestReceiver, filter);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// setAlarms reads the ThisDevice row, so that row must exist before the service is
		// created.
		startListening();
		setAlarms();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start queues an upload of pending rows. START_STICKY asks the system to recreate
		// the service if it is killed; the intent, which can then be null, is never read.
		uploadPending();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Undoes what onCreate set up. shutdown lets tasks already queued finish but refuses new
		// ones.
		unregisterReceiver(requestReceiver);
		locationManager.removeUpdates(this);
		worker.shutdown();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	/** Alarms fire the receivers, which pass each one on as this service's broadcast (the report one every report interval). */
	public void setAlarms() {
		DatabaseHelper db = new DatabaseHelper(this);
		int reportInterval = db.getThisDevice().getDReportInterval();
		db.close();
		// ServiceMonitor fires every 15 minutes, LocationUpdate every DReportInterval minutes and
		// SpeedLimitCheck every minute.
		setAlarm(ServiceMonitor.class, 15);
		setAlarm(LocationUpdate.class, reportInterval);
		setAlarm(SpeedLimitCheck.class, 1);
	}

	private void setAlarm(Class<?> receiver, int minutes) {
		// Each intent names its own receiver class, so the three PendingIntents stay distinct even
		// though they share request code 0. setRepeating with an equal PendingIntent cancels the
		// earlier alarm, which lets setAlarms run again safely when the interval changes.
		PendingIntent operation = PendingIntent.getBroadcast(this, 0, new Intent(this, receiver), PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// The first firing is one interval from now. For example, 15 minutes gives 900000 ms for
		// both the delay and the period. RTC_WAKEUP wakes the device for it.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + minutes * MINUTE, minutes * MINUTE, operation);
	}

	// (Re)arms listening on the enabled providers.
	private void startListening() {
		// Removing first keeps a repeated call from stacking a second registration. Only providers
		// enabled at this moment are requested, with a 60-second minimum time and no minimum
		// distance.
		locationManager.removeUpdates(this);
		for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER})
			if (locationManager.isProviderEnabled(provider))
				locationManager.requestLocationUpdates(provider, MINUTE, 0, this);
	}

	@Override
	public void onLocationChanged(Location location) {
		Globals global = (Globals) getApplication();
		// The app-wide last location is replaced only by a fix that isBetterLocation prefers, but
		// the zone check below always uses the new fix.
		if (GPSUtils.isBetterLocation(location, global.getLastLocation()))
			global.setLastLocation(location);
		DatabaseHelper db = new DatabaseHelper(this);
		// Zones are reread on every fix, so zones changed by sync apply from the next fix.
		List<GeoZones> zones = db.getAllGeoZones();
		db.close();
		List<GeoTran> in = new ArrayList<>(), out = new ArrayList<>();
		float[] distance = new float[1];
		for (GeoZones zone : zones) {
			Location.distanceBetween(location.getLatitude(), location.getLongitude(), zone.getLatitude(), zone.getLongitude(), distance);
			// distanceBetween writes meters into distance[0], which is compared directly with
			// getRadius(). A fix exactly on the edge counts as inside.
			boolean inside = distance[0] <= zone.getRadius();
			// put returns the zone's previous state, or null if the zone has not been seen yet.
			// Example: a zone of radius 100 seen at 150 and then at 80 goes from false to true,
			// and if its getIn flag is set a type 6 GeoTran is queued.
			Boolean wasInside = insideZones.put(zone.getDevGeoID(), inside);
			// A zone's first fix only sets its state.
			if (wasInside != null && wasInside != inside && (inside ? zone.getIn() : zone.getOut()))
				(inside ? in : out).add(new GeoTran(0, zone.getDevGeoID(), inside ? 6 : 7));
		}
		// All entries from one fix go into a single type 6 report and all exits into a single type
		// 7 report. The GeoTran rows get their LocTranID when that report is stored.
		if (!in.isEmpty())
			recordReport(6, 0, in);
		if (!out.isEmpty())
			recordReport(7, 0, out);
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
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so day is 0 for Sunday through 6 for Saturday,
		// matching the order of the arrays below.
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		boolean[] on = {d.getDSun(), d.getDMon(), d.getDTue(), d.getDWed(), d.getDThu(), d.getDFri(), d.getDSat()};
		String[] start = {d.getDSunStart(), d.getDMonStart(), d.getDTueStart(), d.getDWedStart(), d.getDThuStart(), d.getDFriStart(), d.getDSatStart()};
		String[] end = {d.getDSunEnd(), d.getDMonEnd(), d.getDTueEnd(), d.getDWedEnd(), d.getDThuEnd(), d.getDFriEnd(), d.getDSatEnd()};
		String now = new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
		// Zero-padded HH:mm strings sort like times, so plain string comparison works, and both
		// ends are inclusive. Example: Tuesday at 14:07 with on[2] set, start 08:00 and end 18:00
		// gives true. A window whose end comes before its start matches no time.
		return on[day] && now.compareTo(start[day]) >= 0 && now.compareTo(end[day]) <= 0;
	}

	/**
	 * Records a LocationTransaction of the given report type from the current fix, with the given
	 * GeoTran rows (or null), then uploads what is pending. Nothing is recorded without a fix.
	 */
	private void recordReport(final int reportType, final int mobileGroupID, final List<GeoTran> geoTrans) {
		// The task runs later on the worker, so the fix it reads is the last known one at that
		// moment, not the one that triggered the report.
		worker.execute(new Runnable() {
			@Override
			public void run() {
				Context ctx = PinPointmService.this;
				Location loc = GPSUtils.GetLastKnownLocation(ctx);
				if (loc == null)
					return;
				// A null receiver returns the last sticky battery broadcast without registering
				// anything. The level is a percentage, for example 45 of a scale of 50 gives 90,
				// and it is -1 when no broadcast is available.
				Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
				int level = battery == null ? -1
						: battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				DatabaseHelper db = new DatabaseHelper(ctx);
				// The date is local time as yyyy/MM/dd HH:mm:ss, and the network field records
				// whether a connection existed when the row was made. The returned row id is what
				// links the GeoTran rows.
				long id = db.insertLocationTransaction(new LocationTransaction(0, db.getThisDeviceID(), 0,
						new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date()),
						loc.getLatitude(), loc.getLongitude(), loc.getSpeed(), loc.getAltitude(), loc.getAccuracy(),
						loc.getBearing(), loc.getProvider(), GPSUtils.getAddressFromLocation(ctx, loc), level,
						reportType, NetworkUtils.isNetworkConnected(ctx) ? 1 : 0, mobileGroupID));
				if (geoTrans != null) {
					for (GeoTran geoTran : geoTrans) {
						// The row id is narrowed to int for the GeoTran link.
						geoTran.setLocTranID((int) id);
						db.insertGeoTran(geoTran);
					}
				}
				db.close();
				// The new row is sent at once and a sync follows, all inside this one task.
				upload();
				sync();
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
		// With no connection nothing is tried, and every row stays pending for a later call.
		if (!NetworkUtils.isNetworkConnected(this))
			return;
		DatabaseHelper db = new DatabaseHelper(this);
		try {
			// Location rows go first, each with its GeoTran rows as a nested array. Once the
			// server accepts one, its GeoTran rows and then the row itself are deleted locally.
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
				// Returning here leaves later location rows, clockings and messages for the next
				// round, and the finally block still closes the database.
				if (send("/locrep", jData) == null)
					return;
				db.deleteGeoTran(lt.getId());
				db.deleteLocationTransaction(lt.getId());
			}
			// Clocking rows are kept and marked with upload status 1 rather than deleted.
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
			// Exceptions, and SiocsTransaction rows whose status is not 1, go through their own
			// senders, whose outcome this method does not read.
			for (DeviceExceptions dex : db.getAllDeviceExceptions())
				NetworkUtils.SendExceptionToServer(this, deviceID, dex);
			for (SiocsTransaction st : db.getAllSiocsTransaction((short) 0))
				if (st.getStatus() != 1)
					SiocsClocking.SendSiocsTransaction(this, st);
			// Loops as many times as there were pending messages at the start, each time taking
			// the first one still pending. The server's reply names the mobileID and status to
			// store for that message.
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
			// A JSON, parse or database error ends the round after logging, and rows not yet
			// handled stay pending.
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	// Polls the server (/devsync) and takes in what it holds for this device.
	private void sync() {
		if (!NetworkUtils.isNetworkConnected(this))
			return;
		DatabaseHelper db = new DatabaseHelper(this);
		try {
			ThisDevice thisDevice = db.getThisDevice();
			// The purchase this phone holds goes along, so that the server keeps its plan.
			String res = send("/devsync", new JSONObject().put("devID", thisDevice.getDeviceID())
					.put("InAppPurchased", thisDevice.getInAppPurchased()).put("PurchasedPlan", thisDevice.getPurchasedPlan()));
			// Without a reply nothing local changes.
			if (res == null)
				return;
			// Parsing starts at the reply's first brace, skipping any text before it.
			JSONObject reply = new JSONObject(res.substring(res.indexOf("{")));
			// A Removed reply erases all local data, tells the screens through REMOVE_REQUEST and
			// stops the service without reading the rest of the reply.
			if (reply.optBoolean("Removed")) {
				db.DeleteAllInformation();
				sendBroadcast(new Intent("REMOVE_REQUEST"));
				stopSelf();
				return;
			}
			// The settings carry ThisDevice's own names (D* keys): each one goes through its setter.
			int reportInterval = thisDevice.getDReportInterval();
			JSONObject settings = reply.getJSONObject("Device");
			// getMethods also returns inherited public setters. A key such as DReportInterval
			// calls setDReportInterval with the JSON value. invoke unboxes and widens the value,
			// but one the parameter type cannot take throws, which ends the whole sync in the
			// catch below.
			for (Method set : ThisDevice.class.getMethods())
				if (set.getName().startsWith("set") && settings.has(set.getName().substring(3)))
					set.invoke(thisDevice, settings.get(set.getName().substring(3)));
			db.updateThisDevice(thisDevice);
			sendBroadcast(new Intent("REFRESH_TRACK_DEVICES"));
			// Compared with the interval read before the settings were applied, so the alarms are
			// re-armed only on an actual change.
			if (thisDevice.getDReportInterval() != reportInterval)
				setAlarms();
			int count = 0;
			JSONArray list = reply.getJSONArray("Alerts");
			for (int i = 0; i < list.length(); i++) {
				JSONObject a = list.getJSONObject(i);
				// An alert is new only when no row has the same DeviceAlertID and Date, so
				// repeated polls do not duplicate it, and count feeds the notification text.
				if (db.DeviceAlertIDExists(a.getInt("DeviceAlertID"), a.getString("Date")) == 0) {
					db.insertDeviceAlert(new DeviceAlert(0, a.getInt("DeviceAlertID"), a.getString("Date"), a.getInt("ReportTypeID"),
							a.getInt("DeviceID"), a.getInt("TriggeredByDeviceID"), a.getString("TriggeredByNick"), a.getString("TriggeredByName"),
							a.getInt("Status"), a.getDouble("Latitude"), a.getDouble("Longitude"), a.getString("Notes"), a.getString("Address"),
							a.getInt("ReferenceID"), (float) a.getDouble("ReferenceValue"), (float) a.getDouble("CurrentValue"), a.getInt("ValueUnit")));
					count++;
				}
			}
			if (count > 0) {
				// Each kind has its own notification id (50 for alerts, 10 for messages, 40 for
				// invitations), so a later poll replaces the earlier notification of the same
				// kind.
				postNotification(50, R.string.label_sync_new_alerts, count, AlertsList.class);
				sendBroadcast(new Intent("NEW_ALERT_ARRIVAL"));
			}
			list = reply.getJSONArray("Messages");
			for (int i = 0; i < list.length(); i++) {
				JSONObject m = list.getJSONObject(i);
				// Every incoming message is stored with status 1, with no duplicate check.
				db.insertPPMessage(new PPMessage(0, m.getInt("AccountID"), m.getInt("DeviceID"), m.getString("DeviceNick"), m.getInt("MobileID"),
						m.getInt("DeviceToID"), m.getString("DeviceToNick"), m.getString("DateRec"), 1, m.getString("Message")));
			}
			if (list.length() > 0) {
				// Posted before the broadcast, so that an open chat cancels it.
				postNotification(10, R.string.label_sync_new_messages, list.length(), MessagesList.class);
				sendBroadcast(new Intent("NEW_MESSAGE_ARRIVAL"));
			}
			if (reply.getInt("PendingInvitations") > 0)
				postNotification(40, R.string.label_sync_pending_invitations, reply.getInt("PendingInvitations"), PendingInvitations.class);
			// setGeoZoneUpdateFlags runs before the reply's zones are applied and
			// deleteGeoZoneUpdateFlag runs after. A reply zone is inserted only when
			// updateGeoZones reports that no row changed.
			db.setGeoZoneUpdateFlags();
			list = reply.getJSONArray("GeoZones");
			for (int i = 0; i < list.length(); i++) {
				JSONObject z = list.getJSONObject(i);
				GeoZones zone = new GeoZones(z.getInt("DevGeoID"), z.getInt("DGAccountID"), z.getInt("DGDeviceID"), z.getDouble("DGLatitude"),
						z.getDouble("DGLongitude"), (float) z.getDouble("DGRadius"), z.getInt("DGGeoType"), z.getBoolean("DGLIn"), z.getBoolean("DGLOut"), 0);
				if (db.updateGeoZones(zone) == 0)
					db.insertGeoZones(zone);
			}
			db.deleteGeoZoneUpdateFlag();
			// recordReport queues a type 3 report on the worker this sync is running on, so it
			// starts after this sync ends.
			if (reply.getBoolean("ReportNow"))
				recordReport(3, 0, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	// Posts (or replaces) notification id; a tap opens the named screen.
	private void postNotification(int id, int text, int count, Class<?> activity) {
		// The notification id doubles as the PendingIntent request code, so each kind keeps its
		// own intent. getString fills count into the text resource, and setAutoCancel clears the
		// notification when it is tapped.
		Intent intent = new Intent(this, activity);
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.notification_sync).setContentTitle(getString(R.string.app_name)).setContentText(getString(text, count))
				.setContentIntent(PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT)).setAutoCancel(true).build());
	}

	// Sends one command; the reply, or null when the server refused it or could not be reached.
	private String send(String command, JSONObject jData) {
		// The request line is the command, the JSON's length in chars and the JSON, separated by
		// spaces. For example {"devID":7} is 11 chars, giving /devsync 11 {"devID":7}.
		String json = jData.toString();
		ServerRequest sr = new ServerRequest(this, command + " " + json.length() + " " + json);
		sr.send();
		// The response is read only when the request reported no error.
		return sr.hasError() ? null : sr.getResponse();
	}
}
