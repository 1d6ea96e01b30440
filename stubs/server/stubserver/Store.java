package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in server's state, in memory, and the answer to each command computed from it.
 */
public class Store {

	/** A refused request; its message is sent back as the #fail text. */
	public static class Fail extends Exception {
		public Fail(String message) {
			super(message);
		}
	}

	public final List<JSONObject> accounts = new ArrayList<>();
	/** Each device carries the D* keys of the /mydevlreq elements (DeviceID, DAccountID, DGUID, DPlanType...). */
	public final List<JSONObject> devices = new ArrayList<>();
	/** Uploaded rows, each as the app sent it (they name their device): /locrep, /clkrep, /exrep. */
	public final List<JSONObject> reports = new ArrayList<>();
	public final List<JSONObject> clockings = new ArrayList<>();
	public final List<JSONObject> exceptions = new ArrayList<>();
	/** Messages with PPMessage's fields, kept for the target device (DeviceToID). */
	public final List<JSONObject> messages = new ArrayList<>();
	public final List<JSONObject> siocsTrans = new ArrayList<>();
	/** Tracking links with TrackingLink.ToJSON's keys: masterDeviceID tracks linkedDeviceID. */
	public final List<JSONObject> links = new ArrayList<>();
	/** Alerts with DeviceAlert's fields, kept for the tracking device (DeviceID). */
	public final List<JSONObject> alerts = new ArrayList<>();
	/** Zones with GeoZones' fields (and the geofence's DGName), one per device (DGDeviceID); the geofence commands keep them. */
	public final List<JSONObject> zones = new ArrayList<>();
	/** Invitations awaiting each device's answer (device id -> count); the invitation commands keep them. */
	public final Map<Integer, Integer> pendingInvitations = new HashMap<>();
	/** Invitations from /trklninvite (DI* keys, the host's sharing choice under the request's names); /peinvupdate answers them. */
	public final List<JSONObject> invitations = new ArrayList<>();
	private int lastInvitationID = 0;
	// Alerts and messages already sent by /devsync; devices to report at once, devices removed.
	private final Set<JSONObject> delivered = Collections.newSetFromMap(new IdentityHashMap<>());
	private final Set<Integer> reportNow = new HashSet<>(), removed = new HashSet<>();
	private int lastDeviceID = 0, lastLinkID = 0;
	/** Geofences as /geoedit answers them (DevGeo_ID, DGAccountID, DGName... and DGGeoLinks, an array of links). */
	public final List<JSONObject> geofences = new ArrayList<>();
	private int lastGeofenceID = 0, lastGeoLinkID = 0;
	/** DI/DO commands for trackers (devAccID, devID, trackerID, action, params), as the app sent them. */
	public final List<JSONObject> commands = new ArrayList<>();
	/** Groups with DeviceID, MobileGroup_ID, Name and Members (ids of devices it tracks); see groups(). */
	public final List<JSONObject> groups = new ArrayList<>();

	String answer(String cmd, JSONObject req) throws Exception {
		switch (cmd) {
			case "/newacc": return newAccount(req);
			case "/newdev": return newDevice(req);
			case "/locrep": return report(req);
			case "/exrep": return exception(req);
			case "/devsync": return sync(req);
			case "/clkrep": return clocking(req);
			case "/msgtodev": return message(req);
			case "/messagesread": return messagesRead(req.getInt("devID"), req.getInt("devToID"));
			case "/siocstran": return siocsTran(req);
			case "/mydevlreq": return "/mydevlreq" + select(devices, "DAccountID", req.getInt("devAcc"), false);
			case "/geolreq": return "/geolreq" + select(geofences, "DGAccountID", req.getInt("devAcc"), false);
			case "/geoedit": return geoEdit(req);
			case "/notactpen": return notifyZones(req.getInt("devAcc"));
			case "/devhreq": return "/devhreq" + history(req);
			case "/devupdteloc": return updateLocation(req);
			case "/igncmd": return command(req);
			case "/mydevupdate": return updateDevice(req);
			case "/mydevremove": return removeDevice(req);
			case "/devlreq": return "/devlreq" + trackLists(req.getInt("devID"));
			case "/myglnlreq": return "/myglnlreq" + groupLinks(req.getInt("devID"), req.getInt("devGroupID"));
			case "/myglnupdate": return updateGroup(req);
			case "/trklnlreq": return "/trklnlreq" + select(links, "masterDeviceID", req.getInt("devID"), false);
			case "/trklnupdate": return updateLink(req);
			case "/trklninvite": return invite(req);
			case "/peinvlreq": return invitationList(req.getInt("devID"));
			case "/peinvupdate": return answerInvitation(req);
			default: throw new Fail("Unknown command " + cmd);
		}
	}

	public JSONObject account(String email) {
		for (JSONObject account : accounts)
			if (account.optString("email").equalsIgnoreCase(email))
				return account;
		return null;
	}

	private String newAccount(JSONObject req) throws Exception {
		if (account(req.getString("email")) != null)
			throw new Fail("The e-mail " + req.getString("email") + " already has an account");
		JSONObject account = new JSONObject(req.toString()).put("id", accounts.size() + 1);
		accounts.add(account);
		return String.valueOf(account.getInt("id"));
	}

	public JSONObject device(int id) {
		for (JSONObject device : devices)
			if (device.optInt("DeviceID") == id)
				return device;
		return null;
	}

	/** Changes a device's plan (0 basic, 1 premium, 2 premium enterprise); only tests call it. */
	public void setPlan(int deviceID, int plan) throws Exception {
		device(deviceID).put("DPlanType", plan);
	}

	/** Asks the device for a report at once (/devupdteloc); it hears of it on its next /devsync. */
	public void requestReport(int deviceID) {
		reportNow.add(deviceID);
	}

	/** Marks the device removed (/mydevremove); its next /devsync tells it so. */
	public void markRemoved(int deviceID) {
		removed.add(deviceID);
	}

	/** Adds a link by which masterDeviceID tracks linkedDeviceID (history shared, no schedule); returns it for other keys. */
	public JSONObject addLink(int masterDeviceID, int linkedDeviceID, int linkType) throws Exception {
		JSONObject linked = knownDevice(linkedDeviceID);
		JSONObject link = new JSONObject().put("deviceLinkID", ++lastLinkID).put("masterDeviceID", masterDeviceID)
				.put("linkedDeviceID", linkedDeviceID).put("linkType", linkType).put("linkedDeviceGUID", linked.optString("DGUID"))
				.put("linkedDeviceNick", linked.optString("DNick")).put("linkedDeviceName", linked.optString("DName"))
				.put("linkedDeviceCellNumber", linked.optString("DCellNumber")).put("shareMyHistory", true)
				.put("scheduledTracking", false).put("ColorIndex", 0);
		for (String day : new String[] {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"})
			link.put("S" + day, false).put("S" + day + "Start", "08:00").put("S" + day + "End", "17:00");
		group(masterDeviceID, 1).getJSONArray("Members").put(linkedDeviceID);
		links.add(link);
		return link;
	}

	private JSONObject knownDevice(int id) throws Fail {
		JSONObject device = device(id);
		if (device == null)
			throw new Fail("Unknown device " + id);
		return device;
	}

	private String newDevice(JSONObject req) throws Exception {
		JSONObject account = account(req.getString("deviceAccount"));
		if (account == null)
			throw new Fail("There is no account for " + req.getString("deviceAccount"));
		int accountID = account.getInt("id");
		JSONObject master = null;
		for (JSONObject device : devices)
			if (master == null && device.optInt("DAccountID") == accountID)
				master = device;
		String guid;
		do {
			guid = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
		} while (findString(devices, "DGUID", guid));
		String dueDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US)
				.format(new Date(System.currentTimeMillis() + 365 * 86400000L));
		int id = ++lastDeviceID;
		JSONObject device = new JSONObject().put("MasterDeviceID", master == null ? id : master.getInt("DeviceID"))
				.put("DeviceID", id).put("DAccountID", accountID).put("DGUID", guid)
				.put("DNick", req.getString("deviceNick")).put("DName", req.getString("deviceName"))
				.put("DCellNumber", req.optString("deviceCellNumber")).put("DReference", req.optString("deviceReference"))
				.put("DStatus", 1).put("DueDate", dueDate).put("DMinReportInterval", 30).put("DReportInterval", 30)
				.put("DSpeedLimitAlert", false).put("DSpeedLimit", 80).put("DSpeedLimitUnit", 0)
				.put("DGeofenceAlert", false).put("DDwellTimeAlert", false).put("DMaxDwellTime", 60)
				.put("DPlanType", 0).put("DMasterDevice", master == null).put("DAllowInvitations", true)
				.put("DDeviceType", 0).put("DScheduledTracking", false)
				.put("ShareMyLocation", true).put("ShareMyHistory", true);
		for (String day : new String[] {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"})
			device.put("D" + day, false).put("D" + day + "Start", "08:00").put("D" + day + "End", "17:00");
		devices.add(device);
		return new JSONObject().put("AccountID", accountID).put("AccountEMail", account.getString("email"))
				.put("AccDeviceID", id).put("AccDeviceGUID", guid).put("AccDeviceStatus", device.getInt("DStatus"))
				.put("AccDeviceDueDate", dueDate).put("AccDeviceMinReportInterval", device.getInt("DMinReportInterval"))
				.put("AccMasterDevice", master == null).toString();
	}

	private static boolean findString(List<JSONObject> list, String key, String value) {
		for (JSONObject item : list)
			if (value.equals(item.optString(key)))
				return true;
		return false;
	}

	private String keep(List<JSONObject> list, JSONObject req, int deviceID) throws Fail {
		knownDevice(deviceID);
		list.add(req);
		return "";
	}

	// A clocking is sent again at check-out (same device and id): it replaces the check-in's record.
	private String clocking(JSONObject req) throws Exception {
		int deviceID = req.getInt("DeviceID"), id = req.getInt("id");
		knownDevice(deviceID);
		clockings.removeIf(c -> c.optInt("DeviceID") == deviceID && c.optInt("id") == id);
		clockings.add(req);
		return "";
	}

	// Kept for the target device as unread (Status 1); the reply marks the sender's row sent (status 2).
	private String message(JSONObject req) throws Exception {
		knownDevice(req.getInt("msgToDevID"));
		messages.add(new JSONObject().put("id", messages.size() + 1).put("AccountID", req.getInt("devAccID"))
				.put("DeviceID", req.getInt("devID")).put("DeviceNick", req.getString("devNick"))
				.put("MobileID", req.getLong("mobileID")).put("DeviceToID", req.getInt("msgToDevID"))
				.put("DeviceToNick", req.getString("msgToDevNick")).put("DateRec", req.getString("msgDate"))
				.put("Status", 1).put("Message", req.getString("msgText")));
		return new JSONObject().put("mobileID", req.getLong("mobileID")).put("status", 2).toString();
	}

	// The messages devID sent to devToID are read (Status 2).
	private String messagesRead(int devID, int devToID) throws Exception {
		for (JSONObject m : messages)
			if (m.getInt("DeviceID") == devID && m.getInt("DeviceToID") == devToID)
				m.put("Status", 2);
		return "";
	}

	/** Records a SIOCS registration or clocking (devID, IMEI, UserName, TranType); answers their count. */
	private String siocsTran(JSONObject req) {
		siocsTrans.add(req);
		return String.valueOf(siocsTrans.size());
	}

	// Check-in/out, zone in/out, SOS and speed reports alert the devices tracking the reporter; zone alerts name the zones.
	private String report(JSONObject req) throws Exception {
		int deviceID = req.getInt("DeviceID"), type = req.getInt("LTReportType");
		keep(reports, req, deviceID);
		if (List.of(4, 5, 6, 7, 10, 13).contains(type)) {
			String notes = "";
			JSONArray geoTrans = req.optJSONArray("GeoTran");
			for (int i = 0; geoTrans != null && i < geoTrans.length(); i++)
				for (JSONObject zone : zones)
					if (zone.optInt("DGDeviceID") == deviceID && zone.optInt("DevGeoID") == geoTrans.getJSONObject(i).getInt("DevGeoID"))
						notes += (notes.isEmpty() ? "" : ", ") + zone.optString("DGName");
			JSONObject device = device(deviceID);
			alert(deviceID, new JSONObject().put("ReportTypeID", type).put("Date", req.getString("LTDate"))
					.put("Latitude", req.getDouble("LTLatitude")).put("Longitude", req.getDouble("LTLongitude"))
					.put("Notes", notes).put("Address", req.optString("LTAddress")).put("ReferenceValue", device.optInt("DSpeedLimit"))
					.put("CurrentValue", req.getDouble("LTSpeed")).put("ValueUnit", device.optInt("DSpeedLimitUnit")));
		}
		return "";
	}

	// A device exception alerts as type 19 with its code as the current value.
	private String exception(JSONObject req) throws Exception {
		keep(exceptions, req, req.getInt("exdevID"));
		alert(req.getInt("exdevID"), new JSONObject().put("ReportTypeID", 19).put("Date", req.getString("exDate"))
				.put("Latitude", 0).put("Longitude", 0).put("Notes", "").put("Address", "").put("ReferenceValue", 0)
				.put("CurrentValue", req.getInt("exCode")).put("ValueUnit", 0));
		return "";
	}

	// One copy of the alert for each device tracking deviceID.
	private void alert(int deviceID, JSONObject alert) throws Exception {
		JSONObject device = device(deviceID);
		alert.put("TriggeredByDeviceID", deviceID).put("TriggeredByNick", device.optString("DNick"))
				.put("TriggeredByName", device.optString("DName")).put("Status", 0).put("ReferenceID", 0);
		for (JSONObject link : links)
			if (link.getInt("linkedDeviceID") == deviceID)
				alerts.add(new JSONObject(alert.toString()).put("DeviceAlertID", alerts.size() + 1).put("DeviceID", link.getInt("masterDeviceID")));
	}

	// The device's settings, its new alerts and messages (each sent once), invitations, zones and flags.
	private String sync(JSONObject req) throws Exception {
		int id = req.getInt("devID");
		if (removed.remove(id))
			return new JSONObject().put("Removed", true).toString();
		JSONObject device = knownDevice(id);
		// A paid in-app purchase raises the device to at least the premium plan.
		if (req.optBoolean("InAppPurchased") && device.optInt("DPlanType") < 1)
			device.put("DPlanType", 1);
		return new JSONObject().put("Device", device).put("Alerts", select(alerts, "DeviceID", id, true))
				.put("Messages", select(messages, "DeviceToID", id, true)).put("PendingInvitations", pendingInvitations.getOrDefault(id, 0))
				.put("GeoZones", select(zones, "DGDeviceID", id, false)).put("ReportNow", reportNow.remove(id)).toString();
	}

	// The items whose key holds id; with once, only those not selected with once before.
	private JSONArray select(List<JSONObject> list, String key, int id, boolean once) {
		JSONArray selected = new JSONArray();
		for (JSONObject item : list)
			if (item.optInt(key) == id && (!once || delivered.add(item)))
				selected.put(item);
		return selected;
	}

	/**
	 * Adds (action 0) or replaces (action 1) one of the account's geofences with the links sent
	 * (GeoData and GeoLinks are JSON text); new geofences and links get IDs, links keep their order.
	 * Answers "/geoedit" then the request's keys with the stored geofence as geoData.
	 */
	private String geoEdit(JSONObject req) throws Exception {
		int accountID = req.getInt("devAcc"), action = req.getInt("action");
		knownDevice(req.getInt("devID"));
		JSONObject geofence = new JSONObject(req.getString("GeoData")).put("DGAccountID", accountID);
		int index = geofences.size();
		if (action == 0)
			geofence.put("DevGeo_ID", ++lastGeofenceID);
		else {
			index = -1;
			for (int i = 0; i < geofences.size(); i++)
				if (geofences.get(i).getInt("DevGeo_ID") == req.getInt("geoID") && geofences.get(i).getInt("DGAccountID") == accountID)
					index = i;
			if (index < 0)
				throw new Fail("Unknown geofence " + req.getInt("geoID"));
			geofences.remove(index);
		}
		JSONArray links = new JSONArray(req.getString("GeoLinks"));
		for (int i = 0; i < links.length(); i++) {
			JSONObject link = links.getJSONObject(i).put("DGLDevGeoID", geofence.getInt("DevGeo_ID"));
			if (link.getInt("DevGeoLink_ID") == 0)
				link.put("DevGeoLink_ID", ++lastGeoLinkID);
		}
		geofences.add(index, geofence.put("DGGeoLinks", links));
		return "/geoedit" + new JSONObject().put("devAcc", accountID).put("devID", req.getInt("devID")).put("action", action)
				.put("geoID", geofence.getInt("DevGeo_ID")).put("geoData", geofence);
	}

	// The account's geofences become the zones of their linked devices (In or Out on), which /devsync sends.
	private String notifyZones(int accountID) throws Exception {
		zones.removeIf(zone -> zone.optInt("DGAccountID") == accountID);
		for (JSONObject geofence : geofences)
			if (geofence.getInt("DGAccountID") == accountID)
				for (int i = 0; i < geofence.getJSONArray("DGGeoLinks").length(); i++) {
					JSONObject link = geofence.getJSONArray("DGGeoLinks").getJSONObject(i);
					if (link.optBoolean("DGLIn") || link.optBoolean("DGLOut"))
						zones.add(new JSONObject().put("DevGeoID", geofence.getInt("DevGeo_ID")).put("DGAccountID", accountID)
								.put("DGDeviceID", link.getInt("DGLDeviceID")).put("DGLatitude", geofence.getDouble("DGLatitude"))
								.put("DGLongitude", geofence.getDouble("DGLongitude")).put("DGRadius", geofence.getDouble("DGRadius"))
								.put("DGGeoType", geofence.getInt("DGGeoType")).put("DGName", geofence.optString("DGName"))
								.put("DGLIn", link.optBoolean("DGLIn")).put("DGLOut", link.optBoolean("DGLOut")));
				}
		return "";
	}

	// A device may ask about itself or a device it tracks (for history, one that shares its history).
	private void checkTracked(int deviceID, int otherID, boolean history) throws Fail {
		for (JSONObject link : links)
			if (link.optInt("masterDeviceID") == deviceID && link.optInt("linkedDeviceID") == otherID && (!history || link.optBoolean("shareMyHistory")))
				return;
		if (deviceID != otherID)
			throw new Fail((history ? "No shared history of device " : "Not tracking device ") + otherID);
	}

	// The device's reports on historyDate from historyTimeFrom to historyTimeTo (HH:mm, both included), oldest first.
	private JSONArray history(JSONObject req) throws Exception {
		int id = req.getInt("historyDevID");
		checkTracked(req.getInt("devID"), id, true);
		String day = req.getString("historyDate") + " ", from = day + req.getString("historyTimeFrom"), to = day + req.getString("historyTimeTo");
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject report : reports) {
			String date = report.optString("LTDate");
			if (report.optInt("DeviceID") == id && date.compareTo(from) >= 0 && date.substring(0, Math.min(16, date.length())).compareTo(to) <= 0)
				found.add(report);
		}
		found.sort((a, b) -> a.optString("LTDate").compareTo(b.optString("LTDate")));
		JSONArray answer = new JSONArray();
		for (JSONObject r : found)
			answer.put(new JSONObject().put("AccDevice_ID", id).put("ReportDate", r.optString("LTDate")).put("ReportDateTo", r.optString("LTDate"))
					.put("Latitude", r.optDouble("LTLatitude")).put("Longitude", r.optDouble("LTLongitude")).put("Speed", r.optDouble("LTSpeed", 0))
					.put("Altitude", r.optDouble("LTAltitude", 0)).put("Accuracy", r.optDouble("LTAccuracy", 0)).put("Provider", r.optString("LTProvider"))
					.put("BatteryLevel", r.optDouble("LTBaterryLevel", 0)).put("ReportType", r.optInt("LTReportType"))
					.put("NetworkStatus", r.optInt("LTNetworkStatus")).put("Address", r.optString("LTAddress")));
		return answer;
	}

	// The tracked device hears "report now" on its next /devsync.
	private String updateLocation(JSONObject req) throws Exception {
		checkTracked(req.getInt("devID"), req.getInt("requestDevID"), false);
		requestReport(req.getInt("requestDevID"));
		return "";
	}

	private String command(JSONObject req) throws Exception {
		checkTracked(req.getInt("devID"), req.getInt("trackerID"), false);
		commands.add(req);
		return "";
	}

	private JSONObject accountDevice(JSONObject req, String key) throws Exception {
		JSONObject device = knownDevice(req.getInt(key));
		if (device.optInt("DAccountID") != req.getInt("DAccountID"))
			throw new Fail("Device " + req.getInt(key) + " is not of account " + req.getInt("DAccountID"));
		return device;
	}

	// The account's device takes the settings sent (MyDevices.ToJSON); its identity, status, due date and plan stay the server's.
	private String updateDevice(JSONObject req) throws Exception {
		JSONObject device = accountDevice(req, "DeviceID");
		Set<String> kept = Set.of("MasterDeviceID", "DeviceID", "DAccountID", "DGUID", "DStatus", "DueDate", "DMinReportInterval", "DPlanType", "DDeviceType", "colorIndex");
		for (java.util.Iterator<String> keys = req.keys(); keys.hasNext(); ) {
			String key = keys.next();
			if (!kept.contains(key))
				device.put(key, req.get(key));
		}
		return "";
	}

	// A master device removes another device of its account, and its links; that device's next /devsync says removed.
	private String removeDevice(JSONObject req) throws Exception {
		JSONObject master = accountDevice(req, "MasterDeviceID"), device = accountDevice(req, "DeviceID");
		if (!master.optBoolean("DMasterDevice") || master == device)
			throw new Fail("Device " + req.getInt("MasterDeviceID") + " cannot remove device " + req.getInt("DeviceID"));
		devices.remove(device);
		links.removeIf(link -> link.optInt("masterDeviceID") == req.optInt("DeviceID") || link.optInt("linkedDeviceID") == req.optInt("DeviceID"));
		markRemoved(req.getInt("DeviceID"));
		return "";
	}

	/** Adds a group of deviceID holding the given devices it tracks, numbered after its others; returns it. */
	public JSONObject addGroup(int deviceID, String name, int... members) throws Exception {
		JSONObject group = new JSONObject().put("DeviceID", deviceID).put("MobileGroup_ID", groups(deviceID).size() + 1)
				.put("Name", name).put("Members", new JSONArray());
		for (int member : members)
			group.getJSONArray("Members").put(member);
		groups.add(group);
		return group;
	}

	// The device's groups; the first is its main group (1, "Main"), made with every device it tracks, which new links join.
	private List<JSONObject> groups(int deviceID) throws Exception {
		List<JSONObject> own = new ArrayList<>();
		for (JSONObject group : groups)
			if (group.getInt("DeviceID") == deviceID)
				own.add(group);
		if (own.isEmpty()) {
			JSONObject main = new JSONObject().put("DeviceID", deviceID).put("MobileGroup_ID", 1).put("Name", "Main")
					.put("Members", new JSONArray());
			for (JSONObject link : tracked(deviceID))
				main.getJSONArray("Members").put(link.getInt("linkedDeviceID"));
			groups.add(main);
			own.add(main);
		}
		return own;
	}

	private JSONObject group(int deviceID, int groupID) throws Exception {
		for (JSONObject group : groups(deviceID))
			if (group.getInt("MobileGroup_ID") == groupID)
				return group;
		throw new Fail("Unknown group " + groupID);
	}

	private List<JSONObject> tracked(int deviceID) {
		List<JSONObject> tracked = new ArrayList<>();
		for (JSONObject link : links)
			if (link.optInt("masterDeviceID") == deviceID)
				tracked.add(link);
		return tracked;
	}

	private static boolean has(JSONArray ids, int id) throws Exception {
		for (int i = 0; i < ids.length(); i++)
			if (ids.getInt(i) == id)
				return true;
		return false;
	}

	/**
	 * /devlreq: the device's groups (groupList, members it still tracks as LinkDevice_ID) and
	 * deviceList: itself (its PlanType) then each device it tracks with its latest report (zeros
	 * without one), named as the link names it and in the link's schedule or not.
	 */
	private String trackLists(int deviceID) throws Exception {
		JSONArray deviceList = new JSONArray().put(new JSONObject().put("Device_ID", deviceID)
				.put("PlanType", knownDevice(deviceID).getInt("DPlanType"))), groupList = new JSONArray();
		for (JSONObject link : tracked(deviceID)) {
			JSONObject device = device(link.getInt("linkedDeviceID")), last = new JSONObject();
			for (JSONObject report : reports)
				if (report.getInt("DeviceID") == device.getInt("DeviceID") && report.getString("LTDate").compareTo(last.optString("LTDate")) >= 0)
					last = report;
			JSONObject td = new JSONObject().put("Device_ID", device.getInt("DeviceID")).put("Nick", link.optString("linkedDeviceNick"))
					.put("Name", link.optString("linkedDeviceName")).put("CellNumber", link.optString("linkedDeviceCellNumber"))
					.put("Reference", device.optString("DReference")).put("Status", device.optInt("DStatus"))
					.put("ReportDate", last.optString("LTDate")).put("Latitude", last.optDouble("LTLatitude", 0))
					.put("Longitude", last.optDouble("LTLongitude", 0)).put("Speed", last.optDouble("LTSpeed", 0))
					.put("Altitude", last.optDouble("LTAltitude", 0)).put("Accuracy", last.optDouble("LTAccuracy", 0))
					.put("Provider", last.optString("LTProvider")).put("BatteryLevel", last.optDouble("LTBaterryLevel", 0))
					.put("ReportType", last.optInt("LTReportType")).put("NetworkStatus", last.optInt("LTNetworkStatus"))
					.put("PlanType", device.optInt("DPlanType")).put("DeviceType", device.optInt("DDeviceType"))
					.put("InTrackingSchedule", inSchedule(link));
			// Tracker boxes' inputs, outputs and model, kept under these names on the device.
			for (String key : new String[] {"LastIOStatus", "LastDOStatus", "DTBDI", "DTBDO"})
				td.put(key, device.optInt(key));
			for (String key : new String[] {"DIDescriptions", "DODescriptions", "DIReference", "DOReference", "DTBBrand", "DTBModel", "DTBProtocol", "DTBProtocolVersion"})
				td.put(key, device.optString(key));
			deviceList.put(td);
		}
		for (JSONObject group : groups(deviceID)) {
			JSONArray members = new JSONArray();
			for (JSONObject link : tracked(deviceID))
				if (has(group.getJSONArray("Members"), link.getInt("linkedDeviceID")))
					members.put(new JSONObject().put("LinkDevice_ID", link.getInt("linkedDeviceID")));
			groupList.put(new JSONObject().put("MobileGroup_ID", group.getInt("MobileGroup_ID")).put("Name", group.getString("Name"))
					.put("GroupDevices", members));
		}
		return new JSONObject().put("groupList", groupList).put("deviceList", deviceList).toString();
	}

	// No schedule, or today's day on and the time within its range.
	private static boolean inSchedule(JSONObject link) throws Exception {
		if (!link.optBoolean("scheduledTracking"))
			return true;
		Date now = new Date();
		String day = new SimpleDateFormat("EEE", Locale.US).format(now), time = new SimpleDateFormat("HH:mm", Locale.US).format(now);
		return link.optBoolean("S" + day) && time.compareTo(link.getString("S" + day + "Start")) >= 0
				&& time.compareTo(link.getString("S" + day + "End")) <= 0;
	}

	/** /myglnlreq: the device's links, each selected when its device is in the group. */
	private String groupLinks(int deviceID, int groupID) throws Exception {
		JSONArray members = group(deviceID, groupID).getJSONArray("Members"), answer = new JSONArray();
		for (JSONObject link : tracked(deviceID))
			answer.put(new JSONObject().put("masterDeviceID", deviceID).put("mobileGroupID", groupID)
					.put("deviceLinkID", link.getInt("deviceLinkID")).put("linkedDeviceID", link.getInt("linkedDeviceID"))
					.put("linkType", link.getInt("linkType")).put("linkedDeviceNick", link.optString("linkedDeviceNick"))
					.put("linkedDeviceName", link.optString("linkedDeviceName"))
					.put("selected", has(members, link.getInt("linkedDeviceID"))));
		return answer.toString();
	}

	/** /myglnupdate: renames the group; the devices of its selected links (JSON text) become its members. */
	private String updateGroup(JSONObject req) throws Exception {
		JSONObject group = group(req.getInt("deviceID"), req.getInt("mobileGroupID"));
		JSONArray links = new JSONArray(req.getString("myGroupLinksString")), members = new JSONArray();
		for (int i = 0; i < links.length(); i++)
			if (links.getJSONObject(i).getBoolean("selected"))
				members.put(links.getJSONObject(i).getInt("linkedDeviceID"));
		group.put("Name", req.getString("name")).put("Members", members);
		return "";
	}

	private static final String SHARING = "shareMyHistory|scheduledTracking|S(Sun|Mon|Tue|Wed|Thu|Fri|Sat)(Start|End)?";

	// Copies a sharing choice (shareMyHistory, scheduledTracking, SSun, SSunStart, SSunEnd...).
	private static JSONObject share(JSONObject to, JSONObject from) throws Exception {
		for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
			String key = keys.next();
			if (key.matches(SHARING))
				to.put(key, from.get(key));
		}
		return to;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date());
	}

	// A link's master changes its sharing choice; links of type 0 are read-only.
	private String updateLink(JSONObject req) throws Exception {
		for (JSONObject link : links)
			if (link.getInt("deviceLinkID") == req.getInt("deviceLinkID") && link.getInt("masterDeviceID") == req.getInt("masterDeviceID")
					&& link.getInt("linkType") != 0) {
				share(link, req);
				return "";
			}
		throw new Fail("Unknown link " + req.getInt("deviceLinkID"));
	}

	private static String refusal(String retCode) throws Exception {
		return new JSONObject().put("Success", false).put("RetCode", retCode).toString();
	}

	/**
	 * An invitation by GUID (DIType 0) or by e-mail (DIType 1: for the master device of the account
	 * with that e-mail, if there is one yet). A refusal answers Success false and its RetCode.
	 */
	private String invite(JSONObject req) throws Exception {
		int hostID = req.getInt("deviceID");
		knownDevice(hostID);
		String guid = req.getString("deviceGUID"), email = req.getString("email");
		JSONObject account = account(email), invitee = null;
		for (JSONObject device : devices)
			if (guid.isEmpty() ? account != null && device.optInt("DAccountID") == account.getInt("id") && device.optBoolean("DMasterDevice")
					: device.optString("DGUID").equalsIgnoreCase(guid))
				invitee = device;
		if (invitee == null && !guid.isEmpty())
			return refusal("UNKNOWN_DEVICE");
		int id = invitee == null ? 0 : invitee.getInt("DeviceID");
		if (id == hostID)
			return refusal("OWN_DEVICE");
		if (invitee != null && !invitee.optBoolean("DAllowInvitations", true))
			return refusal("INVITATIONS_NOT_ALLOWED");
		for (JSONObject link : links)
			if (link.getInt("masterDeviceID") == hostID && link.getInt("linkedDeviceID") == id)
				return refusal("ALREADY_LINKED");
		for (JSONObject invitation : invitations)
			if (invitation.getInt("DIHostDeviceID") == hostID && invitation.getInt("DIStatus") < 2
					&& (id == 0 ? invitation.getString("DIEmail").equalsIgnoreCase(email) : invitation.getInt("DIDeviceID") == id))
				return refusal("ALREADY_INVITED");
		invitations.add(share(new JSONObject().put("DeviceInvitationID", ++lastInvitationID).put("DIHostDeviceID", hostID)
				.put("DIDeviceID", id).put("DIDate", now()).put("DIType", guid.isEmpty() ? 1 : 0).put("DIGUID", "").put("DINick", "")
				.put("DIName", req.getString("name")).put("cellNumber", "").put("DIEmail", email).put("DIStatus", 0), req));
		countInvitations(id);
		return new JSONObject().put("Success", true).toString();
	}

	private void countInvitations(int deviceID) throws Exception {
		int count = 0;
		for (JSONObject invitation : invitations)
			if (invitation.getInt("DIDeviceID") == deviceID && invitation.getInt("DIStatus") < 2)
				count++;
		pendingInvitations.put(deviceID, count);
	}

	// The device's invitations, sent (any status) or received (unanswered), each naming the other device (an e-mail one its invitee as typed).
	private String invitationList(int deviceID) throws Exception {
		JSONArray answer = new JSONArray();
		for (JSONObject invitation : invitations) {
			boolean sent = invitation.getInt("DIHostDeviceID") == deviceID;
			if (!sent && (invitation.getInt("DIDeviceID") != deviceID || invitation.getInt("DIStatus") >= 2))
				continue;
			JSONObject item = new JSONObject();
			for (Iterator<String> keys = invitation.keys(); keys.hasNext(); ) {
				String key = keys.next();
				item.put(!key.matches(SHARING) ? key : "DI" + (key.startsWith("S") ? key.substring(1)
						: Character.toUpperCase(key.charAt(0)) + key.substring(1)), invitation.get(key));
			}
			JSONObject other = device(invitation.getInt(sent ? "DIDeviceID" : "DIHostDeviceID"));
			if (other != null && !(sent && invitation.getInt("DIType") == 1))
				item.put("DIGUID", other.optString("DGUID")).put("DINick", other.optString("DNick"))
						.put("DIName", other.optString("DName")).put("cellNumber", other.optString("DCellNumber"));
			answer.put(item);
		}
		return "/peinvlreq" + answer;
	}

	/**
	 * Actions: 1 the host saves its sharing choice, 2 deletes; 3 the invitee accepts (a link each
	 * way, each with its master's sharing choice; alert 16 for the host), 4 rejects (alert 17).
	 */
	private String answerInvitation(JSONObject req) throws Exception {
		JSONObject invitation = null;
		for (JSONObject item : invitations)
			if (item.getInt("DeviceInvitationID") == req.getInt("deviceInvitationID"))
				invitation = item;
		int action = req.getInt("action");
		if (invitation == null || action < 1 || action > 4
				|| req.getInt("requesterID") != invitation.getInt(action <= 2 ? "DIHostDeviceID" : "DIDeviceID"))
			throw new Fail("Unknown invitation " + req.getInt("deviceInvitationID"));
		int hostID = invitation.getInt("DIHostDeviceID"), id = invitation.getInt("DIDeviceID");
		if (action == 1)
			share(invitation, req);
		else if (action == 4)
			invitation.put("DIStatus", 2);
		else
			invitations.remove(invitation);
		if (action == 3) {
			share(addLink(hostID, id, 1), invitation);
			share(addLink(id, hostID, 1), req);
		}
		if (action >= 3) {
			JSONObject invitee = device(id);
			alerts.add(new JSONObject().put("DeviceAlertID", alerts.size() + 1).put("DeviceID", hostID).put("ReportTypeID", action == 3 ? 16 : 17)
					.put("Date", now()).put("Latitude", 0).put("Longitude", 0).put("Notes", "").put("Address", "").put("ReferenceValue", 0)
					.put("CurrentValue", 0).put("ValueUnit", 0).put("TriggeredByDeviceID", id).put("TriggeredByNick", invitee.optString("DNick"))
					.put("TriggeredByName", invitee.optString("DName")).put("Status", 0).put("ReferenceID", 0));
		}
		countInvitations(id);
		return "";
	}
}
