/*
 * Holds one invitation record between devices: three numeric ids, date text, type, a flag for
 * whether it is the user's own invitation, contact details, status, sharing and scheduling flags,
 * and for each of the seven weekdays a flag with start and end text, plus a color index. An
 * instance is filled either by the all-fields constructor or by the empty constructor followed by
 * setters, and read back through getters. getFormattedDate turns the stored date text into a short
 * display string, showing the time only when it falls on today. ToJSON writes all fields into one
 * JSON object, returning empty text if building it fails. No value is validated; each is stored as
 * given.
 */
package com.velvitor.pinpointm.sqlite.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Implements Serializable so an instance can be written whole by Java serialization; every field
 * is a primitive or a String.
 */
public class PendingInvitation implements Serializable {
    /**
     * Fields carry no access modifier, so other classes in this package can read or write them
     * directly, bypassing the setters.
     */
    int deviceInvitationID;
    int hostDeviceID;
    int deviceID;
    /**
     * Kept as text; getFormattedDate only reformats it when it begins with the yyyy/MM/dd HH:mm:ss
     * layout, otherwise the raw text is shown.
     */
    String date;
    int type;
    boolean myInvitation;
    String GUID;
    String nick;
    String name;
    String cellNumber;
    String email;
    int status;
    boolean shareMyHistory;
    boolean scheduledTracking;
    /**
     * Each weekday has an on/off flag plus start and end text; nothing here checks that the texts
     * are times or that start comes before end, and ToJSON exports these under keys prefixed with
     * S.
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
     * Written only by setColor1Index or the constructor, and exported under the key ColorIndex.
     */
    int colorIndex;

    // Empty constructor
    public PendingInvitation() {

    }

    /**
     * Arguments are positional and many share a type, so callers must pass them in exactly this
     * order; swapping two String or boolean arguments still compiles and silently stores values in
     * the wrong fields.
     */
    public PendingInvitation(int deviceInvitationID, int hostDeviceID, int deviceID, String date, int type, boolean myInvitation, String GUID, String nick, String name, String cellNumber, String email, int status, boolean shareMyHistory, boolean scheduledTracking, boolean Sun, String SunStart, String SunEnd, boolean Mon, String MonStart, String MonEnd, boolean Tue, String TueStart, String TueEnd ,boolean Wed, String WedStart, String WedEnd, boolean Thu, String ThuStart, String ThuEnd, boolean Fri, String FriStart, String FriEnd, boolean Sat, String SatStart, String SatEnd, int colorIndex) {
        this.deviceInvitationID = deviceInvitationID;
        this.hostDeviceID = hostDeviceID;
        this.deviceID = deviceID;
        this.date = date;
        this.type = type;
        this.myInvitation = myInvitation;
        this.GUID = GUID;
        this.nick = nick;
        this.name = name;
        this.cellNumber = cellNumber;
        this.email = email;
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

    public void setDeviceInvitationID(int deviceInvitationID) {
        this.deviceInvitationID = deviceInvitationID;
    }

    public void setHostDeviceID(int hostDeviceID) {
        this.hostDeviceID = hostDeviceID;
    }

    public void setDeviceID(int deviceID) {
        this.deviceID = deviceID;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setType(int type) {
        this.type = type;
    }


    public void setMyInvitation(boolean myInvitation) {
        this.myInvitation = myInvitation;
    }

    public void setGUID(String GUID) {
        this.GUID = GUID;
    }

    public void setNick(String nick) { this.nick = nick; }

    public void setName(String name) {
        this.name = name;
    }

    public void setCellNumber(String cellNumber) {
        this.cellNumber = cellNumber;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setStatus(int status) { this.status = status; }

    public void setShareMyHistory(boolean shareMyHistory) {this.shareMyHistory = shareMyHistory;}

    public void setScheduledTracking(boolean scheduledTracking) {this.scheduledTracking = scheduledTracking;}

    public void setSun(boolean ASun) { Sun = ASun; }
    public void setSunStart(String ASunStart) { SunStart = ASunStart; }
    public void setSunEnd(String ASunEnd) { SunEnd = ASunEnd; }

    public void setMon(boolean AMon) { Mon = AMon; }
    public void setMonStart(String AMonStart) { MonStart = AMonStart; }
    public void setMonEnd(String AMonEnd) { MonEnd = AMonEnd; }

    public void setTue(boolean ATue) { Tue = ATue; }
    public void setTueStart(String ATueStart) { TueStart = ATueStart; }
    public void setTueEnd(String ATueEnd) { TueEnd = ATueEnd; }

    public void setWed(boolean AWed) { Wed = AWed; }
    public void setWedStart(String AWedStart) { WedStart = AWedStart; }
    public void setWedEnd(String AWedEnd) { WedEnd = AWedEnd; }

    public void setThu(boolean AThu) { Thu = AThu; }
    public void setThuStart(String AThuStart) { ThuStart = AThuStart; }
    public void setThuEnd(String AThuEnd) { ThuEnd = AThuEnd; }

    public void setFri(boolean AFri) { Fri = AFri; }
    public void setFriStart(String AFriStart) { FriStart = AFriStart; }
    public void setFriEnd(String AFriEnd) { FriEnd = AFriEnd; }

    public void setSat(boolean ASat) { Sat = ASat; }
    public void setSatStart(String ASatStart) { SatStart = ASatStart; }
    public void setSatEnd(String ASatEnd) { SatEnd = ASatEnd; }

    /**
     * Sets colorIndex, the value returned by getColorIndex and written by ToJSON.
     */
    public void setColor1Index(int colorIndex) {this.colorIndex = colorIndex;}

    public int getDeviceInvitationID() {
        return this.deviceInvitationID;
    }

    public int getHostDeviceID() {
        return this.hostDeviceID;
    }

    public int getDeviceID() {
        return this.deviceID;
    }

    public String getDate() { return this.date; }

    public int getType() {return this.type;}

    public boolean getMyInvitation() { return this.myInvitation; }

    public String getGUID() {
        return this.GUID;
    }

    public String getNick() {
        return this.nick;
    }

    public String getName() {
        return this.name;
    }

    public String getCellNumber() {
        return this.cellNumber;
    }

    public String getEmail() {
        return this.email;
    }

    public int getStatus() {
        return this.status;
    }

    public boolean getShareMyHistory() { return this.shareMyHistory; }
    public boolean getScheduledTracking() { return this.scheduledTracking; }

    public boolean getSun () { return this.Sun; }
    public String getSunStart() { return this.SunStart; }
    public String getSunEnd() { return this.SunEnd; }

    public boolean getMon () { return this.Mon; }
    public String getMonStart() { return this.MonStart; }
    public String getMonEnd() { return this.MonEnd; }

    public boolean getTue () { return this.Tue; }
    public String getTueStart() { return this.TueStart; }
    public String getTueEnd() { return this.TueEnd; }

    public boolean getWed () { return this.Wed; }
    public String getWedStart() { return this.WedStart; }
    public String getWedEnd() { return this.WedEnd; }

    public boolean getThu () { return this.Thu; }
    public String getThuStart() { return this.ThuStart; }
    public String getThuEnd() { return this.ThuEnd; }

    public boolean getFri () { return this.Fri; }
    public String getFriStart() { return this.FriStart; }
    public String getFriEnd() { return this.FriEnd; }

    public boolean getSat () { return this.Sat; }
    public String getSatStart() { return this.SatStart; }
    public String getSatEnd() { return this.SatEnd; }

    public int getColorIndex() { return this.colorIndex; }

    /**
     * Picks one of two display forms: time only when the stored date part equals today's date in
     * the default time zone, otherwise date and time without seconds.
     */
    public String getFormattedDate () {
        String retDate = this.date;

        // Formatters are created on every call, so no SimpleDateFormat instance is shared between
        // calls or threads.
        SimpleDateFormat copleteDateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

        // Today comes from the clock at call time, so the same record shows time only until
        // midnight and the date and time form afterwards.
        Date today = new Date();

        // Compares only the text before the first space with today's date. A date that does not
        // parse, with no time or never set, is returned raw by the try blocks.
        if (dateFormat.format(today).equals(String.valueOf(this.date).split(" ")[0])) {
            //Today: show the time only
            try {
                // Worked example: stored text on today's date with time 14:05:37 parses, and
                // timeFormat yields 14:05, dropping the seconds.
                Date mDate = copleteDateTimeFormat.parse(this.date);
                retDate = timeFormat.format(mDate);
            } catch (Exception e) {
                // On a parse failure retDate still holds the raw stored text, which is what the
                // method then returns.
                e.printStackTrace();
            }
        }
        else {
            //Older than today
            try {
                // Same parse as the today branch but keeps the date; only the seconds are dropped,
                // so yyyy/MM/dd HH:mm:ss text becomes yyyy/MM/dd HH:mm.
                Date mDate = copleteDateTimeFormat.parse(this.date);
                retDate = dateTimeFormat.format(mDate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return retDate;
    }

    /**
     * Key names are fixed strings independent of the field names: schedule keys carry an S prefix
     * and colorIndex is written as ColorIndex, so renaming a field leaves the JSON unchanged while
     * editing a key string changes the output.
     */
    public String ToJSON() {
        // Stays empty unless every put succeeds, since toString is only reached after the last
        // put; a failure prints its stack trace and yields empty text rather than partial JSON.
        String retVal = "";

        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("deviceInvitationID", getDeviceInvitationID());
            jsonObject.put("hostDeviceID", getHostDeviceID());
            jsonObject.put("deviceID", getDeviceID());

            jsonObject.put("date", getDate());
            jsonObject.put("type", getType());
            jsonObject.put("myInvitation", getMyInvitation());
            jsonObject.put("GUID", getGUID());
            jsonObject.put("nick", getNick());
            jsonObject.put("name", getName());
            jsonObject.put("cellNumber", getCellNumber());
            jsonObject.put("email", getEmail());
            jsonObject.put("status", getStatus());

            jsonObject.put("shareMyHistory", getShareMyHistory());
            jsonObject.put("scheduledTracking", getScheduledTracking());

            jsonObject.put("SSun", getSun());
            jsonObject.put("SSunStart", getSunStart());
            jsonObject.put("SSunEnd", getSunEnd());
            jsonObject.put("SMon", getMon());
            jsonObject.put("SMonStart", getMonStart());
            jsonObject.put("SMonEnd", getMonEnd());
            jsonObject.put("STue", getTue());
            jsonObject.put("STueStart", getTueStart());
            jsonObject.put("STueEnd", getTueEnd());
            jsonObject.put("SWed", getWed());
            jsonObject.put("SWedStart", getWedStart());
            jsonObject.put("SWedEnd", getWedEnd());
            jsonObject.put("SThu", getThu());
            jsonObject.put("SThuStart", getThuStart());
            jsonObject.put("SThuEnd", getThuEnd());
            jsonObject.put("SFri", getFri());
            jsonObject.put("SFriStart", getFriStart());
            jsonObject.put("SFriEnd", getFriEnd());
            jsonObject.put("SSat", getSat());
            jsonObject.put("SSatStart", getSatStart());
            jsonObject.put("SSatEnd", getSatEnd());

            jsonObject.put("ColorIndex", getColorIndex());

            retVal = jsonObject.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return retVal;
    }

}
