/*
 * Checks SIOCS registration and clocking, which talk both to a SiocsServer that knows one IMEI and
 * to the app's StubServer. register() sets the phone's IMEI, opens SiocsSettings, enters the
 * loopback server and ticks the report box. registered() writes the same preferences directly, to
 * skip that step, and clock() opens SiocsClocking and presses a button. Transactions are typed 0
 * for registration, 1 for clocking in and 2 for clocking out. pending() counts those still unsent
 * in the local database, which the service sends again when it starts. settle() waits for the
 * progress dialog to close before a test asserts.
 */
package com.velvitor.pinpointm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.velvitor.pinpointm.services.PinPointmService;
import com.velvitor.pinpointm.sqlite.helper.DatabaseHelper;
import com.velvitor.pinpointm.sqlite.model.ThisDevice;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubsiocs.SiocsServer;

public class SiocsTest extends ServerTest {
	private static final String IMEI = "490154203237518";
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The SIOCS server gets one IMEI=user-name entry; any other IMEI is unknown to it.
	 */
	private final SiocsServer siocs = new SiocsServer(IMEI + "=Ann Lee");

	@Before
	public void startSiocs() throws Exception {
		// Port 0 lets the server pick a free port, which is passed to the app through a system
		// property.
		System.setProperty("pinpointm.siocs.port", String.valueOf(siocs.start(0)));
		ThisDevice device = new ThisDevice();
		device.setDeviceID(7);
		// Local device 7, whose ID appears as devID in the transactions.
		new DatabaseHelper(app).insertThisDevice(device);
	}

	@After
	public void stopSiocs() throws Exception {
		siocs.stop();
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences("SIOCSPrefs", Context.MODE_PRIVATE);
	}

	private static int pending(int tranType) {
		// The count query takes the type as a short.
		return new DatabaseHelper(RuntimeEnvironment.getApplication()).getPendingSiocsTransactionCount((short) tranType);
	}

	/** Runs the looper until the progress dialog is gone. */
	private static void settle() throws InterruptedException {
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// Also true when no dialog was ever shown, since null is not a ProgressDialog.
			return !(d instanceof ProgressDialog && d.isShowing());
		});
	}

	private static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private ActivityController<SiocsSettings> register(String imei) throws Exception {
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(imei);
		ActivityController<SiocsSettings> controller = Robolectric.buildActivity(SiocsSettings.class).setup();
		((EditText) controller.get().findViewById(R.id.txtSiocsServer)).setText("127.0.0.1");
		// Ticking the box is what starts registration.
		controller.get().findViewById(R.id.chkSiocsReport).performClick();
		settle();
		return controller;
	}

	private void registered() {
		// commit() writes synchronously, so the screens opened next see these settings.
		prefs().edit().putBoolean("SiocsEnable", true).putString("SiocsUser", "Ann Lee")
				.putString("SiocsIMEI", IMEI).putString("SiocsServer", "127.0.0.1").commit();
	}

	private SiocsClocking clock(int button) throws Exception {
		SiocsClocking activity = Robolectric.buildActivity(SiocsClocking.class).setup().get();
		activity.findViewById(button).performClick();
		settle();
		return activity;
	}

	@Test
	public void aKnownImeiRegistersAndShowsTheUserName() throws Exception {
		SiocsSettings activity = register(IMEI).get();
		assertEquals("Ann Lee", ((TextView) activity.findViewById(R.id.lblSiocsUser)).getText().toString());
		assertTrue(prefs().getBoolean("SiocsEnable", false));
		assertEquals(IMEI, prefs().getString("SiocsIMEI", ""));
		JSONObject tran = server.store.siocsTrans.get(0);
		assertEquals(7, tran.getInt("devID"));
		assertEquals("Ann Lee", tran.getString("UserName"));
		assertEquals(0, tran.getInt("TranType"));

		// Unticking a registration before leaving turns SIOCS off and drops its transactions.
		clock(R.id.btnClockIn);
		ActivityController<SiocsSettings> again = Robolectric.buildActivity(SiocsSettings.class).setup();
		((CheckBox) again.get().findViewById(R.id.chkSiocsReport)).setChecked(false);
		// Pausing and stopping the screen applies the unticked box.
		again.pause().stop();
		assertFalse(prefs().getBoolean("SiocsEnable", true));
		assertEquals(0, new DatabaseHelper(app).getSiocsTransactionCount());
	}

	@Test
	public void anUnknownImeiGivesTheError() throws Exception {
		// An IMEI that the SIOCS server does not know.
		SiocsSettings activity = register("000000000000000").get();
		assertEquals("The transaction failed: IMEI not registered", alert());
		// The box is unticked again, and nothing is enabled or sent.
		assertFalse(((CheckBox) activity.findViewById(R.id.chkSiocsReport)).isChecked());
		assertFalse(prefs().getBoolean("SiocsEnable", false));
		assertTrue(server.store.siocsTrans.isEmpty());
	}

	@Test
	public void clockInAndOutReachBothServers() throws Exception {
		registered();
		Location here = new Location("gps");
		here.setLatitude(45.5);
		here.setLongitude(-73.5);
		((Globals) app).setLastLocation(here);

		assertTrue(clock(R.id.btnClockIn).isFinishing());
		assertTrue(clock(R.id.btnClockOut).isFinishing());

		// A clocking line holds the type, IMEI, date, time, longitude and latitude, so clocking in
		// here ends ",-73.5,45.5".
		assertTrue(siocs.clockings.get(0).matches("1," + IMEI + ",\\d{4}/\\d\\d/\\d\\d,\\d\\d:\\d\\d:\\d\\d,-73.5,45.5"));
		assertTrue(siocs.clockings.get(1).startsWith("2," + IMEI + ","));
		assertEquals(1, server.store.siocsTrans.get(0).getInt("TranType"));
		assertEquals(2, server.store.siocsTrans.get(1).getInt("TranType"));
		assertEquals("Ann Lee", server.store.siocsTrans.get(1).getString("UserName"));
		// Both transactions reached both servers, so none is left pending.
		assertEquals(0, pending(1) + pending(2));
	}

	@Test
	public void aFailedClockingStaysPendingUntilSentAgain() throws Exception {
		registered();
		// With SIOCS down, the clocking fails, stays pending and is not sent to the app server
		// either.
		siocs.stop();
		SiocsClocking activity = clock(R.id.btnClockIn);
		assertFalse(activity.isFinishing());
		assertEquals("The transaction failed: The server cannot be reached", alert());
		assertEquals(1, pending(1));
		assertTrue(server.store.siocsTrans.isEmpty());

		// The service retries it.
		System.setProperty("pinpointm.siocs.port", String.valueOf(siocs.start(0)));
		Robolectric.buildService(PinPointmService.class).create().startCommand(0, 1);
		waitFor(() -> pending(1) == 0 && server.store.siocsTrans.size() == 1);
		// The retry clocked SIOCS exactly once.
		assertEquals(1, siocs.clockings.size());
	}

	@Test
	public void withTheAppServerDownARetrySendsOnlyTheSiocstran() throws Exception {
		registered();
		// Only the app server is down now, so SIOCS takes the clocking but the screen stays open.
		server.stop();
		assertFalse(clock(R.id.btnClockIn).isFinishing());
		assertEquals(1, siocs.clockings.size());

		// The service retries once the app server is back: SIOCS is not clocked twice.
		System.setProperty("pinpointm.server.port", String.valueOf(server.start(0)));
		Robolectric.buildService(PinPointmService.class).create().startCommand(0, 1);
		waitFor(() -> server.store.siocsTrans.size() == 1);
		assertEquals(1, server.store.siocsTrans.get(0).getInt("TranType"));
		// The retry went only to the app server; SIOCS still has just the first clocking.
		assertEquals(1, siocs.clockings.size());
	}

	@Test
	public void leavingSiocsReturnsCancelledAndTurnsItOff() throws Exception {
		registered();
		SiocsClocking activity = Robolectric.buildActivity(SiocsClocking.class).setup().get();
		assertEquals("Ann Lee", ((TextView) activity.findViewById(R.id.lblSiocsUser)).getText().toString());
		// Cancel returns OK with a SiocsCancelled flag, turns SIOCS off and clears the stored
		// user.
		activity.findViewById(R.id.btnSiocsCancel).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertTrue(result.getExtras().getBoolean("SiocsCancelled", false));
		assertFalse(prefs().getBoolean("SiocsEnable", true));
		assertEquals("", prefs().getString("SiocsUser", "?"));
	}
}
