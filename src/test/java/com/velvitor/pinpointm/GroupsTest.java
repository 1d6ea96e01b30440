/*
 * Tests the groups list and the group editor against the server object inherited from ServerTest.
 * setUp puts three devices on account 3 and links among them in the server store, adds a "Family"
 * group owned by device 7, and saves this phone as device 7 in the local database. Each test opens
 * GroupsActivity and waits for its loading dialog to close. It then either checks the list rows,
 * or taps a row to open GroupUpdate with the intent the tap started and saves through it. JSON
 * objects returned by the store are the stored ones, so changing or removing them changes what the
 * server answers later.
 */
package com.velvitor.pinpointm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velvitor.pinpointm.sqlite.helper.DatabaseHelper;
import com.velvitor.pinpointm.sqlite.model.MyGroups;
import com.velvitor.pinpointm.sqlite.model.ThisDevice;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class GroupsTest extends ServerTest {
	/**
	 * Application context that DatabaseHelper writes this phone into.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The group as held in the server store; renaming or removing it here changes the next
	 * replies, which two tests rely on.
	 */
	private JSONObject family;
	/**
	 * Intent started by the last row tap, kept so a test can hand GroupUpdate's result back to
	 * GroupsActivity with receiveResult.
	 */
	private Intent started;

	@Before
	public void setUp() throws Exception {
		// Devices 7, 8 and 9 get nicks Ann, Bob and Cy and names such as "Ann Lee"; the editor
		// shows the nick.
		for (Object[] d : new Object[][] { { 7, "Ann" }, { 8, "Bob" }, { 9, "Cy" } })
			server.store.devices.add(new JSONObject().put("DeviceID", d[0]).put("DAccountID", 3).put("DNick", d[1])
					.put("DName", d[1] + " Lee").put("DPlanType", 0));
		// Device 7's links to 8 and 9 make its Main group hold [8, 9], as the first test asserts.
		server.store.addLink(7, 8, 1);
		server.store.addLink(7, 9, 1);
		server.store.addLink(8, 9, 1);
		// Family belongs to 7 and holds only device 8; it lists second, after Main.
		family = server.store.addGroup(7, "Family", 8);
		ThisDevice device = new ThisDevice();
		device.setDeviceID(7);
		device.setAccountID(3);
		// The screens look up this phone in the local database, so it must be stored as device 7
		// before any activity opens.
		new DatabaseHelper(app).insertThisDevice(device);
	}

	/**
	 * Takes the newest dialog right after setup, which is the load's progress dialog, and blocks
	 * until it is no longer showing; the activity is returned unchanged so calls can chain.
	 */
	private static <T extends Activity> T loaded(T activity) throws Exception {
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
		return activity;
	}

	private GroupsActivity groups() throws Exception {
		return loaded(Robolectric.buildActivity(GroupsActivity.class).setup().get());
	}

	private static ListView list(Activity activity, int id) {
		// Runs pending main-looper work so the adapter's rows are laid out; without it getChildAt
		// can return null.
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) activity.findViewById(id);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Taps the group at the position and opens GroupUpdate with what the tap started. */
	private GroupUpdate edit(GroupsActivity groups, int position) throws Exception {
		ListView rows = list(groups, R.id.listViewGroups);
		rows.performItemClick(rows.getChildAt(position), position, 0);
		started = shadowOf(groups).getNextStartedActivity();
		return loaded(Robolectric.buildActivity(GroupUpdate.class, started).setup().get());
	}

	/**
	 * ProgressDialog extends AlertDialog, so the loading spinner is filtered out; null means no
	 * real message is on screen.
	 */
	private static String alert() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		return alert == null || alert instanceof ProgressDialog ? null : shadowOf(alert).getMessage().toString();
	}

	@Test
	public void listsTheGroupsOfThisDevice() throws Exception {
		ListView rows = list(groups(), R.id.listViewGroups);
		assertEquals(2, rows.getCount());
		assertEquals("Main", text(rows.getChildAt(0), R.id.txtGroupName));
		assertEquals("Family", text(rows.getChildAt(1), R.id.txtGroupName));
		assertEquals(Arrays.asList(8, 9), ((MyGroups) rows.getItemAtPosition(0)).getDeviceLinks());
		assertEquals(Arrays.asList(8), ((MyGroups) rows.getItemAtPosition(1)).getDeviceLinks());

		// a group with no name shows too
		family.put("Name", "");
		// A fresh GroupsActivity loads again from the server, so the empty name set above is what
		// it receives.
		assertEquals("", text(list(groups(), R.id.listViewGroups).getChildAt(1), R.id.txtGroupName));
	}

	@Test
	public void renamesTheMainGroupAndUnticksAMember() throws Exception {
		GroupsActivity groups = groups();
		GroupUpdate edit = edit(groups, 0);
		EditText name = (EditText) edit.findViewById(R.id.txtName);
		assertEquals("Main", name.getText().toString());
		ListView links = list(edit, R.id.listViewGroupLinks);
		assertEquals(2, links.getCount());
		assertEquals("Bob", text(links.getChildAt(0), R.id.txtDeviceNick));
		CheckBox bob = (CheckBox) links.getChildAt(0).findViewById(R.id.chkSelected);
		assertTrue(bob.isChecked());
		assertTrue(((CheckBox) links.getChildAt(1).findViewById(R.id.chkSelected)).isChecked());

		// The padding is dropped before saving: the result and the list both show "Everyone".
		name.setText(" Everyone ");
		// Unticking Bob removes device 8, leaving [9] as the reload below confirms.
		bob.performClick();
		edit.findViewById(R.id.btnSave).performClick();
		// Saving goes to the server first; the activity finishes only after the reply.
		waitFor(edit::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		Intent result = shadowOf(edit).getResultIntent();
		assertEquals("Everyone", ((MyGroups) result.getParcelableExtra("GroupInfo")).getname());

		// the list shows the new name and tells the map to reload
		shadowOf(groups).receiveResult(started, Activity.RESULT_OK, result);
		assertEquals("Everyone", text(list(groups, R.id.listViewGroups).getChildAt(0), R.id.txtGroupName));
		// GroupsActivity sets RESULT_OK on itself after a change so the screen that opened it
		// reloads.
		assertEquals(Activity.RESULT_OK, shadowOf(groups).getResultCode());

		// /devlreq now gives the renamed group with Cy only; the other group is untouched
		ListView rows = list(groups(), R.id.listViewGroups);
		assertEquals("Everyone", text(rows.getChildAt(0), R.id.txtGroupName));
		// Only the edited group changed on the server; Family still holds device 8.
		assertEquals(Arrays.asList(9), ((MyGroups) rows.getItemAtPosition(0)).getDeviceLinks());
		assertEquals(Arrays.asList(8), ((MyGroups) rows.getItemAtPosition(1)).getDeviceLinks());
	}

	@Test
	public void refusesAnEmptyNameAndReportsAGroupTheServerNoLongerHas() throws Exception {
		GroupUpdate edit = edit(groups(), 1);
		EditText name = (EditText) edit.findViewById(R.id.txtName);
		// A name of only spaces counts as empty: a field error, no alert, the editor stays open
		// and the server keeps "Family".
		name.setText("   ");
		edit.findViewById(R.id.btnSave).performClick();
		assertNotNull(name.getError());
		assertNull(alert());
		assertFalse(edit.isFinishing());
		assertEquals("Family", family.getString("Name"));

		// With the group gone from the store the save fails, and the alert names the group by the
		// newly typed name.
		server.store.groups.remove(family);
		name.setText("Kids");
		edit.findViewById(R.id.btnSave).performClick();
		waitFor(() -> alert() != null);
		assertEquals("Kids could not be updated.", alert());
		assertFalse(edit.isFinishing());
	}
}
