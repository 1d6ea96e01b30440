/*
 * Holds one geofence record and lets it travel through an Android Parcel. The record carries the
 * owning account and device ids, a name, centre coordinates, a radius, a zoom level, a type code
 * and a list of MyGeofenceLink entries. A Parcel stores values without names, so writeToParcel and
 * the Parcel constructor must handle the fields in the same order and with the same types. The
 * nested links go through MyGeofenceLink's own parcel methods via its CREATOR. The setters and
 * getters hold no checks, so any value passes through unchanged.
 */
package com.velvitor.pinpointm.sqlite.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MyGeofence implements Parcelable{
    private int id;
    private int AccountID;
    private int DeviceID;
    private String Name;
    private double Latitude;
    private double Longitude;
    private float Radius;
    private float ZoomLevel;
    public int GeoType;
    private ArrayList<MyGeofenceLink> GeoLinks;

    public MyGeofence(){}

    /**
     * Stores the GeoLinks reference as given, so the caller and this object share one list, and
     * later changes to it show up through getGeoLinks.
     */
    public MyGeofence(int id, int AccountID, int DeviceID, String Name, double Latitude, double Longitude, float Radius,
                      float ZoomLevel, int GeoType, ArrayList<MyGeofenceLink> GeoLinks){
        this.id = id;
        this.AccountID = AccountID;
        this.DeviceID = DeviceID;
        this.Name = Name;
        this.Latitude = Latitude;
        this.Longitude = Longitude;
        this.Radius = Radius;
        this.ZoomLevel = ZoomLevel;
        this.GeoType = GeoType;
        this.GeoLinks = GeoLinks;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: three ints, a string, two
     * doubles, two floats, an int, then the typed list. Swapping any two reads would shift every
     * later value.
     */
    public MyGeofence(Parcel p) {
        id = p.readInt();
        AccountID = p.readInt();
        DeviceID = p.readInt();
        Name = p.readString();
        Latitude = p.readDouble();
        Longitude = p.readDouble();
        Radius = p.readFloat();
        ZoomLevel = p.readFloat();
        GeoType = p.readInt();
        // createTypedArrayList rebuilds each element through MyGeofenceLink.CREATOR, mirroring
        // writeTypedList; a null list written there comes back as null here.
        GeoLinks = p.createTypedArrayList(MyGeofenceLink.CREATOR);
    }

    public void setID(int ID){
        this.id = ID;
    }
    public void setAccountID(int AccountID){
        this.AccountID = AccountID;
    }
    public void setDeviceID(int DeviceID){
        this.DeviceID = DeviceID;
    }
    public void setName(String Name){
        this.Name = Name;
    }
    public void setLatitude(double Latitude){
        this.Latitude = Latitude;
    }
    public void setLongitude(double Longitude){
        this.Longitude = Longitude;
    }
    public void setRadius(float Radius){
        this.Radius = Radius;
    }
    public void setZoomLevel(float ZoomLevel){
        this.ZoomLevel = ZoomLevel;
    }
    public void setGeoType(int GeoType){
        this.GeoType = GeoType;
    }
    public void setGeoLinks(ArrayList<MyGeofenceLink> GeoLinks){
        this.GeoLinks = GeoLinks;
    }

    public int getID(){
        return this.id;
    }
    public int getAccountID(){
        return this.AccountID;
    }
    public int getDeviceID(){
        return this.DeviceID;
    }
    public String getName(){
        return this.Name;
    }
    public double getLatitude(){
        return this.Latitude;
    }
    public double getLongitude(){
        return this.Longitude;
    }
    public float getRadius(){
        return this.Radius;
    }
    public float getZoomLevel(){
        return this.ZoomLevel;
    }
    public int getGeoType(){
        return this.GeoType;
    }
    /**
     * Returns the stored list itself, not a copy.
     */
    public ArrayList<MyGeofenceLink> getGeoLinks(){
        return this.GeoLinks;
    }

    @Override
    public int describeContents() {
        // Parcelable reads this as a bitmask of special contents such as file descriptors; the
        // data holds none.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(AccountID);
        dest.writeInt(DeviceID);
        dest.writeString(Name);
        dest.writeDouble(Latitude);
        dest.writeDouble(Longitude);
        dest.writeFloat(Radius);
        dest.writeFloat(ZoomLevel);
        dest.writeInt(GeoType);
        dest.writeTypedList(GeoLinks);
    }

    /**
     * Android's Parcelable contract looks up this static CREATOR field to rebuild single
     * MyGeofence objects and arrays of them from a Parcel.
     */
    public final static Creator CREATOR = new Creator() {
        public MyGeofence createFromParcel(Parcel p) {
            return new MyGeofence(p);
        }

        public MyGeofence[] newArray(int size) {
            return new MyGeofence[size];
        }
    };
}
