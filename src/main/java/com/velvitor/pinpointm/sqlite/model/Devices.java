/*
 * Holds one device row as a mutable bean: two ids, several identifying strings, a block of int
 * settings, and a seven-day layout of an int with start and end strings per day. It is filled
 * either by the long constructor or by setters after the empty constructor. Getters read the
 * fields back unchanged. No method validates, converts or derives a value, so any range or format
 * rule for these fields must be kept by the code that builds and stores the object.
 */
package com.velvitor.pinpointm.sqlite.model;

// Local device table
public class Devices {

    /**
     * DeviceID and AccountID default to 0 under the empty constructor and keep that value until
     * their setters run.
     */
    private int DeviceID;
    private int AccountID;
    /**
     * ADLocalDevice is an int rather than a boolean, so callers compare it against whatever int
     * values the stored data uses; nothing here limits it.
     */
    private int ADLocalDevice;
    /**
     * The string fields default to null and are stored exactly as passed, with no trimming or
     * format check, so an empty string and null remain different values.
     */
    private String ADGUID;
    private String ADNick;
    private String ADName;
    private String ADCellNumber;
    private String ADReference;
    /**
     * ADStatus through ADScheduledReports are all ints with no range check, so negative or
     * out-of-range values are kept as given. Pairs such as ADSpeedLimitAlert and ADSpeedLimit are
     * separate fields, and nothing here ties one to the other.
     */
    private int ADStatus;
    /**
     * ADMinReportInterval and ADReportInterval are independent fields; nothing in this class
     * enforces any ordering between them.
     */
    private int ADMinReportInterval;
    private int ADReportInterval;
    private int ADSpeedLimitAlert;
    private int ADSpeedLimit;
    private int ADGeofenceAlert;
    private int ADDwellTimeAlert;
    private int ADMaxDwellTime;
    private int ADClockInOutAllowed;
    private int ADPlanType;
    private int ADAllowSupervision;
    private int ADScheduledReports;

    /**
     * The weekly block uses AD-prefixed names; each day is an int followed by start and end
     * strings, Sunday first, and the strings stay null until set.
     */
    private int ADSun; private String ADSunStart; private String ADSunEnd;
    private int ADMon; private String ADMonStart; private String ADMonEnd;
    private int ADTue; private String ADTueStart; private String ADTueEnd;
    private int ADWed; private String ADWedStart; private String ADWedEnd;
    private int ADThu; private String ADThuStart; private String ADThuEnd;
    private int ADFri; private String ADFriStart; private String ADFriEnd;
    private int ADSat; private String ADSatStart; private String ADSatEnd;

    /**
     * Leaves all ints at 0 and all strings at null, so callers that build a row field by field
     * must set every value they later read.
     */
    public Devices() {

    }

    /**
     * Arguments follow the field order: ids, identifying strings, the int settings, then Sunday
     * through Saturday as int, start, end. Many adjacent arguments share a type, so a swapped pair
     * compiles and is stored without complaint.
     */
    public Devices(int deviceID, int accountID, int ADLocalDevice, String ADGUID, String ADNick, String ADName, String ADCellNumber, String ADReference, int ADStatus, int ADMinReportInterval, int ADReportInterval, int ADSpeedLimitAlert, int ADSpeedLimit, int ADGeofenceAlert, int ADDwellTimeAlert, int ADMaxDwellTime, int ADClockInOutAllowed, int ADPlanType, int ADAllowSupervision, int ADScheduledReports, DeviceSchedule deviceSchedule, int ADSun, String ADSunStart, String ADSunEnd, int ADMon, String ADMonStart, String ADMonEnd, int ADTue, String ADTueStart, String ADTueEnd, int ADWed, String ADWedStart, String ADWedEnd, int ADThu, String ADThuStart, String ADThuEnd, int ADFri, String ADFriStart, String ADFriEnd, int ADSat, String ADSatStart, String ADSatEnd) {
        // DeviceID and AccountID are assigned without this because their lower-case parameter
        // names do not shadow the fields. Every later assignment needs this because each parameter
        // has the same name as its field.
        DeviceID = deviceID;
        AccountID = accountID;
        this.ADLocalDevice = ADLocalDevice;
        this.ADGUID = ADGUID;
        this.ADNick = ADNick;
        this.ADName = ADName;
        this.ADCellNumber = ADCellNumber;
        this.ADReference = ADReference;
        this.ADStatus = ADStatus;
        this.ADMinReportInterval = ADMinReportInterval;
        this.ADReportInterval = ADReportInterval;
        this.ADSpeedLimitAlert = ADSpeedLimitAlert;
        this.ADSpeedLimit = ADSpeedLimit;
        this.ADGeofenceAlert = ADGeofenceAlert;
        this.ADDwellTimeAlert = ADDwellTimeAlert;
        this.ADMaxDwellTime = ADMaxDwellTime;
        this.ADClockInOutAllowed = ADClockInOutAllowed;
        this.ADPlanType = ADPlanType;
        this.ADAllowSupervision = ADAllowSupervision;
        this.ADScheduledReports = ADScheduledReports;
        this.ADSun = ADSun;
        this.ADSunStart = ADSunStart;
        this.ADSunEnd = ADSunEnd;
        this.ADMon = ADMon;
        this.ADMonStart = ADMonStart;
        this.ADMonEnd = ADMonEnd;
        this.ADTue = ADTue;
        this.ADTueStart = ADTueStart;
        this.ADTueEnd = ADTueEnd;
        this.ADWed = ADWed;
        this.ADWedStart = ADWedStart;
        this.ADWedEnd = ADWedEnd;
        this.ADThu = ADThu;
        this.ADThuStart = ADThuStart;
        this.ADThuEnd = ADThuEnd;
        this.ADFri = ADFri;
        this.ADFriStart = ADFriStart;
        this.ADFriEnd = ADFriEnd;
        this.ADSat = ADSat;
        this.ADSatStart = ADSatStart;
        this.ADSatEnd = ADSatEnd;
    }

    /**
     * Each setter overwrites one field only, so changing a day's int leaves its start and end
     * strings untouched, and changing one id does not update the other.
     */
    public void setDeviceID(int deviceID) {
        this.DeviceID = deviceID;
    }
    public void setAccountID(int accountID) {
        this.AccountID = accountID;
    }
    public void setADLocalDevice(int ADLocalDevice) {
        this.ADLocalDevice = ADLocalDevice;
    }
    public void setADGUID(String ADGUID) {
        this.ADGUID = ADGUID;
    }
    public void setADNick(String ADNick) {
        this.ADNick = ADNick;
    }
    public void setADName(String ADName) {
        this.ADName = ADName;
    }
    public void setADCellNumber(String ADCellNumber) {
        this.ADCellNumber = ADCellNumber;
    }
    public void setADReference(String ADReference) {
        this.ADReference = ADReference;
    }
    public void setADStatus(int ADStatus) {
        this.ADStatus = ADStatus;
    }
    public void setADMinReportInterval(int ADMinReportInterval) {
        this.ADMinReportInterval = ADMinReportInterval;
    }
    public void setADReportInterval(int ADReportInterval) {
        this.ADReportInterval = ADReportInterval;
    }
    public void setADSpeedLimitAlert(int ADSpeedLimitAlert) {
        this.ADSpeedLimitAlert = ADSpeedLimitAlert;
    }
    public void setADSpeedLimit(int ADSpeedLimit) {
        this.ADSpeedLimit = ADSpeedLimit;
    }
    public void setADGeofenceAlert(int ADGeofenceAlert) {
        this.ADGeofenceAlert = ADGeofenceAlert;
    }
    public void setADDwellTimeAlert(int ADDwellTimeAlert) {
        this.ADDwellTimeAlert = ADDwellTimeAlert;
    }
    public void setADMaxDwellTime(int ADMaxDwellTime) {
        this.ADMaxDwellTime = ADMaxDwellTime;
    }
    public void setADClockInOutAllowed(int ADClockInOutAllowed) {
        this.ADClockInOutAllowed = ADClockInOutAllowed;
    }
    public void setADPlanType(int ADPlanType) {
        this.ADPlanType = ADPlanType;
    }
    public void setADAllowSupervision(int ADAllowSupervision) {
        this.ADAllowSupervision = ADAllowSupervision;
    }
    public void setADScheduledReports(int ADScheduledReports) {
        this.ADScheduledReports = ADScheduledReports;
    }
    public void setADSun(int ADSun) {
        this.ADSun = ADSun;
    }
    public void setADSunStart(String ADSunStart) {
        this.ADSunStart = ADSunStart;
    }
    public void setADSunEnd(String ADSunEnd) {
        this.ADSunEnd = ADSunEnd;
    }
    public void setADMon(int ADMon) {
        this.ADMon = ADMon;
    }
    public void setADMonStart(String ADMonStart) {
        this.ADMonStart = ADMonStart;
    }
    public void setADMonEnd(String ADMonEnd) {
        this.ADMonEnd = ADMonEnd;
    }
    public void setADTue(int ADTue) {
        this.ADTue = ADTue;
    }
    public void setADTueStart(String ADTueStart) {
        this.ADTueStart = ADTueStart;
    }
    public void setADTueEnd(String ADTueEnd) {
        this.ADTueEnd = ADTueEnd;
    }
    public void setADWed(int ADWed) {
        this.ADWed = ADWed;
    }
    public void setADWedStart(String ADWedStart) {
        this.ADWedStart = ADWedStart;
    }
    public void setADWedEnd(String ADWedEnd) {
        this.ADWedEnd = ADWedEnd;
    }
    public void setADThu(int ADThu) {
        this.ADThu = ADThu;
    }
    public void setADThuStart(String ADThuStart) {
        this.ADThuStart = ADThuStart;
    }
    public void setADThuEnd(String ADThuEnd) {
        this.ADThuEnd = ADThuEnd;
    }
    public void setADFri(int ADFri) {
        this.ADFri = ADFri;
    }
    public void setADFriStart(String ADFriStart) {
        this.ADFriStart = ADFriStart;
    }
    public void setADFriEnd(String ADFriEnd) {
        this.ADFriEnd = ADFriEnd;
    }
    public void setADSat(int ADSat) {
        this.ADSat = ADSat;
    }
    public void setADSatStart(String ADSatStart) {
        this.ADSatStart = ADSatStart;
    }
    public void setADSatEnd(String ADSatEnd) {
        this.ADSatEnd = ADSatEnd;
    }

    /**
     * Getters return fields as stored: unset ints read 0 and unset strings read null.
     */
    public int getDeviceID() {
        return DeviceID;
    }
    public int getAccountID() {
        return AccountID;
    }
    public int getADLocalDevice() {
        return ADLocalDevice;
    }
    public String getADGUID() {
        return ADGUID;
    }
    public String getADNick() {
        return ADNick;
    }
    public String getADName() {
        return ADName;
    }
    public String getADCellNumber() {
        return ADCellNumber;
    }
    public String getADReference() {
        return ADReference;
    }
    public int getADStatus() {
        return ADStatus;
    }
    public int getADMinReportInterval() {
        return ADMinReportInterval;
    }
    public int getADReportInterval() {
        return ADReportInterval;
    }
    public int getADSpeedLimitAlert() {
        return ADSpeedLimitAlert;
    }
    public int getADSpeedLimit() {
        return ADSpeedLimit;
    }
    public int getADGeofenceAlert() {
        return ADGeofenceAlert;
    }
    public int getADDwellTimeAlert() {
        return ADDwellTimeAlert;
    }
    public int getADMaxDwellTime() {
        return ADMaxDwellTime;
    }
    public int getADClockInOutAllowed() {
        return ADClockInOutAllowed;
    }
    public int getADPlanType() {
        return ADPlanType;
    }
    public int getADAllowSupervision() {
        return ADAllowSupervision;
    }
    /**
     * ADScheduledReports is read independently of the per-day fields; nothing in this class makes
     * the day values depend on it.
     */
    public int getADScheduledReports() {
        return ADScheduledReports;
    }
    /**
     * Day getters run Sunday to Saturday in the same order as the constructor arguments, three per
     * day.
     */
    public int getADSun() {
        return ADSun;
    }
    public String getADSunStart() {
        return ADSunStart;
    }
    public String getADSunEnd() {
        return ADSunEnd;
    }
    public int getADMon() {
        return ADMon;
    }
    public String getADMonStart() {
        return ADMonStart;
    }
    public String getADMonEnd() {
        return ADMonEnd;
    }
    public int getADTue() {
        return ADTue;
    }
    public String getADTueStart() {
        return ADTueStart;
    }
    public String getADTueEnd() {
        return ADTueEnd;
    }
    public int getADWed() {
        return ADWed;
    }
    public String getADWedStart() {
        return ADWedStart;
    }
    public String getADWedEnd() {
        return ADWedEnd;
    }
    public int getADThu() {
        return ADThu;
    }
    public String getADThuStart() {
        return ADThuStart;
    }
    public String getADThuEnd() {
        return ADThuEnd;
    }
    public int getADFri() {
        return ADFri;
    }
    public String getADFriStart() {
        return ADFriStart;
    }
    public String getADFriEnd() {
        return ADFriEnd;
    }
    public int getADSat() {
        return ADSat;
    }
    public String getADSatStart() {
        return ADSatStart;
    }
    public String getADSatEnd() {
        return ADSatEnd;
    }
}
