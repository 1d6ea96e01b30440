/*
 * Robolectric tests that drive the tracking-link screens of the app against the test server's
 * in-memory store, one phone at a time. setUp seeds three phones, and be rewrites the local
 * ThisDevice row so that screens opened afterwards act as that phone. open builds a screen and
 * waits out its progress dialog. tap and back carry intents and results between screens by hand,
 * because Robolectric starts no activity itself. The tests then check what the screens show and
 * what the store holds.
 */
package com.velvitor.pinpointm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velvitor.pinpointm.sqlite.helper.DatabaseHelper;
import com.velvitor.pinpointm.sqlite.model.ThisDevice;
import com.velvitor.pinpointm.sqlite.model.TrackingLink;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TrackingLinksTest extends ServerTest {
	/**
	 * Shared by be's DatabaseHelper and the notification manager, so both see the same application
	 * state.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** The phone's contacts with an e-mail (the picker's query; the same address twice in other case). */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor takes the caller's projection, so the four values in each row land in
			// whatever columns the picker asked for, in its order. Rows 1 and 2 hold one address
			// in two cases, and the e-mail test expects the picker to list two entries from these
			// three rows.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { 1, 1, "Bob Lee", "bob@example.com" });
			cursor.addRow(new Object[] { 2, 1, "Bob Lee", "BOB@example.com" });
			cursor.addRow(new Object[] { 3, 2, "Dee Roe", "dee@example.com" });
			return cursor;
		}

		/**
		 * The remaining methods do nothing; onCreate returns true so the provider counts as
		 * loaded.
		 */
		@Override
		public boolean onCreate() { return true; }
		@Override
		public String getType(Uri uri) { return null; }
		@Override
		public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	// Ann (7), Bob (8) and Cy (9) are phones of three accounts; this phone is Ann unless a test says otherwise.
	@Before
	public void setUp() throws Exception {
		// Each phone is its own account (DAccountID equals DeviceID) and its account's master
		// phone. For example, {8, "Bob", …} gives DName "Bob's phone" and DCellNumber "555-0008".
		// The GUIDs are lower case, and the first test types Bob's GUID in upper case.
		for (Object[] d : new Object[][] { { 7, "Ann", "a1a1a1a1a1a1" }, { 8, "Bob", "b2b2b2b2b2b2" }, { 9, "Cy", "c3c3c3c3c3c3" } })
			server.store.devices.add(new JSONObject().put("DeviceID", d[0]).put("DAccountID", d[0]).put("DNick", d[1])
					.put("DName", d[1] + "'s phone").put("DGUID", d[2]).put("DCellNumber", "555-000" + d[0]).put("DMasterDevice", true));
		// Only Bob's account has an e-mail address, which is how the e-mail invitation test ends
		// up counted under account 8.
		server.store.accounts.add(new JSONObject().put("id", 8).put("email", "bob@example.com"));
		be(7);
	}

	/**
	 * Writes the ThisDevice row with the account id equal to the device id, matching setUp, and
	 * takes the GUID from the store, so the server recognises the phone.
	 */
	private void be(int deviceID) {
		DatabaseHelper db = new DatabaseHelper(app);
		db.DeleteAllInformation();
		ThisDevice device = new ThisDevice();
		device.setDeviceID(deviceID);
		device.setAccountID(deviceID);
		device.setDGUID(server.store.device(deviceID).optString("DGUID"));
		db.insertThisDevice(device);
		db.close();
	}

	/** Opens a screen and waits for its load from the server, if it has one. */
	private static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
		// Without the reset, getLatestDialog could return a previous screen's progress dialog that
		// is already dismissed, and the wait below would pass before this screen's load ended.
		ShadowDialog.reset();
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		// A null result means the screen showed no dialog during setup, so there is nothing to
		// wait for.
		Dialog progress = ShadowDialog.getLatestDialog();
		if (progress != null)
			waitFor(() -> !progress.isShowing());
		// Runs the main-thread work that the load posted, such as list updates, before the caller
		// reads the screen.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static ListView rows(Activity activity, int id) {
		// Idles first so that adapter changes posted to the main thread are applied before counts
		// or children are read.
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) activity.findViewById(id);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Taps a row and opens the screen it starts. */
	private static <T extends Activity> T tap(Activity list, int listID, int position, Class<T> screen) throws Exception {
		// The null view is accepted, because the item click listener is told only the position.
		rows(list, listID).performItemClick(null, position, 0);
		// peek leaves the most recent started intent queued, so a later back can pop it as the
		// request that the result answers.
		return open(screen, shadowOf(list).peekNextStartedActivity());
	}

	/** Hands a finished screen's result to the screen that started it. */
	private static void back(Activity from, Activity to) {
		// getNextStartedActivity pops the most recent intent that `to` started. In the first test,
		// the back at 146 pops the invitation screen's intent, and the back at 170 pops the
		// pending list's intent.
		shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivity(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		// Lets the result's posted work, such as a toast or a reload, run before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String alert() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// Gives "" when no alert exists, so waitFor can call equals on the result without a null
		// check.
		return alert == null ? "" : shadowOf(alert).getMessage().toString();
	}

	@Test
	public void invitesADeviceByGuidAcceptedOnTheOtherDeviceAndBothSeeTheLink() throws Exception {
		TrackingLinksActivity links = open(TrackingLinksActivity.class, null);
		links.findViewById(R.id.btnInvite).performClick();
		TrackingLinkInvitation invite = open(TrackingLinkInvitation.class, shadowOf(links).peekNextStartedActivity());
		type(invite, R.id.txtDeviceGUID, "B2B2B2B2B2B2");
		invite.findViewById(R.id.btnSubmit).performClick();
		// Submitting goes to the server asynchronously, so the screen finishes only later and the
		// test polls until it does.
		waitFor(invite::isFinishing);
		back(invite, links);
		assertEquals("Invitation sent", ShadowToast.getTextOfLatestToast());
		// pendingInvitations is keyed by account: 8 is Bob's.
		assertEquals(1, (int) server.store.pendingInvitations.get(8));

		// Bob's phone, with notification 40 up
		be(8);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted beforehand so that the assert at 157 shows that opening the
		// pending list cancels it.
		notifications.notify(40, new Notification());
		links = open(TrackingLinksActivity.class, null);
		links.findViewById(R.id.btnPendingInvitations).performClick();
		PendingInvitations pending = open(PendingInvitations.class, shadowOf(links).peekNextStartedActivity());
		assertNull(shadowOf(notifications).getNotification(40));
		View row = rows(pending, R.id.listViewPendingInvitation).getChildAt(0);
		assertEquals("Ann", text(row, R.id.txtNick));
		assertEquals("Ann's phone", text(row, R.id.txtName));
		PendingInvitationsUpdate update = tap(pending, R.id.listViewPendingInvitation, 0, PendingInvitationsUpdate.class);
		assertEquals("Invitation from Ann", text(update, R.id.title_invitation_update));
		assertEquals("555-0007", text(update, R.id.lblDevicePhoneNumber));
		update.findViewById(R.id.btnSubmit).performClick();
		waitFor(update::isFinishing);
		back(update, pending);
		assertEquals("Invitation accepted", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows(pending, R.id.listViewPendingInvitation).getCount());
		pending.onBackPressed();
		back(pending, links);
		// The result from the pending list makes the links screen load again behind a progress
		// dialog, which is waited out before its rows are read.
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
		assertEquals("Ann", text(rows(links, R.id.listViewTrackingLinks).getChildAt(0), R.id.txtDeviceNick));
		links.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(links).getResultCode());
		// After an accepted link, the screen returns RESULT_OK with ReloadTrackingLinks set; the
		// last test checks that an edit leaves it false.
		assertTrue(shadowOf(links).getResultIntent().getBooleanExtra("ReloadTrackingLinks", false));

		// the host hears of it (alert 16) and sees Bob in its links
		JSONObject accepted = server.store.alerts.get(0);
		// Report type 16 (accepted) goes to the host's device, 7, and names Bob as the one who
		// triggered it; type 17 in the next test is a rejection.
		assertEquals(16, accepted.getInt("ReportTypeID"));
		assertEquals(7, accepted.getInt("DeviceID"));
		assertEquals("Bob", accepted.getString("TriggeredByNick"));
		assertEquals(0, (int) server.store.pendingInvitations.get(8));
		be(7);
		links = open(TrackingLinksActivity.class, null);
		ListView linked = rows(links, R.id.listViewTrackingLinks);
		assertEquals(1, linked.getCount());
		assertEquals("Bob", text(linked.getChildAt(0), R.id.txtDeviceNick));
	}

	@Test
	public void aRejectedInvitationAlertsTheHostWhoCanThenDeleteIt() throws Exception {
		// Cy's phone invites Ann's
		be(9);
		// Cy types Ann's GUID in lower case, and the invitation still reaches her.
		TrackingLinkInvitation invite = open(TrackingLinkInvitation.class, null);
		type(invite, R.id.txtDeviceGUID, "a1a1a1a1a1a1");
		invite.findViewById(R.id.btnSubmit).performClick();
		waitFor(invite::isFinishing);
		be(7);
		PendingInvitations pending = open(PendingInvitations.class, null);
		PendingInvitationsUpdate update = tap(pending, R.id.listViewPendingInvitation, 0, PendingInvitationsUpdate.class);
		assertEquals("Reject", ((TextView) update.findViewById(R.id.btnReject)).getText().toString());
		update.findViewById(R.id.btnReject).performClick();
		assertEquals("Reject the invitation with Cy's phone?", alert());
		// The positive button confirms the rejection shown in the dialog above.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(update::isFinishing);
		back(update, pending);
		assertEquals("Invitation rejected", ShadowToast.getTextOfLatestToast());
		JSONObject rejected = server.store.alerts.get(0);
		assertEquals(17, rejected.getInt("ReportTypeID"));
		assertEquals(9, rejected.getInt("DeviceID"));
		assertTrue(server.store.links.isEmpty());
		// A rejection clears Ann's pending count and creates no link.
		assertEquals(0, (int) server.store.pendingInvitations.get(7));

		// Cy sees it rejected: delete only
		be(9);
		pending = open(PendingInvitations.class, null);
		update = tap(pending, R.id.listViewPendingInvitation, 0, PendingInvitationsUpdate.class);
		assertEquals("Ann rejected your invitation", text(update, R.id.title_invitation_update));
		// The invitation's sender sees only the delete choice: btnReject stays, and it confirms
		// through the same dialog.
		assertEquals(View.GONE, update.findViewById(R.id.btnSubmit).getVisibility());
		update.findViewById(R.id.btnReject).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(update::isFinishing);
		// An Action of 2 marks a delete; the default of 0 would mean the extra is missing.
		assertEquals(2, shadowOf(update).getResultIntent().getIntExtra("Action", 0));
		assertTrue(server.store.invitations.isEmpty());
	}

	@Test
	public void aScheduledInvitationNeedsOnlyTheTimesOfItsTickedDay() throws Exception {
		// Only Monday is ticked, so the other days' empty time fields must not block the
		// submission.
		TrackingLinkInvitation invite = open(TrackingLinkInvitation.class, null);
		type(invite, R.id.txtDeviceGUID, "b2b2b2b2b2b2");
		((CheckBox) invite.findViewById(R.id.chkScheduledTracking)).setChecked(true);
		((CheckBox) invite.findViewById(R.id.chkMon)).setChecked(true);
		type(invite, R.id.txtMonStart, "08:00");
		type(invite, R.id.txtMonEnd, "17:00");
		invite.findViewById(R.id.btnSubmit).performClick();
		waitFor(invite::isFinishing);
		JSONObject invitation = server.store.invitations.get(0);
		assertTrue(invitation.getBoolean("scheduledTracking") && invitation.getBoolean("SMon") && !invitation.getBoolean("STue"));
		assertEquals("08:00-17:00", invitation.getString("SMonStart") + "-" + invitation.getString("SMonEnd"));
	}

	@Test
	public void aWrongGuidLengthIsRefusedAndAnUnknownGuidShowsTheServersCode() throws Exception {
		TrackingLinkInvitation invite = open(TrackingLinkInvitation.class, null);
		// Eleven characters: the field shows an error at once and nothing is sent, so there is no
		// wait.
		type(invite, R.id.txtDeviceGUID, "b2b2b2b2b2b");
		invite.findViewById(R.id.btnSubmit).performClick();
		assertEquals("The device ID must be 12 characters", ((EditText) invite.findViewById(R.id.txtDeviceGUID)).getError().toString());

		type(invite, R.id.txtDeviceGUID, "d4d4d4d4d4d4");
		invite.findViewById(R.id.btnSubmit).performClick();
		// A well-formed but unknown GUID reaches the server; its refusal comes back as an alert,
		// and the screen stays open with nothing stored.
		waitFor(() -> alert().equals("There is no device with that ID."));
		assertFalse(invite.isFinishing());
		assertTrue(server.store.invitations.isEmpty());
	}

	@Test
	public void editsTheScheduleOfALinkAndALinkOfType0IsReadOnly() throws Exception {
		// The third argument becomes the link's type; Cy's link, of type 0, is the one the test
		// checks as read-only.
		server.store.addLink(7, 8, 1);
		server.store.addLink(7, 9, 0);
		TrackingLinksActivity links = open(TrackingLinksActivity.class, null);
		assertEquals(2, rows(links, R.id.listViewTrackingLinks).getCount());
		// Row 1 is Cy's link of type 0: Save is hidden and sharing history cannot be changed.
		TrackingLinkUpdate update = tap(links, R.id.listViewTrackingLinks, 1, TrackingLinkUpdate.class);
		assertEquals(View.GONE, update.findViewById(R.id.btnSave).getVisibility());
		assertFalse(update.findViewById(R.id.chkShareMyHistory).isEnabled());

		update = tap(links, R.id.listViewTrackingLinks, 0, TrackingLinkUpdate.class);
		assertEquals("Tracking link with Bob", update.getTitle().toString());
		assertEquals("B2B2B2B2B2B2", text(update, R.id.lblDeviceID));
		((CheckBox) update.findViewById(R.id.chkScheduledTracking)).setChecked(true);
		assertEquals(View.VISIBLE, update.findViewById(R.id.tableScheduleTracking).getVisibility());
		update.findViewById(R.id.btnSave).performClick();
		// Ticking scheduled tracking with no day ticked is refused with an alert.
		assertEquals("Select at least one day.", alert());
		((CheckBox) update.findViewById(R.id.chkMon)).setChecked(true);
		type(update, R.id.txtMonStart, "09:00");
		// An end before the start (09:00 to 08:30) puts the error on the start field; 18:00 then
		// passes.
		type(update, R.id.txtMonEnd, "08:30");
		update.findViewById(R.id.btnSave).performClick();
		assertEquals("Use HH:mm (00:00 to 23:59), the end after the start", ((EditText) update.findViewById(R.id.txtMonStart)).getError().toString());
		type(update, R.id.txtMonEnd, "18:00");
		update.findViewById(R.id.btnSave).performClick();
		waitFor(update::isFinishing);

		JSONObject link = server.store.links.get(0);
		assertTrue(link.getBoolean("scheduledTracking"));
		assertTrue(link.getBoolean("SMon"));
		assertFalse(link.getBoolean("STue"));
		assertEquals("09:00", link.getString("SMonStart"));
		assertEquals("18:00", link.getString("SMonEnd"));
		back(update, links);
		// The list's item picks up the new start time from the returned result.
		assertEquals("09:00", ((TrackingLink) rows(links, R.id.listViewTrackingLinks).getItemAtPosition(0)).getMonStart());
		links.onBackPressed();
		// The default here is true, so a false result means the screen set the extra to false
		// after a mere edit.
		assertFalse(shadowOf(links).getResultIntent().getBooleanExtra("ReloadTrackingLinks", true));
	}

	@Test
	public void anInvitationByEMailFromTheContactsIsSharedThenSentWithHistoryOff() throws Exception {
		// Registers the Contacts provider above under the contacts authority, so the picker's
		// query reaches it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		TrackingLinkInvitation invite = open(TrackingLinkInvitation.class, null);
		invite.findViewById(R.id.btnShowContacts).performClick();
		Dialog contacts = ShadowDialog.getLatestDialog();
		ListView picks = (ListView) contacts.findViewById(R.id.myContactList);
		shadowOf(Looper.getMainLooper()).idle();
		// The three rows list as two entries; Dee's is the second.
		assertEquals(2, picks.getCount());
		assertEquals("dee@example.com", text(picks.getChildAt(1), R.id.txteMail));
		picks.performItemClick(null, 0, 0);
		assertFalse(contacts.isShowing());
		assertEquals("bob@example.com", ((EditText) invite.findViewById(R.id.txteMail)).getText().toString());
		((CheckBox) invite.findViewById(R.id.chkShareMyHistory)).setChecked(false);
		invite.findViewById(R.id.btnSubmit).performClick();

		// An e-mail invitation first opens a chooser around a send intent that carries the address
		// and text ending in Ann's GUID; nothing is stored until the chooser returns.
		Intent chooser = shadowOf(invite).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("bob@example.com", share.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("a1a1a1a1a1a1"));
		assertTrue(server.store.invitations.isEmpty());
		// Even a cancelled chooser lets the invitation go to the server.
		shadowOf(invite).receiveResult(chooser, Activity.RESULT_CANCELED, null);
		waitFor(invite::isFinishing);

		JSONObject invitation = server.store.invitations.get(0);
		// DIType is 1 for this e-mail invitation, and DIName is the picked contact's name.
		assertEquals(1, invitation.getInt("DIType"));
		assertEquals("Bob Lee", invitation.getString("DIName"));
		assertFalse(invitation.getBoolean("shareMyHistory"));
		// Bob's account has its master phone, which hears of it
		assertEquals(1, (int) server.store.pendingInvitations.get(8));

		// Ann's list, loaded again after a pause in its first load, shows it with no name and a date alone
		invitation.put("DIName", "").put("DIDate", "2025/01/05");
		ActivityController<PendingInvitations> pending;
		// Setup and pause run while this thread holds the store's monitor, so any server code that
		// locks the store must wait until after the pause.
		synchronized (server.store) {
			pending = Robolectric.buildActivity(PendingInvitations.class).setup();
			pending.pause();
		}
		pending.resume();
		ListView list = (ListView) pending.get().findViewById(R.id.listViewPendingInvitation);
		waitFor(() -> list.getCount() == 1);
		// getView with a null convertView builds a new row; with DIName empty, the name field
		// shows the e-mail address.
		assertEquals("bob@example.com", text(list.getAdapter().getView(0, null, list), R.id.txtName));
	}
}
