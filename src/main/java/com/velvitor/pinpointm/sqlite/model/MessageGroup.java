/*
 * Carries one message row: the sending device's id and nickname, the message date and text as
 * strings, an integer status and a color index. It is set through the six-argument constructor or
 * the setters and read back unchanged by the getters.
 */
package com.velvitor.pinpointm.sqlite.model;

public class MessageGroup
{
    private int DeviceID;
    private String DeviceNick;
    private String msgDate;
    private String msgText;
    private int msgStatus;
    private int colorIndex;

    /**
     * The last parameter, spelled colotIndex, fills colorIndex; no argument is checked before it
     * is stored.
     */
    public MessageGroup(int DvID, String DvNick, String msgDt, String msgTx, int msgSt, int colotIndex)
    {
        DeviceID = DvID;
        DeviceNick = DvNick;
        msgDate = msgDt;
        msgText = msgTx;
        msgStatus = msgSt;
        colorIndex = colotIndex;
    }

    /**
     * Leaves the three int fields at 0 and the three String fields null until set.
     */
    public MessageGroup()
    {

    }

    public void setDeviceID(int DvID)
    {
        DeviceID = DvID;
    }

    public void setDeviceNick(String DvNick)
    {
        DeviceNick = DvNick;
    }

    public void setMsgDate(String MsgDt)
    {
        msgDate = MsgDt;
    }

    public void setMsgText(String MsgTx)
    {
        msgText = MsgTx;
    }

    public void setMsgStatus(int MsgSt)
    {
        msgStatus = MsgSt;
    }

    public void setColorIndex(int colorIndx)
    {
        colorIndex = colorIndx;
    }

    public int getDeviceID()
    {
        return DeviceID;
    }

    public String getDeviceNick()
    {
        return DeviceNick;
    }

    public String getMsgDate()
    {
        return msgDate;
    }

    public String getMsgText()
    {
        return msgText;
    }

    public int getMsgStatus()
    {
        return msgStatus;
    }

    public int getColorIndex() { return colorIndex; }

}
