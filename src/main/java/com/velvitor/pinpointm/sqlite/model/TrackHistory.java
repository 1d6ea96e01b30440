/*
 * Holds one stored position report for a device as a mutable bean: timestamps, coordinates, motion
 * and battery readings, report and network codes, and an address string. It is filled either
 * through the all-argument constructor or through setters after the empty one, and read back
 * through getters with no computation or checks.
 */
package com.velvitor.pinpointm.sqlite.model;

public class TrackHistory {

    private int AccDevice_ID;
    private String ReportDate;
    /**
     * ReportDateTo is a second timestamp string; nothing here requires it to follow ReportDate or
     * to use the same format.
     */
    private String ReportDateTo;
    /**
     * Coordinates and altitude are boxed and stay null after the empty constructor; the float and
     * int fields default to 0.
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
    /**
     * Address is free text and stays null until set; it is not derived from the coordinates here.
     */
    private String Address;


    public TrackHistory() {
    }

    /**
     * Copies arguments verbatim, with the lowercase address parameter stored in Address; null
     * values are kept.
     */
    public TrackHistory(int AccDevice_ID, String ReportDate, String ReportDateTo, Double Latitude, Double Longitude,
                       float Speed, Double Altitude, float Accuracy, String Provider, float BatteryLevel, int ReportType,
                       int NetworkStatus, String address) {
        this.AccDevice_ID = AccDevice_ID;
        this.ReportDate = ReportDate;
        this.ReportDateTo = ReportDateTo;
        this.Latitude = Latitude;
        this.Longitude = Longitude;
        this.Speed = Speed;
        this.Altitude = Altitude;
        this.Accuracy = Accuracy;
        this.Provider = Provider;
        this.BatteryLevel = BatteryLevel;
        this.ReportType = ReportType;
        this.NetworkStatus = NetworkStatus;
        this.Address = address;
    }

    /**
     * Writes AccDevice_ID; the accessor names drop the underscore.
     */
    public void setAccDeviceID(int AccDevice_ID) {
        this.AccDevice_ID = AccDevice_ID;
    }
    public void setReportDate(String ReportDate) { this.ReportDate = ReportDate; }
    public void setReportDateTo(String ReportDateTo) { this.ReportDateTo = ReportDateTo; }
    public void setLatitude(Double Latitude) { this.Latitude = Latitude;}
    public void setLongitude(Double Longitude) { this.Longitude = Longitude; }
    public void setSpeed(float Speed) { this.Speed = Speed;}
    public void setAltitude(Double Altitude) { this.Altitude = Altitude;}
    public void setAccuracy(float Accuracy) { this.Accuracy = Accuracy;}
    public void setProvider(String Provider) { this.Provider = Provider;}
    public void setBatteryLevel(float BatteryLevel) { this.BatteryLevel = BatteryLevel;}
    public void setReportType(int ReportType) { this.ReportType = ReportType;}
    public void setNetworkStatus(int NetworkStatus) { this.NetworkStatus = NetworkStatus;}
    public void setAddress(String address) { this.Address = address;}

    public int getAccDeviceID() {return AccDevice_ID;}
    public String getReportDate() {return ReportDate; }
    public String getReportDateTo() {return ReportDateTo; }
    public Double getLatitude() {return Latitude; }
    public Double getLongitude() {return Longitude; }
    public float getSpeed() {return Speed; }
    public Double getAltitude() {return Altitude; }
    public float getAccuracy() {return Accuracy; }
    public String getProvider() {return Provider; }
    public float getBatteryLevel() {return BatteryLevel; }
    public int getReportType() {return ReportType; }
    public int getNetworkStatus() {return NetworkStatus; }
    public String getAddress() { return Address; }
}
