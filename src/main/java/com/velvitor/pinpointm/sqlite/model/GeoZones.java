/*
 * Holds one zone row: ids, a centre point as double latitude and longitude, a float radius, an int
 * type, two booleans and an int update flag. Values are set by the constructor or setters and
 * returned by getters unchanged.
 */
package com.velvitor.pinpointm.sqlite.model;

// Local GeoZones table
public class GeoZones {
    // Geo Zones/Fence Table
    private int DevGeoID;
    /**
     * Field names carry a DG prefix but the public setters and getters drop it, so setAccountID
     * writes DGAccountID and getIn reads DGLIn.
     */
    private int DGAccountID;
    private int DGDeviceID;
    private double DGLatitude;
    private double DGLongitude;
    /**
     * Radius is a float while the coordinates are doubles, so a double radius must be cast when
     * passed in and keeps only about seven significant digits.
     */
    private float DGRadius;
    private int DGGeoType;
    private boolean DGLIn;
    private boolean DGLOut;
    private int UpdateFlag;

    public GeoZones() {
    }

    /**
     * Argument order is devGeoID, accountID, deviceID. The two ids are both int, so swapping them
     * compiles and stores each in the other's field.
     */
    public GeoZones(int devGeoID, int accountID, int deviceID, double latitude, double longitude, float radius, int geoType, boolean in, boolean out, int updateFlag) {
        this.DevGeoID = devGeoID;
        this.DGAccountID = accountID;
        this.DGDeviceID = deviceID;
        this.DGLatitude = latitude;
        this.DGLongitude = longitude;
        this.DGRadius = radius;
        this.DGGeoType = geoType;
        this.DGLIn = in;
        this.DGLOut = out;
        this.UpdateFlag = updateFlag;
    }

    public void setDevGeoID(int devGeoID) {
        this.DevGeoID = devGeoID;
    }
    public void setDeviceID(int deviceID) {
        this.DGDeviceID = deviceID;
    }
    public void setAccountID(int accountID) {
        this.DGAccountID = accountID;
    }
    public void setLatitude(double latitude) {
        this.DGLatitude = latitude;
    }
    public void setLongitude(double longitude) {
        this.DGLongitude = longitude;
    }
    public void setRadius(float radius) {
        this.DGRadius = radius;
    }
    public void setGeoType(int geoType) {
        this.DGGeoType = geoType;
    }
    public void setIn(boolean in) {
        this.DGLIn = in;
    }
    public void setOut(boolean out) {
        this.DGLOut = out;
    }
    public void setUpdateFlag(int updateFlag) {
        this.UpdateFlag = updateFlag;
    }

    public int getDevGeoID() {
        return DevGeoID;
    }
    public int getAccountID(){
        return DGAccountID;
    }
    public int getDeviceID() {
        return DGDeviceID;
    }
    public double getLatitude() {
        return DGLatitude;
    }
    public double getLongitude() {
        return DGLongitude;
    }
    public float getRadius() {
        return DGRadius;
    }
    public int getGeoType() {
        return DGGeoType;
    }
    public boolean getIn() {
        return DGLIn;
    }
    public boolean getOut() {
        return DGLOut;
    }
    public int getUpdateFlag() {
        return UpdateFlag;
    }
}
