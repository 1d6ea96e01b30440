/*
 * Holds one group and makes it Parcelable. The group has a device id, a group id, a name, a colour
 * index and a list of linked device ids stored as Integers. writeToParcel and the Parcel
 * constructor handle the fields in the same order: int, int, string, int, then the list.
 */
package com.velvitor.pinpointm.sqlite.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MyGroups implements Parcelable{
    int deviceID;
    int mobileGroupID;
    String name;
    int colorIndex;
    List<Integer> deviceLinks;

    public MyGroups(){}

    /**
     * The list is stored by reference, so the caller's ArrayList and this object share the same
     * list.
     */
    public MyGroups(int DeviceID, int MobileGroupID, String Name, int ColorIndex,
                    ArrayList<Integer> DeviceLinks){
        this.deviceID = DeviceID;
        this.mobileGroupID = MobileGroupID;
        this.name = Name;
        this.colorIndex = ColorIndex;
        this.deviceLinks = DeviceLinks;
    }

    public MyGroups(Parcel p) {
        deviceID = p.readInt();
        mobileGroupID = p.readInt();
        name = p.readString();
        colorIndex = p.readInt();
        // readList appends into the list it is given, so a fresh ArrayList is created for each
        // read.
        List<Integer> list =  new ArrayList<>();
        // A null class loader is enough for Integer elements, which Parcel writes and reads as
        // tagged primitive values rather than as classes it must load.
        p.readList(list,null);
        deviceLinks = list;
    }

    public void setDeviceID(int DeviceID){
        this.deviceID = DeviceID;
    }
    public void setMobileGroupID(int MobileGroupID){
        this.mobileGroupID = MobileGroupID;
    }
    public void setName(String Name){
        this.name = Name;
    }
    public void setColorIndex(int ColorIndex){
        this.colorIndex = ColorIndex;
    }
    public void setDeviceLinks(List<Integer> DeviceLinks){
        this.deviceLinks = DeviceLinks;
    }

    public int getDeviceID(){
        return this.deviceID;
    }
    public int getMobileGroupID(){
        return this.mobileGroupID;
    }
    public String getname(){
        return this.name;
    }
    public int getColorIndex(){
        return this.colorIndex;
    }
    public List<Integer> getDeviceLinks(){
        return this.deviceLinks;
    }

    @Override
    public int describeContents() {
        // Parcelable reads this as a bitmask of special contents such as file descriptors; the
        // data holds none.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(deviceID);
        dest.writeInt(mobileGroupID);
        dest.writeString(name);
        dest.writeInt(colorIndex);
        // writeList tags each element with its type. The reader gets back whatever objects were
        // written, with no check that they are Integers.
        dest.writeList(deviceLinks);
    }

    public final static Creator CREATOR = new Creator() {
        public MyGroups createFromParcel(Parcel p) {
            return new MyGroups(p);
        }

        public MyGroups[] newArray(int size) {
            return new MyGroups[size];
        }
    };
}
