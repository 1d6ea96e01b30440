/*
 * Holds the settings of one tracked device as a mutable, Serializable bean. It covers identity
 * strings, status and plan values, report intervals, alert settings, sharing flags, a color index
 * and a weekly schedule with an on flag plus start and end text for each day. It is filled by the
 * long positional constructor or by setters and read back unchanged by getters. ToJSON turns the
 * whole set into one JSON string keyed by field name. Every field is a primitive or a String, so
 * default Java serialization covers the object without extra code.
 */
package com.velvitor.pinpointm.sqlite.model;

import java.io.Serializable;

import org.json.JSONObject;

public class MyDevices implements Serializable
{
    /**
     * MasterDeviceID comes from the constructor's first argument and DeviceID from its second;
     * both are plain ints with no check linking them.
     */
    private int MasterDeviceID;
    private int DeviceID;
    private int DAccountID;
    private String DGUID;
    private String DNick;
    private String DName;
    private String DCellNumber;
    private String DReference;
    private int DStatus;
    /**
     * Held as text; nothing in this class parses or validates the date.
     */
    private String DueDate;
    private int DMinReportInterval;
    private int DReportInterval;
    /**
     * Alert flags sit beside their settings, such as DSpeedLimitAlert with DSpeedLimit and
     * DSpeedLimitUnit, but the class never checks one against the other, so a limit is kept even
     * when its alert is off.
     */
    private boolean DSpeedLimitAlert;
    private int DSpeedLimit;
    private int DSpeedLimitUnit;
    private boolean DGeofenceAlert;
    private boolean DDwellTimeAlert;
    private int DMaxDwellTime;
    private int DPlanType;
    private boolean DMasterDevice;
    private boolean DAllowInvitations;
    private int DDeviceType;
    /**
     * The two sharing flags and colorIndex are declared before the schedule but are the last three
     * constructor arguments, so field order is not a guide to argument order.
     */
    private boolean ShareMyLocation;
    private boolean ShareMyHistory;
    private int colorIndex;
    /**
     * Each weekday has a boolean flag plus start and end strings, Sunday first; the times are kept
     * as text, with no check that start precedes end or that a disabled day has no times.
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

    /**
     * Leaves numbers at 0, booleans false and strings null; ToJSON on such an object leaves out
     * the keys whose strings are null.
     */
    public MyDevices()
    {
    }


    /**
     * Takes 47 arguments strictly by position: three ids and five strings first, then status, due
     * date, intervals, alerts, plan and type values. The schedule flag follows, then seven groups
     * of day flag, start and end from Sunday to Saturday, and last the two sharing flags and the
     * color index. Neighbouring arguments often share a type, so the compiler will not catch two
     * of them given in the wrong order.
     */
    public MyDevices(int ApID, int ADeviceID, int DAID, String DGUI, String DNi, String DNa, String DCN, String DRf,
                     int DStatus, String DueD, int ADMinRI, int ADRepInt, boolean ADSpeedLA,
                     int ADSpeedL, int ADSpeedLU, boolean ADGeofenceA, boolean ADDwellTA,
                     int ADMaxDT, int ADPlanT, boolean DMasterDevice, boolean ADAlInvitati, int DDeviceTp,
                     boolean ADSchedTr, boolean ADSun, String ADSunSt, String ADSunEn,
                     boolean ADMon, String ADMonSt, String ADMonEn,
                     boolean ADTue, String ADTueSt, String ADTueEn,
                     boolean ADWed, String ADWedSt, String ADWedEn,
                     boolean ADThu, String ADThuSt, String ADThuEn,
                     boolean ADFri, String ADFriSt, String ADFriEn,
                     boolean ADSat, String ADSatSt, String ADSatEn,
                     boolean SMLocation, boolean SMHistory, int ColorIndex)
    {

        MasterDeviceID = ApID;
        DeviceID = ADeviceID;
        DAccountID = DAID;
        DGUID = DGUI;
        DNick = DNi;
        DName = DNa;
        DCellNumber = DCN;
        DReference = DRf;
        // The parameter has the same name as the field, so this. is required; a bare DStatus =
        // DStatus would assign the parameter to itself and leave the field at 0.
        this.DStatus = DStatus;
        DueDate = DueD;
        DMinReportInterval = ADMinRI;
        DReportInterval = ADRepInt;
        DSpeedLimitAlert = ADSpeedLA;
        DSpeedLimit = ADSpeedL;
        DSpeedLimitUnit = ADSpeedLU;
        DGeofenceAlert = ADGeofenceA;
        DDwellTimeAlert = ADDwellTA;
        DMaxDwellTime = ADMaxDT;
        DPlanType = ADPlanT;
        // Same shadowing as DStatus: without this. the field would stay false.
        this.DMasterDevice = DMasterDevice;
        DAllowInvitations = ADAlInvitati;
        DDeviceType = DDeviceTp;
        DScheduledTracking = ADSchedTr;
        DSun = ADSun;
        DSunStart = ADSunSt;
        DSunEnd = ADSunEn;
        DMon = ADMon;
        DMonStart = ADMonSt;
        DMonEnd = ADMonEn;
        DTue = ADTue;
        DTueStart = ADTueSt;
        DTueEnd = ADTueEn;
        DWed = ADWed;
        DWedStart = ADWedSt;
        DWedEnd = ADWedEn;
        DThu = ADThu;
        DThuStart = ADThuSt;
        DThuEnd = ADThuEn;
        DFri = ADFri;
        DFriStart = ADFriSt;
        DFriEnd = ADFriEn;
        DSat = ADSat;
        DSatStart = ADSatSt;
        DSatEnd = ADSatEn;
        ShareMyLocation = SMLocation;
        ShareMyHistory = SMHistory;
        colorIndex = ColorIndex;

    }

    /**
     * Each setter stores its argument as given and touches only its own field; none validates
     * ranges or keeps related fields consistent.
     */
    public void setMasterDeviceID (int ApID) {
        MasterDeviceID = ApID;
    }

    public void setDeviceID (int ADeviceID)
    {
        DeviceID = ADeviceID;
    }

    public void setDAccountID (int DAID) {
        DAccountID = DAID;
    }

    public void setDGUID(String DGU) {
        DGUID = DGU;
    }

    public void setDNick(String DNi) {
        DNick = DNi;
    }

    public void setDName(String DNa) {
        DName = DNa;
    }

    public void setDCellNumber(String DCN) {
        DCellNumber = DCN;
    }

    public void setDReference(String DRe) {
        DReference = DRe;
    }

    /**
     * this. is needed here because the parameter shadows the field.
     */
    public void setDStatus(int DStatus) {
        this.DStatus = DStatus;
    }

    public void setDueDate(String DueD) {
        DueDate = DueD;
    }

    public void setDMinReportInterval(int ADMinRI) {
        DMinReportInterval = ADMinRI;
    }

    public void setDReportInterval(int ADRepInt) {
        DReportInterval = ADRepInt;
    }

    public void setDSpeedLimitAlert (boolean ADSpeedLA) {
        DSpeedLimitAlert = ADSpeedLA;
    }

    public void setDSpeedLimit (int ADSpeedL) {
        DSpeedLimit = ADSpeedL;
    }

    public void setDSpeedLimitUnit (int ADSpeedLU) {
        DSpeedLimitUnit = ADSpeedLU;
    }

    public void setDGeofenceAlert (boolean ADGeofenceA) {
        DGeofenceAlert = ADGeofenceA;
    }

    public void setDDwellTimeAlert (boolean ADDwellTA) {
        DDwellTimeAlert = ADDwellTA;
    }

    public void setDMaxDwellTime (int ADMaxDT ) {
        DMaxDwellTime = ADMaxDT;
    }

    public void setDPlanType (int ADPlanT ) {
        DPlanType = ADPlanT;
    }

    public void setDMasterDevice(boolean DMasterDevic) {
        DMasterDevice = DMasterDevic;
    }

    public void setDAllowInvitations (boolean ADAllInvitation) {
        DAllowInvitations = ADAllInvitation;
    }

    public void setDDeviceType (int DDT) { DDeviceType = DDT; }

    public void setDScheduledTracking (boolean DSchedTracking){DScheduledTracking = DSchedTracking;}

    /**
     * The day setters come in threes per weekday (flag, start, end); changing a flag neither
     * clears nor checks that day's times.
     */
    public void setDSun (boolean ADSun) {
        DSun = ADSun;
    }

    public void setDSunStart(String ADSunSt) {
        DSunStart = ADSunSt;
    }

    public void setDSunEnd(String ADSunEn) {
        DSunEnd = ADSunEn;
    }

    public void setDMon (boolean ADMon) {
        DMon = ADMon;
    }

    public void setDMonStart(String ADMonSt) {
        DMonStart = ADMonSt;
    }

    public void setDMonEnd(String ADMonEn) {
        DMonEnd = ADMonEn;
    }

    public void setDTue (boolean ADTue) {
        DTue = ADTue;
    }

    public void setDTueStart(String ADTueSt) {
        DTueStart = ADTueSt;
    }

    public void setDTueEnd(String ADTueEn) {
        DTueEnd = ADTueEn;
    }

    public void setDWed (boolean ADWed) {
        DWed = ADWed;
    }

    public void setDWedStart(String ADWedSt) {
        DWedStart = ADWedSt;
    }

    public void setDWedEnd(String ADWedEn) {
        DWedEnd = ADWedEn;
    }

    public void setDThu (boolean ADThu) {
        DThu = ADThu;
    }

    public void setDThuStart(String ADThuSt) {
        DThuStart = ADThuSt;
    }

    public void setDThuEnd(String ADThuEn) {
        DThuEnd = ADThuEn;
    }

    public void setDFri (boolean ADFri) {
        DFri = ADFri;
    }

    public void setDFriStart(String ADFriSt) {
        DFriStart = ADFriSt;
    }

    public void setDFriEnd(String ADFriEn) {
        DFriEnd = ADFriEn;
    }

    public void setDSat (boolean ADSat) {
        DSat = ADSat;
    }

    public void setDSatStart(String ADSatSt) {
        DSatStart = ADSatSt;
    }

    public void setDSatEnd(String ADSatEn) {
        DSatEnd = ADSatEn;
    }

    public void setShareMyLocation (boolean SMLocation) { ShareMyLocation = SMLocation; }

    public void setShareMyHistory (boolean SMHistory){ ShareMyHistory = SMHistory; }

    public void setColorIndex (int ColorIndex) { colorIndex = ColorIndex; }


    /**
     * Getters return the stored fields unchanged, so a string never set comes back null.
     */
    public int getMasterDeviceID () {
        return MasterDeviceID;
    }

    public int getDeviceID() {
        return DeviceID;
    }

    public int getDAccountID () {
        return DAccountID;
    }

    public String getDGUID () {
        return DGUID;
    }

    public String getDNick () {
        return DNick;
    }

    public String getDName () {
        return DName;
    }

    public String getDCellNumber () {
        return DCellNumber;
    }

    public String getDReference () {
        return DReference;
    }

    public int getDStatus () {
        return DStatus;
    }

    public String getDueDate () {
        return DueDate;
    }

    public int getDMinReportInterval () {
        return DMinReportInterval;
    }

    public int getDReportInterval () {
        return DReportInterval;
    }

    public boolean getDSpeedLimitAlert () {
        return DSpeedLimitAlert;
    }

    public int getDSpeedLimit () {
        return DSpeedLimit;
    }

    public int getDSpeedLimitUnit () {
        return DSpeedLimitUnit;
    }

    public boolean getDGeofenceAlert () {
        return DGeofenceAlert;
    }

    public boolean getDDwellTimeAlert  () {
        return DDwellTimeAlert;
    }

    public int getDMaxDwellTime () {
        return DMaxDwellTime;
    }

    public int  getDPlanType () {
        return DPlanType;
    }

    public boolean getDMasterDevice() {return DMasterDevice;}

    public boolean getDAllowInvitations () {
        return DAllowInvitations;
    }

    public int getDDeviceType() { return DDeviceType; }

    public boolean getDScheduledTracking (){ return DScheduledTracking; }

    public boolean getDSun () {
        return DSun;
    }

    public String getDSunStart () {
        return DSunStart;
    }

    public String getDSunEnd () {
        return DSunEnd;
    }

    public boolean getDMon () {
        return DMon;
    }

    public String getDMonStart () {
        return DMonStart;
    }

    public String getDMonEnd () {
        return DMonEnd;
    }

    public boolean getDTue () {
        return DTue;
    }

    public String getDTueStart () {
        return DTueStart;
    }

    public String getDTueEnd () {
        return DTueEnd;
    }

    public boolean getDWed () {
        return DWed;
    }

    public String getDWedStart () {
        return DWedStart;
    }

    public String getDWedEnd () {
        return DWedEnd;
    }

    public boolean getDThu () {
        return DThu;
    }

    public String getDThuStart () {
        return DThuStart;
    }

    public String getDThuEnd () {
        return DThuEnd;
    }

    public boolean getDFri () {
        return DFri;
    }

    public String getDFriStart () {
        return DFriStart;
    }

    public String getDFriEnd () {
        return DFriEnd;
    }

    public boolean getDSat () {
        return DSat;
    }

    public String getDSatStart () { return DSatStart;  }

    public String getDSatEnd ()  { return DSatEnd; }

    public boolean getShareMyLocation() { return ShareMyLocation; }

    public boolean getShareMyHistory() { return ShareMyHistory; }

    public int getColorIndex() { return colorIndex; }


    /**
     * Builds a JSONObject with one key per field, each named after its field, and returns its text
     * form. On any exception it prints the stack trace and returns an empty string instead.
     */
    public String ToJSON() {
        JSONObject jDeviceInfo = new JSONObject();


        // Starts empty so that a failure before toString leaves the result as an empty string
        // rather than null.
        String sDeviceInfo = "";

        try {
            jDeviceInfo.put("MasterDeviceID", getMasterDeviceID());
            jDeviceInfo.put("DeviceID", getDeviceID());
            jDeviceInfo.put("DAccountID", getDAccountID());
            // With org.json, putting a null value removes the key, so a null string such as an
            // unset DGUID is left out of the output rather than written as null.
            jDeviceInfo.put("DGUID", getDGUID());
            jDeviceInfo.put("DNick",getDNick());
            jDeviceInfo.put("DName",getDName());
            jDeviceInfo.put("DCellNumber",getDCellNumber());
            jDeviceInfo.put("DReference", getDReference());
            jDeviceInfo.put("DStatus", getDStatus());
            jDeviceInfo.put("DueDate", getDueDate());
            jDeviceInfo.put("DMinReportInterval", getDMinReportInterval());
            jDeviceInfo.put("DReportInterval", getDReportInterval());
            // Booleans go in as JSON true/false and ints as JSON numbers, so a reader must parse
            // them with those types.
            jDeviceInfo.put("DSpeedLimitAlert", getDSpeedLimitAlert());
            jDeviceInfo.put("DSpeedLimit", getDSpeedLimit());
            jDeviceInfo.put("DSpeedLimitUnit", getDSpeedLimitUnit());
            jDeviceInfo.put("DGeofenceAlert", getDGeofenceAlert());
            jDeviceInfo.put("DDwellTimeAlert", getDDwellTimeAlert());
            jDeviceInfo.put("DMaxDwellTime", getDMaxDwellTime());
            jDeviceInfo.put("DPlanType", getDPlanType());
            jDeviceInfo.put("DMasterDevice", getDMasterDevice());
            jDeviceInfo.put("DAllowInvitations", getDAllowInvitations());
            jDeviceInfo.put("DDeviceType", getDDeviceType());
            jDeviceInfo.put("DScheduledTracking", getDScheduledTracking());
            // The schedule keys are put in Sunday-to-Saturday order, but a JSONObject does not
            // promise to keep key order in its text.
            jDeviceInfo.put("DSun", getDSun());
            jDeviceInfo.put("DSunStart", getDSunStart());
            jDeviceInfo.put("DSunEnd", getDSunEnd());
            jDeviceInfo.put("DMon", getDMon());
            jDeviceInfo.put("DMonStart", getDMonStart());
            jDeviceInfo.put("DMonEnd", getDMonEnd());
            jDeviceInfo.put("DTue", getDTue());
            jDeviceInfo.put("DTueStart", getDTueStart());
            jDeviceInfo.put("DTueEnd", getDTueEnd());
            jDeviceInfo.put("DWed", getDWed());
            jDeviceInfo.put("DWedStart", getDWedStart());
            jDeviceInfo.put("DWedEnd", getDWedEnd());
            jDeviceInfo.put("DThu", getDThu());
            jDeviceInfo.put("DThuStart", getDThuStart());
            jDeviceInfo.put("DThuEnd", getDThuEnd());
            jDeviceInfo.put("DFri", getDFri());
            jDeviceInfo.put("DFriStart", getDFriStart());
            jDeviceInfo.put("DFriEnd", getDFriEnd());
            jDeviceInfo.put("DSat", getDSat());
            jDeviceInfo.put("DSatStart", getDSatStart());
            jDeviceInfo.put("DSatEnd", getDSatEnd());

            jDeviceInfo.put("ShareMyLocation", getShareMyLocation());
            jDeviceInfo.put("ShareMyHistory", getShareMyHistory());
            // This key is lowercase colorIndex, matching the field name, unlike the capitalized
            // keys above; a reader looking up ColorIndex would not find it.
            jDeviceInfo.put("colorIndex", getColorIndex());


            // Reached only after every put succeeds, so the result is either the complete object
            // or the empty string, never a partial one.
            sDeviceInfo = jDeviceInfo.toString();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return sDeviceInfo;

    }


}
