/*
 * Holds one weekly schedule record as a mutable bean: an account-device id plus, for each of the
 * seven days from Sunday to Saturday, an int value and a pair of start and end strings. Values
 * arrive either all at once through the full constructor or one at a time through the setters
 * after the empty constructor. The getters hand them back unchanged. No method checks or converts
 * anything, so whatever text or number is stored is exactly what a reader gets back.
 */
package com.velvitor.pinpointm.sqlite.model;

public class DeviceSchedule {
    /**
     * Stays at 0 until the full constructor or setAccDeviceID assigns it, because an int field
     * defaults to zero.
     */
    private int AccDeviceID;

    /**
     * Each day uses the same three-field pattern: an int, then a start string, then an end string.
     * The strings stay null until set, and nothing here checks their format or that start comes
     * before end.
     */
    private int ADSSun; private String ADSSunStart; private String ADSSunEnd;
    private int ADSMon; private String ADSMonStart; private String ADSMonEnd;
    private int ADSTue; private String ADSTueStart; private String ADSTueEnd;
    private int ADSWed; private String ADSWedStart; private String ADSWedEnd;
    private int ADSThu; private String ADSThuStart; private String ADSThuEnd;
    private int ADSFri; private String ADSFriStart; private String ADSFriEnd;
    private int ADSSat; private String ADSSatStart; private String ADSSatEnd;

    /**
     * Leaves every int at 0 and every string at null, so a caller that fills the record through
     * setters must set each day it later relies on.
     */
    public DeviceSchedule() {
    }

    /**
     * Parameters run Sunday through Saturday, each day as int, start, end, giving 22 arguments
     * with the id; neighbouring arguments share types, so swapping two days' values compiles
     * without error and can only be caught by reading the call site.
     */
    public DeviceSchedule(int accDeviceID, int ADSSun, String ADSSunStart, String ADSSunEnd, int ADSMon, String ADSMonStart, String ADSMonEnd, int ADSTue, String ADSTueStart, String ADSTueEnd, int ADSWed, String ADSWedStart, String ADSWedEnd, int ADSThu, String ADSThuStart, String ADSThuEnd, int ADSFri, String ADSFriStart, String ADSFriEnd, int ADSSat, String ADSSatStart, String ADSSatEnd) {
        // Assigns each argument to its matching field in order; nothing is trimmed, validated or
        // defaulted, so null strings stay null.
        this.AccDeviceID = accDeviceID;
        this.ADSSun = ADSSun;
        this.ADSSunStart = ADSSunStart;
        this.ADSSunEnd = ADSSunEnd;
        this.ADSMon = ADSMon;
        this.ADSMonStart = ADSMonStart;
        this.ADSMonEnd = ADSMonEnd;
        this.ADSTue = ADSTue;
        this.ADSTueStart = ADSTueStart;
        this.ADSTueEnd = ADSTueEnd;
        this.ADSWed = ADSWed;
        this.ADSWedStart = ADSWedStart;
        this.ADSWedEnd = ADSWedEnd;
        this.ADSThu = ADSThu;
        this.ADSThuStart = ADSThuStart;
        this.ADSThuEnd = ADSThuEnd;
        this.ADSFri = ADSFri;
        this.ADSFriStart = ADSFriStart;
        this.ADSFriEnd = ADSFriEnd;
        this.ADSSat = ADSSat;
        this.ADSSatStart = ADSSatStart;
        this.ADSSatEnd = ADSSatEnd;
    }

    /**
     * Each setter replaces a single field and touches nothing else, so a day's int can change
     * while its start and end strings keep their old values.
     */
    public void setAccDeviceID(int accDeviceID) {
        this.AccDeviceID = accDeviceID;
    }
    public void setADSSun(int ADSSun) {
        this.ADSSun = ADSSun;
    }
    public void setADSSunStart(String ADSSunStart) {
        this.ADSSunStart = ADSSunStart;
    }
    public void setADSSunEnd(String ADSSunEnd) {
        this.ADSSunEnd = ADSSunEnd;
    }
    public void setADSMon(int ADSMon) {
        this.ADSMon = ADSMon;
    }
    public void setADSMonStart(String ADSMonStart) {
        this.ADSMonStart = ADSMonStart;
    }
    public void setADSMonEnd(String ADSMonEnd) {
        this.ADSMonEnd = ADSMonEnd;
    }
    public void setADSTue(int ADSTue) {
        this.ADSTue = ADSTue;
    }
    public void setADSTueStart(String ADSTueStart) {
        this.ADSTueStart = ADSTueStart;
    }
    public void setADSTueEnd(String ADSTueEnd) {
        this.ADSTueEnd = ADSTueEnd;
    }
    public void setADSWed(int ADSWed) {
        this.ADSWed = ADSWed;
    }
    public void setADSWedStart(String ADSWedStart) {
        this.ADSWedStart = ADSWedStart;
    }
    public void setADSWedEnd(String ADSWedEnd) {
        this.ADSWedEnd = ADSWedEnd;
    }
    public void setADSThu(int ADSThu) {
        this.ADSThu = ADSThu;
    }
    public void setADSThuStart(String ADSThuStart) {
        this.ADSThuStart = ADSThuStart;
    }
    public void setADSThuEnd(String ADSThuEnd) {
        this.ADSThuEnd = ADSThuEnd;
    }
    public void setADSFri(int ADSFri) {
        this.ADSFri = ADSFri;
    }
    public void setADSFriStart(String ADSFriStart) {
        this.ADSFriStart = ADSFriStart;
    }
    public void setADSFriEnd(String ADSFriEnd) {
        this.ADSFriEnd = ADSFriEnd;
    }
    public void setADSSat(int ADSSat) {
        this.ADSSat = ADSSat;
    }
    public void setADSSatStart(String ADSSatStart) {
        this.ADSSatStart = ADSSatStart;
    }
    public void setADSSatEnd(String ADSSatEnd) {
        this.ADSSatEnd = ADSSatEnd;
    }

    /**
     * Getters return the stored values as they are: an unset int reads as 0 and an unset string as
     * null.
     */
    public int getAccDeviceID() {
        return AccDeviceID;
    }

    public int getADSSun() {
        return ADSSun;
    }

    public String getADSSunStart() {
        return ADSSunStart;
    }

    public String getADSSunEnd() {
        return ADSSunEnd;
    }

    public int getADSMon() {
        return ADSMon;
    }

    public String getADSMonStart() {
        return ADSMonStart;
    }

    public String getADSMonEnd() {
        return ADSMonEnd;
    }

    public int getADSTue() {
        return ADSTue;
    }

    public String getADSTueStart() {
        return ADSTueStart;
    }

    public String getADSTueEnd() {
        return ADSTueEnd;
    }

    public int getADSWed() {
        return ADSWed;
    }

    public String getADSWedStart() {
        return ADSWedStart;
    }

    public String getADSWedEnd() {
        return ADSWedEnd;
    }

    public int getADSThu() {
        return ADSThu;
    }

    public String getADSThuStart() {
        return ADSThuStart;
    }

    public String getADSThuEnd() {
        return ADSThuEnd;
    }

    public int getADSFri() {
        return ADSFri;
    }

    public String getADSFriStart() {
        return ADSFriStart;
    }

    public String getADSFriEnd() {
        return ADSFriEnd;
    }

    public int getADSSat() {
        return ADSSat;
    }

    public String getADSSatStart() {
        return ADSSatStart;
    }

    public String getADSSatEnd() {
        return ADSSatEnd;
    }
}
