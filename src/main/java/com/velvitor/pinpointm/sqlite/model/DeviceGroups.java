/*
 * Pairs a group id and a name with a list of device ids; the class has no logic of its own.
 */
package com.velvitor.pinpointm.sqlite.model;

import java.util.List;

public class DeviceGroups {
    private int MobileGroup_ID;
    private String Name;
    /**
     * The list is stored and returned as the same reference, with no copy. Changes made to the
     * list passed in, or to the one returned by getListDevices_ID, show up here. It is null after
     * the no-arg constructor.
     */
    private List<Integer> ListDevices_ID;

    public DeviceGroups() {
    }

    public DeviceGroups(int MobileGroup_ID, String Name, List<Integer> ListDevices_ID){
        this.MobileGroup_ID = MobileGroup_ID;
        this.Name = Name;
        this.ListDevices_ID = ListDevices_ID;
    }

    public void setMobileGroup_ID(int MobileGroup_ID) {
        this.MobileGroup_ID = MobileGroup_ID;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public void setListDevices_ID(List<Integer> ListDevices_ID) {
        this.ListDevices_ID = ListDevices_ID;
    }

    public int getMobileGroup_ID() {
        return MobileGroup_ID;
    }

    public String getName() {
        return Name;
    }

    public List<Integer> getListDevices_ID() {
        return ListDevices_ID;
    }
}
