/*
 * Holds one alert record: its date, a report type, the device it concerns and the device that
 * triggered it, a status, an optional position, notes, an address, and a reference value and
 * current value with a unit code. Only getFormattedDate does any work, passing the stored date
 * string to AppUtils.FormatReportDate. Every other member just stores or returns a field.
 */
package com.velvitor.pinpointm.sqlite.model;

import com.velvitor.pinpointm.util.AppUtils;

public class DeviceAlert {
	/**
	 * id and DeviceAlertID are separate fields. setID and getID reach id, which is the
	 * constructor's first argument; DeviceAlertID is the second argument.
	 */
	private int id;
	private int DeviceAlertID;
	private String Date;
	private int ReportTypeID;
	private int DeviceID;
	private int TriggeredByDeviceID;
	private String TriggeredByNick;
	private String TriggeredByName;
	private int Status;
	/**
	 * Latitude and Longitude are boxed Double, so they can be null. Unboxing a null into a double
	 * throws NullPointerException, so check before using them as primitives.
	 */
	private Double Latitude;
	private Double Longitude;
	private String Notes;
	private String Address;
	private int ReferenceID;
	/**
	 * ReferenceValue and CurrentValue are stored exactly as passed; nothing here converts them
	 * using ValueUnit.
	 */
	private float ReferenceValue;
	private float CurrentValue;
	private int ValueUnit;
	
	/**
	 * After this constructor, the ints are 0, the floats 0.0, and the strings and both coordinates
	 * null.
	 */
	public DeviceAlert(){	}
	
	public DeviceAlert(int id, int deviceAlertID, String date,
			int reportTypeID, int deviceID, int triggeredByDeviceID,
			String triggeredByNick, String triggeredByName, int status,
			Double latitude, Double longitude, String notes,
			String address, int referenceID, float referenceValue,
			float currentValue, int valueUnit) {
		this.id = id;
		DeviceAlertID = deviceAlertID;
		Date = date;
		ReportTypeID = reportTypeID;
		DeviceID = deviceID;
		TriggeredByDeviceID = triggeredByDeviceID;
		TriggeredByNick = triggeredByNick;
		TriggeredByName = triggeredByName;
		Status = status;
		Latitude = latitude;
		Longitude = longitude;
		Notes = notes;
		Address = address;
		ReferenceID = referenceID;
		ReferenceValue = referenceValue;
		CurrentValue = currentValue;
		ValueUnit = valueUnit;
	}
	
	public void setID(int ID){
		this.id = ID;
	}

	public void setDeviceAlertID(int deviceAlertID) {
		DeviceAlertID = deviceAlertID;
	}

	public void setDate(String date) {
		Date = date;
	}

	public void setReportTypeID(int reportTypeID) {
		ReportTypeID = reportTypeID;
	}

	public void setDeviceID(int deviceID) {
		DeviceID = deviceID;
	}

	public void setTriggeredByDeviceID(int triggeredByDeviceID) {
		TriggeredByDeviceID = triggeredByDeviceID;
	}

	public void setTriggeredByNick(String triggeredByNick) {
		TriggeredByNick = triggeredByNick;
	}

	public void setTriggeredByName(String triggeredByName) {
		TriggeredByName = triggeredByName;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public void setLatitude(Double latitude) {
		Latitude = latitude;
	}

	public void setLongitude(Double longitude) {
		Longitude = longitude;
	}

	public void setNotes(String notes) {
		Notes = notes;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public void setReferenceID(int referenceID) {
		ReferenceID = referenceID;
	}

	public void setReferenceValue(float referenceValue) {
		ReferenceValue = referenceValue;
	}

	public void setCurrentValue(float currentValue) {
		CurrentValue = currentValue;
	}

	public void setValueUnit(int valueUnit) {
		ValueUnit = valueUnit;
	}

	public int getID() {
		return id;
	}

	public int getDeviceAlertID() {
		return DeviceAlertID;
	}

	public String getDate() {
		return Date;
	}
	/**
	 * Formats the raw Date string again on every call, with no cached result, so a later setDate
	 * changes what comes back. The output format and the handling of a null date are decided by
	 * AppUtils.FormatReportDate.
	 */
	public String getFormattedDate(){
		return  AppUtils.FormatReportDate(Date);
	}

	public int getReportTypeID() {
		return ReportTypeID;
	}

	public int getDeviceID() {
		return DeviceID;
	}

	public int getTriggeredByDeviceID() {
		return TriggeredByDeviceID;
	}

	public String getTriggeredByNick() {
		return TriggeredByNick;
	}

	public String getTriggeredByName() {
		return TriggeredByName;
	}

	public int getStatus() {
		return Status;
	}

	public Double getLatitude() {
		return Latitude;
	}

	public Double getLongitude() {
		return Longitude;
	}

	public String getNotes() {
		return Notes;
	}

	public String getAddress() {
		return Address;
	}

	public int getReferenceID() {
		return ReferenceID;
	}

	public float getReferenceValue() {
		return ReferenceValue;
	}

	/**
	 * Returns CurrentValue as last set by the constructor or by setCurrentValue.
	 */
	public float getcurrentValue() {
		return CurrentValue;
	}

	public int getValueUnit() {
		return ValueUnit;
	}
	
	
}
