/*
 * Carries one tracked device's latest report together with its identity and I/O details as a
 * mutable bean. Fields are filled either by the all-argument constructor or by setters after the
 * empty constructor, and are read back through getters. The one computed value,
 * getFormattedReportDate, compares the first ten characters of ReportDate with today's date in the
 * same slash pattern and trims the date off when they match. Boxed Double and Boolean fields may
 * hold null, while the float and int fields default to zero.
 */
package com.velvitor.pinpointm.sqlite.model;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TrackDevice {
    private int Device_ID;
    private String Nick;
    private String Name;
    private String CellNumber;
    private String Reference;
    private int Status;
    private String ReportDate;
    /**
     * Latitude, Longitude and Altitude are boxed, so they stay null after the empty constructor,
     * whereas Speed, Accuracy and BatteryLevel are primitive floats that default to 0.
     */
    private Double Latitude;
    private Double Longitude;
    private float Speed;
    private Double Altitude;
    private float Accuracy;
    private String Provider;
    private float BatteryLevel;
    private int ReportType;
    private int NetworkStatus;
    private int PlanType;
    private int DeviceType;
    private int LastIOStatus;
    private int LastDOStatus;
    private String DIDescriptions;
    private String DODescriptions;
    private String DIReference;
    private String DOReference;
    private String DTBBrand;
    private String DTBModel;
    private String DTBProtocol;
    private String DTBProtocolVersion;
    /**
     * DTBDI and DTBDO are plain ints; nothing here relates them to LastIOStatus or LastDOStatus.
     */
    private int DTBDI;
    private int DTBDO;

    /**
     * Boxed Boolean that stays null until the full constructor or setInTrackingSchedule stores a
     * value.
     */
    private Boolean InTrackingSchedule;

    /**
     * Leaves every field at its Java default, so String getters return null and
     * getFormattedReportDate falls back to that null.
     */
    public TrackDevice() {
    }

    /**
     * Copies each argument verbatim; a null InTrackingSchedule is accepted here and surfaces only
     * when getInTrackingSchedule unboxes it.
     */
    public TrackDevice(int Device_ID, String Nick, String Name, String CellNumber, String Reference, int Status, String ReportDate,
                       Double Latitude, Double Longitude, float Speed, Double Altitude, float Accuracy,
                       String Provider, float BatteryLevel, int ReportType, int NetworkStatus, int PlanType,
                       int deviceType, int lastIOStatus, int LastDOStatus, String DIDescriptions, String DODescriptions,
                       String DIReference, String DOReference,
                       String DTBBrand, String DTBModel, String DTBProtocol, String DTBProtocolVersion, int DTBDI, int DTBDO,
                       Boolean InTrackingSchedule) {

        this.Device_ID = Device_ID;
        this.Nick = Nick;
        this.Name = Name;
        this.CellNumber = CellNumber;
        this.Reference = Reference;
        this.Status = Status;
        this.ReportDate = ReportDate;
        this.Latitude = Latitude;
        this.Longitude = Longitude;
        this.Speed = Speed;
        this.Altitude = Altitude;
        this.Accuracy = Accuracy;
        this.Provider = Provider;
        this.BatteryLevel = BatteryLevel;
        this.ReportType = ReportType;
        this.NetworkStatus = NetworkStatus;
        this.PlanType = PlanType;
        this.DeviceType = deviceType;
        this.LastIOStatus = lastIOStatus;
        this.LastDOStatus = LastDOStatus;
        this.DIDescriptions = DIDescriptions;
        this.DODescriptions = DODescriptions;
        this.DIReference = DIReference;
        this.DOReference = DOReference;
        this.DTBBrand = DTBBrand;
        this.DTBModel = DTBModel;
        this.DTBProtocol = DTBProtocol;
        this.DTBProtocolVersion = DTBProtocolVersion;
        this.DTBDI = DTBDI;
        this.DTBDO = DTBDO;
        this.InTrackingSchedule = InTrackingSchedule;
    }

    /**
     * Writes the Device_ID field; the setter and getter drop the underscore from the name.
     */
    public void setDeviceID(int Device_ID) {
        this.Device_ID = Device_ID;
    }
    public void setNick(String Nick) {
        this.Nick = Nick;
    }
    public void setName(String Name) {
        this.Name = Name;
    }
    public void setCellNumber(String CellNumber) {
        this.CellNumber = CellNumber;
    }
    public void setReference(String Reference) {
        this.Reference = Reference;
    }
    public void setStatus(int Status) {
        this.Status = Status;
    }
    /**
     * Any text is accepted; getFormattedReportDate only shortens values whose first ten characters
     * match today's date in yyyy/MM/dd form.
     */
    public void setReportDate(String ReportDate) {
        this.ReportDate = ReportDate;
    }
    public void setLatitude(Double Latitude) {
        this.Latitude = Latitude;
    }
    public void setLongitude(Double Longitude) {
        this.Longitude = Longitude;
    }
    public void setSpeed(float Speed) {
        this.Speed = Speed;
    }
    public void setAltitude(Double Altitude) {
        this.Altitude = Altitude;
    }
    public void setAccuracy(float Accuracy) {
        this.Accuracy = Accuracy;
    }
    public void setProvider(String Provider) {
        this.Provider = Provider;
    }
    public void setBatteryLevel(float BatteryLevel) {
        this.BatteryLevel = BatteryLevel;
    }
    public void setReportType(int ReportType) {
        this.ReportType = ReportType;
    }
    public void setNetworkStatus(int NetworkStatus) {
        this.NetworkStatus = NetworkStatus;
    }
    public void setPlanType(int PlanType) {
        this.PlanType = PlanType;
    }
    public void setDeviceType(int deviceType) {
        this.DeviceType = deviceType;
    }
    public void setLastIOStatus(int lastIOStatus) {
        this.LastIOStatus = lastIOStatus;
    }
    public void setLastDOStatus(int LastDOStatus) {
        this.LastDOStatus = LastDOStatus;
    }
    public void setDIDescriptions(String DIDescriptions) {
        this.DIDescriptions = DIDescriptions;
    }
    public void setDODescriptions(String DODescriptions) {
        this.DODescriptions = DODescriptions;
    }
    public void setDIReference(String DIReference) {
        this.DIReference = DIReference;
    }
    public void setDOReference(String DOReference) {
        this.DOReference = DOReference;
    }
    public void setDTBBrand(String DTBBrand) {
        this.DTBBrand = DTBBrand;
    }
    public void setDTBModel(String DTBModel) {this.DTBModel = DTBModel; }
    public void setDTBProtocol(String DTBProtocol) {
        this.DTBProtocol = DTBProtocol;
    }
    public void setDTBProtocolVersion(String DTBProtocolVersion) {
        this.DTBProtocolVersion = DTBProtocolVersion;
    }
    public void setDTBDI(int DTBDI) {
        this.DTBDI = DTBDI;
    }
    public void setDTBDO(int DTBDO) {
        this.DTBDO = DTBDO;
    }
    /**
     * Takes a primitive, so the autoboxed value stored is never null.
     */
    public void setInTrackingSchedule(boolean InTrackingSchedule) {
        this.InTrackingSchedule = InTrackingSchedule;
    }

    public int getDeviceID() {return Device_ID;}
    public String getNick() { return Nick; }
    public String getName() {return Name; }
    public String getCellNumber() {return CellNumber; }
    public String getReference() {return Reference; }
    public int getStatus() {return Status; }
    public String getReportDate() {return ReportDate; }
    // Today's reports show only the time part; older ones keep the full date
    public String getFormattedReportDate() {
        String retVal;

        // Only the date part of this pattern is used: today's string is cut to its first ten
        // characters, the yyyy/MM/dd prefix.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

        try {
            String td = dateFormat.format(new Date()).substring(0,10);
            // Assumes ReportDate starts with the same zero-padded slash pattern; a date written
            // any other way never matches and is returned whole.
            String rd = ReportDate.substring(0,10);

            // For a ReportDate of today's date followed by 14:05:33, both prefixes match and the
            // result is 14:05:33, everything after the separator at index 10, seconds included.
            if (td.equals(rd)) {
                retVal = getReportDate().substring(11);
            } else
                retVal = ReportDate;
        } catch (Exception e) {
            // A null ReportDate, or one shorter than ten characters, throws inside the try and
            // lands here, returning the stored value; a ten-character date equal to today also
            // lands here because substring(11) is out of range.
            retVal = ReportDate;
        }
        return retVal;
    }
    public Double getLatitude() {return Latitude; }
    public Double getLongitude() {return Longitude; }
    public float getSpeed() {return Speed; }
    public Double getAltitude() {return Altitude; }
    public float getAccuracy() {return Accuracy; }
    public String getProvider() {return Provider; }
    public float getBatteryLevel() {return BatteryLevel; }
    /**
     * Status, ReportType, NetworkStatus and PlanType are raw int codes with no mapping in this
     * class.
     */
    public int getReportType() {return ReportType; }
    public int getNetworkStatus() {return NetworkStatus; }
    public int getPlanType() {return PlanType; }
    public int getDeviceType() {return DeviceType; }
    public int getLastIOStatus() {return LastIOStatus; }
    public int getLastDOStatus() {return LastDOStatus; }
    public String getDIDescriptions() {return DIDescriptions; }
    public String getDODescriptions() {return DODescriptions; }
    public String getDIReference() {return DIReference; }
    public String getDOReference() {return DOReference; }
    public String getDTBBrand() {return DTBBrand; }
    public String getDTBModel() {return DTBModel; }
    public String getDTBProtocol() {return DTBProtocol; }
    public String getDTBProtocolVersion() {return DTBProtocolVersion; }
    public int getDTBDI() {return DTBDI; }
    public int getDTBDO() {return DTBDO; }
    /**
     * Unboxes InTrackingSchedule, so it throws NullPointerException when the field was never set,
     * as after the empty constructor.
     */
    public boolean getInTrackingSchedule() {return InTrackingSchedule; }
}
