/*
 * Drives the app from the splash screen to the map and its dialogs against the server object from
 * ServerTest. setUp adds three devices with one report each, makes device 3 a vehicle tracker with
 * input and output descriptions, links device 1 to 2 and 3, and sets a last known network
 * location. Most tests store this phone locally with registerThisPhone, reach the map through
 * start() and openMap(), which wait for the splash routing and the expected marker count. They
 * then tap markers and buttons and check dialogs, the server store, local records or sent
 * broadcasts. The map field is filled asynchronously, so it must be cleared before a second map is
 * opened in the same test.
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
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.velvitor.pinpointm.sqlite.helper.DatabaseHelper;
import com.velvitor.pinpointm.sqlite.model.ThisDevice;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MapActivityTest extends ServerTest {
	/**
	 * Context for the location service, preferences, broadcasts and the local database.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Filled by the getMapAsync callback; openMap polls until it is set and carries the expected
	 * markers.
	 */
	private GoogleMap map;

	@Before
	public void setUp() throws Exception {
		// Ann (this phone, 1) tracks Bob (2) and the tracker Van (3); each has reported.
		for (Object[] d : new Object[][] { { 1, "Ann" }, { 2, "Bob" }, { 3, "Van" } }) {
			// Cell numbers are "55512340" plus the id, so Bob (2) shows "555123402" in the info
			// dialog; every device starts on plan 1.
			server.store.devices.add(new JSONObject().put("DeviceID", d[0]).put("DAccountID", 1).put("DNick", d[1])
					.put("DName", d[1] + " Lee").put("DPlanType", 1).put("DCellNumber", "55512340" + d[0]));
			// Latitude is 19.4 plus id/100, so Bob sits at 19.42, the value checked on his marker
			// and in the info dialog.
			report((int) d[0], "2025/01/05 09:00:00", 19.4 + (int) d[0] / 100.0);
		}
		// DDeviceType 1 gives Van the car pin; the comma-separated descriptions supply dialog
		// labels, e.g. the third input label "Door".
		server.store.device(3).put("DDeviceType", 1).put("DTBProtocol", "TK103").put("DTBDO", 2).put("DIReference", "01011")
				.put("DOReference", "01000").put("DIDescriptions", "DI1,ACC,Door,Panic,Hood").put("DODescriptions", "DO1,Lock,B,C,D");
		server.store.addLink(1, 2, 1);
		server.store.addLink(1, 3, 1);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(19.39);
		fix.setLongitude(-99.1);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
	}

	/**
	 * The address uses characters 11 to 16 of the date, the hour and minute: "2025/01/05 10:30:00"
	 * gives "Street 10:30", as the history info window shows.
	 */
	private void report(int device, String date, double lat) throws Exception {
		server.store.reports.add(new JSONObject().put("DeviceID", device).put("LTDate", date).put("LTLatitude", lat)
				.put("LTLongitude", -99.1).put("LTReportType", 1).put("LTAddress", "Street " + date.substring(11, 16)));
	}

	/**
	 * Plan 0 gives the drawer its Premium entry; the GUID is later shown uppercased as "ID:
	 * AB12CD34EF56".
	 */
	private void registerThisPhone(int plan) {
		ThisDevice device = new ThisDevice();
		device.setAccountID(1);
		device.setDeviceID(1);
		device.setDGUID("ab12cd34ef56");
		device.setDNick("Ann");
		device.setDPlanType(plan);
		new DatabaseHelper(app).insertThisDevice(device);
	}

	// Launches the app and lets the splash route; returns the screen it opens.
	private Intent start() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals("Version: 1.7.2", text(start, R.id.helpVersion));
		// The splash routes after a delay, so one second of main-looper time is advanced before
		// reading the activity it started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return shadowOf(start).getNextStartedActivity();
	}

	/**
	 * Opens the map with the splash's own intent, so the splash must have routed to MapActivity,
	 * which is asserted first.
	 */
	private MapActivity openMap(int markers) throws Exception {
		Intent intent = start();
		assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
		MapActivity activity = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
		((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.the_map)).getMapAsync(m -> map = m);
		waitFor(() -> map != null && map.getMarkers().size() == markers);
		return activity;
	}

	/**
	 * Accepts a Dialog, a View or an Activity; any other object fails the Activity cast.
	 */
	private static String text(Object parent, int id) {
		View view = parent instanceof Dialog ? ((Dialog) parent).findViewById(id)
				: parent instanceof View ? ((View) parent).findViewById(id) : ((Activity) parent).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	private static List<String> titles(GoogleMap map) {
		List<String> titles = new ArrayList<>();
		for (Marker marker : map.getMarkers())
			titles.add(marker.getTitle());
		return titles;
	}

	/**
	 * Iterates over a copy so the tap handler can change the marker list without disturbing the
	 * loop; every marker with that title is tapped.
	 */
	private void select(String nick) {
		for (Marker marker : new ArrayList<>(map.getMarkers()))
			if (nick.equals(marker.getTitle()))
				map.tapMarker(marker);
	}

	/**
	 * Returns an empty string rather than null when no alert shows, so callers can use equals and
	 * startsWith directly.
	 */
	private static String alert() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		return alert == null || !alert.isShowing() ? "" : shadowOf(alert).getMessage().toString();
	}

	/**
	 * Assumes the last dialog is the request's progress dialog and waits until it closes.
	 */
	private static void waitForRequest() throws InterruptedException {
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void firstRunReachesTheNewDeviceScreen() {
		// With no device stored locally the splash routes to the new-device screen.
		Intent intent = start();
		assertEquals(NewDeviceActivity.class.getName(), intent.getComponent().getClassName());
		NewDeviceActivity activity = Robolectric.buildActivity(NewDeviceActivity.class, intent).setup().get();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		activity.findViewById(R.id.btnAddDevice).performClick();
		Intent add = shadowOf(activity).getNextStartedActivity();
		assertEquals(DeviceAddActivity.class.getName(), add.getComponent().getClassName());
		// once this phone is added the map opens
		shadowOf(activity).receiveResult(add, Activity.RESULT_OK, null);
		assertEquals(MapActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());

		// location services off: the screen says so
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
		// A second instance opened with location off shows the warning alert.
		Robolectric.buildActivity(NewDeviceActivity.class).setup();
		assertTrue(alert().startsWith("Location services are turned off"));
	}

	@Test
	public void aRegisteredDeviceReachesTheMapWithItsTrackedDevices() throws Exception {
		registerThisPhone(0);
		MapActivity activity = openMap(3);
		assertEquals(List.of("Ann", "Bob", "Van"), titles(map));
		// Marker order follows the devices: index 1 is Bob with the person pin, index 2 is Van
		// with the car pin.
		assertEquals(R.drawable.pinmanblue, map.getMarkers().get(1).getIcon().getResourceId());
		assertEquals(R.drawable.pincarblue, map.getMarkers().get(2).getIcon().getResourceId());
		assertEquals(19.42, map.getMarkers().get(1).getPosition().latitude, 1e-9);
		assertEquals("ID: AB12CD34EF56", text(activity, R.id.devGUID));
		// the drawer: basic plan offers Premium, a non-master no My devices
		ListView options = (ListView) activity.findViewById(R.id.options_list);
		// Ten drawer entries on plan 0, with Premium at position 5; the click passes position 5
		// and id 7.
		assertEquals(10, options.getAdapter().getCount());
		assertEquals("Premium", ((TextView) options.getAdapter().getView(5, null, options)).getText().toString());
		options.performItemClick(null, 5, 7);
		Intent premium = shadowOf(activity).getNextStartedActivity();
		assertEquals(PremiumActivity.class.getName(), premium.getComponent().getClassName());
		// a trial taken there: the drawer is built again, without Premium
		DatabaseHelper db = new DatabaseHelper(app);
		ThisDevice device = db.getThisDevice();
		device.setDPlanType(1);
		db.updateThisDevice(device);
		shadowOf(activity).receiveResult(premium, Activity.RESULT_OK, new Intent().putExtra("TrialActivated", true));
		assertEquals(9, options.getAdapter().getCount());

		// the info window of a tracked device; the locate list marks this phone
		select("Bob");
		assertEquals("Bob Lee", text(map.getInfoWindow(), R.id.label_map_name));
		// Selecting a marker switches it to the tracked icon.
		assertEquals(R.drawable.pinmantrackblue, map.getMarkers().get(1).getIcon().getResourceId());
		assertEquals("Bob", text(activity, R.id.lblSelNick));
		activity.findViewById(R.id.btnLocate).performClick();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.trackDeviceList);
		assertEquals("Ann (me)", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.devNick)).getText().toString());
	}

	/**
	 * Native graphics mode gives real text measurement and layout, so the width checks below
	 * compare actual pixel sizes.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theInfoAndCobanDialogsShowTheirValuesAndButtonsWhole() throws Exception {
		// The COBAN protocol makes the DI/DO button open the dialog with the Coban command buttons
		// checked below.
		server.store.device(3).put("DTBProtocol", "COBAN");
		registerThisPhone(1);
		MapActivity activity = openMap(3);
		select("Bob");
		activity.findViewById(R.id.btnSelInfo).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals("555123402", text(info, R.id.lblDevicePhoneNumber));
		assertEquals("19.420000, -99.100000", text(info, R.id.lblDeviceLocation));
		for (int id : new int[] { R.id.lblDevicePhoneNumber, R.id.lblDeviceLocation }) {
			TextView value = (TextView) info.findViewById(id);
			// Each value's view is at least as wide as its measured text, so the text is not cut
			// off.
			assertTrue(value.getWidth() >= value.getPaint().measureText(value.getText().toString()));
		}
		info.dismiss();

		select("Van");
		activity.findViewById(R.id.btnDIDO).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog coban = ShadowDialog.getLatestDialog();
		for (int id : new int[] { R.id.btnIgnitionBlock, R.id.btnIgnitionUnblock, R.id.btnArm, R.id.btnDisarm, R.id.btnCancelAlarms,
				R.id.btnMoveAlertSet, R.id.btnMoveAlertCancel, R.id.btnSpeedingAlertSet, R.id.btnSpeedingAlertCancel }) {
			ImageButton button = (ImageButton) coban.findViewById(id);
			// Each button's width equals its drawable plus horizontal padding, so it is neither
			// stretched nor clipped.
			assertEquals(button.getDrawable().getIntrinsicWidth() + button.getPaddingLeft() + button.getPaddingRight(), button.getWidth());
		}
	}

	@Test
	public void switchesBetweenGroups() throws Exception {
		// Device 1 ends up with Main, Family and Fleet at list positions 0, 1 and 2; picking
		// position 2 shows Fleet with Ann and Van.
		server.store.addGroup(1, "Family", 2);
		server.store.addGroup(1, "Fleet", 3);
		registerThisPhone(1);
		MapActivity activity = openMap(3);
		assertEquals("Main", text(activity, R.id.lblGroup));

		activity.findViewById(R.id.btnGroup).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.deviceGroupList)).performItemClick(null, 2, 3);
		assertEquals(List.of("Ann", "Van"), titles(map));
		assertEquals("Fleet", text(activity, R.id.lblGroup));

		// an SOS goes to the group shown
		activity.findViewById(R.id.btnSOS).performClick();
		assertEquals("Send an SOS alert to group Fleet?", alert());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The SOS goes out as an "SOS_ALERT" broadcast; the group shown is passed as
		// MobileGroupID, here 3.
		Intent sos = shadowOf(activity).getBroadcastIntents().stream().filter(i -> "SOS_ALERT".equals(i.getAction())).findFirst().get();
		assertEquals(3, sos.getIntExtra("MobileGroupID", 0));

		// a group deleted elsewhere leaves fewer groups than the index shown: the first one shows
		server.store.groups.removeIf(group -> group.optString("Name").equals("Family"));
		// The refresh reloads the groups; position 2 no longer exists among the two left, so the
		// map falls back to Main with all three devices.
		app.sendBroadcast(new Intent("REFRESH_TRACK_DEVICES"));
		waitFor(() -> text(activity, R.id.lblGroup).equals("Main"));
		assertEquals(List.of("Ann", "Bob", "Van"), titles(map));
	}

	@Test
	public void showsTheHistoryOfADeviceInTheChosenWindow() throws Exception {
		// Bob gets four more reports; the 09:30 to 11:00 window keeps 10:00, 10:30 and 11:00,
		// while setUp's 09:00 report and 12:30 fall outside.
		for (String time : new String[] { "10:00", "10:30", "11:00", "12:30" })
			report(2, "2025/01/05 " + time + ":00", 19.5);
		server.store.addGroup(1, "Fleet", 3);
		registerThisPhone(1);
		MapActivity activity = openMap(3);
		select("Bob");
		activity.findViewById(R.id.btnSelHistory).performClick();
		Dialog criteria = ShadowDialog.getLatestDialog();
		criteria.findViewById(R.id.btnDatePick).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months count from 0, so 0 is January.
		date.updateDate(2025, 0, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Each row holds a picker button, an hour and a minute.
		for (int[] pick : new int[][] { { R.id.btnTimeFromPick, 9, 30 }, { R.id.btnTimeToPick, 11, 0 } }) {
			criteria.findViewById(pick[0]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
			time.updateTime(pick[1], pick[2]);
			time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		assertEquals("2025/01/05 09:30 11:00", text(criteria, R.id.lblDate) + " " + text(criteria, R.id.lblTimeFrom) + " " + text(criteria, R.id.lblTimeTo));
		criteria.findViewById(R.id.btnSearch).performClick();
		waitFor(() -> map.getPolylines().size() == 1);

		// The history replaces the live markers with three points: green first, blue between, pink
		// last, joined by one three-point line.
		assertEquals(3, map.getMarkers().size());
		assertEquals(3, map.getPolylines().get(0).getPoints().size());
		assertEquals(R.drawable.greenpoint, map.getMarkers().get(0).getIcon().getResourceId());
		assertEquals(R.drawable.bluepoint, map.getMarkers().get(1).getIcon().getResourceId());
		assertEquals(R.drawable.pinkpoint, map.getMarkers().get(2).getIcon().getResourceId());
		map.tapMarker(map.getMarkers().get(1));
		assertEquals("Location at 10:30", text(map.getInfoWindow(), R.id.lblReportDate));
		assertEquals("Street 10:30", text(map.getInfoWindow(), R.id.lblApproximateAddress));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnSelExitHist).getVisibility());

		// back to the live view
		activity.findViewById(R.id.btnSelExitHist).performClick();
		assertEquals(List.of("Ann", "Bob", "Van"), titles(map));
		assertTrue(map.getPolylines().isEmpty());

		// another group chosen during a history: its live markers come back
		select("Bob");
		activity.findViewById(R.id.btnSelHistory).performClick();
		// Search is pressed without new picks and still draws a path, so the criteria from the
		// first search remain.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnSearch).performClick();
		waitFor(() -> map.getPolylines().size() == 1);
		activity.findViewById(R.id.btnGroup).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.deviceGroupList)).performItemClick(null, 1, 2);
		assertEquals(List.of("Ann", "Van"), titles(map));
		select("Van");
		assertEquals("Van Lee", text(map.getInfoWindow(), R.id.label_map_name));
	}

	@Test
	public void aRemoteUpdateRequestReachesTheTarget() throws Exception {
		registerThisPhone(1);
		MapActivity activity = openMap(3);
		select("Bob");
		activity.findViewById(R.id.btnSelUpdateLocation).performClick();
		waitForRequest();
		assertEquals("", alert());
		// Asks the server as device 2 for its sync reply; ReportNow shows the update request
		// reached that device.
		ServerRequest sync = new ServerRequest(app, "/devsync 11 {\"devID\":2}");
		sync.send();
		assertTrue(new JSONObject(sync.getResponse()).getBoolean("ReportNow"));
	}

	@Test
	public void sendsAMessageToTheSelectedDevice() throws Exception {
		registerThisPhone(1);
		MapActivity activity = openMap(3);
		select("Bob");
		activity.findViewById(R.id.btnSelMessage).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Bob", text(dialog, R.id.lblMessageTo));
		EditText message = (EditText) dialog.findViewById(R.id.txtMessage);
		// An empty message gets the "Required" error and nothing is sent.
		dialog.findViewById(R.id.btnSend).performClick();
		assertEquals("Required", message.getError().toString());

		message.setText("On my way");
		dialog.findViewById(R.id.btnSend).performClick();
		waitForRequest();
		JSONObject sent = server.store.messages.get(0);
		assertEquals(2, sent.getInt("DeviceToID"));
		assertEquals("On my way", sent.getString("Message"));
		// The sent message is also stored locally, with status 2 after the server accepted it.
		assertEquals(2, new DatabaseHelper(app).getAllPPMessage().get(0).getStatus());
	}

	@Test
	public void sendsADiDoCommandToAPaidTrackerOnly() throws Exception {
		registerThisPhone(1);
		MapActivity activity = openMap(3);
		select("Van");
		// Trackers don't offer a remote location update.
		assertEquals(View.GONE, activity.findViewById(R.id.btnSelUpdateLocation).getVisibility());
		activity.findViewById(R.id.btnDIDO).performClick();
		Dialog dido = ShadowDialog.getLatestDialog();
		assertEquals("Door", text(dido, R.id.txtDoorLabel));
		// Only two output rows are shown for this tracker, so the third row is hidden.
		assertEquals(View.GONE, dido.findViewById(R.id.layout_do_action03).getVisibility());
		// Turning output 2 on stores one command for tracker 3 with action 41 and params "1", and
		// a toast confirms it.
		dido.findViewById(R.id.btndoaction02on).performClick();
		waitForRequest();
		JSONObject command = server.store.commands.get(0);
		assertEquals(3, command.getInt("trackerID"));
		assertEquals(41, command.getInt("action"));
		assertEquals("1", command.getString("params"));
		assertEquals("Output on sent", ShadowToast.getTextOfLatestToast());

		// on the basic plan the command is refused
		server.store.setPlan(3, 0);
		// Cleared so openMap waits for the new activity's map instead of the old one.
		map = null;
		MapActivity again = openMap(3);
		select("Van");
		again.findViewById(R.id.btnDIDO).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnIgnitionBlock).performClick();
		assertEquals("Commands cannot be sent to a device on the basic plan.", alert());
		// The refused command never reached the server; only the first command is stored.
		assertEquals(1, server.store.commands.size());
	}

	@Test
	public void leavingTheSplashEarlyStartsNothing() {
		registerThisPhone(1);
		ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
		// The splash is destroyed before its delay runs out, so advancing time afterwards must
		// start nothing.
		start.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(start.get()).getNextStartedActivity());
	}

	@Test
	public void anEarlyRefreshAndAPauseInTheFirstLoadStillLeaveTheDevicesLoaded() throws Exception {
		registerThisPhone(1);
		// Built without an intent and without setup, so the refresh below can arrive before the
		// map exists.
		ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class).create().start().resume();
		// a refresh before the map is there
		for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers())
			if (receiver.intentFilter.hasAction("REFRESH_TRACK_DEVICES"))
				receiver.broadcastReceiver.onReceive(controller.get(), new Intent("REFRESH_TRACK_DEVICES"));
		// the stand-in answers the first load only once the screen has paused
		synchronized (server.store) {
			shadowOf(Looper.getMainLooper()).idle();
			controller.pause();
		}
		// After the pause and resume the first load still completes and all three markers appear.
		controller.resume();
		((SupportMapFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.the_map)).getMapAsync(m -> map = m);
		waitFor(() -> map != null && map.getMarkers().size() == 3);
	}

	@Test
	public void aDeviceListThatFailsPartwayKeepsTheLastOne() throws Exception {
		server.store.addGroup(1, "Fleet", 3);
		registerThisPhone(1);
		openMap(3);
		// Fetches the real device-list reply; substring(8) drops the eight-character "/devlreq"
		// prefix before parsing.
		ServerRequest lists = new ServerRequest(app, "/devlreq 11 {\"devID\":1}");
		lists.send();
		JSONObject reply = new JSONObject(lists.getResponse().substring(8));
		// Removing Nick from the second entry makes reading this list fail partway; Bob is moved
		// to 0,0 so the wait can tell when markers are placed again.
		reply.getJSONArray("deviceList").getJSONObject(1).remove("Nick");
		Marker bob = map.getMarkers().get(1);
		bob.setPosition(new LatLng(0, 0));
		answerNext("/devlreq" + reply);
		app.sendBroadcast(new Intent("REFRESH_TRACK_DEVICES"));
		// Bob's marker returning off 0,0 and the unchanged titles show the earlier list was kept
		// rather than the broken one.
		waitFor(() -> bob.getPosition().latitude != 0);
		assertEquals(List.of("Ann", "Bob", "Van"), titles(map));
	}

	@Test
	public void withEveryMarkerHiddenTheMapStillOpens() throws Exception {
		// Every link set to scheduled tracking, plus location off, leaves all three markers hidden
		// while the map still opens with them.
		for (JSONObject link : server.store.links)
			link.put("scheduledTracking", true);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
		registerThisPhone(1);
		openMap(3);
		assertTrue(map.getMarkers().stream().noneMatch(Marker::isVisible));
	}

	@Test
	public void aLocalPasswordGuardsTheMap() throws Exception {
		registerThisPhone(1);
		// A local password in the default preferences makes the splash ask for it before routing.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pass", "1234").commit();
		// "12" is wrong; " 1234 " is accepted, so the typed text is trimmed before comparing.
		// Either way the splash finishes, and only the right password opens the map and sets
		// "logged".
		for (String typed : new String[] { "12", " 1234 " }) {
			StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Dialog login = ShadowDialog.getLatestDialog();
			((EditText) login.findViewById(R.id.txtPass)).setText(typed);
			login.findViewById(R.id.btnOk).performClick();
			assertTrue(start.isFinishing());
			Intent next = shadowOf(start).getNextStartedActivity();
			if (typed.equals("12")) {
				assertNull(next);
				assertEquals("Invalid password", ShadowToast.getTextOfLatestToast());
				assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("logged", false));
			} else {
				assertEquals(MapActivity.class.getName(), next.getComponent().getClassName());
				assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("logged", false));
			}
		}
	}
}
