/*
 * Tests the check-in and check-out screens against the records in server.store and the app's
 * SQLite database. Before each test, setDevice stores device 7 both locally and on the server with
 * plan 0, and gives the location manager a last-known network fix. premium() then moves the plan
 * to 1 through the running service, so the screens accept clock actions. click builds a screen,
 * types the comment and presses a button. Each test then checks the screen, the local counts, the
 * latest alert, and the server rows once its waitFor condition holds.
 */
package com.velvitor.pinpointm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.velvitor.pinpointm.services.PinPointmService;
import com.velvitor.pinpointm.sqlite.helper.DatabaseHelper;
import com.velvitor.pinpointm.sqlite.model.ThisDevice;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class CheckInOutTest extends ServerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Reads ThisDevice and the local transaction counts that the assertions compare against.
	 */
	private final DatabaseHelper db = new DatabaseHelper(app);
	/**
	 * Kept so online() can replace the mobile network state through the manager's shadow.
	 */
	private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

	// This phone is device 7 at the stand-in, on the basic plan, with a network fix.
	@Before
	public void setDevice() throws Exception {
		// DPlanType 0 is the plan the check-in screen refuses; premium() later sets this record to
		// 1.
		server.store.devices.add(new JSONObject().put("DeviceID", 7).put("DNick", "Ann").put("DPlanType", 0));
		ThisDevice device = new ThisDevice();
		device.setDeviceID(7);
		device.setDReportInterval(30);
		db.insertThisDevice(device);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(41.5);
		fix.setLongitude(2.25);
		fix.setTime(System.currentTimeMillis());
		// CheckInActivity shows this fix with six decimals, 41.500000, 2.250000, as the check-in
		// test asserts.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
	}

	// The stand-in raises the plan; the service's /devsync brings it to ThisDevice.
	private void premium() throws Exception {
		server.store.setPlan(7, 1);
		// Lists PinPointmService among the running services of the activity manager's shadow.
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(app, PinPointmService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
		// Creates the service and delivers a single start command with flags 0 and start id 1.
		Robolectric.buildService(PinPointmService.class).create().startCommand(0, 1);
		app.sendBroadcast(new Intent("SERVICE_MONIOR"));
		// Returns only once the local ThisDevice shows plan 1, so every caller starts on the
		// premium plan.
		waitFor(() -> db.getThisDevice().getDPlanType() == 1);
	}

	private void online(boolean connected) {
		// The mobile network's info becomes connected or disconnected, with subtype 0 and marked
		// available.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	/**
	 * Returns the TextView's current text as a String.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Types the comment on the screen, clicks and returns the screen. */
	private static <T extends Activity> T click(Class<T> screen, String comments, int button) {
		// setup() runs the lifecycle up to visible, so the screen's views exist before the comment
		// is typed.
		T activity = Robolectric.buildActivity(screen).setup().get();
		((EditText) activity.findViewById(R.id.txtComments)).setText(comments);
		activity.findViewById(button).performClick();
		return activity;
	}

	@Test
	public void theBasicPlanRefusesCheckIn() {
		CheckInActivity activity = click(CheckInActivity.class, "Site visit", R.id.btnCheckIn);
		// The refusal is read from the latest alert; nothing is written locally, both transaction
		// counts stay 0, and the screen stays open.
		assertEquals("This function is not available in the basic plan.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(activity.isFinishing());
		assertEquals(0, db.getLocationTransactionCount());
		assertEquals(0, db.getClockingTransactionCount());
	}

	@Test
	public void checkInWithACommentReachesTheServer() throws Exception {
		premium();
		// The comment is padded with spaces; the clocking row later holds it trimmed, as "Site
		// visit".
		CheckInActivity activity = click(CheckInActivity.class, " Site visit ", R.id.btnCheckIn);
		assertEquals("41.500000, 2.250000", text(activity, R.id.lblDeviceLocation));
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// A successful check-in leaves a check-out pending in the local database.
		assertTrue(db.IsCheckOutPending());

		// Waits for one report and one clocking on the server, with no clocking row still waiting
		// to upload.
		waitFor(() -> server.store.reports.size() == 1 && server.store.clockings.size() == 1 && db.getClockingTransactionUploadPendingCount() == 0);
		JSONObject report = server.store.reports.get(0), clocking = server.store.clockings.get(0);
		// LTReportType 4 is the check-in report, against 5 for the check-out report in the next
		// test. LTNetworkStatus is 1 when the report is sent online, against 0 in the offline
		// test.
		assertEquals(4, report.getInt("LTReportType"));
		assertEquals(1, report.getInt("LTNetworkStatus"));
		assertEquals(41.5, report.getDouble("LTLatitude"), 1e-6);
		assertEquals(1, clocking.getInt("CTStage"));
		assertEquals("Site visit", clocking.getString("CTComments"));
		// The clocking must reuse the report's address, and its CTDateIn must equal the report's
		// LTDate.
		assertEquals(report.getString("LTAddress"), clocking.getString("CTAddress"));
		assertEquals(report.getString("LTDate"), clocking.getString("CTDateIn"));
		assertEquals(0, db.getLocationTransactionCount());
	}

	@Test
	public void checkOutCarriesTheCommentsAndClosesTheClocking() throws Exception {
		premium();
		click(CheckInActivity.class, "Site visit", R.id.btnCheckIn);
		waitFor(() -> server.store.clockings.size() == 1 && db.getClockingTransactionUploadPendingCount() == 0);
		// The server's check-in date, which the check-out screen and the later closed row are
		// compared with.
		String dateIn = server.store.clockings.get(0).getString("CTDateIn");

		CheckOutActivity activity = Robolectric.buildActivity(CheckOutActivity.class).setup().get();
		// The check-out screen comes up filled from the pending check-in: its comment, its time
		// and its address.
		assertEquals("Site visit", text(activity, R.id.txtComments));
		// For a date laid out as yyyy/MM/dd HH:mm:ss, characters 11 to 15 are HH:mm, the form the
		// screen shows.
		assertEquals(dateIn.substring(11, 16), text(activity, R.id.lblCheckInTime));
		assertEquals(server.store.clockings.get(0).getString("CTAddress"), text(activity, R.id.lblDeviceApproximateAddress));
		((EditText) activity.findViewById(R.id.txtComments)).append(", done");
		activity.findViewById(R.id.btnCheckOut).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The pending flag is cleared at the click, before anything reaches the server.
		assertFalse(db.IsCheckOutPending());

		// optInt yields 0 while CTStage is absent, so the wait holds only once the same row
		// reaches stage 2.
		waitFor(() -> server.store.reports.size() == 2 && server.store.clockings.get(0).optInt("CTStage") == 2);
		// Still one clocking row, because check-out updates the check-in row in place.
		assertEquals(1, server.store.clockings.size());
		JSONObject report = server.store.reports.get(1), clocking = server.store.clockings.get(0);
		assertEquals(5, report.getInt("LTReportType"));
		assertEquals(clocking.getString("CTAddress"), report.getString("LTAddress"));
		assertEquals("Site visit, done", clocking.getString("CTComments"));
		assertEquals(dateIn, clocking.getString("CTDateIn"));
		// CTDateIn stays as sent, and CTDateOut takes the check-out report's date.
		assertEquals(report.getString("LTDate"), clocking.getString("CTDateOut"));
	}

	@Test
	public void withoutALocationNeitherIsRecorded() throws Exception {
		premium();
		click(CheckInActivity.class, "Site visit", R.id.btnCheckIn);
		// The fix is removed after a successful check-in, so a check-out is pending when the two
		// screens are built.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
		// Check-out and a second check-in must both fail the same way: location "Unknown", an
		// alert, and the screen left open.
		for (Activity activity : new Activity[] { click(CheckOutActivity.class, "done", R.id.btnCheckOut),
				click(CheckInActivity.class, "Again", R.id.btnCheckIn) }) {
			assertEquals("Unknown", text(activity, R.id.lblDeviceLocation));
			assertEquals("Unable to retrieve your location", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			assertFalse(activity.isFinishing());
		}
		// The first check-in still stands: the check-out is still pending and there is one
		// clocking row.
		assertTrue(db.IsCheckOutPending());
		assertEquals(1, db.getClockingTransactionCount());
	}

	@Test
	public void offlineTheRowsWaitAndGoUpWhenTheNetworkReturns() throws Exception {
		premium();
		online(false);
		click(CheckInActivity.class, "Site visit", R.id.btnCheckIn);
		// Runs the pending main-looper work, then gives other threads 300 ms before the counts are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(300);
		// Offline, one location row and one clocking row wait locally and the server has received
		// neither.
		assertEquals(1, db.getLocationTransactionPendingToUploadCount());
		assertEquals(1, db.getClockingTransactionUploadPendingCount());
		assertEquals(0, server.store.reports.size() + server.store.clockings.size());

		online(true);
		// Connectivity is restored, then the connectivity-change broadcast is sent; the waiting
		// rows are expected on the server after it.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> server.store.reports.size() == 1 && server.store.clockings.size() == 1 && db.getClockingTransactionUploadPendingCount() == 0);
		// The report keeps LTNetworkStatus 0, the state when it was recorded rather than when it
		// was sent.
		assertEquals(0, server.store.reports.get(0).getInt("LTNetworkStatus"));
		assertEquals("Site visit", server.store.clockings.get(0).getString("CTComments"));
	}
}
