/*
 * Plain data holder for one message record, with no behaviour beyond its setters and getters, and
 * it does not implement Parcelable. It holds the message id and account id, the sender device id
 * and nick, and a mobile id. It also holds the recipient device id and nick, a received date kept
 * as text, a status code and the message body.
 */
package com.velvitor.pinpointm.sqlite.model;

public class PPMessage {
    private int id;
    private int AccountID;
    private int DeviceID;
    private int MobileID;
    private String DeviceNick;
    private int DeviceToID;
    private String DeviceToNick;
    /**
     * DateRec stays a String; nothing here parses or checks its format, so sorting or comparing by
     * it compares text.
     */
    private String DateRec;
    private int Status;
    private String Message;

    /**
     * The parameter order differs from the field order: the sender nick comes fourth, before the
     * mobile id. Positional callers must follow this parameter list rather than the field list.
     */
    public  PPMessage(int PPMS_id, int PPMS_AccountID, int PPMS_DeviceID, String PPMS_DeviceNick,
                      int PPMS_MobileID, int PPMS_DeviceToID, String PPMS_DeviceToNick, String PPMS_DateRec,
                      int PPMS_Status, String PPMS_Message){
        this.id = PPMS_id;
        this.AccountID = PPMS_AccountID;
        this.DeviceID = PPMS_DeviceID;
        this.MobileID = PPMS_MobileID;
        this.DeviceNick = PPMS_DeviceNick;
        this.DeviceToID = PPMS_DeviceToID;
        this.DeviceToNick = PPMS_DeviceToNick;
        this.DateRec = PPMS_DateRec;
        this.Status = PPMS_Status;
        this.Message = PPMS_Message;
    }

    /**
     * The empty constructor leaves the ints at 0 and the strings null until the setters run.
     */
    public PPMessage(){}

    public void setId(int Id){ this.id = Id;}
    public void setAccountID(int AccountID){ this.AccountID = AccountID; }
    public void setDeviceID(int DeviceID){ this.DeviceID = DeviceID; }
    public void setDeviceNick(String DeviceNick){ this.DeviceNick = DeviceNick; }
    public void setMobileID(int MobileID){ this.MobileID = MobileID; }
    public void setDeviceToID(int DeviceToID){ this.DeviceToID = DeviceToID; }
    public void setDeviceToNick(String DeviceToNick){ this.DeviceToNick = DeviceToNick; }
    public void setDateRec(String DateRec){ this.DateRec = DateRec;}
    public void setStatus(int Status){ this.Status = Status; }
    public void setMessage(String Message){ this.Message = Message; }

    public int getId(){ return this.id; }
    public int getAccountID(){ return this.AccountID; }
    public int getDeviceID(){ return this.DeviceID; }
    public String getDeviceNick(){ return this.DeviceNick; }
    public int getMobileID(){ return this.MobileID; }
    public int getDeviceToID(){ return this.DeviceToID; }
    public String getDeviceToNick(){ return this.DeviceToNick; }
    public String getDateRec(){ return this.DateRec; }
    public int getStatus(){ return this.Status; }
    public String getMessage(){ return this.Message; }
}
