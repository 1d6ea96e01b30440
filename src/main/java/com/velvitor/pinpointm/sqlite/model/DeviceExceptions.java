/*
 * Holds one record made of an id, a date string, an int code, and a position with an address. The
 * full constructor and the one-line setters and getters only store and return these values.
 */
package com.velvitor.pinpointm.sqlite.model;

public class DeviceExceptions {
    private int ID;
    private String Date;
    private int Code;
    /**
     * Coordinates are primitive doubles and read 0.0 when never set. The date stays an unparsed
     * string, and the meaning of Code is not interpreted here.
     */
    private double Latitude;
    private double Longitude;
    private String Address;

    public DeviceExceptions(){}

    public DeviceExceptions(int id, String date, int code, double lat, double lon, String address){
        this.ID = id;
        this.Date = date;
        this.Code = code;
        this.Latitude = lat;
        this.Longitude = lon;
        this.Address = address;
    }

    public void setID(int id){ this.ID = id;}
    public void setDate(String date){ this.Date = date;}
    public void setCode(int code){ this.Code = code;}
    public void setLatitude(double lat){ this.Latitude = lat;}
    public void setLongitude(double lon){ this.Longitude = lon;}
    public void setAddress(String address){ this.Address = address;}

    public int getID(){ return this.ID;}
    public String getDate(){ return this.Date;}
    public int getCode(){ return this.Code;}
    public double getLatitude(){ return this.Latitude;}
    public double getLongitude(){ return this.Longitude;}
    public String getAddress(){ return this.Address;}
}
