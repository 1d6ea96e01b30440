/*
 * Holds one clocking record. It has an in side and an out side, each with a date and a position,
 * plus an address, comments, a stage and an upload status, all tied to an id and a device id.
 * There is no logic here: each field is set by the twelve-argument constructor or by its own
 * setter, and its getter returns the value unchanged.
 */
package com.velvitor.pinpointm.sqlite.model;

public class ClockingTransaction {

    private int id;
    private int DeviceID;
    private int CTUploadStatus;
    /**
     * Dates are kept as strings, exactly as given; nothing here parses them or checks their
     * format.
     */
    private String  CTDateIn;
    /**
     * Coordinates are primitive doubles, so a coordinate that was never set reads as 0.0 rather
     * than null.
     */
    private double CTLatitudeIn;
    private double CTLongitudeIn;
    private String  CTDateOut;
    private double CTLatitudeOut;
    private double CTLongitudeOut;
    private String  CTAddress;
    private String  CTComments;
    private int     CTStage;

    /**
     * After this constructor, the ints are 0, the doubles 0.0 and the strings null until their
     * setters run.
     */
    public ClockingTransaction() {
    }

    /**
     * Arguments are positional: each date is followed by its latitude and then its longitude.
     * Because many neighbours share a type, swapping two doubles or two ints still compiles and
     * silently stores the wrong values.
     */
    public ClockingTransaction(int id, int DeviceID, int CTUploadStatus, String CTDateIn, double CTLatitudeIn, double CTLongitudeIn, String CTDateOut, double CTLatitudeOut, double CTLongitudeOut, String CTAddress, String CTComments, int CTStage) {
        this.id              = id;
        this.DeviceID        = DeviceID;
        this.CTUploadStatus  = CTUploadStatus;
        this.CTDateIn        = CTDateIn;
        this.CTLatitudeIn    = CTLatitudeIn;
        this.CTLongitudeIn   = CTLongitudeIn;
        this.CTDateOut       = CTDateOut;
        this.CTLatitudeOut   = CTLatitudeOut;
        this.CTLongitudeOut  = CTLongitudeOut;
        this.CTAddress       = CTAddress;
        this.CTComments      = CTComments;
        this.CTStage         = CTStage;
    }
    /**
     * The parameter is spelled Id, but the value goes into the id field that getId returns.
     */
    public void setId(int Id) {
        this.id = Id;
    }
    public void setDeviceID(int DeviceID){
        this.DeviceID = DeviceID;
    }
    public void setCTUploadStatus(int CTUploadStatus){
        this.CTUploadStatus = CTUploadStatus;
    }
    public void setCTDateIn(String CTDateIn){
        this.CTDateIn = CTDateIn;
    }
    public void setCTLatitudeIn(double CTLatitudeIn){
        this.CTLatitudeIn = CTLatitudeIn;
    }
    public void setCTLongitudeIn(double CTLongitudeIn){
        this.CTLongitudeIn = CTLongitudeIn;
    }
    public void setCTDateOut(String CTDateOut){
        this.CTDateOut = CTDateOut;
    }

    public  void setCTLatitudeOut(double CTLatitudeOut){
        this.CTLatitudeOut = CTLatitudeOut;
    }
    public  void setCTLongitudeOut(double CTLongitudeOut){
        this.CTLongitudeOut = CTLongitudeOut;
    }
    public void setCTAddress(String CTAddress) {
        this.CTAddress = CTAddress;
    }
    public void setCTComments(String CTComments) {
        this.CTComments = CTComments;
    }
    public void setCTStage(int CTStage) {
        this.CTStage = CTStage;
    }

    public int getId() {
        return id;
    }

    public int getDeviceID() {
        return DeviceID;
    }
    public int getCTUploadStatus(){
        return CTUploadStatus;
    }
    public String getCTDateIn() {
        return CTDateIn;
    }
    public double getCTLatitudeIn() {
        return CTLatitudeIn;
    }
    public double getCTLongitudeIn() {
        return CTLongitudeIn;
    }

    public String getCTDateOut() {
        return CTDateOut;
    }
    public double getCTLatitudeOut() {
        return CTLatitudeOut;
    }
    public double getCTLongitudeOut() {
        return CTLongitudeOut;
    }
    public String getCTAddress() {
        return CTAddress;
    }
    public String getCTComments() {
        return CTComments;
    }
    public int getCTStage() {
        return CTStage;
    }
}
