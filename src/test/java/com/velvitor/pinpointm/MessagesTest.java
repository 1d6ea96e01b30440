/*
 * Tests the chat feature end to end against the server from ServerTest. Other phones' messages are
 * posted with sendAs as /msgtodev commands. PinPointmService is then started and made to sync, so
 * the messages land in the local database. The MessagesList and ChatMessages screens are checked
 * against that database and against the server's store. Sending runs the other way: text goes from
 * the chat's field to the server, and /devsync sent as the recipient reads it back. Every test
 * starts from the three devices of account 1 set up in setDevices, with this phone as device 7.
 */
package com.velvitor.pinpointm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvitor.pinpointm.services.PinPointmService;
import com.velvitor.pinpointm.sqlite.helper.DatabaseHelper;
import com.velvitor.pinpointm.sqlite.model.PPMessage;
import com.velvitor.pinpointm.sqlite.model.ThisDevice;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class MessagesTest extends ServerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final DatabaseHelper db = new DatabaseHelper(app);

	// This phone is Ann (device 7); Bob (8) and Cy (9) are other phones of the account.
	@Before
	public void setDevices() throws Exception {
		// Each id from 7 to 9 picks its nick at index id - 7, so device 8 gets index 1, "Bob".
		for (int id = 7; id <= 9; id++)
			server.store.devices.add(new JSONObject().put("DeviceID", id).put("DAccountID", 1).put("DNick", new String[] {"Ann", "Bob", "Cy"}[id - 7]));
		ThisDevice device = new ThisDevice();
		device.setDeviceID(7);
		device.setAccountID(1);
		device.setDNick("Ann");
		db.insertThisDevice(device);
	}

	// Another phone's command, as its app would send it; the reply.
	private String sendAs(String command, JSONObject jData) {
		String json = jData.toString();
		// A request is framed as command, JSON length, JSON. For example, {"devID":8} has 11
		// characters and goes out as /devsync 11 {"devID":8}.
		ServerRequest sr = new ServerRequest(app, command + " " + json.length() + " " + json);
		sr.send();
		assertTrue(!sr.hasError());
		return sr.getResponse();
	}

	private void message(int from, String nick, String date, String text) throws Exception {
		sendAs("/msgtodev", new JSONObject().put("devAccID", 1).put("devID", from).put("devNick", nick).put("mobileID", 4)
				.put("msgDate", date).put("msgToDevID", 7).put("msgToDevNick", "Ann").put("msgText", text));
	}

	// Starts the service and has it sync once; the messages it takes in arrive as /devsync brings them.
	private void sync(int messages) throws Exception {
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(app, PinPointmService.class);
		// The ActivityManager shadow is told the service is running, as the OS would report after
		// starting it.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
		Robolectric.buildService(PinPointmService.class).create().startCommand(0, 1);
		app.sendBroadcast(new Intent("SERVICE_MONIOR"));
		// The argument is the total number of messages expected in the local table, not the number
		// new in this sync. That is why the second call in a test passes 2.
		waitFor(() -> db.getPPMessageCount() == messages);
	}

	private ActivityController<ChatMessages> chat(int fromID, String nick) {
		return Robolectric.buildActivity(ChatMessages.class, new Intent(app, ChatMessages.class)
				.putExtra("FromDeviceID", fromID).putExtra("FromDeviceNick", nick)).setup();
	}

	private static ListView list(ChatMessages chat) {
		// Idling the main looper runs posted work such as adapter refreshes, so the rows read
		// afterwards are current.
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) chat.findViewById(R.id.chatList);
	}

	private static TextView text(View row, int id) {
		return (TextView) row.findViewById(id);
	}

	private static void send(ChatMessages chat, String text) {
		// The input field is looked up through the window's decor view because text() takes a
		// View, and the activity is not one.
		text(chat.getWindow().getDecorView(), R.id.txtMessage).setText(text);
		chat.findViewById(R.id.btnSend).performClick();
	}

	@Test
	public void aMessageFromAnotherDeviceShowsInTheListAndTheChat() throws Exception {
		message(8, "Bob", "2026/01/02 10:00:00", "Hello");
		sync(1);
		ActivityController<MessagesList> conversations = Robolectric.buildActivity(MessagesList.class).setup();
		ListView rows = (ListView) conversations.get().findViewById(R.id.listViewMessages);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Bob", text(rows.getChildAt(0), R.id.txtMsgNickFrom).getText().toString());
		assertEquals("Hello", text(rows.getChildAt(0), R.id.txtMsgText).getText().toString());
		// Before the chat is opened, the nick is royalblue. The end of this test expects
		// midnightblue once the messages are read.
		assertEquals(app.getResources().getColor(R.color.royalblue), text(rows.getChildAt(0), R.id.txtMsgNickFrom).getCurrentTextColor());

		// The item id passed is 8, Bob's device id, and the started intent must carry it as
		// FromDeviceID.
		rows.performItemClick(rows.getChildAt(0), 0, 8);
		Intent intent = shadowOf(conversations.get()).getNextStartedActivity();
		assertEquals(ChatMessages.class.getName(), intent.getComponent().getClassName());
		assertEquals(8, intent.getIntExtra("FromDeviceID", 0));
		// Robolectric only records the started intent, so the chat is built by hand from that
		// intent's extras.
		ChatMessages chat = chat(intent.getIntExtra("FromDeviceID", 0), intent.getStringExtra("FromDeviceNick")).get();
		assertEquals("Bob", chat.getTitle().toString());
		assertEquals("Hello", text(list(chat).getChildAt(0), R.id.message_text).getText().toString());
		// Showing the message in the chat moves its local status to 2.
		assertEquals(2, db.getAllPPMessage().get(0).getStatus());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// No notification with id 10 is posted for a message that has already been shown in the
		// chat.
		assertNull(shadowOf(nm).getNotification(10));

		// the next one shows in the open chat under the same day, and in the list when it shows again
		message(8, "Bob", "2026/01/02 10:05:00", "Still there?");
		sync(2);
		// The wait covers both the count and the second child, since the adapter can report two
		// items before that row is laid out.
		waitFor(() -> list(chat).getCount() == 2 && list(chat).getChildAt(1) != null);
		assertEquals("Still there?", text(list(chat).getChildAt(1), R.id.message_text).getText().toString());
		assertEquals("2026/01/02", text(list(chat).getChildAt(0), R.id.message_date).getText().toString());
		// Only the first message of a day shows the date. Row 1 is from the same day as row 0, so
		// its date view is gone.
		assertEquals(View.GONE, list(chat).getChildAt(1).findViewById(R.id.message_date).getVisibility());
		assertNull(shadowOf(nm).getNotification(10));
		// With Bob's chat open, the new message counts as read at once.
		assertEquals(0, db.getUnreadMessagesFromDevice(8));

		// Pausing and resuming the list makes it reload, so its first row now shows the latest
		// text in the read color.
		conversations.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Still there?", text(rows.getChildAt(0), R.id.txtMsgText).getText().toString());
		assertEquals(app.getResources().getColor(R.color.midnightblue), text(rows.getChildAt(0), R.id.txtMsgNickFrom).getCurrentTextColor());
	}

	@Test
	public void sendingOneReachesTheOtherDevice() throws Exception {
		ChatMessages chat = chat(8, "Bob").get();
		send(chat, "Hi Bob");
		// Waiting until the stored message reaches status 2 keeps the row from being read
		// mid-send.
		waitFor(() -> db.getAllPPMessage().get(0).getStatus() == 2);
		View row = list(chat).getChildAt(0);
		assertEquals("Hi Bob", text(row, R.id.message_text).getText().toString());
		int[] rules = ((RelativeLayout.LayoutParams) row.findViewById(R.id.contentWithBackGround).getLayoutParams()).getRules();
		// A nonzero ALIGN_PARENT_RIGHT rule places this phone's own message on the right.
		assertTrue(rules[RelativeLayout.ALIGN_PARENT_RIGHT] != 0);
		assertEquals("", text(chat.getWindow().getDecorView(), R.id.txtMessage).getText().toString());

		// Acting as Bob, a /devsync for device 8 returns the sent text, tagged with Ann's nick and
		// device id 7.
		JSONObject received = new JSONObject(sendAs("/devsync", new JSONObject().put("devID", 8))).getJSONArray("Messages").getJSONObject(0);
		assertEquals("Hi Bob", received.getString("Message"));
		assertEquals("Ann", received.getString("DeviceNick"));
		assertEquals(7, received.getInt("DeviceID"));

		// a reply with no JSON ends the send all the same, leaving the row as it was
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		answerNext("sent");
		send(chat, "Still there?");
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
		assertEquals(0, db.getAllPPMessage().get(1).getStatus());
	}

	@Test
	public void anEmptyMessageIsRefused() throws Exception {
		ChatMessages chat = chat(8, "Bob").get();
		send(chat, "");
		assertEquals(0, db.getPPMessageCount());
		assertEquals(0, list(chat).getCount());
		assertTrue(server.store.messages.isEmpty());
	}

	@Test
	public void aMessageTheServerRefusesIsMarkedAndExplained() throws Exception {
		// Device 12 is not among the server's devices 7 to 9, so the send is refused.
		ChatMessages chat = chat(12, "Dan").get();
		send(chat, "Hi Dan");
		// ProgressDialog is itself an AlertDialog, so the wait runs until the latest alert is the
		// error that follows the progress dialog.
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Message not sent", shadowOf(alert).getTitle().toString());
		assertEquals("Unknown device 12", shadowOf(alert).getMessage().toString());
		PPMessage kept = db.getAllPPMessage().get(0);
		// A refused message stays in the chat with status 1, where a delivered one reaches 2.
		assertEquals(1, kept.getStatus());
		assertEquals(1, list(chat).getCount());
	}

	@Test
	public void readingMarksThemReadOnTheServer() throws Exception {
		message(8, "Bob", "2026/01/02 10:00:00", "Hello");
		message(8, "Bob", "2026/01/02 10:01:00", "Are you there?");
		message(9, "Cy", "2026/01/02 10:02:00", "Hi Ann");
		// There are three messages in all: two from Bob and one from Cy.
		sync(3);
		chat(8, "Bob");
		// Only opening Bob's chat is needed. optInt yields 0 instead of throwing while Status is
		// absent or not numeric, so the wait keeps going.
		waitFor(() -> server.store.messages.get(1).optInt("Status") == 2);
		assertEquals(2, server.store.messages.get(0).getInt("Status"));
		// Cy's message, at index 2, keeps status 1 at the server and stays unread locally.
		assertEquals(1, server.store.messages.get(2).getInt("Status"));
		assertEquals(1, db.getUnreadMessagesFromDevice(9));
	}
}
