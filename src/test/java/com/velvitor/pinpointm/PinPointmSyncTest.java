/*
 * Checks what PinPointmService does when a "SERVICE_MONIOR" broadcast makes it sync with the
 * StubServer, and which location reports it sends for zones, speed and SOS. Before each test the
 * phone is set up as device 7, both in the server store and in the local DatabaseHelper. start()
 * lists the service as running and starts it, and fix() feeds a GPS location through the shadow
 * LocationManager. broadcasts() and opens() read back sent intents and posted notifications.
 * Results come from background work posted to the main looper, so each test waits with waitFor
 * before it asserts.
 */
package com.velvitor.pinpointm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.velvitor.pinpointm.services.PinPointmService;
import com.velvitor.pinpointm.sqlite.helper.DatabaseHelper;
import com.velvitor.pinpointm.sqlite.model.DeviceAlert;
import com.velvitor.pinpointm.sqlite.model.DeviceExceptions;
import com.velvitor.pinpointm.sqlite.model.GeoZones;
import com.velvitor.pinpointm.sqlite.model.PPMessage;
import com.velvitor.pinpointm.sqlite.model.ThisDevice;
import com.velvitor.pinpointm.util.NetworkUtils;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

public class PinPointmSyncTest extends ServerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final DatabaseHelper db = new DatabaseHelper(app);
	private final ThisDevice device = new ThisDevice();
	/**
	 * Starts at the wall clock, and each fix() adds 61 s to it, so successive fixes are over a
	 * minute apart and always later.
	 */
	private long time = System.currentTimeMillis();

	// This phone is device 7 at the stand-in; device 8 (Bob) is another phone.
	@Before
	public void setDevices() throws Exception {
		// Server records for device 7, with a nick and interval 30, and for a second device 8,
		// whose nick is expected on the alerts it raises.
		server.store.devices.add(new JSONObject().put("DeviceID", 7).put("DNick", "Ann").put("DReportInterval", 30));
		server.store.devices.add(new JSONObject().put("DeviceID", 8).put("DNick", "Bob").put("DName", "Bob's phone"));
		device.setDeviceID(7);
		device.setDReportInterval(30);
		// Gives the local database the same device 7 as the server, with the same interval.
		db.insertThisDevice(device);
	}

	private PinPointmService start() {
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(app, PinPointmService.class);
		// Makes ActivityManager report PinPointmService among the running services, for any code
		// that asks whether it runs.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
		// Runs onCreate and then onStartCommand with flags 0 and start id 1, and returns the
		// service so a test can check whether it stopped itself.
		return Robolectric.buildService(PinPointmService.class).create().startCommand(0, 1).get();
	}

	private void fix(double lat, double lon, float speed) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setSpeed(speed);
		fix.setTime(time += 61000);  // listening takes a fix a minute
		// Keeps the elapsed-realtime stamp in step with the fix time: milliseconds times 1,000,000
		// gives nanoseconds.
		fix.setElapsedRealtimeNanos(time * 1000000L);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Runs the location callbacks queued on the main looper before the test's next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int broadcasts(String action) {
		int n = 0;
		// The shadow keeps every broadcast sent since the test began, so the count is cumulative,
		// not just since the last check.
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			n += action.equals(intent.getAction()) ? 1 : 0;
		return n;
	}

	// The screen a posted notification opens, or null.
	private String opens(int id) {
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
		// Null when nothing is posted under that ID; otherwise the class name of the component
		// that the notification's content PendingIntent targets.
		return n == null ? null : shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
	}

	// Another phone's command, as its app would send it.
	private void sendAs(String command, JSONObject jData) {
		String json = jData.toString();
		// The request line is the command, then the JSON's length in characters, then the JSON,
		// e.g. a 20-character body becomes "/locrep 20 {...}".
		ServerRequest sr = new ServerRequest(app, command + " " + json.length() + " " + json);
		sr.send();
		// Fails at once if the server answered with an error, so a setup failure is not mistaken
		// for a sync failure.
		assertTrue(!sr.hasError());
	}

	private JSONObject zone(int id, boolean in, boolean out, float radius) throws Exception {
		// Every zone belongs to device 7 and is centred at 41.5, 2.25, where the tests' inside
		// fixes are taken; in and out choose whether entering or leaving is reported.
		return new JSONObject().put("DevGeoID", id).put("DGAccountID", 1).put("DGDeviceID", 7).put("DGName", "Office " + id)
				.put("DGLatitude", 41.5).put("DGLongitude", 2.25).put("DGRadius", radius).put("DGGeoType", 1).put("DGLIn", in).put("DGLOut", out);
	}

	@Test
	public void alertsFromATrackedPhoneArriveOnceWithNotification50() throws Exception {
		// Links devices 7 and 8 in the server store; the test expects that link to deliver device
		// 8's alerts to this phone.
		server.store.addLink(7, 8, 1);
		// Device 8 sends a location report of type 10 and then an exception with value 300; after
		// the sync these are expected as alerts of types 10 and 19.
		sendAs("/locrep", new JSONObject().put("DeviceID", 8).put("LTDate", "2026/01/02 10:00:00").put("LTLatitude", 41.5)
				.put("LTLongitude", 2.25).put("LTSpeed", 0).put("LTReportType", 10).put("LTMobileGroupID", 0));
		NetworkUtils.SendExceptionToServer(app, 8, new DeviceExceptions(1, "2026/01/02 10:05:00", 300, 0, 0, ""));
		start();
		broadcast(new Intent("SERVICE_MONIOR"));
		waitFor(() -> db.getDeviceAlertCount() == 2 && opens(50) != null);
		List<DeviceAlert> alerts = db.getAllDeviceAlert();
		assertEquals(10, alerts.get(0).getReportTypeID());
		assertEquals("Bob", alerts.get(0).getTriggeredByNick());
		assertEquals(19, alerts.get(1).getReportTypeID());
		assertEquals(300, alerts.get(1).getcurrentValue(), 0);
		assertEquals("com.velvitor.pinpointm.AlertsList", opens(50));
		// A single arrival broadcast for the batch of two alerts.
		assertEquals(1, broadcasts("NEW_ALERT_ARRIVAL"));

		// Sent again (as after a lost reply), the same alert is not stored twice (notification 40 comes after the alerts).
		server.store.alerts.add(new JSONObject(server.store.alerts.get(0).toString()));
		server.store.pendingInvitations.put(7, 1);
		broadcast(new Intent("SERVICE_MONIOR"));
		waitFor(() -> opens(40) != null);
		assertEquals(2, db.getDeviceAlertCount());
		// Still one in total, so the duplicate raised no new arrival broadcast.
		assertEquals(1, broadcasts("NEW_ALERT_ARRIVAL"));
	}

	@Test
	public void aMessageArrivesUnreadWithNotification10() throws Exception {
		sendAs("/msgtodev", new JSONObject().put("devAccID", 1).put("devID", 8).put("devNick", "Bob").put("mobileID", 4)
				.put("msgDate", "2026/01/02 10:00:00").put("msgToDevID", 7).put("msgToDevNick", "Ann").put("msgText", "Hello"));
		start();
		broadcast(new Intent("SERVICE_MONIOR"));
		waitFor(() -> db.getPPMessageCount() == 1 && opens(10) != null);
		PPMessage message = db.getAllPPMessage().get(0);
		assertEquals("Hello", message.getMessage());
		assertEquals(8, message.getDeviceID());
		assertEquals(1, message.getStatus());
		assertEquals("com.velvitor.pinpointm.MessagesList", opens(10));
		assertEquals(1, broadcasts("NEW_MESSAGE_ARRIVAL"));
	}

	@Test
	public void settingsFlagsAndInvitationsComeWithTheSync() throws Exception {
		server.store.setPlan(7, 1);
		// The server lowers the interval from 30 to 15 and turns the speed-limit alert on; a
		// report is requested from device 7, and two invitations wait.
		server.store.device(7).put("DReportInterval", 15).put("DSpeedLimitAlert", true);
		server.store.requestReport(7);
		server.store.pendingInvitations.put(7, 2);
		start();
		// A fix is taken before the sync so that the requested report has a position.
		fix(41.5, 2.25, 0);
		broadcast(new Intent("SERVICE_MONIOR"));
		waitFor(() -> server.store.reports.size() == 1 && opens(40) != null);
		// The single report, type 3, is the one the server requested.
		assertEquals(3, server.store.reports.get(0).getInt("LTReportType"));
		assertEquals("com.velvitor.pinpointm.PendingInvitations", opens(40));
		ThisDevice updated = db.getThisDevice();
		assertEquals(1, updated.getDPlanType());
		// The nick was never set in the local row; it comes from the server record made in
		// setDevices.
		assertEquals("Ann", updated.getDNick());
		assertTrue(updated.getDSpeedLimitAlert());
		assertTrue(broadcasts("REFRESH_TRACK_DEVICES") >= 1);
		long interval = 0;
		// Looks through all scheduled alarms for one whose PendingIntent targets a class ending in
		// LocationUpdate; if there is none, interval stays 0 and the check fails.
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
			if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().endsWith("LocationUpdate"))
				interval = alarm.getIntervalMs();
		// 15 minutes is 900,000 ms, so the server's new interval was applied to the repeating
		// alarm.
		assertEquals(15 * 60 * 1000L, interval);
	}

	@Test
	public void removalEmptiesTheTablesAndStopsTheService() throws Exception {
		// A stored message, to show that removal empties other tables as well as the device row.
		db.insertPPMessage(new PPMessage(0, 1, 8, "Bob", 4, 7, "Ann", "2026/01/02 10:00:00", 1, "Hello"));
		server.store.markRemoved(7);
		PinPointmService service = start();
		broadcast(new Intent("SERVICE_MONIOR"));
		// The service broadcasts REMOVE_REQUEST once and calls stopSelf after the sync.
		waitFor(() -> broadcasts("REMOVE_REQUEST") == 1 && shadowOf(service).isStoppedBySelf());
		assertEquals(0, db.getThisDeviceCount());
		assertEquals(0, db.getPPMessageCount());
	}

	@Test
	public void enteringAndLeavingZonesGiveTypes6And7() throws Exception {
		server.store.zones.add(zone(1, true, true, 100));
		server.store.zones.add(zone(2, false, true, 200));
		// A local-only zone, ID 99, which the server's list does not contain.
		db.insertGeoZones(new GeoZones(99, 1, 7, 0, 0, 50, 1, true, true, 0));
		start();
		broadcast(new Intent("SERVICE_MONIOR"));
		// After the sync only the two server zones remain, and the lookup of 99 no longer returns
		// a zone with that ID.
		waitFor(() -> db.getGeoZonesCount() == 2 && db.getGeoZones(99).getDevGeoID() == 0);

		// About 0.5 degrees of latitude (roughly 55 km) from the centre, far outside both radii;
		// no report is expected, so the first report comes from the next fix, which is inside both
		// zones.
		fix(41.0, 2.0, 0);
		fix(41.5, 2.25, 0);
		waitFor(() -> server.store.reports.size() == 1);
		fix(41.0, 2.0, 0);
		waitFor(() -> server.store.reports.size() == 2 && db.getGeoTranCount() == 0);
		JSONObject in = server.store.reports.get(0), out = server.store.reports.get(1);
		assertEquals(6, in.getInt("LTReportType"));
		// Only zone 1 reports entering, because zone 2 has in set to false.
		assertEquals("[{\"LocTranID\":1,\"DevGeoID\":1,\"TranType\":6}]", in.getJSONArray("GeoTran").toString());
		assertEquals(7, out.getInt("LTReportType"));
		// Both zones report leaving, so this report carries two transitions and none stay queued
		// locally.
		assertEquals(2, out.getJSONArray("GeoTran").length());
	}

	@Test
	public void aSpeedOverTheLimitGivesType13() throws Exception {
		device.setDSpeedLimitAlert(true);
		// The limit is 80 km/h and fix speeds are in m/s: 20 m/s is 72 km/h and 25 m/s is 90 km/h.
		device.setDSpeedLimit(80);
		db.updateThisDevice(device);
		start();
		fix(41.5, 2.25, 20);  // 72 km/h
		broadcast(new Intent("SPEED_LIMIT_CHECK"));
		fix(41.5, 2.25, 25);  // 90 km/h, checked by three alarms
		for (int i = 0; i < 3; i++)
			broadcast(new Intent("SPEED_LIMIT_CHECK"));
		waitFor(() -> server.store.reports.size() == 1);
		assertEquals(13, server.store.reports.get(0).getInt("LTReportType"));
		// LTSpeed carries the fix's m/s value, 25, not the km/h figure.
		assertEquals(25, server.store.reports.get(0).getDouble("LTSpeed"), 1e-6);
		// a new fast fix is reported too; an SOS queued after it tells when all reports are up
		fix(41.5, 2.25, 30);
		broadcast(new Intent("SPEED_LIMIT_CHECK"));
		broadcast(new Intent("SOS_ALERT"));
		waitFor(() -> server.store.reports.get(server.store.reports.size() - 1).optInt("LTReportType") == 10);
		assertEquals(3, server.store.reports.size());
		// The three reports are type 13 at 25 m/s, one at 30 m/s, then the SOS; so three checks of
		// one fast fix gave one report, and the 72 km/h check gave none.
		assertEquals(30, server.store.reports.get(1).getDouble("LTSpeed"), 1e-6);
	}

	@Test
	public void sosGoesUpAtOnceWithItsGroup() throws Exception {
		start();
		fix(41.5, 2.25, 0);
		// The MobileGroupID extra, 3, is expected back as LTMobileGroupID.
		broadcast(new Intent("SOS_ALERT").putExtra("MobileGroupID", 3));
		// No sync broadcast is sent, so the SOS report goes up by itself.
		waitFor(() -> server.store.reports.size() == 1);
		assertEquals(10, server.store.reports.get(0).getInt("LTReportType"));
		assertEquals(3, server.store.reports.get(0).getInt("LTMobileGroupID"));
	}
}
