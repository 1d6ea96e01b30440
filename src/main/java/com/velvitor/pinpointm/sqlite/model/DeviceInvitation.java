/*
 * Holds one device invitation: the host and invited device ids, a date, a type, the invitee's
 * GUID, nick, name and e-mail, a status, two sharing flags, a colour index, and a weekly schedule.
 * The schedule has, for each of the seven days, an on flag plus start and end strings. Values come
 * in through the positional constructor or the setters and are read back unchanged by the getters;
 * no method computes anything.
 */
package com.velvitor.pinpointm.sqlite.model;

public class DeviceInvitation {

    /**
     * These fields have no access modifier, so they are package-private. Any class in this package
     * can read or assign them directly without going through the setters, so renaming a field can
     * break code beyond this file.
     */
    int deviceInvitationID;
    int hostDeviceID;
    int DeviceID;
    String date;
    int Type;
    String GUID;
    String Nick;
    String Name;
    String Email;
    int status;
    /**
     * Both flags are plain booleans and are false after the no-arg constructor.
     */
    boolean shareMyHistory;
    boolean scheduledTracking;

    /**
     * Each day is an on flag followed by start and end strings. This class stores them as given:
     * it does not parse the times, check that start comes before end, or require the strings when
     * the flag is false.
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
     * No range check is applied to colorIndex; it is 0 by default.
     */
    int colorIndex;


    /**
     * After this constructor, ints are 0, booleans false and strings null. A caller filling the
     * object through setters must set every field it will later read.
     */
    public DeviceInvitation(){}


    /**
     * Arguments are positional, and many neighbours share a type, so swapping MonStart and MonEnd,
     * or hostDeviceID and DeviceID, still compiles and silently stores wrong values. The e-mail
     * argument is named EMail and is stored in Email.
     */
    public DeviceInvitation(int deviceInvitationID, int hostDeviceID,int DeviceID,String date, int Type,
                      String GUID, String Nick,String Name, String EMail, int status,boolean shareMyHistory,boolean scheduledTracking,
                      boolean Sun, String SunStart, String SunEnd,
                      boolean Mon, String MonStart, String MonEnd,
                      boolean Tue, String TueStart, String TueEnd,
                      boolean Wed, String WedStart, String WedEnd,
                      boolean Thu, String ThuStart, String ThuEnd,
                      boolean Fri, String FriStart, String FriEnd,
                      boolean Sat, String SatStart, String SatEnd, int colorIndex){
        this.deviceInvitationID = deviceInvitationID;
        this.hostDeviceID = hostDeviceID;
        this.DeviceID = DeviceID;
        this.date = date;
        this.Type = Type;
        this.GUID = GUID;
        this.Nick = Nick;
        this.Name = Name;
        this.Email = EMail;
        this.status = status;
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

    public void setDeviceInvitationID(int ID) {
        this.deviceInvitationID = ID;
    }

    public void setHostDeviceID(int hostDeviceID) {
        this.hostDeviceID = hostDeviceID;
    }

    public void setDeviceID(int DeviceID) {
        this.DeviceID = DeviceID;
    }

    /**
     * The date is kept as the string passed in, without parsing or validation.
     */
    public void setDate(String Date) {
        this.date = Date;
    }

    public void setType(int Type) {
        this.Type = Type;
    }

    public void setGUID(String GUID) {
        this.GUID = GUID;
    }

    public void setNick(String Nick) {
        this.Nick = Nick;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public void setEmail(String Email) {
        this.Email = Email;
    }

    public void setStatus(int Status) {
        this.status = Status;
    }

    public void setShareMyHistory(boolean shareMyHistory) {
        this.shareMyHistory = shareMyHistory;
    }

    public void setScheduledTracking(boolean scheduledTracking) {
        this.scheduledTracking = scheduledTracking;
    }

    /**
     * Each day setter changes only its own field. Enabling a day with setSun(true) leaves SunStart
     * and SunEnd as they were.
     */
    public void setSun(boolean ASun) {
        this.Sun = ASun;
    }

    public void setSunStart(String ASunStart) {
        this.SunStart = ASunStart;
    }

    public void setSunEnd(String ASunEnd) {
        this.SunEnd = ASunEnd;
    }

    public void setMon(boolean AMon) {
        this.Mon = AMon;
    }

    public void setMonStart(String AMonStart) {
        this.MonStart = AMonStart;
    }

    public void setMonEnd(String AMonEnd) {
        this.MonEnd = AMonEnd;
    }

    public void setTue(boolean ATue) {
        this.Tue = ATue;
    }

    public void setTueStart(String ATueStart) {
        this.TueStart = ATueStart;
    }

    public void setTueEnd(String ATueEnd) {
        this.TueEnd = ATueEnd;
    }

    public void setWed(boolean AWed) {
        this.Wed = AWed;
    }

    public void setWedStart(String AWedStart) {
        this.WedStart = AWedStart;
    }

    public void setWedEnd(String AWedEnd) {
        this.WedEnd = AWedEnd;
    }

    public void setThu(boolean AThu) {
        this.Thu = AThu;
    }

    public void setThuStart(String AThuStart) {
        this.ThuStart = AThuStart;
    }

    public void setThuEnd(String AThuEnd) {
        this.ThuEnd = AThuEnd;
    }

    public void setFri(boolean AFri) {
        this.Fri = AFri;
    }

    public void setFriStart(String AFriStart) {
        this.FriStart = AFriStart;
    }

    public void setFriEnd(String AFriEnd) {
        this.FriEnd = AFriEnd;
    }

    public void setSat(boolean ASat) {
        this.Sat = ASat;
    }

    public void setSatStart(String ASatStart) {this.SatStart = ASatStart;}

    public void setSatEnd(String ASatEnd) {
        this.SatEnd = ASatEnd;
    }

    /**
     * Writes the same colorIndex field that getColorIndex returns and that the constructor's last
     * argument sets.
     */
    public void setColor1Index(int colorIndex) {this.colorIndex = colorIndex;}

    public int getDeviceInvitationID() {
        return deviceInvitationID;
    }

    public int getHostDeviceID() {
        return hostDeviceID;
    }

    public int getDeviceID() {
        return DeviceID;
    }

    public String getDate() {
        return date;
    }

    public int getType() {
        return this.Type;
    }

    public String getGUID() {
        return this.GUID;
    }

    public String getNick() {
        return this.Nick;
    }

    public String getName() {
        return this.Name;
    }

    public String getEmail() {
        return this.Email;
    }

    public int getStatus() {
        return this.status;
    }

    /**
     * The boolean getters use the get prefix, not is; for example, getShareMyHistory returns
     * shareMyHistory.
     */
    public boolean getShareMyHistory() {
        return this.shareMyHistory;
    }

    public boolean getScheduledTracking() {
        return this.scheduledTracking;
    }

    /**
     * Day getters return the stored flag or string as last set; a start or end string never
     * assigned comes back null.
     */
    public boolean getSun() {
        return this.Sun;
    }
    public String getSunStart() {
        return this.SunStart;
    }

    public String getSunEnd() {
        return this.SunEnd;
    }

    public boolean getMon() {
        return this.Mon;
    }
    public String getMonStart() {
        return this.MonStart;
    }

    public String getMonEnd() {
        return this.MonEnd;
    }

    public boolean getTue() {
        return Tue;
    }
    public String getTueStart() {
        return this.TueStart;
    }

    public String getTueEnd() {
        return this.TueEnd;
    }

    public boolean getWed() {
        return this.Wed;
    }
    public String getWedStart() {
        return this.WedStart;
    }

    public String getWedEnd() {
        return this.WedEnd;
    }

    public boolean getThu() {
        return this.Thu;
    }
    public String getThuStart() {
        return this.ThuStart;
    }

    public String getThuEnd() {
        return this.ThuEnd;
    }

    public boolean getFri() {
        return this.Fri;
    }
    public String getFriStart() {
        return this.FriStart;
    }

    public String getFriEnd() {
        return this.FriEnd;
    }

    public boolean getSat() {
        return this.Sat;
    }
    public String getSatStart() {
        return this.SatStart;
    }

    public String getSatEnd() {
        return this.SatEnd;
    }
    public int getColorIndex() {
        return this.colorIndex;
    }
}
