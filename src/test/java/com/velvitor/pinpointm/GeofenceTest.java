/*
 * Tests the geofence list and edit screens against the geofences, links and zones in server.store.
 * setUp stores three devices, 7 and 8 under account 3 and 9 under account 4. It records device 7
 * of account 3 as this phone and gives it a network fix. The helpers open the list once its
 * progress dialog closes, open GeofenceEdit from the intent the list started, fetch the map, tap
 * link rows and run searches through the FoundAddresses geocoder shadow. Saves are checked in the
 * store, in the edit screen's result intent and in the list after it receives that result.
 */
package com.velvitor.pinpointm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.velvitor.pinpointm.sqlite.helper.DatabaseHelper;
import com.velvitor.pinpointm.sqlite.model.DeviceInfo;
import com.velvitor.pinpointm.sqlite.model.MyGeofence;
import com.velvitor.pinpointm.sqlite.model.MyGeofenceLink;
import com.velvitor.pinpointm.sqlite.model.MyGroups;
import com.velvitor.pinpointm.sqlite.model.ThisDevice;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Installs the FoundAddresses shadow in place of Geocoder for every test in this class.
 */
@Config(shadows = GeofenceTest.FoundAddresses.class)
public class GeofenceTest extends ServerTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** The geocoder's answer to a search by name (Robolectric's ShadowGeocoder only answers the listener form). */
	@Implements(Geocoder.class)
	public static class FoundAddresses {
		/**
		 * Static, so one list answers every Geocoder; search() replaces it before each search.
		 */
		static List<Address> found = new ArrayList<>();

		@Implementation
		protected List<Address> getFromLocationName(String name, int max, double lowLat, double lowLon, double upLat, double upLon) {
			// Returns a copy of the first max addresses, in order; the name and the bounding box
			// are ignored.
			return new ArrayList<>(found.subList(0, Math.min(max, found.size())));
		}
	}

	/**
	 * The lines are set at indexes 0, 1 and so on, in the order given.
	 */
	private static Address address(double lat, double lon, String... lines) {
		Address address = new Address(Locale.US);
		for (int i = 0; i < lines.length; i++)
			address.setAddressLine(i, lines[i]);
		address.setLatitude(lat);
		address.setLongitude(lon);
		return address;
	}

	@Before
	public void setUp() throws Exception {
		// Only device 7 is master. DName is the nick plus " Lee" and DGUID is "guid" plus the id;
		// the first test's two links go to devices 7 and 8.
		for (Object[] d : new Object[][] { { 7, 3, "Ann" }, { 8, 3, "Bob" }, { 9, 4, "Cy" } })
			server.store.devices.add(new JSONObject().put("DeviceID", d[0]).put("DAccountID", d[1]).put("DNick", d[2])
					.put("DName", d[2] + " Lee").put("DGUID", "guid" + d[0]).put("DMasterDevice", d[0].equals(7)));
		ThisDevice device = new ThisDevice();
		device.setDeviceID(7);
		device.setAccountID(3);
		new DatabaseHelper(app).insertThisDevice(device);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		// A new geofence's camera starts on this fix.
		fix.setLatitude(19.4326);
		fix.setLongitude(-99.1332);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
	}

	private static void idle(int seconds) {
		// Moves the main looper's clock forward and runs whatever falls due; 0 runs only what is
		// already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private GeofenceList list() throws Exception {
		GeofenceList list = Robolectric.buildActivity(GeofenceList.class).setup().get();
		// The dialog shown while the list loads, captured before waiting, so the list is returned
		// only after it closes.
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
		return list;
	}

	private static ListView rows(GeofenceList list) {
		// Running the due work first lets the ListView lay out its child rows before getChildAt is
		// used.
		idle(0);
		return (ListView) list.findViewById(R.id.listViewGeofences);
	}

	/** Opens GeofenceEdit as the list started it and lets the map settle. */
	private static GeofenceEdit edit(Intent intent) {
		GeofenceEdit edit = Robolectric.buildActivity(GeofenceEdit.class, intent).setup().get();
		idle(3);
		return edit;
	}

	private static GoogleMap map(GeofenceEdit edit) {
		// The one-slot array carries the map out of the callback; idle(0) lets the callback run,
		// and null is returned if it never does.
		GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) edit.getSupportFragmentManager().findFragmentById(R.id.the_map)).getMapAsync(m -> map[0] = m);
		idle(0);
		return map[0];
	}

	/** Opens the links dialog and taps the In (true) or Out button of the rows given. */
	private static void link(GeofenceEdit edit, boolean... in) {
		edit.findViewById(R.id.btnGeoLinks).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		idle(0);
		ListView rows = (ListView) dialog.findViewById(R.id.lvGeoLinksList);
		for (int i = 0; i < in.length; i++)
			rows.getChildAt(i).findViewById(in[i] ? R.id.imgIn : R.id.imgOut).performClick();
		dialog.findViewById(R.id.btnAccept).performClick();
	}

	private static String alert() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// Unlike the add-device test's alert(), a ProgressDialog on top is read here as an
		// ordinary alert.
		return alert == null ? "" : shadowOf(alert).getMessage().toString();
	}

	private void search(GeofenceEdit edit, Address... found) {
		FoundAddresses.found = Arrays.asList(found);
		edit.findViewById(R.id.btnSearch).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.txtAddress)).setText("Reforma");
		dialog.findViewById(R.id.btnAccept).performClick();
		idle(0);
	}

	@Test
	public void createsAGeofenceWithTwoLinkedDevicesListedWithItsThumbnail() throws Exception {
		GeofenceList list = list();
		list.findViewById(R.id.btnNewGeofence).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		// UpdateAction 0 and GeoType 1 are what the list sends for a new geofence.
		assertEquals(0, intent.getIntExtra("UpdateAction", -1));
		assertEquals(1, intent.getIntExtra("GeoType", 0));
		GeofenceEdit edit = edit(intent);
		assertEquals("New geofence", edit.getTitle().toString());
		CameraPosition camera = map(edit).getCameraPosition();
		assertEquals(19.4326, camera.target.latitude, 1e-9);
		// A new geofence opens at zoom 19.
		assertEquals(19f, camera.zoom, 0);
		assertNotNull(((ImageView) edit.findViewById(R.id.imgTarget)).getDrawable());

		((EditText) edit.findViewById(R.id.txtGeoName)).setText("Home");
		// The first row, device 7, gets In; the second, device 8, gets Out.
		link(edit, true, false);
		edit.findViewById(R.id.btnSave).performClick();
		waitFor(edit::isFinishing);

		assertEquals(1, server.store.geofences.size());
		JSONObject stored = server.store.geofences.get(0);
		assertEquals("Home", stored.getString("DGName"));
		assertEquals(-99.1332, stored.getDouble("DGLongitude"), 1e-9);
		assertEquals(19, stored.getDouble("DGZoomLevel"), 0);
		// portrait: three quarters of half the width on the ground
		View mapView = edit.findViewById(R.id.the_map);
		// 156543.034 m is the Web Mercator size of one pixel at zoom 0 at the equator. Times the
		// cosine of the latitude and divided by 2^19, it gives about 0.28 m per dp at zoom 19
		// here.
		double metresPerDp = 156543.034 * Math.cos(Math.toRadians(19.4326)) / Math.pow(2, 19);
		// The width in pixels over density gives dp. For a 360 dp map: 0.75 × 360 × 0.28 / 2 ≈ 38
		// m.
		double radius = 0.75 * mapView.getWidth() / app.getResources().getDisplayMetrics().density * metresPerDp / 2;
		// The stored radius must fall within one percent of that value.
		assertEquals(radius, stored.getDouble("DGRadius"), radius / 100);
		JSONArray links = stored.getJSONArray("DGGeoLinks");
		assertEquals(2, links.length());
		assertEquals(7, links.getJSONObject(0).getInt("DGLDeviceID"));
		assertTrue(links.getJSONObject(0).getBoolean("DGLIn"));
		assertFalse(links.getJSONObject(0).getBoolean("DGLOut"));
		assertTrue(links.getJSONObject(1).getBoolean("DGLOut"));
		// One zone per linked device, with device 8 second.
		assertEquals(2, server.store.zones.size());
		assertEquals(8, server.store.zones.get(1).getInt("DGDeviceID"));

		Intent result = shadowOf(edit).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		// The new geofence comes back with the id 1 the server store gave it.
		assertEquals(1, ((MyGeofence) result.getParcelableExtra("MyGeofence")).getID());
		// A new geofence leaves no GeoThumb_X file, while editing geofence 5 leaves GeoThumb_5.
		assertFalse(app.getFileStreamPath("GeoThumb_X").exists());
		// Hands the result to the list as if the edit screen had returned; the row then shows the
		// name and a thumbnail bitmap.
		shadowOf(list).receiveResult(intent, Activity.RESULT_OK, result);
		View row = rows(list).getChildAt(0);
		assertEquals("Home", ((TextView) row.findViewById(R.id.txtGeofenceName)).getText().toString());
		assertNotNull(((BitmapDrawable) ((ImageView) row.findViewById(R.id.GeoPic)).getDrawable()).getBitmap());
	}

	@Test
	public void editsTheNameOfAListedGeofence() throws Exception {
		// Geofence 5 has one link, to device 8, with both In and Out set and no nick in the link.
		server.store.geofences.add(new JSONObject().put("DevGeo_ID", 5).put("DGAccountID", 3).put("DGDeviceID", 7)
				.put("DGName", "Office").put("DGLatitude", 40.4168).put("DGLongitude", -3.7038).put("DGRadius", 120.5)
				.put("DGZoomLevel", 16).put("DGGeoType", 1).put("DGGeoLinks", new JSONArray()
						.put(new JSONObject().put("DevGeoLink_ID", 11).put("DGLDevGeoID", 5).put("DGLDeviceID", 8).put("DGLIn", true).put("DGLOut", true))));
		GeofenceList list = list();
		ListView rows = rows(list);
		assertEquals(1, rows.getCount());
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(1, intent.getIntExtra("UpdateAction", -1));
		// RecordIndex is the clicked row's position, 0.
		assertEquals(0, intent.getIntExtra("RecordIndex", -1));
		GeofenceEdit edit = edit(intent);
		assertEquals("Edit geofence", edit.getTitle().toString());
		EditText name = (EditText) edit.findViewById(R.id.txtGeoName);
		assertEquals("Office", name.getText().toString());
		// An edited geofence opens at its stored zoom, 16, rather than 19.
		assertEquals(16f, map(edit).getCameraPosition().zoom, 0);

		// the link shows its device's nick, from the account's devices
		edit.findViewById(R.id.btnGeoLinks).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		idle(0);
		View link = ((ListView) dialog.findViewById(R.id.lvGeoLinksList)).getChildAt(0);
		assertEquals("Bob", ((TextView) link.findViewById(R.id.txtDeviceNick)).getText().toString());
		// Cancelling leaves the links as they were.
		dialog.findViewById(R.id.btnCancel).performClick();

		name.setText("Head office");
		edit.findViewById(R.id.btnSave).performClick();
		waitFor(edit::isFinishing);
		JSONObject stored = server.store.geofences.get(0);
		// Still one geofence, and the link keeps DevGeoLink_ID 11, so saving updates the record in
		// place.
		assertEquals(1, server.store.geofences.size());
		assertEquals("Head office", stored.getString("DGName"));
		assertEquals(11, stored.getJSONArray("DGGeoLinks").getJSONObject(0).getInt("DevGeoLink_ID"));
		// Saving an edit writes a thumbnail file named after geofence id 5.
		assertTrue(app.getFileStreamPath("GeoThumb_5").exists());

		shadowOf(list).receiveResult(intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		rows = rows(list);
		// The list replaces the row at RecordIndex instead of adding one.
		assertEquals(1, rows.getCount());
		assertEquals("Head office", ((TextView) rows.getChildAt(0).findViewById(R.id.txtGeofenceName)).getText().toString());
	}

	@Test
	public void searchesAnAddressWithOneAndWithSeveralResults() throws Exception {
		GeofenceList list = list();
		list.findViewById(R.id.btnNewGeofence).performClick();
		GeofenceEdit edit = edit(shadowOf(list).getNextStartedActivity());
		GoogleMap map = map(edit);

		// one single-line result (a broad area): straight there at zoom 12
		search(edit, address(19.5, -99.2, "Mexico City"));
		assertEquals(19.5, map.getCameraPosition().target.latitude, 1e-9);
		assertEquals(12f, map.getCameraPosition().zoom, 0);

		// several: picked from a list, in the geocoder's order; a street address gets max zoom - 4
		search(edit, address(19.42, -99.16, "Paseo de la Reforma 222", "Mexico City"), address(20.67, -103.35, "Reforma 10", "Guadalajara"));
		Dialog picker = ShadowDialog.getLatestDialog();
		ListView rows = (ListView) picker.findViewById(R.id.addressesList);
		// A row's text joins the address lines with newlines.
		assertEquals("Paseo de la Reforma 222\nMexico City", ((TextView) rows.getChildAt(0)).getText().toString());
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		// Picking a row closes the picker and moves the camera to that address.
		assertFalse(picker.isShowing());
		assertEquals(-103.35, map.getCameraPosition().target.longitude, 1e-9);
		assertEquals(17f, map.getCameraPosition().zoom, 0);
	}

	@Test
	public void saveIsRefusedWithoutNameOrInOutAndWhenTheServerRefuses() throws Exception {
		GeofenceList list = list();
		list.findViewById(R.id.btnNewGeofence).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		GeofenceEdit edit = edit(intent);
		edit.findViewById(R.id.btnSave).performClick();
		// An empty name is refused on the field before anything else is checked.
		assertEquals("Required", ((EditText) edit.findViewById(R.id.txtGeoName)).getError().toString());

		((EditText) edit.findViewById(R.id.txtGeoName)).setText("Home");
		edit.findViewById(R.id.btnSave).performClick();
		// A name alone is not enough: at least one link needs In or Out.
		assertEquals("Select In or Out for at least one device.", alert());
		// In tapped twice: back off
		link(edit, true);
		link(edit, true);
		// Clears the recorded alerts, so the message read next comes from this save and not the
		// earlier one.
		ShadowAlertDialog.reset();
		edit.findViewById(R.id.btnSave).performClick();
		assertEquals("Select In or Out for at least one device.", alert());
		// None of the refused saves reaches the server or closes the screen.
		assertTrue(server.store.geofences.isEmpty());
		assertFalse(edit.isFinishing());

		// an edit of a geofence the server no longer has
		MyGeofence gone = new MyGeofence(5, 3, 7, "Gone", 1, 1, 10, 15, 1,
				new ArrayList<>(Arrays.asList(new MyGeofenceLink(11, 5, 7, "Ann Lee", "Ann", true, false))));
		// A copy of the list's intent switched to editing record 0 with the given GeoData.
		edit = edit(new Intent(intent).putExtra("UpdateAction", 1).putExtra("RecordIndex", 0).putExtra("GeoData", gone));
		edit.findViewById(R.id.btnSave).performClick();
		// Waits for this exact message, since an earlier refusal message is still the latest alert
		// until it appears.
		waitFor(() -> alert().equals("The geofence could not be saved."));
		assertFalse(edit.isFinishing());
	}

	@Test
	public void theScreensParcelsCarryNoFileDescriptorsWhateverTheirHash() {
		Bundle extras = new Bundle();
		// Sixteen differently named lists, each holding one of each parcelable type; none may
		// report a file descriptor.
		for (int i = 0; i < 16; i++)
			extras.putParcelableArrayList("parcels" + i, new ArrayList<Parcelable>(
					Arrays.asList(new MyGeofence(), new MyGeofenceLink(), new MyGroups(), new DeviceInfo())));
		assertFalse(extras.hasFileDescriptors());
	}
}
