/*
 * Plain data holder for one entry of a group's link list. It keeps a master device id, a group id,
 * a link id, the linked device's id, nick and name, a link type code, a colour index and a
 * selected flag. It does not implement Parcelable, and it has no behaviour beyond its setters and
 * getters.
 */
package com.velvitor.pinpointm.sqlite.model;

public class MyGroupLinks {

    /**
     * The fields have no access modifier, so any class in this package can read or change them
     * directly without going through the setters; the setters add no checks either way.
     */
    int masterDeviceID;
    int mobileGroupID;
    int deviceLinkID;
    int linkedDeviceID;
    int linkType;
    String linkedDeviceNick;
    String linkedDeviceName;
    int colorIndex;
    boolean selected;

    /**
     * The empty constructor leaves the ints at 0, the strings null and selected false until
     * setters fill them.
     */
    public MyGroupLinks(){}

    /**
     * Each parameter is assigned one to one in declaration order, with the capitalised parameter
     * names mapping to the lower-camel fields.
     */
    public MyGroupLinks(int MasterDeviceID, int MobileGroupID, int DeviceLinkID,
                        int LinkedDeviceID, int LinkType, String LinkedDeviceNick, String LinkedDeviceName,
                        int ColorIndex, boolean Selected){
        this.masterDeviceID = MasterDeviceID;
        this.mobileGroupID = MobileGroupID;
        this.deviceLinkID = DeviceLinkID;
        this.linkedDeviceID = LinkedDeviceID;
        this.linkType = LinkType;
        this.linkedDeviceNick = LinkedDeviceNick;
        this.linkedDeviceName = LinkedDeviceName;
        this.colorIndex = ColorIndex;
        this.selected = Selected;
    }

    public void setMasterDeviceID(int MasterDeviceID){
        this.masterDeviceID = MasterDeviceID;
    }
    public void setMobileGroupID(int MobileGroupID){
        this.mobileGroupID = MobileGroupID;
    }
    public void setDeviceLinkID(int DeviceLinkID){
        this.deviceLinkID = DeviceLinkID;
    }
    public void setLinkedDeviceID(int LinkedDeviceID){
        this.linkedDeviceID = LinkedDeviceID;
    }
    public void setLinkType(int LinkType){
        this.linkType = LinkType;
    }
    public void setLinkedDeviceNick(String LinkedDeviceNick){
        this.linkedDeviceNick = LinkedDeviceNick;
    }
    public void setLinkedDeviceName(String LinkedDeviceName){
        this.linkedDeviceName = LinkedDeviceName;
    }
    public void setColorIndex(int ColorIndex){
        this.colorIndex = ColorIndex;
    }
    public void setSelected(boolean Selected){
        this.selected = Selected;
    }

    public int getMasterDeviceID(){
        return this.masterDeviceID;
    }
    public int getMobileGroupID(){
        return this.mobileGroupID;
    }
    public int getDeviceLinkID(){
        return this.deviceLinkID;
    }
    public int getLinkedDeviceID(){
        return this.linkedDeviceID;
    }
    public int getLinkType(){
        return this.linkType;
    }
    public String getLinkedDeviceNick(){
        return this.linkedDeviceNick;
    }
    public String getLinkedDeviceName(){
        return this.linkedDeviceName;
    }
    public int getColorIndex(){
        return this.colorIndex;
    }
    public boolean getSelected(){
        return this.selected;
    }
}
