/*
 * Holds three ints, LocTranID, DevGeoID and TranType, set together by the constructor or one at a
 * time by setters and returned unchanged by getters. TranType accepts any int, since nothing here
 * limits it.
 */
package com.velvitor.pinpointm.sqlite.model;

// Local Geo Zone History table
public class GeoTran {
    private int LocTranID;
    private int DevGeoID;
    private int TranType;

    public GeoTran() {
    }

    public GeoTran(int locTranID, int devGeoID, int tranType) {
        this.LocTranID = locTranID;
        this.DevGeoID = devGeoID;
        this.TranType = tranType;
    }

    public void setLocTranID(int locTranID) {
        this.LocTranID = locTranID;
    }
    public void setDevGeoID(int devGeoID) {
        this.DevGeoID = devGeoID;
    }
    public void setTranType(int tranType) {
        this.TranType = tranType;
    }

    public int getLocTranID() {
        return LocTranID;
    }
    public int getDevGeoID() {
        return DevGeoID;
    }
    public int getTranType(){
        return  TranType;
    }
}
