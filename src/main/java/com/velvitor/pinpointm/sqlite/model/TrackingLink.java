/*
 * Holds one link between a master device and a linked device as a plain serializable record:
 * identity numbers, a link type, the linked device's GUID, nickname, name and cell number, two
 * sharing flags, a weekly schedule and a color index. Values arrive in one of two ways: all at
 * once through the 32-argument constructor, or one by one through setters after the no-argument
 * constructor. They leave through the getters. ToJSON reads every value back through those getters
 * and writes them into one JSON string whose keys mostly, but not wholly, match the field names.
 */
package com.velvitor.pinpointm.sqlite.model;

import java.io.Serializable;

import org.json.JSONObject;

public class TrackingLink implements Serializable {

    /**
     * Fields have package access, so other classes in this package can read or write them
     * directly, skipping the setters and getters below.
     */
    int deviceLinkID;
    int masterDeviceID;
    int linkedDeviceID;
    int linkType;
    String linkedDeviceGUID;
    String linkedDeviceNick;
    String linkedDeviceName;
    String linkedDeviceCellNumber;
    /**
     * Both flags are only stored, returned and serialized here; nothing in this class acts on
     * them.
     */
    boolean shareMyHistory;
    boolean scheduledTracking;

    /**
     * Each weekday has the same triple, repeated from Sun through Sat: an on/off flag followed by
     * start and end strings. This class never parses the strings or checks them against each other
     * or against the flag, so a day can be off yet still carry times.
     */
    boolean Sun;
    String SunStart;
    String SunEnd;

    boolean Mon;
    String MonStart;
    String MonEnd;

    boolean Tue;
    String TueStart;
    String TueEnd;

    boolean Wed;
    String WedStart;
    String WedEnd;

    boolean Thu;
    String ThuStart;
    String ThuEnd;

    boolean Fri;
    String FriStart;
    String FriEnd;

    boolean Sat;
    String SatStart;
    String SatEnd;

    /**
     * Written by setColor1Index, read by getColorIndex and serialized under the key ColorIndex.
     */
    int colorIndex;

    /**
     * Leaves every int at 0, every boolean false and every String null until the setters fill them
     * in.
     */
    public TrackingLink() {
    }

    /**
     * Arguments are positional and many neighbours share a type, so swapping SunStart and SunEnd,
     * or linkedDeviceNick and linkedDeviceName, still compiles. Keep this order: the identity
     * numbers, the link type, the four linked-device strings, the two flags, then Sun through Sat
     * as flag, start, end, and finally colorIndex.
     */
    public TrackingLink(int deviceLinkID, int masterDeviceID, int linkedDeviceID,
                 int linkType, String linkedDeviceGUID, String linkedDeviceNick, String linkedDeviceName,
                 String linkedDeviceCellNumber, boolean shareMyHistory, boolean scheduledTracking,
                 boolean Sun, String SunStart, String SunEnd,
                 boolean Mon, String MonStart, String MonEnd,
                 boolean Tue, String TueStart, String TueEnd,
                 boolean Wed, String WedStart, String WedEnd,
                 boolean Thu, String ThuStart, String ThuEnd,
                 boolean Fri, String FriStart, String FriEnd,
                 boolean Sat, String SatStart, String SatEnd,
                 int colorIndex) {
        this.deviceLinkID = deviceLinkID;
        this.masterDeviceID = masterDeviceID;
        this.linkedDeviceID = linkedDeviceID;
        this.linkType = linkType;
        this.linkedDeviceGUID = linkedDeviceGUID;
        this.linkedDeviceNick = linkedDeviceNick;
        this.linkedDeviceName = linkedDeviceName;
        this.linkedDeviceCellNumber = linkedDeviceCellNumber;
        this.shareMyHistory = shareMyHistory;
        this.scheduledTracking = scheduledTracking;

        this.Sun = Sun;
        this.SunStart = SunStart;
        this.SunEnd = SunEnd;
        this.Mon = Mon;
        this.MonStart = MonStart;
        this.MonEnd = MonEnd;
        this.Tue = Tue;
        this.TueStart = TueStart;
        this.TueEnd = TueEnd;
        this.Wed = Wed;
        this.WedStart = WedStart;
        this.WedEnd = WedEnd;
        this.Thu = Thu;
        this.ThuStart = ThuStart;
        this.ThuEnd = ThuEnd;
        this.Fri = Fri;
        this.FriStart = FriStart;
        this.FriEnd = FriEnd;
        this.Sat = Sat;
        this.SatStart = SatStart;
        this.SatEnd = SatEnd;

        this.colorIndex = colorIndex;
    }

    /**
     * Setters store their argument as given, with no range or null check; the paired getters
     * return exactly what was last stored.
     */
    public void setDeviceLinkID(int deviceLinkID) {
        this.deviceLinkID = deviceLinkID;
    }

    public void setMasterDeviceID(int MasterDeviceID) {
        this.masterDeviceID = MasterDeviceID;
    }

    public void setLinkedDeviceID(int linkedDeviceID) {
        this.linkedDeviceID = linkedDeviceID;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public void setLinkedDeviceGUID(String linkedDeviceGUID) {
        this.linkedDeviceGUID = linkedDeviceGUID;
    }

    public void setLinkedDeviceNick(String linkedDeviceNick) {
        this.linkedDeviceNick = linkedDeviceNick;
    }

    public void setLinkedDeviceName(String linkedDeviceName) {
        this.linkedDeviceName = linkedDeviceName;
    }

    public void setLinkedDeviceCellNumber(String linkedDeviceCellNumber) {
        this.linkedDeviceCellNumber = linkedDeviceCellNumber;
    }

    public void setShareMyHistory(boolean shareMyHistory) {
        this.shareMyHistory = shareMyHistory;
    }

    public void setScheduledTracking(boolean scheduledTracking) {
        this.scheduledTracking = scheduledTracking;
    }


    /**
     * Setting a day's flag does not touch its start or end, and setting a time does not turn the
     * day on, so callers set all three of a day's values themselves.
     */
    public void setSun (boolean ASun)
    {
        Sun=ASun;
    }
    public void setSunStart (String ASunStart)
    {
        SunStart=ASunStart;
    }
    public void setSunEnd (String ASunEnd)
    {
        SunEnd=ASunEnd;
    }
    public void setMon (boolean AMon)
    {
        Mon=AMon;
    }
    public void setMonStart (String AMonStart)
    {
        MonStart=AMonStart;
    }
    public void setMonEnd (String AMonEnd)
    {
        MonEnd=AMonEnd;
    }
    public void setTue (boolean ATue)
    {
        Tue=ATue;
    }
    public void setTueStart (String ATueStart)
    {
        TueStart=ATueStart;
    }
    public void setTueEnd (String ATueEnd)
    {
        TueEnd=ATueEnd;
    }
    public void setWed (boolean AWed)
    {
        Wed=AWed;
    }
    public void setWedStart (String AWedStart)
    {
        WedStart=AWedStart;
    }
    public void setWedEnd (String AWedEnd)
    {
        WedEnd=AWedEnd;
    }
    public void setThu (boolean AThu)
    {
        Thu=AThu;
    }
    public void setThuStart (String AThuStart)
    {
        ThuStart=AThuStart;
    }
    public void setThuEnd (String AThuEnd)
    {
        ThuEnd=AThuEnd;
    }
    public void setFri (boolean AFri)
    {
        Fri=AFri;
    }
    public void setFriStart (String AFriStart)
    {
        FriStart=AFriStart;
    }
    public void setFriEnd (String AFriEnd)
    {
        FriEnd=AFriEnd;
    }
    public void setSat (boolean ASat)
    {
        Sat=ASat;
    }
    public void setSatStart (String ASatStart)
    {
        SatStart=ASatStart;
    }
    public void setSatEnd (String ASatEnd)
    {
        SatEnd=ASatEnd;
    }

    /**
     * The setter is named setColor1Index while the getter is getColorIndex; both use the same
     * single field.
     */
    public void setColor1Index(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    /**
     * ToJSON reads values through these getters rather than the fields, so a subclass that
     * overrides a getter changes the JSON output too.
     */
    public int getDeviceLinkID() {
        return deviceLinkID;
    }

    public int getMasterDeviceID() {
        return masterDeviceID;
    }

    public int getLinkedDeviceID() {
        return linkedDeviceID;
    }

    public int getLinkType() {
        return linkType;
    }

    public String getLinkedDeviceGUID() {
        return linkedDeviceGUID;
    }

    public String getLinkedDeviceNick() {
        return linkedDeviceNick;
    }

    public String getLinkedDeviceName() {
        return linkedDeviceName;
    }

    public String getLinkedDeviceCellNumber() {
        return linkedDeviceCellNumber;
    }

    public boolean getShareMyHistory() {
        return shareMyHistory;
    }

    public boolean getScheduledTracking() {
        return scheduledTracking;
    }

    public boolean getSun ()
    {
        return Sun;
    }
    public String getSunStart ()
    {
        return SunStart;
    }
    public String getSunEnd ()
    {
        return SunEnd;
    }
    public boolean getMon ()
    {
        return Mon;
    }
    public String getMonStart ()
    {
        return MonStart;
    }
    public String getMonEnd ()
    {
        return MonEnd;
    }
    public boolean getTue ()
    {
        return Tue;
    }
    public String getTueStart ()
    {
        return TueStart;
    }
    public String getTueEnd ()
    {
        return TueEnd;
    }
    public boolean getWed ()
    {
        return Wed;
    }
    public String getWedStart ()
    {
        return WedStart;
    }
    public String getWedEnd ()
    {
        return WedEnd;
    }
    public boolean getThu ()
    {
        return Thu;
    }
    public String getThuStart ()
    {
        return ThuStart;
    }
    public String getThuEnd ()
    {
        return ThuEnd;
    }
    public boolean getFri ()
    {
        return Fri;
    }
    public String getFriStart ()
    {
        return FriStart;
    }
    public String getFriEnd ()
    {
        return FriEnd;
    }
    public boolean getSat ()
    {
        return Sat;
    }
    public String getSatStart ()
    {
        return SatStart;
    }
    public String getSatEnd ()
    {
        return SatEnd;
    }

    public int getColorIndex() {
        return colorIndex;
    }

    /**
     * Builds a fresh JSONObject on each call and returns its text, or an empty string if anything
     * in the block throws.
     */
    public String ToJSON() {

        JSONObject obj = new JSONObject();

        // Starts empty so that the failure path below returns an empty string instead of null.
        String json="";
        try
        {
            // These ten keys copy the field names exactly.
            obj.put("deviceLinkID", this.getDeviceLinkID());
            obj.put("masterDeviceID", this.getMasterDeviceID());
            obj.put("linkedDeviceID", this.getLinkedDeviceID());
            obj.put("linkType", this.getLinkType());
            obj.put("linkedDeviceGUID", this.getLinkedDeviceGUID());
            obj.put("linkedDeviceNick", this.getLinkedDeviceNick());
            obj.put("linkedDeviceName", this.getLinkedDeviceName());
            obj.put("linkedDeviceCellNumber", this.getLinkedDeviceCellNumber());
            obj.put("shareMyHistory", this.getShareMyHistory());
            obj.put("scheduledTracking", this.getScheduledTracking());

            // Weekday keys gain a leading S before the field name. The Sun flag goes out as SSun
            // and its times as SSunStart and SSunEnd, and the same holds from SMon through SSat.
            // Readers of this JSON must use these keys, not the field names.
            obj.put("SSun", this.getSun());
            obj.put("SSunStart", this.getSunStart());
            obj.put("SSunEnd", this.getSunEnd());
            obj.put("SMon", this.getMon());
            obj.put("SMonStart", this.getMonStart());
            obj.put("SMonEnd", this.getMonEnd());
            obj.put("STue", this.getTue());
            obj.put("STueStart", this.getTueStart());
            obj.put("STueEnd", this.getTueEnd());
            obj.put("SWed", this.getWed());
            obj.put("SWedStart", this.getWedStart());
            obj.put("SWedEnd", this.getWedEnd());
            obj.put("SThu", this.getThu());
            obj.put("SThuStart", this.getThuStart());
            obj.put("SThuEnd", this.getThuEnd());
            obj.put("SFri", this.getFri());
            obj.put("SFriStart", this.getFriStart());
            obj.put("SFriEnd", this.getFriEnd());
            obj.put("SSat", this.getSat());
            obj.put("SSatStart", this.getSatStart());
            obj.put("SSatEnd", this.getSatEnd());

            // This key starts with a capital C, unlike the field colorIndex.
            obj.put("ColorIndex", this.getColorIndex());

            // toString gives compact JSON with no added whitespace.
            json = obj.toString();
        }
        catch (Exception ex)
        {ex.printStackTrace();}

        // After a caught exception the stack trace has been printed and the empty string from
        // above is returned, so callers see an empty result rather than an exception.
        return json;
    }
}
