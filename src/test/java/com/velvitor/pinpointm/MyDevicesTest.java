/*
 * Tests the device management screens against the server from ServerTest: MyDevicesActivity lists
 * the devices of this phone's account, and MyDevicesUpdate edits one of them. setUp registers two
 * accounts and three devices through /newacc and /newdev. It then calls be() so the local
 * ThisDevice row makes the tests act as Ann's master phone. A test that must see a change arrive
 * on another phone calls be() again with that device, then sync(), which starts PinPointmService
 * and broadcasts the sync trigger. The helpers wrap row taps, context menus, spinners and alert
 * text, so each test reads as a user session.
 */
package com.velvitor.pinpointm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.velvitor.pinpointm.services.PinPointmService;
import com.velvitor.pinpointm.sqlite.helper.DatabaseHelper;
import com.velvitor.pinpointm.sqlite.model.MyDevices;
import com.velvitor.pinpointm.sqlite.model.ThisDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MyDevicesTest extends ServerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final DatabaseHelper db = new DatabaseHelper(app);

	private void sendAs(String command, JSONObject jData) {
		String json = jData.toString();
		ServerRequest sr = new ServerRequest(app, command + " " + json.length() + " " + json);
		sr.send();
		// A failed request stops setup at once, with the server's error text as the failure
		// message.
		assertFalse(sr.getError(), sr.hasError());
	}

	// Account 1 holds Ann (device 1, master, this phone) and Bob (2); Cy (3) is of account 2.
	@Before
	public void setUp() throws Exception {
		for (String[] d : new String[][] { { "ann@example.com", "Ann" }, { "ann@example.com", "Bob" }, { "cy@example.com", "Cy" } }) {
			// Ann and Bob share an email, so that account is created only once; Cy's email gets a
			// second account.
			if (server.store.account(d[0]) == null)
				sendAs("/newacc", new JSONObject().put("email", d[0]));
			sendAs("/newdev", new JSONObject().put("deviceAccount", d[0]).put("deviceNick", d[1]).put("deviceName", d[1] + "'s phone"));
		}
		// Ann's phone is the point of view each test starts from.
		be(1, 1);
	}

	// This phone's ThisDevice row (the other phone's, when a test acts as it).
	private void be(int deviceID, int accountID) {
		// Clearing the database first keeps a single ThisDevice row, so switching phones leaves no
		// earlier row behind.
		db.DeleteAllInformation();
		ThisDevice device = new ThisDevice();
		device.setDeviceID(deviceID);
		device.setAccountID(accountID);
		// Only device 1 is made master, so be(2, 1) acts as a plain member phone.
		device.setDMasterDevice(deviceID == 1);
		device.setDReportInterval(30);
		db.insertThisDevice(device);
	}

	// Starts the service as running and has it sync (/devsync) once.
	private void sync() {
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(app, PinPointmService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
		Robolectric.buildService(PinPointmService.class).create().startCommand(0, 1);
		// Unlike MessagesTest's sync, this one does not wait; each caller waits for the effect it
		// expects.
		app.sendBroadcast(new Intent("SERVICE_MONIOR"));
	}

	private static MyDevicesActivity list() throws Exception {
		MyDevicesActivity list = Robolectric.buildActivity(MyDevicesActivity.class).setup().get();
		// The load shows a progress dialog. Taking the latest dialog right after setup and waiting
		// for it to close means the rows are in place on return.
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
		return list;
	}

	private static ListView rows(MyDevicesActivity list) {
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) list.findViewById(R.id.listViewMyDevices);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	// Long-presses a row; the titles of its context menu, and a tap on the one named (if any).
	private static List<String> contextMenu(MyDevicesActivity list, int position, String item) {
		// Robolectric shows a context menu as an alert dialog whose list items are MenuItems,
		// which is how the titles are read.
		rows(list).getChildAt(position).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < menu.getListView().getCount(); i++)
			titles.add(((MenuItem) menu.getListView().getItemAtPosition(i)).getTitle().toString());
		// An item that is not in the menu, such as "", only reads the titles: contextMenu(list, 0,
		// "") returns the single entry of Ann's row.
		if (titles.contains(item))
			shadowOf(menu).clickOnItem(titles.indexOf(item));
		return titles;
	}

	/** Taps a row and opens the update screen with the intent the list started. */
	private static MyDevicesUpdate edit(MyDevicesActivity list, int position) {
		ListView rows = rows(list);
		// The row's own adapter id is passed, so the click listener gets the same arguments as a
		// real tap.
		rows.performItemClick(rows.getChildAt(position), position, rows.getItemIdAtPosition(position));
		// The list only records the intent it started, so the update screen is built from that
		// intent.
		return Robolectric.buildActivity(MyDevicesUpdate.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	private static void select(MyDevicesUpdate edit, int spinner, Object value) {
		Spinner sp = (Spinner) edit.findViewById(spinner);
		// ArrayAdapter.getPosition matches by equals, so the value must have the same type as the
		// spinner items, such as Integer for intervals.
		sp.setSelection(((ArrayAdapter<Object>) sp.getAdapter()).getPosition(value));
	}

	private static List<Object> choices(MyDevicesUpdate edit, int spinner) {
		List<Object> items = new ArrayList<>();
		Spinner sp = (Spinner) edit.findViewById(spinner);
		for (int i = 0; i < sp.getCount(); i++)
			items.add(sp.getItemAtPosition(i));
		return items;
	}

	private static EditText field(MyDevicesUpdate edit, int id) {
		return (EditText) edit.findViewById(id);
	}

	private static String alert() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// Returns "" when no alert dialog has been shown, so an equality check fails instead of
		// throwing.
		return alert == null ? "" : String.valueOf(shadowOf(alert).getMessage());
	}

	@Test
	public void listsTheAccountsDevicesAndTheHowToAddHint() throws Exception {
		MyDevicesActivity list = list();
		ListView rows = rows(list);
		// There are two rows, since Cy belongs to account 2.
		assertEquals(2, rows.getCount());
		assertEquals("Ann", text(rows.getChildAt(0), R.id.txtDeviceNick));
		assertEquals("Bob", text(rows.getChildAt(1), R.id.txtDeviceNick));
		assertEquals("Bob's phone", text(rows.getChildAt(1), R.id.txtDeviceName));
		assertEquals(View.VISIBLE, list.findViewById(R.id.title_my_devices_list).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.title_no_devices_found).getVisibility());

		list.findViewById(R.id.lblHowToAddDevices).performClick();
		Dialog hint = ShadowDialog.getLatestDialog();
		// The hint's link leaves the app through an ACTION_VIEW intent.
		hint.findViewById(R.id.label_premium_visit_link).performClick();
		Intent site = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://www.product-site.example", site.getDataString());
		hint.findViewById(R.id.btnClose).performClick();
		assertFalse(hint.isShowing());
	}

	@Test
	public void aNewReportIntervalAndSpeedLimitReachTheDeviceThroughSync() throws Exception {
		MyDevicesActivity list = list();
		// Row 1 is Bob; row 0 is this phone.
		MyDevicesUpdate edit = edit(list, 1);
		assertEquals("Bob", edit.getTitle().toString());
		field(edit, R.id.txtDeviceNick).setText("Bobby");
		select(edit, R.id.spReportInterval, 60);
		((CheckBox) edit.findViewById(R.id.chkSpeedLimitAlert)).setChecked(true);
		// Ticking the speed limit alert reveals the layout that holds the speed limit spinner.
		assertEquals(View.VISIBLE, edit.findViewById(R.id.speedLimitLayout).getVisibility());
		select(edit, R.id.spSpeedLimit, 100);
		edit.findViewById(R.id.btnSave).performClick();
		waitFor(edit::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		// The result intent carries the saved device as a Serializable MyDevices under DeviceInfo.
		assertEquals(60, ((MyDevices) shadowOf(edit).getResultIntent().getSerializableExtra("DeviceInfo")).getDReportInterval());

		// The list shows the saved device and tells the map to reload.
		shadowOf(list).receiveResult(edit.getIntent(), Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		// Feeding that result back to the list updates the row without a new load.
		assertEquals("Bobby", text(rows(list).getChildAt(1), R.id.txtDeviceNick));
		list.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());

		// On Bob's phone, the next sync brings the settings into ThisDevice.
		be(2, 1);
		// be(2, 1) replaces Ann's row, so the sync asks for device 2's settings.
		sync();
		// Waiting for the interval to become 60 shows the sync was applied; the speed limit, its
		// unit and the nick arrive with it.
		waitFor(() -> db.getThisDevice().getDReportInterval() == 60);
		ThisDevice bob = db.getThisDevice();
		assertTrue(bob.getDSpeedLimitAlert());
		assertEquals(100, bob.getDSpeedLimit());
		assertEquals(0, bob.getDSpeedLimitUnit());
		assertEquals("Bobby", bob.getDNick());
	}

	@Test
	public void deletingADeviceDropsItAndItsSyncEmptiesIt() throws Exception {
		MyDevicesActivity list = list();
		// Ann's own row offers only View / configure device; delete is offered for the other
		// device.
		assertEquals(List.of("View / configure device"), contextMenu(list, 0, ""));
		// The delete item is tapped here, which opens the confirmation checked below.
		List<String> menu = contextMenu(list, 1, "Delete device");
		assertTrue(menu.contains("View / configure device"));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert().startsWith("Delete Bob from this account?"));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> rows(list).getCount() == 1);
		assertEquals("Device deleted", ShadowToast.getTextOfLatestToast());
		// The server no longer holds device 2 at all.
		assertNull(server.store.device(2));

		be(2, 1);
		sync();
		// Bob's sync, for a device the server dropped, ends in a REMOVE_REQUEST broadcast and an
		// empty ThisDevice table.
		waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "REMOVE_REQUEST".equals(i.getAction())));
		assertEquals(0, db.getThisDeviceCount());
	}

	@Test
	public void aPauseDuringTheFirstLoadLoadsTheListAgainOnResume() throws Exception {
		ActivityController<MyDevicesActivity> list;
		// the stand-in answers only once the screen has paused
		synchronized (server.store) {
			// Setup and pause both run while this thread holds server.store's monitor. The test
			// relies on the server needing that monitor to answer, so the first reply can come
			// only after the pause.
			list = Robolectric.buildActivity(MyDevicesActivity.class).setup();
			list.pause();
		}
		list.resume();
		// Resume has to load again, since the first reply arrived while the screen was paused.
		waitFor(() -> rows(list.get()).getCount() == 2);
	}

	@Test
	public void anIntervalOrLimitOutsideThePlansListSavesTheDefault() throws Exception {
		// Neither 5 nor 25 is in a plan's list; the Premium intervals run from 10 to 120, as the
		// last test shows.
		server.store.device(2).put("DReportInterval", 5).put("DSpeedLimit", 25).put("DSpeedLimitAlert", true);
		MyDevicesUpdate edit = edit(list(), 1);
		// The spinner falls back to 30 for an interval it cannot show, and saving writes that
		// value.
		assertEquals(30, ((Spinner) edit.findViewById(R.id.spReportInterval)).getSelectedItem());
		edit.findViewById(R.id.btnSave).performClick();
		waitFor(edit::isFinishing);
		assertEquals(30, server.store.device(2).getInt("DReportInterval"));
		// The speed limit 25 is replaced with 50 in the same way.
		assertEquals(50, server.store.device(2).getInt("DSpeedLimit"));
	}

	@Test
	public void anEmptyNickOrNameIsRefused() throws Exception {
		MyDevicesUpdate edit = edit(list(), 1);
		// A nick of only spaces is refused like an empty one.
		field(edit, R.id.txtDeviceNick).setText("  ");
		edit.findViewById(R.id.btnSave).performClick();
		assertNotNull(field(edit, R.id.txtDeviceNick).getError());
		field(edit, R.id.txtDeviceNick).setText("Bobby");
		field(edit, R.id.txtDeviceName).setText("");
		edit.findViewById(R.id.btnSave).performClick();
		assertNotNull(field(edit, R.id.txtDeviceName).getError());
		// The pause and the idle give a save, had one started, time to finish, so the checks below
		// would see it.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(edit.isFinishing());
		assertEquals("Bob", server.store.device(2).getString("DNick"));
	}

	@Test
	public void aBadScheduleTimeIsRefused() throws Exception {
		MyDevicesUpdate edit = edit(list(), 1);
		((CheckBox) edit.findViewById(R.id.chkScheduledTracking)).setChecked(true);
		assertEquals(View.VISIBLE, edit.findViewById(R.id.tableScheduleTracking).getVisibility());
		// 25:00 has an hour out of range.
		field(edit, R.id.txtMonStart).setText("25:00");
		edit.findViewById(R.id.btnSave).performClick();
		assertNotNull(field(edit, R.id.txtMonStart).getError());
		field(edit, R.id.txtMonStart).setText("09:00");
		field(edit, R.id.txtMonEnd).setText("08:30");
		// Clearing the error first makes the next assert prove a fresh error, this time for an end
		// of 08:30 before a start of 09:00.
		field(edit, R.id.txtMonStart).setError(null);
		edit.findViewById(R.id.btnSave).performClick();
		assertNotNull(field(edit, R.id.txtMonStart).getError());
		field(edit, R.id.txtMonEnd).setText("17:00");
		edit.findViewById(R.id.btnSave).performClick();
		// Valid times with no day ticked bring an alert, and the server keeps DScheduledTracking
		// false.
		assertEquals("Select at least one day.", alert());
		assertFalse(server.store.device(2).getBoolean("DScheduledTracking"));

		((CheckBox) edit.findViewById(R.id.chkMon)).setChecked(true);
		edit.findViewById(R.id.btnSave).performClick();
		waitFor(edit::isFinishing);
		JSONObject bob = server.store.device(2);
		// Only Monday was ticked, so DMon is true and DSun false.
		assertTrue(bob.getBoolean("DScheduledTracking") && bob.getBoolean("DMon") && !bob.getBoolean("DSun"));
		assertEquals("09:00", bob.getString("DMonStart"));
	}

	@Test
	public void choicesFollowThePlanAndThisDeviceKeepsItsRole() throws Exception {
		// After setPlan(2, 1), Bob's row shows Premium while Ann's stays Basic.
		server.store.setPlan(2, 1);
		MyDevicesActivity list = list();
		MyDevicesUpdate own = edit(list, 0);
		// The Basic list starts at 30; the Premium one adds 10 and 15 in front.
		assertEquals(List.of(30, 45, 60, 90, 120), choices(own, R.id.spReportInterval));
		assertEquals("Basic", text(own.getWindow().getDecorView(), R.id.lblDevicePlanType));
		assertEquals(View.GONE, own.findViewById(R.id.dueDateLayout).getVisibility());
		// This phone cannot change its own master or invitation setting, and its location shares
		// section is hidden.
		assertFalse(own.findViewById(R.id.chkMasterDevice).isEnabled());
		assertFalse(own.findViewById(R.id.chkAllowInvitations).isEnabled());
		assertEquals(View.GONE, own.findViewById(R.id.layout_location_shares).getVisibility());

		MyDevicesUpdate bob = edit(list, 1);
		assertEquals(List.of(10, 15, 30, 45, 60, 90, 120), choices(bob, R.id.spReportInterval));
		assertEquals("Premium", text(bob.getWindow().getDecorView(), R.id.lblDevicePlanType));
		assertEquals(View.VISIBLE, bob.findViewById(R.id.dueDateLayout).getVisibility());
		assertTrue(bob.findViewById(R.id.chkMasterDevice).isEnabled());
		assertEquals(View.VISIBLE, bob.findViewById(R.id.layout_location_shares).getVisibility());
		// A master device shares its location and history, and allows invitations, by force.
		((CheckBox) bob.findViewById(R.id.chkShareMyLocation)).setChecked(false);
		// Clearing location sharing also clears history sharing.
		assertFalse(((CheckBox) bob.findViewById(R.id.chkShareMyHistory)).isChecked());
		((CheckBox) bob.findViewById(R.id.chkMasterDevice)).setChecked(true);
		assertTrue(((CheckBox) bob.findViewById(R.id.chkShareMyLocation)).isChecked());
		// With master on, the history box can no longer be changed.
		assertFalse(bob.findViewById(R.id.chkShareMyHistory).isEnabled());
	}
}
