/*
 * Holds one location fix with the device, status and report values recorded alongside it. It is
 * filled either all at once through the full constructor or field by field through the setters.
 * Values are stored as given with no checks, except speed. The constructor, setLTSpeed and
 * getLTSpeed each run speed through the same test, which replaces an infinite value with 0.
 */
package com.velvitor.pinpointm.sqlite.model;

public class LocationTransaction
{

    private int id;
    private int DeviceID;
    private int LTUploadStatus;
    /**
     * Kept as text exactly as passed; nothing here parses or checks its format.
     */
    private String LTDate;
    private double LTLatitude;
    private double LTLongitude;
    private float LTSpeed;
    private double LTAltitude;
    private float LTAccuracy;
    private float LTBearing;
    private String LTProvider;
    private String LTAddress;
    private float LTBaterryLevel;
    private int LTReportType;
    private int LTNetworkStatus;
    private int LTMobileGroupID;

    /**
     * Leaves every numeric field at 0 and the three String fields null until the setters run;
     * speed starts at 0, so getLTSpeed returns 0 before any set.
     */
    public LocationTransaction()
    {
    }

    /**
     * Copies each argument into its field by position, so callers must keep the argument order;
     * only the speed is filtered on the way in.
     */
    public LocationTransaction(int Id, int LTDeviceID, int LTUpStat, String LTD,
                               double LTLa, double LTLo, float LTSp, double LTAl, float LTAcc,
                               float LTBe, String LTPro, String LTAdd, float LTBat, int LTRT, int LTNS, int LTMGI)
    {
        id = Id;
        DeviceID = LTDeviceID;
        LTUploadStatus = LTUpStat;
        LTDate = LTD;
        LTLatitude = LTLa;
        LTLongitude = LTLo;

        // x / 0 equals x only when x is infinite. 12.5f / 0 gives +Infinity, which differs from
        // 12.5f, so 12.5f is kept; +Infinity / 0 is +Infinity again, so the speed becomes 0. A
        // speed of 0 gives 0/0, which is NaN and compares unequal, so 0 is also kept.
        if (LTSp != LTSp / (float) 0.0)
        {
            LTSpeed = LTSp;
        }
        else
        {
            LTSpeed = (float) 0.0;
        }

        LTAltitude = LTAl;
        LTAccuracy = LTAcc;

        LTBearing = LTBe;
        LTProvider = LTPro;
        LTAddress = LTAdd;

        LTBaterryLevel = LTBat;

        LTReportType = LTRT;
        LTNetworkStatus = LTNS;
        LTMobileGroupID=LTMGI;

    }

    public void setId(int Id)
    {
        id = Id;
    }

    public void setDeviceID(int LTDeviceID)
    {
        DeviceID = LTDeviceID;
    }

    public void setLTUploadStatus(int LTUpStat) {
        LTUploadStatus = LTUpStat;
    }

    public void setLTDate(String LTD)
    {
        LTDate = LTD;
    }

    public void setLTLatitude(double LTLa)
    {
        LTLatitude = LTLa;
    }

    public void setLTLongitude(double LTLo)
    {
        LTLongitude = LTLo;
    }

    /**
     * Applies the same infinity-to-0 test as the constructor, so a speed stored either way ends up
     * the same.
     */
    public void setLTSpeed(float LTSp) {

        if (LTSp != LTSp / (float) 0.0)
        {
            LTSpeed = LTSp;
        }
        else
        {
            LTSpeed = (float) 0.0;
        }

    }

    /**
     * Takes a float although the field is a double, so the value is widened on store; the
     * constructor accepts a double directly.
     */
    public void setLTAltitude(float LTAl)
    {
        LTAltitude = LTAl;
    }

    public void setLTAccuracy(float LTAcc)
    {
        LTAccuracy = LTAcc;
    }

    public void setLTBearing(float LTBe)
    {
        LTBearing = LTBe;
    }

    public void setLTProvider(String LTP)
    {
        LTProvider = LTP;
    }

    public void setLTAddress(String LTA) {
        LTAddress = LTA;
    }

    public void setLTBaterryLevel(float LTBat) {
        LTBaterryLevel = LTBat;
    }

    public void setLTReportType(int LTRT)
    {
        LTReportType = LTRT;
    }

    public void setLTNetworkStatus(int LTNS) {
        LTNetworkStatus = LTNS;
    }

    public void setLTMobileGroupID(int LTMGI)
    {
        LTMobileGroupID = LTMGI;
    }


    public int getId()
    {
        return id;
    }

    public int getDeviceID()
    {
        return DeviceID;
    }

    public int getLTUploadStatus() {
        return  LTUploadStatus;
    }

    public String getLTDate()
    {
        return LTDate;
    }

    public double getLTLatitude()
    {
        return LTLatitude;
    }

    public double getLTLongitude()
    {
        return LTLongitude;
    }

    /**
     * Repeats the infinity test on read, so the value returned is never infinite.
     */
    public float getLTSpeed()
    {
        return (LTSpeed != LTSpeed / (float) 0.0) ? LTSpeed : (float) 0.0;
    }

    public double getLTAltitude()
    {
        return LTAltitude;
    }

    public float getLTAccuracy()
    {
        return LTAccuracy;
    }

    public float getLTBearing()
    {
        return LTBearing;
    }

    public String getLTProvider() {
        return LTProvider;
    }

    public String getLTAddress() {
        return LTAddress;
    }

    public float getLTBaterryLevel()
    {
        return LTBaterryLevel;
    }

    public int getLTReportType() {
        return LTReportType;
    }

    public int getLTNetworkStatus() {
        return LTNetworkStatus;
    }

    public int getLTMobileGroupID()
    {
        return LTMobileGroupID;
    }

}
