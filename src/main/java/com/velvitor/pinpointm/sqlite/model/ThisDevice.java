/*
 * Holds one account's settings for a device as a mutable bean: identity and contact strings, a
 * status and due-date text, reporting intervals, speed, geofence and dwell-time alert options,
 * plan and purchase state, and a per-weekday tracking window. The no-argument constructor fills
 * every field with a fixed default and stamps DueDate with the current local time. The full
 * constructor copies each argument as given. After construction, values change only through the
 * one-line setters and are read back through matching getters. No member validates a value or
 * keeps two fields consistent with each other.
 */
package com.velvitor.pinpointm.sqlite.model;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ThisDevice {
    /**
     * Numeric identifiers default to 0 in the no-argument constructor; nothing here checks that
     * AccountID and DeviceID refer to each other.
     */
    private int AccountID;
    private String AccountEMail;
    private int DeviceID;
    /**
     * DGUID, DNick, DName, DCellNumber and DReference are free text with no format check; they
     * start as empty strings, not null.
     */
    private String DGUID;
    private String DNick;
    private String DName;
    private String DCellNumber;
    private String DReference;
    private int DStatus;
    /**
     * DueDate is kept as text rather than as a Date, so any string a caller stores is accepted,
     * and ordering depends on the caller parsing it.
     */
    private String DueDate;
    /**
     * Both intervals default to 30, but the class never compares them, so DReportInterval can be
     * set below DMinReportInterval.
     */
    private int DMinReportInterval;
    private int DReportInterval;
    private boolean DSpeedLimitAlert;
    private int DSpeedLimit;
    /**
     * DSpeedLimitUnit is an int code stored next to DSpeedLimit; the default pairs a limit of 80
     * with code 0, and the class gives the code no meaning itself.
     */
    private int DSpeedLimitUnit;
    private boolean DGeofenceAlert;
    private boolean DDwellTimeAlert;
    private int DMaxDwellTime;
    private int DPlanType;
    private boolean DMasterDevice;
    private boolean DAllowInvitations;
    /**
     * Each weekday has an on/off flag plus start and end strings; times are never parsed, so an
     * end earlier than the start or a malformed value is stored unchanged.
     */
    private boolean DScheduledTracking;
    private boolean DSun;
    private String DSunStart;
    private String DSunEnd;
    private boolean DMon;
    private String DMonStart;
    private String DMonEnd;
    private boolean DTue;
    private String DTueStart;
    private String DTueEnd;
    private boolean DWed;
    private String DWedStart;
    private String DWedEnd;
    private boolean DThu;
    private String DThuStart;
    private String DThuEnd;
    private boolean DFri;
    private String DFriStart;
    private String DFriEnd;
    private boolean DSat;
    private String DSatStart;
    private String DSatEnd;
    private boolean InAppPurchased;
    private String PurchasedPlan;

    public ThisDevice() {
        // A fresh formatter per construction means no SimpleDateFormat instance is shared across
        // threads; it uses the default locale and time zone, so DueDate reflects the device's
        // local clock.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        // The current moment becomes a 19-character string: a four-digit year and two-digit month
        // and day separated by slashes, a space, then 24-hour time with seconds.
        String curDateTime = sdf.format(new Date());

        // Strings default to empty rather than null, so a default object's String getters never
        // return null until a setter or the full constructor stores one.
        this.AccountID = 0;
        this.AccountEMail = "";
        this.DeviceID = 0;
        this.DGUID = "";
        this.DNick = "";
        this.DName = "";
        this.DCellNumber = "";
        this.DReference = "";
        this.DStatus = 0;
        // DueDate starts at the construction time, not at an earlier or empty value.
        this.DueDate = curDateTime;
        this.DMinReportInterval = 30;
        this.DReportInterval = 30;
        this.DSpeedLimitAlert = false;
        this.DSpeedLimit = 80;
        this.DSpeedLimitUnit = 0;
        this.DGeofenceAlert = false;
        this.DDwellTimeAlert = false;
        this.DMaxDwellTime = 60;
        this.DPlanType = 0;
        this.DMasterDevice = false;
        this.DAllowInvitations = false;
        this.DScheduledTracking = false;
        // Every weekday starts disabled with the same 08:00 to 17:00 window, so turning a day on
        // with setDMon and the like, without setting times, gives that window.
        this.DSun = false;
        this.DSunStart = "08:00";
        this.DSunEnd = "17:00";
        this.DMon = false;
        this.DMonStart = "08:00";
        this.DMonEnd = "17:00";
        this.DTue = false;
        this.DTueStart = "08:00";
        this.DTueEnd = "17:00";
        this.DWed = false;
        this.DWedStart = "08:00";
        this.DWedEnd = "17:00";
        this.DThu = false;
        this.DThuStart = "08:00";
        this.DThuEnd = "17:00";
        this.DFri = false;
        this.DFriStart = "08:00";
        this.DFriEnd = "17:00";
        this.DSat = false;
        this.DSatStart = "08:00";
        this.DSatEnd = "17:00";
        this.InAppPurchased = false;
        this.PurchasedPlan = "";
    }

    /**
     * Stores all 45 arguments verbatim with no defaults or checks, so null strings pass straight
     * through. DName precedes DNick in the parameter list, the reverse of the field order, and the
     * parameter DAllowInvitation feeds the field DAllowInvitations.
     */
    public ThisDevice(int AccountID, String AccountEMail, int DeviceID, String DGUID, String DName, String DNick, String DCellNumber,
                      String DReference, int DStatus, String DueDate, int DMinReportInterval, int DReportInterval, boolean DSpeedLimitAlert,
                      int DSpeedLimit, int DSpeedLimitUnit, boolean DGeofenceAlert, boolean DDwellTimeAlert, int DMaxDwellTime,
                      int DPlanType, boolean DMasterDevice, boolean DAllowInvitation , boolean DScheduledTracking,
                      boolean DSun, String DSunStart, String DSunEnd,
                      boolean DMon, String DMonStart, String DMonEnd,
                      boolean DTue, String DTueStart, String DTueEnd,
                      boolean DWed, String DWedStart, String DWedEnd,
                      boolean DThu, String DThuStart, String DThuEnd,
                      boolean DFri, String DFriStart, String DFriEnd,
                      boolean DSat, String DSatStart, String DSatEnd,
                      boolean InAppPurchased, String PurchasedPlan) {

        this.AccountID = AccountID;
        this.AccountEMail = AccountEMail;
        this.DeviceID = DeviceID;
        this.DGUID = DGUID;
        // Both are Strings, so a caller that swaps the name and nick arguments compiles and stores
        // them in the wrong fields without any error.
        this.DName = DName;
        this.DNick = DNick;
        this.DCellNumber = DCellNumber;
        this.DReference = DReference;
        this.DStatus = DStatus;
        // Unlike the no-argument constructor, DueDate is not stamped with the current time; an
        // empty or null argument is kept as is.
        this.DueDate = DueDate;
        this.DMinReportInterval = DMinReportInterval;
        this.DReportInterval = DReportInterval;
        this.DSpeedLimitAlert = DSpeedLimitAlert;
        this.DSpeedLimit = DSpeedLimit;
        this.DSpeedLimitUnit = DSpeedLimitUnit;
        this.DGeofenceAlert = DGeofenceAlert;
        this.DDwellTimeAlert = DDwellTimeAlert;
        this.DMaxDwellTime = DMaxDwellTime;
        this.DPlanType = DPlanType;
        this.DMasterDevice = DMasterDevice;
        this.DAllowInvitations = DAllowInvitation;
        this.DScheduledTracking = DScheduledTracking;
        this.DSun = DSun;
        this.DSunStart = DSunStart;
        this.DSunEnd = DSunEnd;
        this.DMon = DMon;
        this.DMonStart = DMonStart;
        this.DMonEnd = DMonEnd;
        this.DTue = DTue;
        this.DTueStart = DTueStart;
        this.DTueEnd = DTueEnd;
        this.DWed = DWed;
        this.DWedStart = DWedStart;
        this.DWedEnd = DWedEnd;
        this.DThu = DThu;
        this.DThuStart = DThuStart;
        this.DThuEnd = DThuEnd;
        this.DFri = DFri;
        this.DFriStart = DFriStart;
        this.DFriEnd = DFriEnd;
        this.DSat = DSat;
        this.DSatStart = DSatStart;
        this.DSatEnd = DSatEnd;
        this.InAppPurchased = InAppPurchased;
        this.PurchasedPlan = PurchasedPlan;
    }

    /**
     * Each setter is a single assignment with no range, format or null check; the new value is
     * visible to the next getter call at once.
     */
    public void setAccountID(int AccountID) {
        this.AccountID = AccountID;
    }
    public void setAccountEMail(String AccountEMail) {
        this.AccountEMail = AccountEMail;
    }
    public void setDeviceID(int DeviceID) {
        this.DeviceID = DeviceID;
    }
    public void setDGUID(String DGUID) {
        this.DGUID = DGUID;
    }
    public void setDNick(String DNick) {
        this.DNick = DNick;
    }
    public void setDName(String DName) {
        this.DName = DName;
    }
    public void setDCellNumber(String DCellNumber) {
        this.DCellNumber = DCellNumber;
    }
    public void setDReference(String DReference) {
        this.DReference = DReference;
    }
    public void setDStatus(int DStatus) { this.DStatus = DStatus; }
    public void setDueDate(String DueDate) {
        this.DueDate = DueDate;
    }
    /**
     * Changing the minimum does not touch DReportInterval, so a caller raising it must adjust the
     * report interval itself if the two must stay ordered.
     */
    public void setDMinReportInterval(int DMinReportInterval) {
        this.DMinReportInterval = DMinReportInterval;
    }
    public void setDReportInterval(int DReportInterval) {
        this.DReportInterval = DReportInterval;
    }
    public void setDSpeedLimitAlert(boolean DSpeedLimitAlert) {
        this.DSpeedLimitAlert = DSpeedLimitAlert;
    }
    /**
     * Any int is accepted, including zero and negatives; the unit set through setDSpeedLimitUnit
     * is not consulted.
     */
    public void setDSpeedLimit(int DSpeedLimit) {
        this.DSpeedLimit = DSpeedLimit;
    }
    public void setDSpeedLimitUnit(int DSpeedLimitUnit) {
        this.DSpeedLimitUnit = DSpeedLimitUnit;
    }
    public void setDGeofenceAlert(boolean DGeofenceAlert) {
        this.DGeofenceAlert = DGeofenceAlert;
    }
    public void setDDwellTimeAlert(boolean DDwellTimeAlert) {
        this.DDwellTimeAlert = DDwellTimeAlert;
    }
    /**
     * Accepts any int; no lower bound is enforced here.
     */
    public void setDMaxDwellTime(int DMaxDwellTime) {
        this.DMaxDwellTime = DMaxDwellTime;
    }
    public void setDPlanType(int DPlanType) {
        this.DPlanType = DPlanType;
    }
    public void setDMasterDevice(boolean DMasterDevice) {this.DMasterDevice = DMasterDevice; }
    public void setDAllowInvitations(boolean DAllowInvitations) {this.DAllowInvitations = DAllowInvitations; }
    /**
     * Turning scheduled tracking on does not enable any weekday; the seven day flags must be set
     * separately.
     */
    public void setDScheduledTracking(boolean DScheduledTracking) {
        this.DScheduledTracking = DScheduledTracking;
    }
    public void setDSun(boolean DSun) {
        this.DSun = DSun;
    }
    /**
     * Time strings are stored exactly as passed, without checking the HH:mm shape used by the
     * defaults.
     */
    public void setDSunStart(String DSunStart) {
        this.DSunStart = DSunStart;
    }
    public void setDSunEnd(String DSunEnd) {
        this.DSunEnd = DSunEnd;
    }
    public void setDMon(boolean DMon) {
        this.DMon = DMon;
    }
    public void setDMonStart(String DMonStart) {
        this.DMonStart = DMonStart;
    }
    public void setDMonEnd(String DMonEnd) {
        this.DMonEnd = DMonEnd;
    }
    public void setDTue(boolean DTue) {
        this.DTue = DTue;
    }
    public void setDTueStart(String DTueStart) {
        this.DTueStart = DTueStart;
    }
    public void setDTueEnd(String DTueEnd) {
        this.DTueEnd = DTueEnd;
    }
    public void setDWed(boolean DWed) {
        this.DWed = DWed;
    }
    public void setDWedStart(String DWedStart) {
        this.DWedStart = DWedStart;
    }
    public void setDWedEnd(String DWedEnd) {
        this.DWedEnd = DWedEnd;
    }
    public void setDThu(boolean DThu) {
        this.DThu = DThu;
    }
    public void setDThuStart(String DThuStart) {
        this.DThuStart = DThuStart;
    }
    public void setDThuEnd(String DThuEnd) {
        this.DThuEnd = DThuEnd;
    }
    public void setDFri(boolean DFri) {
        this.DFri = DFri;
    }
    public void setDFriStart(String DFriStart) {
        this.DFriStart = DFriStart;
    }
    public void setDFriEnd(String DFriEnd) {
        this.DFriEnd = DFriEnd;
    }
    public void setDSat(boolean DSat) {
        this.DSat = DSat;
    }
    public void setDSatStart(String DSatStart) {
        this.DSatStart = DSatStart;
    }
    public void setDSatEnd(String DSatEnd) {
        this.DSatEnd = DSatEnd;
    }
    /**
     * Does not change PurchasedPlan; the two purchase fields are written separately.
     */
    public void setInAppPurchased(boolean InAppPurchased) {
        this.InAppPurchased = InAppPurchased;
    }
    public void setPurchasedPlan(String PurchasedPlan) {
        this.PurchasedPlan = PurchasedPlan;
    }

    /**
     * Getters return the stored field directly; the String fields are immutable, so callers cannot
     * change this object through them.
     */
    public int getAccountID() {
        return AccountID;
    }
    public String getAccountEMail() {
        return AccountEMail;
    }
    public int getDeviceID() {
        return DeviceID;
    }
    public String getDGUID() {
        return DGUID;
    }
    public String getDNick() {
        return DNick;
    }
    public String getDName() {
        return DName;
    }
    public String getDCellNumber() {
        return DCellNumber;
    }
    public String getDReference() {
        return DReference;
    }
    public int getDStatus() {
        return DStatus;
    }
    /**
     * Returns whatever text was stored: the construction-time stamp from the no-argument
     * constructor, or the string passed to the full constructor or setDueDate.
     */
    public String getDueDate() {
        return DueDate;
    }
    public int getDMinReportInterval() {
        return DMinReportInterval;
    }
    public int getDReportInterval() {
        return DReportInterval;
    }
    /**
     * Returns the primitive boolean, so there is no null case; a default object yields false.
     */
    public boolean getDSpeedLimitAlert() {
        return DSpeedLimitAlert;
    }
    public int getDSpeedLimit() {
        return DSpeedLimit;
    }
    public int getDSpeedLimitUnit() {
        return DSpeedLimitUnit;
    }
    public boolean getDGeofenceAlert() {
        return DGeofenceAlert;
    }
    public boolean getDDwellTimeAlert() {
        return DDwellTimeAlert;
    }
    public int getDMaxDwellTime() {
        return DMaxDwellTime;
    }
    public int getDPlanType() {
        return DPlanType;
    }
    public boolean getDMasterDevice() {
        return DMasterDevice;
    }
    public boolean getDAllowInvitations() {
        return DAllowInvitations;
    }
    public boolean getDScheduledTracking() {
        return DScheduledTracking;
    }
    /**
     * Day flags and their start and end strings are read independently; a disabled day still
     * returns its stored window.
     */
    public boolean getDSun() {
        return DSun;
    }
    public String getDSunStart() {
        return DSunStart;
    }
    public String getDSunEnd() {
        return DSunEnd;
    }
    public boolean getDMon() {
        return DMon;
    }
    public String getDMonStart() {
        return DMonStart;
    }
    public String getDMonEnd() {
        return DMonEnd;
    }
    public boolean getDTue() {
        return DTue;
    }
    public String getDTueStart() {
        return DTueStart;
    }
    public String getDTueEnd() {
        return DTueEnd;
    }
    public boolean getDWed() {
        return DWed;
    }
    public String getDWedStart() {
        return DWedStart;
    }
    public String getDWedEnd() {
        return DWedEnd;
    }
    public boolean getDThu() {
        return DThu;
    }
    public String getDThuStart() {
        return DThuStart;
    }
    public String getDThuEnd() {
        return DThuEnd;
    }
    public boolean getDFri() {
        return DFri;
    }
    public String getDFriStart() {
        return DFriStart;
    }
    public String getDFriEnd() {
        return DFriEnd;
    }
    public boolean getDSat() {
        return DSat;
    }
    public String getDSatStart() {
        return DSatStart;
    }
    public String getDSatEnd() {
        return DSatEnd;
    }
    public boolean getInAppPurchased() {
        return InAppPurchased;
    }
    public String getPurchasedPlan() {
        return PurchasedPlan;
    }
}
