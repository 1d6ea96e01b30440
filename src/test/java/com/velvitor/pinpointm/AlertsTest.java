/*
 * Drives the alert screens under Robolectric against the real DatabaseHelper. Each test inserts
 * alerts with alert(), adds a ThisDevice row with a plan type, then builds AlertsList, AlertDetail
 * or AlertDetailMap and inspects it. The tests pin down the list's texts, date format and unread
 * colouring, and which detail screen a row opens and that opening it marks it read. They also
 * cover stepping through alerts on the map, the context menu actions and the reload on a new-alert
 * broadcast. Helpers idle the main looper before reading views so that posted work has finished.
 */
package com.velvitor.pinpointm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.velvitor.pinpointm.sqlite.helper.DatabaseHelper;
import com.velvitor.pinpointm.sqlite.model.DeviceAlert;
import com.velvitor.pinpointm.sqlite.model.ThisDevice;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Robolectric supplies the Android framework on the JVM, and each test builds the activities it
 * checks.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

	/**
	 * Tests insert rows and read back statuses and counts through this helper directly.
	 */
	private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

	/** Stored as the service stores an alert from /devsync. */
	private long alert(int type, String date, String nick, double lat, double lon, String notes, String address, int status, float value) {
		// Only the fields the screens show are set. The name is the nick plus " Smith", and status
		// 0 means unread while 1 means read.
		DeviceAlert a = new DeviceAlert();
		a.setDate(date);
		a.setReportTypeID(type);
		a.setTriggeredByNick(nick);
		a.setTriggeredByName(nick + " Smith");
		a.setLatitude(lat);
		a.setLongitude(lon);
		a.setNotes(notes);
		a.setAddress(address);
		a.setStatus(status);
		a.setCurrentValue(value);
		// The returned row id is what a screen receives as AlertID and what getDeviceAlert looks
		// up.
		return db.insertDeviceAlert(a);
	}

	private ActivityController<AlertsList> list(int plan) {
		// Device 7 with the given plan type: plan 0 shows the basic plan label and plan 1 hides
		// it.
		ThisDevice device = new ThisDevice();
		device.setDeviceID(7);
		device.setDPlanType(plan);
		db.insertThisDevice(device);
		// setup runs create, start and resume, so the list is already loaded on return.
		return Robolectric.buildActivity(AlertsList.class).setup();
	}

	private static ListView rows(AlertsList activity) {
		// Idling runs the queued main-thread work so that the rows exist before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) activity.findViewById(R.id.listViewAlerts);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int background(AlertsList activity, int position) {
		// A row with no colour reads as 0, while an unread row uses the rejectedback colour.
		return ((ColorDrawable) rows(activity).getChildAt(position).getBackground()).getColor();
	}

	/** Long-presses a row and picks an item of its context menu. */
	private static void contextMenu(AlertsList activity, int position, String item) {
		// The context menu is read as the latest AlertDialog, whose list holds MenuItems, and
		// every item whose title equals the one named is clicked.
		rows(activity).getChildAt(position).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < menu.getListView().getCount(); i++)
			if (((MenuItem) menu.getListView().getItemAtPosition(i)).getTitle().equals(item))
				shadowOf(menu).clickOnItem(i);
	}

	@Test
	public void listsAlertsOfSeveralTypesWithTextsAndUnreadMarking() {
		// Today's date lets one row exercise the time-only format.
		String today = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date());
		alert(4, "2025/01/05 10:00:00", "Ann", 0, 0, "", "", 0, 0);
		// The notes " Home " appear trimmed as Home in the geofence text.
		alert(6, "2025/01/05 11:00:00", "Bob", 1, 1, " Home ", "", 1, 0);
		// Type 19 with CurrentValue 100 reads as a restart, and the next row with 650 reads as
		// device exception 650.
		alert(19, "2025/01/06 09:30:00", "Cy", 1, 1, "", "", 0, 100);
		alert(19, "2025/01/06 09:40:00", "Dee", 1, 1, "", "", 1, 650);
		alert(13, today + " 08:15:00", "Ed", 1, 1, "", "", 0, 30);
		AlertsList activity = list(0).get();

		assertEquals(View.VISIBLE, activity.findViewById(R.id.label_basic_plan_alerts).getVisibility());
		ListView rows = rows(activity);
		String[] texts = { "Check-in alert from Ann", "Bob entered the geofence Home.", "The device of Cy was restarted.",
				"Dee reported device exception 650.", "Speed limit alert from Ed" };
		// Rows appear in insertion order, which here is also date order.
		for (int i = 0; i < texts.length; i++)
			assertEquals(texts[i], text(rows.getChildAt(i), R.id.txtAlertType));
		// Rows from other days show date and time without seconds, while today's row shows only
		// HH:mm.
		assertEquals("2025/01/05 10:00", text(rows.getChildAt(0), R.id.txtAlertDate));
		assertEquals("08:15", text(rows.getChildAt(4), R.id.txtAlertDate));
		int unread = activity.getResources().getColor(R.color.rejectedback);
		// Status 0 rows get the rejectedback colour, and the read row at position 1 has none.
		assertEquals(unread, background(activity, 0));
		assertEquals(0, background(activity, 1));
		assertEquals(unread, background(activity, 2));
	}

	@Test
	public void checkInAlertOpensItsDetailWhichMarksItRead() {
		long checkIn = alert(4, "2025/01/05 10:00:00", "Ann", 0, 0, "At the gate", "1 Main St", 0, 0);
		long sos = alert(10, "2025/01/05 11:00:00", "Bob", 19.43, -99.13, "", "Zocalo", 0, 0);
		AlertsList activity = list(1).get();
		assertEquals(View.GONE, activity.findViewById(R.id.label_basic_plan_alerts).getVisibility());

		// an alert with a position opens on the map, one at 0,0 without it
		ListView rows = rows(activity);
		// Row 1 has a position, so it opens AlertDetailMap with its id; row 0, at 0,0, opens
		// AlertDetail instead.
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(AlertDetailMap.class.getName(), intent.getComponent().getClassName());
		assertEquals(sos, intent.getLongExtra("AlertID", 0));
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(AlertDetail.class.getName(), intent.getComponent().getClassName());

		// Built from the captured intent, a check-in detail shows its title on steelblue, the
		// message, the name, the comments and the address. It hides the speed block, and opening
		// it sets the status to 1.
		AlertDetail detail = Robolectric.buildActivity(AlertDetail.class, intent).setup().get();
		TextView title = (TextView) detail.findViewById(R.id.label_alert_title);
		assertEquals("Check-in alert from Ann", title.getText().toString());
		assertEquals(detail.getResources().getColor(R.color.steelblue), ((ColorDrawable) title.getBackground()).getColor());
		assertEquals("Ann checked in.", ((TextView) detail.findViewById(R.id.lblMessageTitle)).getText().toString());
		assertEquals("Ann Smith", ((TextView) detail.findViewById(R.id.lblName)).getText().toString());
		assertEquals("At the gate", ((TextView) detail.findViewById(R.id.lblComments)).getText().toString());
		assertEquals("1 Main St", ((TextView) detail.findViewById(R.id.lblApproximateAddress)).getText().toString());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_comments).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.layout_speed).getVisibility());
		assertEquals(1, db.getDeviceAlert(checkIn).getStatus());

		// back on the list the opened row shows as read
		shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
		// Even a cancelled result reloads the list.
		assertEquals(0, background(activity, 0));
	}

	@Test
	public void mapDetailMovesToTheNextAlertAndMarksItRead() {
		long first = alert(6, "2025/01/05 10:00:00", "Ann", 19.4326, -99.1332, "Office", "Zocalo", 0, 0);
		long second = alert(10, "2025/01/05 11:00:00", "Bob", 19.4330, -99.1340, "", null, 0, 0);
		alert(13, "2025/01/05 12:00:00", "Cy", 40.4168, -3.7038, "", "Sol", 0, 0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlertDetailMap.class).putExtra("AlertID", first);
		ActivityController<AlertDetailMap> controller = Robolectric.buildActivity(AlertDetailMap.class, intent).setup();
		AlertDetailMap activity = controller.get();
		// The looper clock is advanced one second before the test takes the GoogleMap through
		// getMapAsync.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.the_map)).getMapAsync(m -> map[0] = m);
		shadowOf(Looper.getMainLooper()).idle();

		// Opening the map detail marks its own alert read.
		assertEquals(1, db.getDeviceAlert(first).getStatus());
		assertEquals("Geofence entry alert from Ann", ((TextView) activity.findViewById(R.id.label_alert_title)).getText().toString());
		Marker marker = map[0].getMarkers().get(0);
		assertEquals("Ann", marker.getTitle());
		// A type 6 alert uses the alerticontrack icon, and the camera is centred on the alert at
		// zoom 17.
		assertEquals(R.drawable.alerticontrack, marker.getIcon().getResourceId());
		assertEquals(19.4326, map[0].getCameraPosition().target.latitude, 1e-9);
		assertEquals(17f, map[0].getCameraPosition().zoom, 0);

		// Next marks the following alert read and replaces the marker, so only one stays on the
		// map.
		activity.findViewById(R.id.btnNext).performClick();
		assertEquals(1, db.getDeviceAlert(second).getStatus());
		assertEquals("SOS alert from Bob", ((TextView) activity.findViewById(R.id.label_alert_title)).getText().toString());
		// lblNick shows the nick and the name separated by a slash.
		assertEquals("Bob / Bob Smith", ((TextView) activity.findViewById(R.id.lblNick)).getText().toString());
		assertEquals(1, map[0].getMarkers().size());
		marker = map[0].getMarkers().get(0);
		assertEquals(-99.1340, map[0].getCameraPosition().target.longitude, 1e-9);
		// no stored address: the info window shows the position
		map[0].tapMarker(marker);
		// The position is printed with six decimals.
		assertEquals("Near 19.433000, -99.134000", ((TextView) map[0].getInfoWindow().findViewById(R.id.lblApproximateAddress)).getText().toString());

		// far away: the camera jumps, keeping the zoom; past the last alert it stays
		activity.findViewById(R.id.btnNext).performClick();
		activity.findViewById(R.id.btnNext).performClick();
		assertEquals(40.4168, map[0].getCameraPosition().target.latitude, 1e-9);
		assertEquals(17f, map[0].getCameraPosition().zoom, 0);
		map[0].tapMarker(map[0].getMarkers().get(0));
		// A stored address, when present, is what the info window shows.
		assertEquals("Sol", ((TextView) map[0].getInfoWindow().findViewById(R.id.lblApproximateAddress)).getText().toString());
		// Previous steps back from the third alert to the second.
		activity.findViewById(R.id.btnPrevious).performClick();
		assertEquals("Bob", map[0].getMarkers().get(0).getTitle());

		activity.onBackPressed();
		// Leaving with back returns RESULT_OK to the caller.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void nextBeforeTheMapArrivesIsShownOnceItDoes() {
		long first = alert(6, "2025/01/05 10:00:00", "Ann", 19.4326, -99.1332, "", "Zocalo", 0, 0);
		long second = alert(10, "2025/01/05 11:00:00", "Bob", 19.4330, -99.1340, "", null, 0, 0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlertDetailMap.class).putExtra("AlertID", first);
		// Only create runs, so the map is not ready yet when Next is clicked.
		AlertDetailMap activity = Robolectric.buildActivity(AlertDetailMap.class, intent).create().get();
		activity.findViewById(R.id.btnNext).performClick();
		// The step and its read marking do not wait for the map.
		assertEquals(1, db.getDeviceAlert(second).getStatus());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.the_map)).getMapAsync(m -> map[0] = m);
		shadowOf(Looper.getMainLooper()).idle();
		// Once the map arrives it shows the alert reached with Next, not the one named in the
		// intent.
		assertEquals("Bob", map[0].getMarkers().get(0).getTitle());
	}

	@Test
	public void markAllRead() {
		alert(4, "2025/01/05 10:00:00", "Ann", 0, 0, "", "", 0, 0);
		alert(5, "2025/01/05 11:00:00", "Ann", 0, 0, "", "", 0, 0);
		AlertsList activity = list(0).get();
		// The menu can be opened on any row, since this action covers every alert.
		contextMenu(activity, 1, "Mark all as read");
		// No unread alerts remain, and both rows lose the unread colour.
		assertEquals(0, db.getPendingReadAlertsCount());
		assertEquals(0, background(activity, 0));
		assertEquals(0, background(activity, 1));
	}

	@Test
	public void deleteAllRead() {
		alert(4, "2025/01/05 10:00:00", "Ann", 0, 0, "", "", 1, 0);
		alert(5, "2025/01/05 11:00:00", "Bob", 0, 0, "", "", 0, 0);
		alert(10, "2025/01/05 12:00:00", "Cy", 0, 0, "", "", 1, 0);
		AlertsList activity = list(0).get();
		// Only status 1 alerts go, so the unread type 5 alert, shown as a check-out, is the one
		// row left.
		contextMenu(activity, 0, "Delete all read");
		assertEquals(1, db.getDeviceAlertCount());
		assertEquals(1, rows(activity).getCount());
		assertEquals("Check-out alert from Bob", text(rows(activity).getChildAt(0), R.id.txtAlertType));
	}

	@Test
	public void contextMenuViewMarkReadAndDeleteActOnThePressedRow() {
		long first = alert(4, "2025/01/05 10:00:00", "Ann", 0, 0, "", "", 0, 0);
		long second = alert(10, "2025/01/05 11:00:00", "Bob", 19.43, -99.13, "", "", 0, 0);
		alert(5, "2025/01/05 12:00:00", "Cy", 0, 0, "", "", 0, 0);
		AlertsList activity = list(0).get();

		// viewing also marks read
		contextMenu(activity, 1, "View");
		// Row 1 has a position, so View opens the map detail, and it also sets that alert read.
		assertEquals(AlertDetailMap.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, db.getDeviceAlert(second).getStatus());
		contextMenu(activity, 0, "Mark as read");
		assertEquals(1, db.getDeviceAlert(first).getStatus());
		assertEquals(0, background(activity, 0));
		// Delete removes only the pressed row, leaving two alerts and two rows.
		contextMenu(activity, 2, "Delete");
		assertEquals(2, db.getDeviceAlertCount());
		assertEquals(2, rows(activity).getCount());
	}

	@Test
	public void aNewAlertBroadcastReloadsTheList() {
		alert(4, "2025/01/05 10:00:00", "Ann", 0, 0, "", "", 0, 0);
		ActivityController<AlertsList> controller = list(0);
		AlertsList activity = controller.get();

		alert(10, "2025/01/05 11:00:00", "Bob", 0, 0, "", "", 0, 0);
		// While the screen is resumed, NEW_ALERT_ARRIVAL reloads the list with the new alert at
		// the end.
		activity.sendBroadcast(new Intent("NEW_ALERT_ARRIVAL"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, rows(activity).getCount());
		assertEquals("SOS alert from Bob", text(rows(activity).getChildAt(1), R.id.txtAlertType));

		// hidden, the screen ignores the broadcast and reloads when it comes back
		controller.pause();
		alert(5, "2025/01/05 12:00:00", "Cy", 0, 0, "", "", 0, 0);
		// While paused the broadcast changes nothing; resume then reloads and shows all three.
		activity.sendBroadcast(new Intent("NEW_ALERT_ARRIVAL"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, rows(activity).getCount());
		controller.resume();
		assertEquals(3, rows(activity).getCount());
	}
}
