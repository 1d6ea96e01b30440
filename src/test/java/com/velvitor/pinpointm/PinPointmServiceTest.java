/*
 * Runs PinPointmService under Robolectric against the server from ServerTest. setDevice registers
 * this phone as device 7, both at the server and in the local ThisDevice row, and start() launches
 * the service the way the OS would. fix() and broadcast() feed the service locations and intents,
 * idling the main looper so receivers and listeners run before the asserts. The tests then watch
 * the local tables drain into the server's store as reports, messages, clockings and exceptions.
 */
package com.velvitor.pinpointm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.velvitor.pinpointm.receivers.LocationUpdate;
import com.velvitor.pinpointm.services.PinPointmService;
import com.velvitor.pinpointm.sqlite.helper.DatabaseHelper;
import com.velvitor.pinpointm.sqlite.model.ClockingTransaction;
import com.velvitor.pinpointm.sqlite.model.PPMessage;
import com.velvitor.pinpointm.sqlite.model.ThisDevice;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLocationManager;

public class PinPointmServiceTest extends ServerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final DatabaseHelper db = new DatabaseHelper(app);
	/**
	 * One shadow of the app's LocationManager, shared by fix() and the provider test.
	 */
	private final ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));

	// This phone is device 7 at the stand-in.
	private ThisDevice setDevice(boolean scheduled) throws Exception {
		server.store.devices.add(new JSONObject().put("DeviceID", 7));
		ThisDevice device = new ThisDevice();
		device.setDeviceID(7);
		device.setDScheduledTracking(scheduled);
		db.insertThisDevice(device);
		return device;
	}

	// Started as the OS would, which then lists it as running.
	private PinPointmService start(Intent intent) {
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(app, PinPointmService.class);
		// The service is listed as running before it starts, as the OS would report it.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
		// start(null) gives it no intent; the boot test passes the intent the boot receiver asked
		// for.
		return Robolectric.buildService(PinPointmService.class, intent).create().startCommand(0, 1).get();
	}

	private void fix(double lat, double lon) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setTime(System.currentTimeMillis());
		locations.simulateLocation(fix);
		// Idling lets listeners receive the simulated location before the caller checks Globals.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void broadcast(String action) {
		app.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theReportAlarmSendsAScheduledReportWithTheLastFix() throws Exception {
		setDevice(false);
		start(null);
		fix(41.5, 2.25);
		assertEquals(41.5, ((Globals) app).getLastLocation().getLatitude(), 1e-9);

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		Set<String> fired = new TreeSet<>();
		ShadowAlarmManager.ScheduledAlarm report = null;
		// Each alarm's PendingIntent is traced to the receiver it targets, and the LocationUpdate
		// one is kept for firing.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			String receiver = shadowOf(alarm.operation).getSavedIntent().getComponent().getShortClassName();
			fired.add(receiver);
			if (receiver.endsWith(LocationUpdate.class.getSimpleName()))
				report = alarm;
		}
		// The TreeSet sorts the names, so the three receivers compare in a fixed order.
		assertEquals("[.receivers.LocationUpdate, .receivers.ServiceMonitor, .receivers.SpeedLimitCheck]", fired.toString());
		// The report repeats every 30 minutes: 30 * 60 * 1000 = 1,800,000 ms.
		assertEquals(30 * 60 * 1000L, report.getIntervalMs());

		alarms.fireAlarm(report);
		// The local transaction count falling to 0 shows the row was deleted once sent.
		waitFor(() -> server.store.reports.size() == 1 && db.getLocationTransactionCount() == 0);
		JSONObject sent = server.store.reports.get(0);
		assertEquals(7, sent.getInt("DeviceID"));
		assertEquals(1, sent.getInt("LTReportType"));
		assertEquals(41.5, sent.getDouble("LTLatitude"), 1e-9);
		assertEquals(2.25, sent.getDouble("LTLongitude"), 1e-9);
	}

	@Test
	public void reportsOnlyWithinTheTrackingSchedule() throws Exception {
		ThisDevice device = setDevice(true);
		start(null);
		fix(41.5, 2.25);
		// Scheduled tracking with no day set yields no location transaction.
		broadcast("UPDATE_LOCATION_SERVICE");
		assertEquals(0, db.getLocationTransactionCount());

		for (String day : new String[] {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"}) {
			// Reflection calls setDSun, setDSunStart, setDSunEnd and so on for each day, opening a
			// window from 00:00 to 23:59 every day.
			ThisDevice.class.getMethod("setD" + day, boolean.class).invoke(device, true);
			ThisDevice.class.getMethod("setD" + day + "Start", String.class).invoke(device, "00:00");
			ThisDevice.class.getMethod("setD" + day + "End", String.class).invoke(device, "23:59");
		}
		// Saving first puts the new schedule in the database before the next broadcast.
		db.updateThisDevice(device);
		broadcast("UPDATE_LOCATION_SERVICE");
		waitFor(() -> server.store.reports.size() == 1);
	}

	@Test
	public void theBootExceptionIsUploadedAndDeleted() throws Exception {
		setDevice(false);
		broadcast(Intent.ACTION_BOOT_COMPLETED);
		// The boot broadcast records one device exception locally.
		assertEquals(1, db.getDeviceExceptionsCount());

		// getNextStartedService returns the intent started at boot, so the service runs as it
		// would after a reboot.
		start(shadowOf(app).getNextStartedService());
		waitFor(() -> server.store.exceptions.size() == 1 && db.getDeviceExceptionsCount() == 0);
		assertEquals(100, server.store.exceptions.get(0).getInt("exCode"));
		assertEquals(7, server.store.exceptions.get(0).getInt("exdevID"));
	}

	@Test
	public void aPendingMessageAndClockingGoUpOnRequest() throws Exception {
		setDevice(false);
		// Device 9 is added so the message's recipient exists at the server.
		server.store.devices.add(new JSONObject().put("DeviceID", 9));
		start(null);
		long message = db.insertPPMessage(new PPMessage(0, 3, 7, "Ann", 0, 9, "Bob", "2026/01/02 10:00:00", 0, "On my way"));
		long clocking = db.insertClockingTransaction(new ClockingTransaction(0, 7, 0, "2026/01/02 09:00:00", 41.5, 2.25,
				"2026/01/02 09:00:00", 41.5, 2.25, "Main St", "Site visit", 1));
		broadcast("UPLOAD_PENDING_TRANSACTIONS");

		// One broadcast uploads both rows: the message's status becomes 2 and the clocking's
		// upload status 1.
		waitFor(() -> db.getPPMessage(message).getStatus() == 2 && db.getClockingTransaction(clocking).getCTUploadStatus() == 1);
		JSONObject sent = server.store.messages.get(0);
		assertEquals(9, sent.getInt("DeviceToID"));
		assertEquals("On my way", sent.getString("Message"));
		assertEquals("Site visit", server.store.clockings.get(0).getString("CTComments"));
	}

	@Test
	public void withTheServerDownRowsStayPendingUntilTheNetworkReturns() throws Exception {
		setDevice(false);
		start(null);
		fix(41.5, 2.25);
		server.stop();
		broadcast("UPDATE_LOCATION_SERVICE");
		waitFor(() -> db.getLocationTransactionPendingToUploadCount() == 1);
		// The half-second sleep checks that the pending row is neither dropped nor sent while the
		// server is down.
		Thread.sleep(500);
		assertEquals(1, db.getLocationTransactionPendingToUploadCount());

		// The server comes back on the port named by the pinpointm.server.port system property,
		// and the connectivity broadcast sets off the retry.
		server.start(Integer.getInteger("pinpointm.server.port"));
		broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
		waitFor(() -> server.store.reports.size() == 1 && db.getLocationTransactionCount() == 0);
	}

	@Test
	public void aProviderChangeRearmsListeningAndShutdownStopsTheService() throws Exception {
		setDevice(false);
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		PinPointmService service = start(null);
		// With GPS off at start, the service registers no GPS listener.
		assertTrue(locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());

		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		broadcast(LocationManager.PROVIDERS_CHANGED_ACTION);
		// After the providers-changed broadcast, the service itself is the only GPS listener.
		assertEquals(List.of(service), locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER));

		broadcast(Intent.ACTION_SHUTDOWN);
		// The shutdown broadcast makes the service stop itself.
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
