/*
 * Tests the add-device screen, which registers this phone under an account already held in
 * server.store. fill builds DeviceAddActivity, fills the account, nick and name fields, and clicks
 * add. giveFix supplies the last-known network location the screen needs. alert reads the latest
 * message once no progress dialog is on top. Outcomes are checked in the local ThisDevice row, the
 * server's device record, the next started service and the shared preferences.
 */
package com.velvitor.pinpointm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import com.velvitor.pinpointm.services.PinPointmService;
import com.velvitor.pinpointm.sqlite.helper.DatabaseHelper;
import com.velvitor.pinpointm.sqlite.model.ThisDevice;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class DeviceAddActivityTest extends ServerTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Until this is called the location manager has no last-known network fix, and adding fails
	 * with the location message.
	 */
	private void giveFix() {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(41.5);
		fix.setLongitude(2.25);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
	}

	private static EditText field(Activity activity, int id) {
		return (EditText) activity.findViewById(id);
	}

	private DeviceAddActivity fill(String account, String nick, String name) {
		DeviceAddActivity activity = Robolectric.buildActivity(DeviceAddActivity.class).setup().get();
		field(activity, R.id.txtDeviceAccount).setText(account);
		field(activity, R.id.txtDeviceNick).setText(nick);
		field(activity, R.id.txtDeviceName).setText(name);
		activity.findViewById(R.id.btnAddDevice).performClick();
		return activity;
	}

	// The latest alert's message, once no progress dialog is on top.
	private static String alert() {
		// ProgressDialog is itself an AlertDialog, so it must be excluded. Returning an empty
		// string keeps the length and content checks in waitFor false until a real alert appears.
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		return alert == null || alert instanceof ProgressDialog ? "" : shadowOf(alert).getMessage().toString();
	}

	@Test
	public void registersThisPhoneFromTheNewAccountAndStartsTheService() throws Exception {
		server.store.accounts.add(new JSONObject().put("email", "ann@example.com").put("id", 3));
		// Preferences as account creation leaves them; the nick field is prefilled from them, as
		// the next assertion checks.
		SharedPreferences prefs = app.getSharedPreferences("NewAccPrefs", 0);
		prefs.edit().putBoolean("AccCreated", true).putString("AccEmail", "ann@example.com").putString("AccName", "Ann Lee").commit();
		giveFix();
		DeviceAddActivity activity = Robolectric.buildActivity(DeviceAddActivity.class).setup().get();
		assertEquals("Ann", field(activity, R.id.txtDeviceNick).getText().toString());
		activity.findViewById(R.id.btnAddDevice).performClick();
		// Back does not take the progress away, so the tap cannot be repeated
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		progress.onBackPressed();
		assertTrue(progress.isShowing());
		waitFor(activity::isFinishing);

		ThisDevice device = new DatabaseHelper(app).getThisDevice();
		JSONObject record = server.store.device(device.getDeviceID());
		// The local row takes its account id and email from the server's account, 3.
		assertEquals(3, device.getAccountID());
		assertEquals("ann@example.com", device.getAccountEMail());
		// The 12-character GUID stored locally must equal the DGUID in the server record.
		assertEquals(12, device.getDGUID().length());
		assertEquals(record.getString("DGUID"), device.getDGUID());
		assertTrue(device.getDMasterDevice());
		assertEquals("Ann Lee", record.getString("DName"));
		assertEquals(0, record.getInt("DPlanType"));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// Registration starts PinPointmService, and the AccCreated flag is removed afterwards.
		assertEquals(PinPointmService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertFalse(prefs.contains("AccCreated"));
	}

	@Test
	public void refusesAMissingNickAndABadEmail() {
		giveFix();
		// A nick of one space counts as missing, so it is checked after trimming.
		DeviceAddActivity activity = fill("ann@example.com", " ", "Ann Lee");
		assertEquals("Required", field(activity, R.id.txtDeviceNick).getError().toString());

		field(activity, R.id.txtDeviceAccount).setText("ann at example");
		field(activity, R.id.txtDeviceNick).setText("Ann");
		activity.findViewById(R.id.btnAddDevice).performClick();
		assertEquals("Invalid e-mail address", field(activity, R.id.txtDeviceAccount).getError().toString());
		// Neither refused attempt starts a service.
		assertEquals(null, shadowOf(app).getNextStartedService());
	}

	@Test
	public void withoutAFixOrForAnUnknownAccountNothingIsAdded() throws Exception {
		// No fix is given yet, so the first attempt fails on location.
		DeviceAddActivity activity = fill("bob@example.com", "Bob", "Bob Ray");
		waitFor(() -> alert().length() > 0);
		assertEquals("The device was not added: Unable to retrieve your location", alert());

		giveFix();
		activity.findViewById(R.id.btnAddDevice).performClick();
		// Waits for a message naming the account, because the earlier location alert would already
		// satisfy a non-empty check.
		waitFor(() -> alert().contains("account"));
		assertEquals("The device was not added: There is no account for bob@example.com", alert());
		// Both refusals leave nothing behind, locally or on the server.
		assertEquals(0, new DatabaseHelper(app).getThisDeviceCount());
		assertTrue(server.store.devices.isEmpty());
	}
}
