/*
 * Holds account and device identity fields and moves them through an Android Parcel so an instance
 * can be passed between components. writeToParcel writes the six fields. The Parcel constructor,
 * reached through CREATOR.createFromParcel, reads them back in the same order, and that order is
 * the contract both sides rely on.
 */
package com.velvitor.pinpointm.sqlite.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceInfo implements Parcelable {

    private int AccountID;
    private int DeviceID;
    private String  Name;
    private String  Nick;
    private String  GUID;
    /**
     * Parcel has no boolean call used here, so this flag is carried as a single byte by
     * writeToParcel and read back by the Parcel constructor.
     */
    private boolean MasterDevice;

    public DeviceInfo(){
    }

    public DeviceInfo(int AccountID,int DeviceID, String Name,String Nick, String GUID, boolean MasterDevice){
        this.AccountID      = AccountID;
        this.DeviceID       = DeviceID;
        this.Name           = Name;
        this.Nick           = Nick;
        this.GUID           = GUID;
        this.MasterDevice   = MasterDevice;
    }

    public void setAccountID(int AccountID){
        this.AccountID = AccountID;
    }
    public void setDeviceID(int DeviceID) {
        this.DeviceID = DeviceID;
    }
    public void setName(String Name) {
        this.Name = Name;
    }
    public void setNick(String Nick){
        this.Nick = Nick;
    }
    public void setGUID(String GUID) {
        this.GUID = GUID;
    }
    public void setMasterDevice(boolean MasterDevice) {
        this.MasterDevice = MasterDevice;
    }

    public int getAccountID() {
        return AccountID;
    }
    public int getDeviceID() {
        return DeviceID;
    }
    public String getName() {
        return Name;
    }
    public String getNick(){
        return Nick;
    }
    public String getGUID() {
        return GUID;
    }
    public boolean getMasterDevice(){
        return MasterDevice;
    }

    /**
     * Reads must match writeToParcel exactly in order and type: int, int, three strings, then a
     * byte. Adding a field to only one side shifts every later read onto the wrong data.
     */
    public DeviceInfo(Parcel in) {
        AccountID     = in.readInt();
        DeviceID      = in.readInt();
        // Parcel.readString gives back null for a string written as null, so a null Name, Nick or
        // GUID survives the round trip.
        Name          = in.readString();
        Nick          = in.readString();
        GUID          = in.readString();
        MasterDevice  = in.readByte() != 0; //MasterDevice == true if byte != 0
    }

    @Override
    public int describeContents() {
        // Parcelable reads this as a bitmask of special contents such as file descriptors; the
        // data holds none.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // To add a field, add its write here and the matching read in the Parcel constructor at
        // the same position.
        dest.writeInt(AccountID);
        dest.writeInt(DeviceID);
        dest.writeString(Name);
        dest.writeString(Nick);
        dest.writeString(GUID);
        dest.writeByte((byte) (MasterDevice ? 1 : 0));     //if MasterDevice == true, byte == 1
    }

    // this is used to regenerate your object. All Parcelables must have a CREATOR that implements these two methods
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public DeviceInfo createFromParcel(Parcel source) {
            // Delegates to the Parcel constructor, so the read order lives in that one place.
            return new DeviceInfo(source);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            // Returns an array of the requested size with every slot null, for the framework to
            // fill.
            return new DeviceInfo[size];
        }
    };

}
