/*
 * Checks that PremiumActivity changes the plan only when the stub billing reports payment. An
 * unpaid purchase and trial leave plan 0 in the local device row, in MyInfoActivity's label and on
 * the server after a sync. A paid trial and then a paid purchase set plan 1 and the purchased
 * product, and the next sync leaves plan 1 on the server. sync() creates the service, sends the
 * monitor broadcast and takes the REFRESH_TRACK_DEVICES broadcast as the end of the sync.
 */
package com.velvitor.pinpointm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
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

import stubbilling.Billing;

public class PremiumActivityTest extends ServerTest {

	@Before
	public void basicDevice() throws Exception {
		// The server starts device 7 on plan 0, matching the local row.
		server.store.devices.add(new JSONObject().put("DeviceID", 7).put("DPlanType", 0));
		ThisDevice device = new ThisDevice();
		device.setDeviceID(7);
		device.setDGUID("ab12cd34ef56");
		new DatabaseHelper(RuntimeEnvironment.getApplication()).insertThisDevice(device);
	}

	@After
	public void unpaid() {
		// Billing's paid flag is static, so it is reset here to keep it from carrying into the
		// next test.
		Billing.setPaid(false);
	}

	private static ThisDevice stored() {
		return new DatabaseHelper(RuntimeEnvironment.getApplication()).getThisDevice();
	}

	private static String planLabel() {
		// Built anew on each call, so the label shows what the database holds at that moment.
		MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		return ((TextView) info.findViewById(R.id.lblDevicePlan)).getText().toString();
	}

	/** Clicks the button on a new screen and returns the result data (screen finished). */
	private static Intent buy(int button) {
		PremiumActivity activity = Robolectric.buildActivity(PremiumActivity.class).setup().get();
		activity.findViewById(button).performClick();
		// A successful click finishes the screen with RESULT_OK; the returned intent carries
		// TrialActivated or PremiumPurchased.
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		return shadowOf(activity).getResultIntent();
	}

	/** The service's monitor alarm fires, as the OS would send it, and its sync with the stand-in ends. */
	private void sync() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Only onCreate runs; the test relies on the created service to handle the monitor
		// broadcast.
		Robolectric.buildService(PinPointmService.class).create();
		app.sendBroadcast(new Intent("SERVICE_MONIOR"));
		// The broadcast list is cumulative, so after a first sync this wait would pass at once;
		// each test calls sync() only once.
		waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "REFRESH_TRACK_DEVICES".equals(i.getAction())));
	}

	@Test
	public void unpaidPurchaseAndTrialLeaveTheBasicPlan() throws Exception {
		PremiumActivity activity = Robolectric.buildActivity(PremiumActivity.class).setup().get();
		activity.findViewById(R.id.btnBuyPremium).performClick();
		// Both clicks come while unpaid, and neither may finish the screen.
		activity.findViewById(R.id.btnStartTrial).performClick();

		assertFalse(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertEquals("The purchase was not paid; your plan has not changed.",
				((TextView) activity.findViewById(R.id.lblPremiumStatus)).getText().toString());
		assertEquals(0, stored().getDPlanType());
		assertFalse(stored().getInAppPurchased());
		assertEquals("Basic", planLabel());
		sync();
		assertEquals(0, stored().getDPlanType());
		assertEquals(0, server.store.device(7).getInt("DPlanType"));
	}

	@Test
	public void paidTrialThenPurchaseRaiseThePlan() throws Exception {
		Billing.setPaid(true);
		Intent trial = buy(R.id.btnStartTrial);
		assertTrue(trial.getBooleanExtra("TrialActivated", false));
		assertFalse(trial.getBooleanExtra("PremiumPurchased", false));
		// The trial alone already raises the plan to 1.
		assertEquals(1, stored().getDPlanType());
		assertEquals("pinpointm.premium.trial", stored().getPurchasedPlan());

		Intent premium = buy(R.id.btnBuyPremium);
		assertTrue(premium.getBooleanExtra("PremiumPurchased", false));
		// The purchase sets the in-app flag and replaces the trial's product ID.
		assertTrue(stored().getInAppPurchased());
		assertEquals("pinpointm.premium", stored().getPurchasedPlan());
		assertEquals("Premium", planLabel());

		// the next sync tells the server, which keeps the plan
		sync();
		assertEquals(1, stored().getDPlanType());
		assertEquals(1, server.store.device(7).getInt("DPlanType"));
	}
}
