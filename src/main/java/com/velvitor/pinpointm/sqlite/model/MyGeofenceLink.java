/*
 * Holds one link entry and makes it Parcelable, so MyGeofence can write and read it inside a typed
 * list. The entry has its own id, a MyGeofenceID value, a device id, a name, a nick and two flags
 * named In and Out. The parcel constructor reads fields in the same order writeToParcel writes
 * them. The copy constructor builds a separate object from another one through its getters.
 */
package com.velvitor.pinpointm.sqlite.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MyGeofenceLink implements Parcelable{
    private int id;
    private int MyGeofenceID;
    private int DeviceID;
    private String Name;
    private String Nick;
    private boolean In;
    private boolean Out;

    public MyGeofenceLink(){}

    public MyGeofenceLink(int id, int MyGeofenceID, int DeviceID, String Name, String Nick, boolean In, boolean Out ){
        this.id = id;
        this.MyGeofenceID = MyGeofenceID;
        this.DeviceID =  DeviceID;
        this.Name = Name;
        this.Nick = Nick;
        this.In = In;
        this.Out = Out;
    }

    /**
     * Booleans come back from single bytes: any nonzero byte reads as true, matching the 1 or 0
     * that writeToParcel writes.
     */
    public MyGeofenceLink(Parcel p) {
        id = p.readInt();
        MyGeofenceID = p.readInt();
        DeviceID = p.readInt();
        Name = p.readString();
        Nick = p.readString();
        In = p.readByte() != 0;
        Out = p.readByte() != 0;
    }

    /**
     * Copies every field through the source's getters. The strings are shared, but Java strings
     * are immutable, so later setters on either object leave the other unchanged.
     */
    public MyGeofenceLink(MyGeofenceLink ml) {
        this.id = ml.getID();
        this.MyGeofenceID = ml.getMyGeofenceID();
        this.DeviceID =  ml.getDeviceID();
        this.Name = ml.getName();
        this.Nick = ml.getNick();
        this.In = ml.getIn();
        this.Out = ml.getOut();
    }

    public void setID(int ID){
        this.id = ID;
    }
    public void setMyGeofenceID(int MyGeofenceID){
        this.MyGeofenceID = MyGeofenceID;
    }
    public void setDeviceID(int DeviceID){
        this.DeviceID = DeviceID;
    }
    public void setName(String Name){
        this.Name = Name;
    }
    public void setNick(String Nick){
        this.Nick = Nick;
    }
    public void setIn(boolean In){
        this.In = In;
    }
    public void setOut(boolean Out){
        this.Out = Out;
    }

    public int getID(){
        return this.id;
    }
    public int getMyGeofenceID(){
        return this.MyGeofenceID;
    }
    public int getDeviceID(){
        return this.DeviceID;
    }
    public String getName(){
        return this.Name;
    }
    public String getNick(){
        return this.Nick;
    }
    public boolean getIn(){
        return this.In;
    }
    public boolean getOut(){
        return this.Out;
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
        dest.writeInt(MyGeofenceID);
        dest.writeInt(DeviceID);
        dest.writeString(Name);
        dest.writeString(Nick);
        // Each flag goes out as one byte, 1 for true and 0 for false, which the parcel constructor
        // turns back into a boolean with != 0.
        dest.writeByte((byte)(In ? 1 : 0));
        dest.writeByte((byte)(Out ? 1 : 0));
    }

    /**
     * MyGeofence's createTypedArrayList calls this CREATOR to rebuild each link from the parcel.
     */
    public final static Creator CREATOR = new Creator() {
        public MyGeofenceLink createFromParcel(Parcel p) {
            return new MyGeofenceLink(p);
        }

        public MyGeofenceLink[] newArray(int size) {
            return new MyGeofenceLink[size];
        }
    };
}
