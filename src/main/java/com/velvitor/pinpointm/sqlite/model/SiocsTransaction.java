/*
 * Holds one location record: a row id, device id, IMEI text, date and time text, latitude,
 * longitude, status and transaction type, filled by the constructor or by setters. getSiocsLine
 * renders part of the record as one comma-separated text line.
 */
package com.velvitor.pinpointm.sqlite.model;

public class SiocsTransaction {
    // private variables
    private int id;
    private int STDeviceID;
    private String STIMEI;
    private String STDate;
    private String STTime;
    private double STLatitude;
    private double STLongitude;
    /**
     * Status and transaction type are shorts, so callers passing int values must cast them.
     */
    private short STStatus;
    private short STTranType;

    // Empty constructor
    public SiocsTransaction() {
    }

    /**
     * Parameter order differs from the line getSiocsLine writes: here latitude comes before
     * longitude.
     */
    public SiocsTransaction(int id, int deviceID, String imei, String date, String time,
                            double lat, double lon, short status, short tranType) {
        this.id = id;
        this.STDeviceID = deviceID;
        this.STIMEI = imei;
        this.STDate = date;
        this.STTime = time;
        this.STLatitude = lat;
        this.STLongitude = lon;
        this.STStatus = status;
        this.STTranType = tranType;
    }

    public void setId(int Id) {
        this.id = Id;
    }

    public void setDeviceID(int DeviceID) {
        this.STDeviceID = DeviceID;
    }

    public void setIMEI(String imei) {
        this.STIMEI = imei;
    }

    public void setDate(String date) {
        this.STDate = date;
    }

    public void setTime(String time) {
        this.STTime = time;
    }

    public void setLatitude(double lat) {
        this.STLatitude = lat;
    }

    public void setLongitude(double lon) { this.STLongitude = lon; }

    public void setStatus(short status) { this.STStatus = status; }

    public void setTranType(short tranType) {
        this.STTranType = tranType;
    }

    public int getId() {
        return this.id;
    }

    public int getDeviceID() {
        return this.STDeviceID;
    }

    public String getIMEI() {
        return this.STIMEI;
    }

    public String getDate() {
        return this.STDate;
    }

    public String getTime() {
        return this.STTime;
    }

    public double getLatitude() {
        return this.STLatitude;
    }

    public double getLongitude() {
        return this.STLongitude;
    }

    public short getStatus() {
        return this.STStatus;
    }

    public short getTranType() {
        return this.STTranType;
    }

    /**
     * Writes type, IMEI, date, time, then longitude before latitude, ending with CRLF; id, device
     * id and status are left out. Example: type 3, longitude 12.5, latitude 41.9 gives
     * 3,IMEI,date,time,12.5,41.9 followed by CRLF, and a null string field prints as null.
     */
    public String getSiocsLine () {
        return (int)STTranType + "," + STIMEI + "," + STDate + "," + STTime + "," + STLongitude + "," + STLatitude + "\r\n";
    }
}
