/*
 * Keeps the app's local SQLite store as a SQLiteOpenHelper subclass that creates ten tables,
 * migrates the schema from versions 1 to 3 up to 4, and offers create, read, count, update and
 * delete methods for device settings, location and clocking records, messages, alerts, geo-zones
 * and related transactions. Each table follows the same pattern: a Put...Values method turns a
 * model object into ContentValues for both insert and update, and a fill... method turns the
 * current cursor row back into a model by looking columns up by name. Most public methods get the
 * database from the helper, run one statement or query, and close it before returning. Several
 * tables carry a status or flag column that callers change through the status-update methods and
 * later query or delete by value, such as rows still pending upload with status 0.
 */
package com.velvitor.pinpointm.sqlite.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.velvitor.pinpointm.sqlite.model.ClockingTransaction;
import com.velvitor.pinpointm.sqlite.model.DeviceAlert;
import com.velvitor.pinpointm.sqlite.model.DeviceExceptions;
import com.velvitor.pinpointm.sqlite.model.Devices;
import com.velvitor.pinpointm.sqlite.model.GeoTran;
import com.velvitor.pinpointm.sqlite.model.GeoZones;
import com.velvitor.pinpointm.sqlite.model.LocationTransaction;
import com.velvitor.pinpointm.sqlite.model.MessageGroup;
import com.velvitor.pinpointm.sqlite.model.PPMessage;
import com.velvitor.pinpointm.sqlite.model.SiocsTransaction;
import com.velvitor.pinpointm.sqlite.model.ThisDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * The data-access methods below get the database from the helper and, except
 * CreateSiocsTransactionTable, close it before returning; onCreate and onUpgrade instead work on
 * the database they are handed. Because SQLiteOpenHelper hands out one cached database object, a
 * method that calls another public method of this class must make that call before it opens its
 * own handle, as getMessageGroupList does with getThisDeviceID, or the inner close would shut the
 * handle the outer method is still using.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String LOG = "DatabaseHelper";
	
	// Database Version
	private static final int DATABASE_VERSION = 4;
	
	// Database Name
	private static final String DATABASE_NAME = "PinPointmDB";

	// Table Names
	private static final String TABLE_THIS_DEVICE = "ThisDevice";
	/**
	 * DeleteAllInformation, CreateSiocsTransactionTable and the upgrade steps spell the table
	 * names as string literals in their DROP TABLE statements rather than using these constants,
	 * so renaming a constant here must be matched in those literals.
	 */
	private static final String TABLE_DEVICES = "Devices";
	private static final String TABLE_CLOCKING_TRANSACTION = "ClockingTransaction";
	private static final String TABLE_LOCATION_TRANSACTION = "LocationTransaction";
	private static final String TABLE_PPMESSAGE = "PPMessage";
	private static final String TABLE_DEVICE_ALERTS = "DeviceAlerts";
	private static final String TABLE_SIOCS_TRANSACTION = "SiocsTransaction";
	private static final String TABLE_GEOZONES = "GeoZones";
	private static final String TABLE_DEVICE_EXCEPTIONS = "DeviceExceptions";
	private static final String TABLE_GEOTRAN = "GeoTran";
	
	// Common column names
	private static final String KEY_ID = "id";
	
	// Devices & ThisDevice Table - column names
	private static final String KEY_DEVICEID = "DeviceID";
	/**
	 * DeviceID above is the caller-supplied primary key of ThisDevice and Devices and a plain
	 * column of LocationTransaction, ClockingTransaction and PPMessage; AccountID appears in
	 * ThisDevice, Devices and PPMessage, while GeoZones keeps its own DGAccountID column instead.
	 */
	private static final String KEY_ACCOUNTID = "AccountID";
	/**
	 * DLocalDevice is a column of the Devices table only; the ThisDevice create statement,
	 * fillThisDevice and PutThisDeviceValues do not use it.
	 */
	private static final String KEY_DLOCALDEVICE = "DLocalDevice";
	private static final String KEY_ACCOUNTEMAIL = "AccountEMail";
	private static final String KEY_DGUID = "DGUID";
	private static final String KEY_DNICK = "DNick";
	private static final String KEY_DNAME = "DName";
	private static final String KEY_DCELLNUMBER = "DCellNumber";
	private static final String KEY_DREFERENCE = "DReference";
	private static final String KEY_DSTATUS = "DStatus";
	/**
	 * DueDate, AccountEMail, DSpeedLimitUnit, DMasterDevice, InAppPurchased and PurchasedPlan are
	 * columns of ThisDevice only; the Devices create statement, fillDevices and PutDevicesValues
	 * do not include them.
	 */
	private static final String KEY_DUEDATE = "DueDate";
	private static final String KEY_DMINREPORTINTERVAL = "DMinReportInterval";
	private static final String KEY_DREPORTINTERVAL = "DReportInterval";
	private static final String KEY_DSPEEDLIMITALERT = "DSpeedLimitAlert";
	private static final String KEY_DSPEEDLIMIT = "DSpeedLimit";
	private static final String KEY_DSPEEDLIMITUNIT = "DSpeedLimitUnit";
	private static final String KEY_DGEOFENCEALERT = "DGeofenceAlert";
	private static final String KEY_DDWELLTIMEALERT = "DDwellTimeAlert";
	private static final String KEY_DMAXDWELLTIME = "DMaxDwellTime";
	private static final String KEY_DPLANTYPE = "DPlanType";
	private static final String KEY_DMASTERDEVICE = "DMasterDevice";
	private static final String KEY_DALLOWINVITATIONS = "DAllowInvitations";
	private static final String KEY_DSCHEDULEDTRACKING = "DScheduledTracking";
	/**
	 * Each weekday has an INTEGER column plus TEXT start and end columns; fillThisDevice turns the
	 * INTEGER into a boolean that is true only for the value 1, while fillDevices keeps it as an
	 * int.
	 */
	private static final String KEY_DSUN = "DSun";
	private static final String KEY_DSUNSTART = "DSunStart";
	private static final String KEY_DSUNEND = "DSunEnd";
	private static final String KEY_DMON = "DMon";
	private static final String KEY_DMONSTART = "DMonStart";
	private static final String KEY_DMONEND = "DMonEnd";
	private static final String KEY_DTUE = "DTue";
	private static final String KEY_DTUESTART = "DTueStart";
	private static final String KEY_DTUEEND = "DTueEnd";
	private static final String KEY_DWED = "DWed";
	private static final String KEY_DWEDSTART = "DWedStart";
	private static final String KEY_DWEDEND = "DWedEnd";
	private static final String KEY_DTHU = "DThu";
	private static final String KEY_DTHUSTART = "DThuStart";
	private static final String KEY_DTHUEND = "DThuEnd";
	private static final String KEY_DFRI = "DFri";
	private static final String KEY_DFRISTART = "DFriStart";
	private static final String KEY_DFRIEND = "DFriEnd";
	private static final String KEY_DSAT = "DSat";
	private static final String KEY_DSATSTART = "DSatStart";
	private static final String KEY_DSATEND = "DSatEnd";
    private static final String KEY_INAPPPURCHASED = "InAppPurchased";
    private static final String KEY_PURCHASEDPLAN = "PurchasedPlan";
    
	// LocationTransaction - column names
	private static final String KEY_LTUPLOADSTATUS = "LTUploadStatus";
	private static final String KEY_LTDATE = "LTDate";
	private static final String KEY_LTLATITUDE = "LTLatitude";
	private static final String KEY_LTLONGITUDE = "LTLongitude";
	private static final String KEY_LTSPEED = "LTSpeed";
	private static final String KEY_LTALTITUDE = "LTAltitude";
	private static final String KEY_LTACCURACY = "LTAccuracy";
	/**
	 * LTBearing is part of the create statement for fresh databases and is added with default 0.0
	 * by UpgradeDBVersion4 for databases created at an earlier version, so location rows stored
	 * before that upgrade read back a bearing of 0.0.
	 */
	private static final String KEY_LTBEARING = "LTBearing";
	private static final String KEY_LTPROVIDER = "LTProvider";
	private static final String KEY_LTADDRESS = "LTAddress";
	private static final String KEY_LTBATERRYLEVEL = "LTBaterryLevel";
	private static final String KEY_LTREPORTTYPE = "LTReportType";
	private static final String KEY_LTNETWORKSTATUS = "LTNetworkStatus";
	private static final String KEY_LTMOBILEGROUPID = "LTMobileGroupID";

	// ClockingTransaction - column names
	private static final String KEY_CTUPLOADSTATUS = "CTUploadStatus";
	private static final String KEY_CTDATEIN = "CTDateIn";
	private static final String KEY_CTLATITUDEIN = "CTLatitudeIn";
	private static final String KEY_CTLONGITUDEIN = "CTLongitudeIn";
	private static final String KEY_CTDATEOUT = "CTDateOut";
	private static final String KEY_CTLATITUDEOUT = "CTLatitudeOut";
	private static final String KEY_CTLONGITUDEOUT = "CTLongitudeOut";
	private static final String KEY_CTADDRESS = "CTAddress";
	private static final String KEY_CTCOMMENTS = "CTComments";
	/**
	 * IsCheckOutPending and getLastCheckIn look only for rows whose CTStage is 1; no query in this
	 * class filters on any other stage value.
	 */
	private static final String KEY_CTSTAGE = "CTStage";
	
	// PPMessage - column names
	private static final String KEY_DEVICENICK = "DeviceNick";
	private static final String KEY_DEVICETOID = "DeviceToID";
	private static final String KEY_DEVICETONICK = "DeviceToNick";
	private static final String KEY_DATEREC = "DateRec";
	/**
	 * In PPMessage, Status drives several queries: rows with 0 are picked by
	 * getPPMessageFirstPendingToUpload and counted by getPPMessageCountPendingToUpload, rows with
	 * 1 are counted per sender by getUnreadMessagesFromDevice, and setMessagesAsRead moves a
	 * sender's rows from 1 to 2.
	 */
	private static final String KEY_STATUS = "Status";
	private static final String KEY_MESSAGE = "Message";
	
	// DeviceAlert - column names
	private static final String KEY_DEVICEALERT_ID = "DeviceAlertID";
	private static final String KEY_DADATE = "DADate";
	private static final String KEY_DAREPORT_TYPE = "DAReportType";
	private static final String KEY_DADEVICE_ID = "DADeviceID";
	private static final String KEY_DATRIGGERED_BY_DEVICE_ID = "DATriggeredByDeviceID";
	private static final String KEY_DATRIGGERED_BY_NICK = "DATriggeredByNick";
	private static final String KEY_DATRIGGERED_BY_NAME = "DATriggeredByName";
	/**
	 * DAStatus 0 is what getPendingReadAlertsCount counts; setAllAlertsAsRead writes 1 into every
	 * row and deleteAllReadDeviceAlert removes exactly the rows holding 1.
	 */
	private static final String KEY_DASTATUS = "DAStatus";
	private static final String KEY_DALATITUDE = "DALatitude";
	private static final String KEY_DALONGITUDE = "DALongitude";
	private static final String KEY_DANOTES = "DANotes";
	private static final String KEY_DAADDRESS = "DAAddress";
	private static final String KEY_DAREFERENCE_ID = "DAReferenceID";
	private static final String KEY_DAREFERENCE_VALUE = "DAReferenceValue";
	private static final String KEY_DACURRENT_VALUE = "DACurrentValue";
	private static final String KEY_DAVALUE_UNIT = "DAValueUnit";
	
	// SiocsTransaction - column names
	private static final String KEY_STDEVICEID = "STDeviceID";
	private static final String KEY_STIMEI = "STIMEI";
	private static final String KEY_STDATE = "STDate";
	private static final String KEY_STTIME = "STTime";
	private static final String KEY_STLATITUDE = "STLatitude";
	private static final String KEY_STLONGITUDE = "STLongitude";
	/**
	 * STStatus 0 is what getPendingSiocsTransactionCount counts; updateSiocsTransactionStatus can
	 * write any int into it.
	 */
	private static final String KEY_STSTATUS = "STStatus";
	private static final String KEY_STTRANTYPE = "STTranType";
	
	// GeoZones - column names
	private static final String KEY_DEVGEOID = "DevGeoID";
	private static final String KEY_DGACCOUNTID = "DGAccountID";
	private static final String KEY_DGDEVICEID = "DGDeviceID";
	private static final String KEY_DGLATITUDE = "DGLatitude";
	private static final String KEY_DGLONGITUDE = "DGLongitude";
	private static final String KEY_DGRADIUS = "DGRadius";
	private static final String KEY_DGGEOTYPE = "DGGeoType";
	private static final String KEY_DGLIN = "DGLIn";
	private static final String KEY_DGLOUT = "DGLOut";
	/**
	 * UpdateFlag is set to 1 on every zone by setGeoZoneUpdateFlags, and deleteGeoZoneUpdateFlag
	 * removes every zone still holding 1.
	 */
	private static final String KEY_UPDATE_FLAG = "UpdateFlag";
	
	// DeviceExceptions - column names
	private static final String KEY_DEDATE = "DEDate";
	private static final String KEY_DECODE = "DECode";
	private static final String KEY_DELATITUDE = "DELatitude";
	private static final String KEY_DELONGITUDE = "DELongitude";
	private static final String KEY_DEADDRESS = "DEAddress";
	
	// GeoTran - column names
	private static final String KEY_TRANTYPE = "TranType";
	
	// Table Create Statements
	private static final String CREATE_TABLE_THIS_DEVICE = "CREATE TABLE "+ TABLE_THIS_DEVICE + "("
	+ KEY_DEVICEID	+ " INTEGER PRIMARY KEY" 
	+ ", " + KEY_ACCOUNTID + " INTEGER" 
	+ ", " + KEY_ACCOUNTEMAIL + " TEXT" 
	+ ", " + KEY_DGUID + " TEXT" 
    + ", " + KEY_DNICK + " TEXT" 
    + ", " + KEY_DNAME + " TEXT" 
    + ", " + KEY_DCELLNUMBER + " TEXT" 
    + ", " + KEY_DREFERENCE + " TEXT" 
    + ", " + KEY_DSTATUS + " INTEGER" 
    + ", " + KEY_DUEDATE + " TEXT" 
    + ", " + KEY_DMINREPORTINTERVAL + " INTEGER" 
    + ", " + KEY_DREPORTINTERVAL + " INTEGER" 
    + ", " + KEY_DSPEEDLIMITALERT + " INTEGER" 
    + ", " + KEY_DSPEEDLIMIT + " INTEGER" 
    + ", " + KEY_DSPEEDLIMITUNIT + " INTEGER" 
    + ", " + KEY_DGEOFENCEALERT + " INTEGER" 
    + ", " + KEY_DDWELLTIMEALERT + " INTEGER" 
    + ", " + KEY_DMAXDWELLTIME + " INTEGER" 
    + ", " + KEY_DPLANTYPE + " INTEGER" 
    + ", " + KEY_DMASTERDEVICE + " INTEGER" 
    + ", " + KEY_DALLOWINVITATIONS + " INTEGER" 
    + ", " + KEY_DSCHEDULEDTRACKING + " INTEGER" 
    + ", " + KEY_DSUN + " INTEGER" 
    + ", " + KEY_DSUNSTART + " TEXT" 
    + ", " + KEY_DSUNEND + " TEXT" 
    + ", " + KEY_DMON + " INTEGER" 
    + ", " + KEY_DMONSTART + " TEXT" 
    + ", " + KEY_DMONEND + " TEXT" 
    + ", " + KEY_DTUE + " INTEGER" 
    + ", " + KEY_DTUESTART + " TEXT" 
    + ", " + KEY_DTUEEND + " TEXT" 
    + ", " + KEY_DWED + " INTEGER" 
    + ", " + KEY_DWEDSTART + " TEXT" 
    + ", " + KEY_DWEDEND + " TEXT" 
    + ", " + KEY_DTHU + " INTEGER" 
    + ", " + KEY_DTHUSTART + " TEXT" 
    + ", " + KEY_DTHUEND + " TEXT" 
    + ", " + KEY_DFRI + " INTEGER" 
    + ", " + KEY_DFRISTART + " TEXT" 
    + ", " + KEY_DFRIEND + " TEXT" 
    + ", " + KEY_DSAT + " INTEGER" 
    + ", " + KEY_DSATSTART + " TEXT" 
    + ", " + KEY_DSATEND + " TEXT" 
    + ", " + KEY_INAPPPURCHASED + " INTEGER" 
    + ", " + KEY_PURCHASEDPLAN+ " TEXT"
    + " " + " )";

	
	// Table Create Statements
	private static final String CREATE_TABLE_DEVICES = "CREATE TABLE "+ TABLE_DEVICES + "("
	+ KEY_DEVICEID	+ " INTEGER PRIMARY KEY" 
	+ ", " + KEY_ACCOUNTID + " INTEGER" 
	+ ", " + KEY_DLOCALDEVICE + " INTEGER" 
	+ ", " + KEY_DGUID + " TEXT" 
    + ", " + KEY_DNICK + " TEXT" 
    + ", " + KEY_DNAME + " TEXT" 
    + ", " + KEY_DCELLNUMBER + " TEXT" 
    + ", " + KEY_DREFERENCE + " TEXT" 
    + ", " + KEY_DSTATUS + " INTEGER" 
    + ", " + KEY_DMINREPORTINTERVAL + " INTEGER" 
    + ", " + KEY_DREPORTINTERVAL + " INTEGER" 
    + ", " + KEY_DSPEEDLIMITALERT + " INTEGER" 
    + ", " + KEY_DSPEEDLIMIT + " INTEGER" 
    + ", " + KEY_DGEOFENCEALERT + " INTEGER" 
    + ", " + KEY_DDWELLTIMEALERT + " INTEGER" 
    + ", " + KEY_DMAXDWELLTIME + " INTEGER" 
    + ", " + KEY_DPLANTYPE + " INTEGER" 
    + ", " + KEY_DALLOWINVITATIONS + " INTEGER" 
    + ", " + KEY_DSCHEDULEDTRACKING + " INTEGER" 
    + ", " + KEY_DSUN + " INTEGER" 
    + ", " + KEY_DSUNSTART + " TEXT" 
    + ", " + KEY_DSUNEND + " TEXT" 
    + ", " + KEY_DMON + " INTEGER" 
    + ", " + KEY_DMONSTART + " TEXT" 
    + ", " + KEY_DMONEND + " TEXT" 
    + ", " + KEY_DTUE + " INTEGER" 
    + ", " + KEY_DTUESTART + " TEXT" 
    + ", " + KEY_DTUEEND + " TEXT" 
    + ", " + KEY_DWED + " INTEGER" 
    + ", " + KEY_DWEDSTART + " TEXT" 
    + ", " + KEY_DWEDEND + " TEXT" 
    + ", " + KEY_DTHU + " INTEGER" 
    + ", " + KEY_DTHUSTART + " TEXT" 
    + ", " + KEY_DTHUEND + " TEXT" 
    + ", " + KEY_DFRI + " INTEGER" 
    + ", " + KEY_DFRISTART + " TEXT" 
    + ", " + KEY_DFRIEND + " TEXT" 
    + ", " + KEY_DSAT + " INTEGER" 
    + ", " + KEY_DSATSTART + " TEXT" 
    + ", " + KEY_DSATEND + " TEXT" 
    + " " + " )";

	// Table Create Statements
	private static final String CREATE_TABLE_LOCATION_TRANSACTION = "CREATE TABLE "+ TABLE_LOCATION_TRANSACTION + "("
	+ KEY_ID	+ " INTEGER PRIMARY KEY AUTOINCREMENT" 
	+ ", " + KEY_DEVICEID + " INTEGER" 
	+ ", " + KEY_LTUPLOADSTATUS + " INTEGER" 
	+ ", " + KEY_LTDATE + " TEXT" 
    + ", " + KEY_LTLATITUDE + " REAL" 
    + ", " + KEY_LTLONGITUDE + " REAL" 
    + ", " + KEY_LTSPEED + " REAL" 
    + ", " + KEY_LTALTITUDE + " REAL" 
    + ", " + KEY_LTACCURACY + " REAL" 
    + ", " + KEY_LTBEARING + " REAL DEFAULT 0.0" 
    + ", " + KEY_LTPROVIDER + " TEXT" 
    + ", " + KEY_LTADDRESS + " TEXT" 
    + ", " + KEY_LTBATERRYLEVEL + " REAL" 
    + ", " + KEY_LTREPORTTYPE + " INTEGER" 
    + ", " + KEY_LTNETWORKSTATUS + " INTEGER" 
    + ", " + KEY_LTMOBILEGROUPID + " INTEGER" 
    + " " + " )";
	
	// Table Create Statements
	private static final String CREATE_TABLE_CLOCKING_TRANSACTION = "CREATE TABLE "+ TABLE_CLOCKING_TRANSACTION + "("
	+ KEY_ID	+ " INTEGER PRIMARY KEY AUTOINCREMENT" 
	+ ", " + KEY_DEVICEID + " INTEGER" 
	+ ", " + KEY_CTUPLOADSTATUS + " INTEGER" 
	+ ", " + KEY_CTDATEIN + " TEXT" 
    + ", " + KEY_CTLATITUDEIN + " REAL" 
    + ", " + KEY_CTLONGITUDEIN + " REAL" 
    + ", " + KEY_CTDATEOUT + " TEXT" 
    + ", " + KEY_CTLATITUDEOUT + " REAL" 
    + ", " + KEY_CTLONGITUDEOUT + " REAL" 
    + ", " + KEY_CTADDRESS + " TEXT" 
    + ", " + KEY_CTCOMMENTS + " TEXT" 
    + ", " + KEY_CTSTAGE + " INTEGER" 
    + " " + " )";
	
	// Table Create Statements
	private static final String CREATE_TABLE_PPMESSAGE = "CREATE TABLE "+ TABLE_PPMESSAGE + "("
	+ KEY_ID	+ " INTEGER PRIMARY KEY AUTOINCREMENT" 
	+ ", " + KEY_ACCOUNTID + " INTEGER" 
	+ ", " + KEY_DEVICEID + " INTEGER KEY" 
	+ ", " + KEY_DEVICENICK + " TEXT" 
    + ", " + KEY_DEVICETOID + " INTEGER KEY" 
    + ", " + KEY_DEVICETONICK + " TEXT" 
    + ", " + KEY_DATEREC + " TEXT" 
    + ", " + KEY_STATUS + " INTEGER" 
    + ", " + KEY_MESSAGE + " TEXT" 
    + " " + " )";

	
	// Table Create Statements
	private static final String CREATE_TABLE_DEVICE_ALERTS = "CREATE TABLE "+ TABLE_DEVICE_ALERTS + "("
	+ KEY_ID	+ " INTEGER PRIMARY KEY AUTOINCREMENT" 
	+ ", " + KEY_DEVICEALERT_ID + " INTEGER" 
	+ ", " + KEY_DADATE + " TEXT" 
    + ", " + KEY_DAREPORT_TYPE + " INTEGER" 
    + ", " + KEY_DADEVICE_ID + " INTEGER" 
    + ", " + KEY_DATRIGGERED_BY_DEVICE_ID + " INTEGER" 
    + ", " + KEY_DATRIGGERED_BY_NICK + " TEXT" 
    + ", " + KEY_DATRIGGERED_BY_NAME + " TEXT" 
    + ", " + KEY_DASTATUS + " INTEGER" 
    + ", " + KEY_DALATITUDE + " REAL" 
    + ", " + KEY_DALONGITUDE + " REAL" 
    + ", " + KEY_DANOTES + " TEXT" 
    + ", " + KEY_DAADDRESS + " TEXT" 
    + ", " + KEY_DAREFERENCE_ID + " INTEGER" 
    + ", " + KEY_DAREFERENCE_VALUE + " REAL" 
    + ", " + KEY_DACURRENT_VALUE + " REAL" 
    + ", " + KEY_DAVALUE_UNIT + " INTEGER" 
    + " " + " )";
	
	// Table Create Statements
	private static final String CREATE_TABLE_SIOCS_TRANSACTION = "CREATE TABLE "+ TABLE_SIOCS_TRANSACTION + "("
	+ KEY_ID	+ " INTEGER PRIMARY KEY AUTOINCREMENT" 
	+ ", " + KEY_STDEVICEID + " INTEGER" 
	+ ", " + KEY_STIMEI + " TEXT" 
	+ ", " + KEY_STDATE + " TEXT" 
    + ", " + KEY_STTIME + " TEXT" 
    + ", " + KEY_STLATITUDE + " REAL" 
    + ", " + KEY_STLONGITUDE + " REAL" 
    + ", " + KEY_STSTATUS + " INTEGER" 
    + ", " + KEY_STTRANTYPE + " INTEGER" 
    + " " + " )";
	
	// Table Create Statements
	private static final String CREATE_TABLE_GEOZONES = "CREATE TABLE "+ TABLE_GEOZONES + "("
	+ KEY_DEVGEOID	+ " INTEGER PRIMARY KEY" 
	+ ", " + KEY_DGACCOUNTID + " INTEGER" 
	+ ", " + KEY_DGDEVICEID + " INTEGER" 
	+ ", " + KEY_DGLATITUDE + " REAL" 
    + ", " + KEY_DGLONGITUDE + " REAL" 
    + ", " + KEY_DGRADIUS + " REAL" 
    + ", " + KEY_DGGEOTYPE + " INTEGER" 
    + ", " + KEY_DGLIN + " INTEGER" 
    + ", " + KEY_DGLOUT + " INTEGER" 
    + ", " + KEY_UPDATE_FLAG + " INTEGER" 
    + " " + " )";
	
	// Table Create Statements
	private static final String CREATE_TABLE_DEVICE_EXCEPTIONS = "CREATE TABLE "+ TABLE_DEVICE_EXCEPTIONS + "("
	+ KEY_ID	+ " INTEGER PRIMARY KEY AUTOINCREMENT" 
	+ ", " + KEY_DEDATE + " TEXT" 
	+ ", " + KEY_DECODE + " INTEGER" 
	+ ", " + KEY_DELATITUDE + " REAL" 
    + ", " + KEY_DELONGITUDE + " REAL" 
    + ", " + KEY_DEADDRESS + " TEXT" 
    + " " + " )";
	
	// Table Create Statements
	private static final String CREATE_TABLE_GEOTRAN = "CREATE TABLE "+ TABLE_GEOTRAN + "("
	+ KEY_ID + " INTEGER KEY" 
	+ ", " + KEY_DEVGEOID + " INTEGER" 
	+ ", " + KEY_TRANTYPE + " INTEGER" 
    + " " + " )";
	
	/**
	 * Passing DATABASE_VERSION (4) makes SQLiteOpenHelper, on the first getReadableDatabase or
	 * getWritableDatabase call, run onCreate when the database file does not exist yet and
	 * onUpgrade with the stored version when that is lower than 4; the constructor itself does not
	 * open the file. The null factory selects the default cursor type.
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Builds the complete version-4 schema at once, so a fresh install never runs the upgrade
	 * steps; a column added later must go both into its CREATE_TABLE constant and into a new
	 * upgrade step. ThisDevice, Devices and GeoZones take their INTEGER PRIMARY KEY from the
	 * caller, while most other tables generate an AUTOINCREMENT id.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// None of the create statements references another table, so the order of these calls
		// carries no dependency.
		db.execSQL(CREATE_TABLE_THIS_DEVICE);
		db.execSQL(CREATE_TABLE_DEVICES);
		db.execSQL(CREATE_TABLE_LOCATION_TRANSACTION);
		db.execSQL(CREATE_TABLE_CLOCKING_TRANSACTION);
		// PPMessage declares DeviceID and DeviceToID as "INTEGER KEY"; SQLite reads that phrase as
		// a type name, which gives the columns integer affinity but creates no index and no
		// uniqueness rule.
		db.execSQL(CREATE_TABLE_PPMESSAGE);
		db.execSQL(CREATE_TABLE_DEVICE_ALERTS);
		db.execSQL(CREATE_TABLE_SIOCS_TRANSACTION);
		db.execSQL(CREATE_TABLE_GEOZONES);
		db.execSQL(CREATE_TABLE_DEVICE_EXCEPTIONS);
		// GeoTran's id is declared INTEGER KEY rather than INTEGER PRIMARY KEY, so it is an
		// ordinary column, not an alias of the rowid, and may repeat; PutGeoTranValues stores a
		// location transaction id there, which lets several rows share one id.
		db.execSQL(CREATE_TABLE_GEOTRAN);
	}
	
	/**
	 * Empties every table by dropping and recreating it rather than deleting rows, which also
	 * removes each AUTOINCREMENT table's sqlite_sequence entry so ids start again at 1. For
	 * example, after 50 LocationTransaction rows the next insert after this call gets id 1,
	 * whereas after a plain DELETE FROM it would get 51.
	 */
	public void DeleteAllInformation()
	{
	    SQLiteDatabase db = this.getWritableDatabase(); 

	    db.execSQL("DROP TABLE IF EXISTS PPMessage");
		db.execSQL(CREATE_TABLE_PPMESSAGE);
		
	    db.execSQL("DROP TABLE IF EXISTS ClockingTransaction");
		db.execSQL(CREATE_TABLE_CLOCKING_TRANSACTION);
		
	    db.execSQL("DROP TABLE IF EXISTS LocationTransaction");
		db.execSQL(CREATE_TABLE_LOCATION_TRANSACTION);
		
	    db.execSQL("DROP TABLE IF EXISTS Devices");
		db.execSQL(CREATE_TABLE_DEVICES);
		
	    // ThisDevice is emptied along with the rest, so getThisDeviceID returns 0 and
	    // getThisDevice returns an empty object until a new row is inserted.
	    db.execSQL("DROP TABLE IF EXISTS ThisDevice");
		db.execSQL(CREATE_TABLE_THIS_DEVICE);
		
	    db.execSQL("DROP TABLE IF EXISTS DeviceAlerts");
		db.execSQL(CREATE_TABLE_DEVICE_ALERTS);

	    db.execSQL("DROP TABLE IF EXISTS SiocsTransaction");
		db.execSQL(CREATE_TABLE_SIOCS_TRANSACTION);
		
	    db.execSQL("DROP TABLE IF EXISTS GeoZones");
		db.execSQL(CREATE_TABLE_GEOZONES);
		
	    db.execSQL("DROP TABLE IF EXISTS DeviceExceptions");
		db.execSQL(CREATE_TABLE_DEVICE_EXCEPTIONS);
		
	    db.execSQL("DROP TABLE IF EXISTS GeoTran");
		db.execSQL(CREATE_TABLE_GEOTRAN);
		
		// All ten tables are dropped and recreated on the same handle before it is closed.
		db.close();
	} 
	
	/**
	 * Drops and recreates SiocsTransaction, discarding all of its rows and giving it the current
	 * column set; unlike the other public methods it does not close the database afterwards.
	 */
	public void CreateSiocsTransactionTable()
	{
	    SQLiteDatabase db = this.getWritableDatabase(); 
	    db.execSQL("DROP TABLE IF EXISTS SiocsTransaction");
	    db.execSQL(CREATE_TABLE_SIOCS_TRANSACTION);
	}
	
	/**
	 * Dispatches on the stored oldVersion and the target newVersion, where each UpgradeDBVersionN
	 * step moves the schema from N-1 to N and the steps run in ascending order. For example, a
	 * database stored at version 2 opened with target 4 runs UpgradeDBVersion3 and then
	 * UpgradeDBVersion4. Steps 2 and 3 drop and recreate their tables, so rows in those tables are
	 * lost, while all other tables keep their data.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		switch (oldVersion)
		{
			case 1:
			{
				// From version 1 the steps for 2, then 3, then 4 run as far as newVersion reaches;
				// a newVersion not listed runs no step in this block.
				switch(newVersion)
				{
					case 4:
						UpgradeDBVersion2(db);
						UpgradeDBVersion3(db); 
						UpgradeDBVersion4(db);
						break;
					case 3:
						UpgradeDBVersion2(db);
						UpgradeDBVersion3(db);
						break;
					case 2:
						UpgradeDBVersion2(db);
						break;
				}
			}
			case 2:
			{
				switch(newVersion)
				{
					case 4:
						UpgradeDBVersion3(db); 
						UpgradeDBVersion4(db);
						break;
					case 3:
						UpgradeDBVersion3(db);
						break;
				}
			}
			case 3:
			{
				switch(newVersion)
				{
					case 4:
						UpgradeDBVersion4(db);
						break;
				}
			}
		}
		
	}
	
	/**
	 * Replaces SiocsTransaction using the current create constant, so the table gets the latest
	 * column set rather than a version-2 one, and its existing rows are dropped, not migrated.
	 */
	private void UpgradeDBVersion2 (SQLiteDatabase db)
	{
        db.execSQL("DROP TABLE IF EXISTS SiocsTransaction");
	    db.execSQL(CREATE_TABLE_SIOCS_TRANSACTION);
	}

	/**
	 * Replaces GeoZones, DeviceExceptions and GeoTran the same way; IF EXISTS lets each drop
	 * succeed whether or not the table was present in the older schema, and the following CREATE
	 * always runs on a free name.
	 */
	private void UpgradeDBVersion3 (SQLiteDatabase db)
	{
        db.execSQL("DROP TABLE IF EXISTS GeoZones");
        db.execSQL(CREATE_TABLE_GEOZONES);

        db.execSQL("DROP TABLE IF EXISTS DeviceExceptions");
        db.execSQL(CREATE_TABLE_DEVICE_EXCEPTIONS);
        
        db.execSQL("DROP TABLE IF EXISTS GeoTran");
        db.execSQL(CREATE_TABLE_GEOTRAN);
	}

	/**
	 * Adds LTBearing in place with ALTER TABLE instead of recreating LocationTransaction, so
	 * stored location rows survive the upgrade and read the column's default of 0.0.
	 */
	private void UpgradeDBVersion4 (SQLiteDatabase db)
	{
		try
		{
			db.execSQL("ALTER TABLE LocationTransaction ADD COLUMN "+ KEY_LTBEARING + " REAL DEFAULT 0.0");
		}
		// the column may already exist
		catch (SQLiteException se) { }
	}


	
	/*
	 * Creating a Device
	 */
	public long insertDevice(Devices accDev) {
		
		// DeviceID comes from the model and is the table's INTEGER PRIMARY KEY, so the returned
		// row id equals that DeviceID on success (inserting DeviceID 12 returns 12); inserting a
		// DeviceID already present fails the constraint and SQLiteDatabase.insert returns -1
		// instead of replacing the row.
		SQLiteDatabase db = this.getWritableDatabase();

		// build content values
		ContentValues values = PutDevicesValues(accDev);

		// insert row
		long rowId = db.insert(TABLE_DEVICES, null, values);
		
		db.close();
		return rowId;
	}
	
	/*
	 * get single Devices
	 */
	public Devices getDevices(long DeviceID) {
		// Returns a new, empty Devices object rather than null when no row has the given DeviceID,
		// so callers that must tell a missing device from a real one check DeviceIDExists first.
		// The id is a long and is concatenated into the query as digits.
		Devices accDev;
		SQLiteDatabase db = this.getReadableDatabase();

		String selectQuery = "SELECT * FROM " + TABLE_DEVICES + " WHERE "
				+ KEY_DEVICEID + " = " + DeviceID;

		Cursor c = db.rawQuery(selectQuery, null);
		
		// moveToFirst positions the cursor on the single matching row before fillDevices reads it;
		// on an empty result it returns false and the count check below skips the fill.
		if (c != null) {
			c.moveToFirst();
		}
		
		// The default object keeps the return value non-null whether or not a row was found.
		accDev = new Devices();
		
		if (c.getCount() != 0)
		{
			accDev = fillDevices(c); 
		}
		
		c.close();
		
		db.close();

		return accDev;
	}

	/*
	 * Getting all Devices
	 */
	public List<Devices> getAllDevices() {
		// Returns the rows in ascending DeviceID order, and an empty list, never null, when the
		// table has no rows.
		List<Devices> accDevices = new ArrayList<Devices>();
		String selectQuery = "SELECT * FROM " + TABLE_DEVICES + " ORDER BY "+ KEY_DEVICEID;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (c.moveToFirst()) {
			do {
				Devices accDev = new Devices();
				accDev = fillDevices(c);
				accDevices.add(accDev);
			} while (c.moveToNext());
		}
		c.close();
		db.close();
		
		return accDevices;
	}
	
	/*
	 * Verify if a Device exists
	 */
	public boolean DeviceIDExists(int DeviceID) {
		// The id is passed as a bound argument; because DeviceID is the primary key the cursor
		// holds zero or one row, so the result is true exactly when that device is stored.
		String countQuery = "SELECT " + KEY_DEVICEID + " FROM " + TABLE_DEVICES
				+ " WHERE " + KEY_DEVICEID + " = ?";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(countQuery, new String[] {String.valueOf(DeviceID)});
		int count = c.getCount();

		c.close();
		
		db.close();

		return count != 0;
	}

	/*
	 * Getting Devices count
	 */
	public int getDevicesCount() {
		// The count is the number of rows the cursor holds, which getCount obtains by stepping
		// through every selected DeviceID; an empty table gives 0.
		String countQuery = "SELECT " + KEY_DEVICEID + " FROM " + TABLE_DEVICES;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(countQuery, null);

		int count = c.getCount();

		c.close();
		
		db.close();

		return count;
	}

	/*
	 * Updating a Devices
	 */
	public int updateDevices(Devices accDevice) {
		// The values include DeviceID itself, so the key column is rewritten with the same value
		// the WHERE clause matches; the return value is the number of rows changed, 0 when no
		// Devices row has that id, and nothing is inserted in that case.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		
		// build content values
		values = PutDevicesValues(accDevice);
		
		// updating row
		int retVal = db.update(TABLE_DEVICES, values, KEY_DEVICEID + " = ?",
				new String[] { String.valueOf(accDevice.getDeviceID()) });
		
		db.close();
		
		return retVal;
	}

	/*
	 * Deleting an Accounts Device
	 */
	public void deleteAcCDevice(int DeviceID) {
		// Deleting an id that is not stored changes nothing and raises no error; the deleted-row
		// count from db.delete is discarded.
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_DEVICES, KEY_DEVICEID + " = ?",
				new String[] { String.valueOf(DeviceID) });
		
		db.close();
	}

	/**
	 * Expects the cursor to sit on a row selected with SELECT * from Devices; columns are found by
	 * name, so the column order of the create statement does not matter. Status, alert and weekday
	 * values stay ints here, unlike fillThisDevice, which turns several of them into booleans.
	 */
	private Devices fillDevices(Cursor c)
	{
		Devices accDev = new Devices();
		
		accDev.setDeviceID(c.getInt(c.getColumnIndex(KEY_DEVICEID)));
		accDev.setAccountID(c.getInt(c.getColumnIndex(KEY_ACCOUNTID)));
		accDev.setADLocalDevice(c.getInt(c.getColumnIndex(KEY_DLOCALDEVICE)));
		accDev.setADGUID(c.getString(c.getColumnIndex(KEY_DGUID)));
		accDev.setADNick(c.getString(c.getColumnIndex(KEY_DNICK)));
		accDev.setADName(c.getString(c.getColumnIndex(KEY_DNAME)));
		accDev.setADCellNumber(c.getString(c.getColumnIndex(KEY_DCELLNUMBER)));
		accDev.setADReference(c.getString(c.getColumnIndex(KEY_DREFERENCE)));
		accDev.setADStatus(c.getInt(c.getColumnIndex(KEY_DSTATUS)));
		accDev.setADMinReportInterval(c.getInt(c.getColumnIndex(KEY_DMINREPORTINTERVAL)));
		accDev.setADReportInterval(c.getInt(c.getColumnIndex(KEY_DREPORTINTERVAL)));
		accDev.setADSpeedLimitAlert(c.getInt(c.getColumnIndex(KEY_DSPEEDLIMITALERT)));
		accDev.setADSpeedLimit(c.getInt(c.getColumnIndex(KEY_DSPEEDLIMIT)));
		accDev.setADGeofenceAlert(c.getInt(c.getColumnIndex(KEY_DGEOFENCEALERT)));
		accDev.setADDwellTimeAlert(c.getInt(c.getColumnIndex(KEY_DDWELLTIMEALERT)));
		accDev.setADMaxDwellTime(c.getInt(c.getColumnIndex(KEY_DMAXDWELLTIME)));
		accDev.setADPlanType(c.getInt(c.getColumnIndex(KEY_DPLANTYPE)));
		accDev.setADSun(c.getInt(c.getColumnIndex(KEY_DSUN)));
		accDev.setADSunStart(c.getString(c.getColumnIndex(KEY_DSUNSTART)));
		accDev.setADSunEnd(c.getString(c.getColumnIndex(KEY_DSUNEND)));
		accDev.setADMon(c.getInt(c.getColumnIndex(KEY_DMON)));
		accDev.setADMonStart(c.getString(c.getColumnIndex(KEY_DMONSTART)));
		accDev.setADMonEnd(c.getString(c.getColumnIndex(KEY_DMONEND)));
		accDev.setADTue(c.getInt(c.getColumnIndex(KEY_DTUE)));
		accDev.setADTueStart(c.getString(c.getColumnIndex(KEY_DTUESTART)));
		accDev.setADTueEnd(c.getString(c.getColumnIndex(KEY_DTUEEND)));
		accDev.setADWed(c.getInt(c.getColumnIndex(KEY_DWED)));
		accDev.setADWedStart(c.getString(c.getColumnIndex(KEY_DWEDSTART)));
		accDev.setADWedEnd(c.getString(c.getColumnIndex(KEY_DWEDEND)));
		accDev.setADThu(c.getInt(c.getColumnIndex(KEY_DTHU)));
		accDev.setADThuStart(c.getString(c.getColumnIndex(KEY_DTHUSTART)));
		accDev.setADThuEnd(c.getString(c.getColumnIndex(KEY_DTHUEND)));
		accDev.setADFri(c.getInt(c.getColumnIndex(KEY_DFRI)));
		accDev.setADFriStart(c.getString(c.getColumnIndex(KEY_DFRISTART)));
		accDev.setADFriEnd(c.getString(c.getColumnIndex(KEY_DFRIEND)));
		accDev.setADSat(c.getInt(c.getColumnIndex(KEY_DSAT)));
		accDev.setADSatStart(c.getString(c.getColumnIndex(KEY_DSATSTART)));
		accDev.setADSatEnd(c.getString(c.getColumnIndex(KEY_DSATEND)));
		
		return accDev;
	}

	/**
	 * DeviceID is included because the key is supplied by the caller; the same map serves
	 * insertDevice and updateDevices.
	 */
	private ContentValues PutDevicesValues(Devices accDev)
	{
		ContentValues values = new ContentValues();
		
		values.put(KEY_DEVICEID, accDev.getDeviceID());
		values.put(KEY_ACCOUNTID, accDev.getAccountID());
		values.put(KEY_DLOCALDEVICE, accDev.getADLocalDevice());
		values.put(KEY_DGUID, accDev.getADGUID());
		values.put(KEY_DNICK, accDev.getADNick());
		values.put(KEY_DNAME, accDev.getADName());
		values.put(KEY_DCELLNUMBER, accDev.getADCellNumber());
		values.put(KEY_DREFERENCE, accDev.getADReference());
		values.put(KEY_DSTATUS, accDev.getADStatus());
		values.put(KEY_DMINREPORTINTERVAL, accDev.getADMinReportInterval());
		values.put(KEY_DREPORTINTERVAL, accDev.getADReportInterval());
		values.put(KEY_DSPEEDLIMITALERT, accDev.getADSpeedLimitAlert());
		values.put(KEY_DSPEEDLIMIT, accDev.getADSpeedLimit());
		values.put(KEY_DGEOFENCEALERT, accDev.getADGeofenceAlert());
		values.put(KEY_DDWELLTIMEALERT, accDev.getADDwellTimeAlert());
		values.put(KEY_DMAXDWELLTIME, accDev.getADMaxDwellTime());
		values.put(KEY_DPLANTYPE, accDev.getADPlanType());
		values.put(KEY_DSUN, accDev.getADSun());
		values.put(KEY_DSUNSTART, accDev.getADSunStart());
		values.put(KEY_DSUNEND, accDev.getADSunEnd());
		values.put(KEY_DMON, accDev.getADMon());
		values.put(KEY_DMONSTART, accDev.getADMonStart());
		values.put(KEY_DMONEND, accDev.getADMonEnd());
		values.put(KEY_DTUE, accDev.getADTue());
		values.put(KEY_DTUESTART, accDev.getADTueStart());
		values.put(KEY_DTUEEND, accDev.getADTueEnd());
		values.put(KEY_DWED, accDev.getADWed());
		values.put(KEY_DWEDSTART, accDev.getADWedStart());
		values.put(KEY_DWEDEND, accDev.getADWedEnd());
		values.put(KEY_DTHU, accDev.getADThu());
		values.put(KEY_DTHUSTART, accDev.getADThuStart());
		values.put(KEY_DTHUEND, accDev.getADThuEnd());
		values.put(KEY_DFRI, accDev.getADFri());
		values.put(KEY_DFRISTART, accDev.getADFriStart());
		values.put(KEY_DFRIEND, accDev.getADFriEnd());
		values.put(KEY_DSAT, accDev.getADSat());
		values.put(KEY_DSATSTART, accDev.getADSatStart());
		values.put(KEY_DSATEND, accDev.getADSatEnd());
		
		return values;
	}
	
	/*
	 * Creating a ThisDevice
	 */
	public long insertThisDevice(ThisDevice accDev) {
		
		// Methods that read ThisDevice, such as getThisDevice and getThisDeviceID, take whatever
		// first row the unfiltered query returns, so the table is used as holding a single device
		// row; as with Devices, inserting a DeviceID already present returns -1.
		SQLiteDatabase db = this.getWritableDatabase();

		// build content values
		ContentValues values = PutThisDeviceValues(accDev);

		// insert row
		long rowId = db.insert(TABLE_THIS_DEVICE, null, values);
		
		db.close();
		return rowId;
	}
	
	/*
	 * get single ThisDevice
	 */
	public ThisDevice getThisDevice() {
		// Reads the table without a WHERE clause and fills from its first row; when the table is
		// empty it returns a new, empty ThisDevice object instead of null.
		ThisDevice accDev;
		SQLiteDatabase db = this.getReadableDatabase();

		String selectQuery = "SELECT * FROM " + TABLE_THIS_DEVICE;

		Cursor c = db.rawQuery(selectQuery, null);
		
		if (c != null) {
			c.moveToFirst();
		}
		
		accDev = new ThisDevice();
		
		if (c.getCount() != 0)
		{
			accDev = fillThisDevice(c); 
		}
		
		c.close();
		
		db.close();

		return accDev;
	}

	/*
	 * get ThisDevice id
	 */
	public int getThisDeviceID() {
		// Returns 0 when ThisDevice has no row; getMessageGroupList uses this value to leave the
		// local device out of its conversation list, and with 0 it excludes only rows whose device
		// id is 0.
		int thisDeviceID = 0;
		SQLiteDatabase db = this.getReadableDatabase();

		String selectQuery = "SELECT "+KEY_DEVICEID+" FROM " + TABLE_THIS_DEVICE;

		Cursor c = db.rawQuery(selectQuery, null);
		
		if (c != null) {
			c.moveToFirst();
		}
		
		if (c.getCount() != 0)
		{
			thisDeviceID = c.getInt(c.getColumnIndex(KEY_DEVICEID)); 
		}
		
		c.close();
		
		db.close();

		return thisDeviceID;
	}

	/*
	 * Verify if a ThisDevice exists
	 */
	public boolean ThisDeviceIDExists(int ThisDeviceID) {
		// Matches through a bound argument on the primary key, so the cursor holds zero or one row
		// and the result tells whether that id is stored.
		String countQuery = "SELECT " + KEY_DEVICEID + " FROM " + TABLE_THIS_DEVICE
				+ " WHERE " + KEY_DEVICEID + " = ?";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(countQuery, new String[] {String.valueOf(ThisDeviceID)});
		int count = c.getCount();

		c.close();
		
		db.close();

		return count != 0;
	}

	/*
	 * Getting ThisDevice count
	 */
	public int getThisDeviceCount() {
		// Counts rows through the cursor, as getDevicesCount does; since the readers take the
		// first row, a result above 1 means some row is never read by getThisDevice.
		String countQuery = "SELECT " + KEY_DEVICEID + " FROM " + TABLE_THIS_DEVICE;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(countQuery, null);

		int count = c.getCount();

		c.close();
		
		db.close();

		return count;
	}

	/*
	 * Updating ThisDevice
	 */
	public int updateThisDevice(ThisDevice ThisDevice) {
		// Unlike the other update methods this one runs inside an explicit transaction; retVal
		// starts at 0, so a failure before db.update returns leaves 0 as the result.
		int retVal = 0;
		SQLiteDatabase db = this.getWritableDatabase();

		try
		{
			// The transaction must be ended by endTransaction in the finally block before db.close
			// below, which is why that call sits in finally and not in the try.
			db.beginTransaction();
			ContentValues values = new ContentValues();
			
			// build content values
			values = PutThisDeviceValues(ThisDevice);
			
			// updating row
			retVal = db.update(TABLE_THIS_DEVICE, values, KEY_DEVICEID + " = ?",
					new String[] { String.valueOf(ThisDevice.getDeviceID()) });
			
			// Marking the transaction successful is what makes endTransaction commit; if an
			// exception skips this line, endTransaction rolls the update back.
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			// The exception is printed and swallowed, so the caller learns of a failure only
			// through the returned row count.
			e.printStackTrace();
		}
		finally
		{
			db.endTransaction();
		}
		
		db.close();
		
		return retVal;
	}

	/*
	 * Deleting an Accounts ThisDevice
	 */
	public void deleteThisDevice(int ThisDeviceID) {
		// Removes the row with that DeviceID; an id that is not stored changes nothing.
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_THIS_DEVICE, KEY_DEVICEID + " = ?",
				new String[] { String.valueOf(ThisDeviceID) });
		
		db.close();
	}

	/**
	 * Turns the INTEGER flag and weekday columns into booleans by comparing with 1: a stored 1
	 * becomes true and any other value, such as 0 or 2, becomes false. Text and numeric settings
	 * are copied as they are, looked up by column name.
	 */
	private ThisDevice fillThisDevice(Cursor c)
	{
		ThisDevice accDev = new ThisDevice();
		
		accDev.setDeviceID(c.getInt(c.getColumnIndex(KEY_DEVICEID)));
		accDev.setAccountID(c.getInt(c.getColumnIndex(KEY_ACCOUNTID)));
		accDev.setAccountEMail(c.getString(c.getColumnIndex(KEY_ACCOUNTEMAIL)));
		accDev.setDGUID(c.getString(c.getColumnIndex(KEY_DGUID)));
		accDev.setDNick(c.getString(c.getColumnIndex(KEY_DNICK)));
		accDev.setDName(c.getString(c.getColumnIndex(KEY_DNAME)));
		accDev.setDCellNumber(c.getString(c.getColumnIndex(KEY_DCELLNUMBER)));
		accDev.setDReference(c.getString(c.getColumnIndex(KEY_DREFERENCE)));
		accDev.setDStatus(c.getInt(c.getColumnIndex(KEY_DSTATUS)));
		accDev.setDueDate(c.getString(c.getColumnIndex(KEY_DUEDATE)));
		accDev.setDMinReportInterval(c.getInt(c.getColumnIndex(KEY_DMINREPORTINTERVAL)));
		accDev.setDReportInterval(c.getInt(c.getColumnIndex(KEY_DREPORTINTERVAL)));
		accDev.setDSpeedLimitAlert((c.getInt(c.getColumnIndex(KEY_DSPEEDLIMITALERT))==1)?true:false);
		accDev.setDSpeedLimit(c.getInt(c.getColumnIndex(KEY_DSPEEDLIMIT)));
		accDev.setDSpeedLimitUnit(c.getInt(c.getColumnIndex(KEY_DSPEEDLIMITUNIT)));
		accDev.setDGeofenceAlert((c.getInt(c.getColumnIndex(KEY_DGEOFENCEALERT))==1)?true:false);
		accDev.setDDwellTimeAlert((c.getInt(c.getColumnIndex(KEY_DDWELLTIMEALERT))==1)?true:false);
		accDev.setDMaxDwellTime(c.getInt(c.getColumnIndex(KEY_DMAXDWELLTIME)));
		accDev.setDPlanType(c.getInt(c.getColumnIndex(KEY_DPLANTYPE)));
		accDev.setDAllowInvitations((c.getInt(c.getColumnIndex(KEY_DALLOWINVITATIONS))==1)?true:false);
		accDev.setDMasterDevice((c.getInt(c.getColumnIndex(KEY_DMASTERDEVICE))==1)?true:false);
		accDev.setDScheduledTracking((c.getInt(c.getColumnIndex(KEY_DSCHEDULEDTRACKING))==1)?true:false);
		accDev.setDSun((c.getInt(c.getColumnIndex(KEY_DSUN))==1)?true:false);
		accDev.setDSunStart(c.getString(c.getColumnIndex(KEY_DSUNSTART)));
		accDev.setDSunEnd(c.getString(c.getColumnIndex(KEY_DSUNEND)));
		accDev.setDMon((c.getInt(c.getColumnIndex(KEY_DMON))==1)?true:false);
		accDev.setDMonStart(c.getString(c.getColumnIndex(KEY_DMONSTART)));
		accDev.setDMonEnd(c.getString(c.getColumnIndex(KEY_DMONEND)));
		accDev.setDTue((c.getInt(c.getColumnIndex(KEY_DTUE))==1)?true:false);
		accDev.setDTueStart(c.getString(c.getColumnIndex(KEY_DTUESTART)));
		accDev.setDTueEnd(c.getString(c.getColumnIndex(KEY_DTUEEND)));
		accDev.setDWed((c.getInt(c.getColumnIndex(KEY_DWED))==1)?true:false);
		accDev.setDWedStart(c.getString(c.getColumnIndex(KEY_DWEDSTART)));
		accDev.setDWedEnd(c.getString(c.getColumnIndex(KEY_DWEDEND)));
		accDev.setDThu((c.getInt(c.getColumnIndex(KEY_DTHU))==1)?true:false);
		accDev.setDThuStart(c.getString(c.getColumnIndex(KEY_DTHUSTART)));
		accDev.setDThuEnd(c.getString(c.getColumnIndex(KEY_DTHUEND)));
		accDev.setDFri((c.getInt(c.getColumnIndex(KEY_DFRI))==1)?true:false);
		accDev.setDFriStart(c.getString(c.getColumnIndex(KEY_DFRISTART)));
		accDev.setDFriEnd(c.getString(c.getColumnIndex(KEY_DFRIEND)));
		accDev.setDSat((c.getInt(c.getColumnIndex(KEY_DSAT))==1)?true:false);
		accDev.setDSatStart(c.getString(c.getColumnIndex(KEY_DSATSTART)));
		accDev.setDSatEnd(c.getString(c.getColumnIndex(KEY_DSATEND)));
        accDev.setInAppPurchased((c.getInt(c.getColumnIndex(KEY_INAPPPURCHASED))==1)?true:false);
        accDev.setPurchasedPlan(c.getString(c.getColumnIndex(KEY_PURCHASEDPLAN)));

		return accDev;
	}

	/**
	 * Writes every ThisDevice column including DeviceID, so updateThisDevice rewrites the key with
	 * the same value it matches on; the boolean-valued fields are read back by fillThisDevice as
	 * true only when stored as 1.
	 */
	private ContentValues PutThisDeviceValues(ThisDevice accDev)
	{
		ContentValues values = new ContentValues();
		
		values.put(KEY_DEVICEID, accDev.getDeviceID());
		values.put(KEY_ACCOUNTID, accDev.getAccountID());
		values.put(KEY_ACCOUNTEMAIL, accDev.getAccountEMail());
		values.put(KEY_DGUID, accDev.getDGUID());
		values.put(KEY_DNICK, accDev.getDNick());
		values.put(KEY_DNAME, accDev.getDName());
		values.put(KEY_DCELLNUMBER, accDev.getDCellNumber());
		values.put(KEY_DREFERENCE, accDev.getDReference());
		values.put(KEY_DSTATUS, accDev.getDStatus());
		values.put(KEY_DUEDATE, accDev.getDueDate());
		values.put(KEY_DMINREPORTINTERVAL, accDev.getDMinReportInterval());
		values.put(KEY_DREPORTINTERVAL, accDev.getDReportInterval());
		values.put(KEY_DSPEEDLIMITALERT, accDev.getDSpeedLimitAlert());
		values.put(KEY_DSPEEDLIMIT, accDev.getDSpeedLimit());
		values.put(KEY_DSPEEDLIMITUNIT, accDev.getDSpeedLimitUnit());
		values.put(KEY_DGEOFENCEALERT, accDev.getDGeofenceAlert());
		values.put(KEY_DDWELLTIMEALERT, accDev.getDDwellTimeAlert());
		values.put(KEY_DMAXDWELLTIME, accDev.getDMaxDwellTime());
		values.put(KEY_DPLANTYPE, accDev.getDPlanType());
		values.put(KEY_DALLOWINVITATIONS, accDev.getDAllowInvitations());
		values.put(KEY_DMASTERDEVICE, accDev.getDMasterDevice());
		values.put(KEY_DSCHEDULEDTRACKING, accDev.getDScheduledTracking());
		values.put(KEY_DSUN, accDev.getDSun());
		values.put(KEY_DSUNSTART, accDev.getDSunStart());
		values.put(KEY_DSUNEND, accDev.getDSunEnd());
		values.put(KEY_DMON, accDev.getDMon());
		values.put(KEY_DMONSTART, accDev.getDMonStart());
		values.put(KEY_DMONEND, accDev.getDMonEnd());
		values.put(KEY_DTUE, accDev.getDTue());
		values.put(KEY_DTUESTART, accDev.getDTueStart());
		values.put(KEY_DTUEEND, accDev.getDTueEnd());
		values.put(KEY_DWED, accDev.getDWed());
		values.put(KEY_DWEDSTART, accDev.getDWedStart());
		values.put(KEY_DWEDEND, accDev.getDWedEnd());
		values.put(KEY_DTHU, accDev.getDThu());
		values.put(KEY_DTHUSTART, accDev.getDThuStart());
		values.put(KEY_DTHUEND, accDev.getDThuEnd());
		values.put(KEY_DFRI, accDev.getDFri());
		values.put(KEY_DFRISTART, accDev.getDFriStart());
		values.put(KEY_DFRIEND, accDev.getDFriEnd());
		values.put(KEY_DSAT, accDev.getDSat());
		values.put(KEY_DSATSTART, accDev.getDSatStart());
		values.put(KEY_DSATEND, accDev.getDSatEnd());
        values.put(KEY_INAPPPURCHASED, accDev.getInAppPurchased());
        values.put(KEY_PURCHASEDPLAN, accDev.getPurchasedPlan());
		
		return values;
	}
	
	/*
	 * LocationTransaction table process
	 */
	
	/*
	 * Creating a LocationTransaction
	 */
	public long insertLocationTransaction(LocationTransaction locTran) {
		
		// The values omit id, so SQLite assigns the next AUTOINCREMENT id and db.insert returns
		// it; any id already set on the model is ignored here, and -1 is returned if the insert
		// fails.
		SQLiteDatabase db = this.getWritableDatabase();

		// build content values
		ContentValues values = PutLocationTransactionValues(locTran);

		// insert row
		long rowId = db.insert(TABLE_LOCATION_TRANSACTION, null, values);
		
		db.close();
		return rowId;
	}
	
	/*
	 * get single LocationTransaction
	 */
	public LocationTransaction getLocationTransaction(long LocationTransactionID) {
		// Returns an empty LocationTransaction rather than null when no row has that id.
		LocationTransaction locTran;
		SQLiteDatabase db = this.getReadableDatabase();

		String selectQuery = "SELECT * FROM " + TABLE_LOCATION_TRANSACTION + " WHERE "
				+ KEY_ID + " = " + LocationTransactionID;

		Cursor c = db.rawQuery(selectQuery, null);
		
		if (c != null) {
			c.moveToFirst();
		}
		
		locTran = new LocationTransaction();
		
		if (c.getCount() != 0)
		{
			locTran = fillLocationTransaction(c); 
		}
		
		c.close();
		
		db.close();

		return locTran;
	}

	/*
	 * Getting all LocationTransaction
	 */
	public List<LocationTransaction> getAllLocationTransaction() {
		// Ordering by the AUTOINCREMENT id returns rows in the order they were inserted.
		List<LocationTransaction> LocationTransactions = new ArrayList<LocationTransaction>();
		String selectQuery = "SELECT * FROM " + TABLE_LOCATION_TRANSACTION + " ORDER BY "+ KEY_ID;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (c.moveToFirst()) {
			do {
				LocationTransaction locTran = new LocationTransaction();
				locTran = fillLocationTransaction(c);
				LocationTransactions.add(locTran);
			} while (c.moveToNext());
		}
		
		c.close();
		
		db.close();
		
		return LocationTransactions;
	}
	
	/*
	 * Getting all LocationTransaction Pending to Upload
	 */
	public List<LocationTransaction> getAllLocationTransactionPendingToUpload() {
		// Only rows whose LTUploadStatus is exactly 0 are returned, oldest id first; a row updated
		// to any other status drops out of this list.
		List<LocationTransaction> LocationTransactions = new ArrayList<LocationTransaction>();
		String selectQuery = "SELECT * FROM " + TABLE_LOCATION_TRANSACTION + " WHERE "
				+ KEY_LTUPLOADSTATUS + " = 0"  + " ORDER BY "+ KEY_ID;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (c.moveToFirst()) {
			do {
				LocationTransaction locTran = new LocationTransaction();
				locTran = fillLocationTransaction(c);
				LocationTransactions.add(locTran);
			} while (c.moveToNext());
		}
		
		c.close();
		
		db.close();
		
		return LocationTransactions;
	}

	/*
	 * Getting first limit LocationTransaction Pending to Upload
	 */
	public List<LocationTransaction> getFirstLimitLocationTransactionPendingToUpload(int pLimit) {
		// Orders by the LTDate text, not by id, so the result follows time order only when every
		// date string uses the same fixed-width layout with the largest unit first. pLimit is
		// concatenated into LIMIT: with 120 pending rows and pLimit 50, the first 50 by LTDate
		// come back; pLimit 0 gives an empty list, and a negative pLimit means SQLite applies no
		// limit.
		List<LocationTransaction> LocationTransactions = new ArrayList<LocationTransaction>();
		String selectQuery = "SELECT * FROM " + TABLE_LOCATION_TRANSACTION + " WHERE "
				+ KEY_LTUPLOADSTATUS + " = 0"  + " ORDER BY "+ KEY_LTDATE
				+ " LIMIT " + pLimit;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (c.moveToFirst()) {
			do {
				LocationTransaction locTran = new LocationTransaction();
				locTran = fillLocationTransaction(c);
				LocationTransactions.add(locTran);
			} while (c.moveToNext());
		}
		
		c.close();
		
		db.close();
		
		return LocationTransactions;
	}

	/*
	 * Verify if a LocationTransaction exists
	 */
	public boolean LocationTransactionIDExists(int LocationTransactionID) {
		// Bound-argument lookup on the AUTOINCREMENT id; the cursor holds zero or one row.
		String countQuery = "SELECT " + KEY_ID + " FROM " + TABLE_LOCATION_TRANSACTION
				+ " WHERE " + KEY_ID + " = ?";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(countQuery, new String[] {String.valueOf(LocationTransactionID)});
		int count = c.getCount();

		c.close();
		
		db.close();

		return count != 0;
	}

	/*
	 * Verify if a LocationTransaction Date Time exists
	 */
	public boolean LocationTransactionDateTimeExists(String pLTDate) {
		// An exact text match on LTDate, so a date written with a different format or precision
		// does not count as existing; passing null makes the bind step throw
		// IllegalArgumentException.
		String countQuery = "SELECT " + KEY_ID + " FROM " + TABLE_LOCATION_TRANSACTION
				+ " WHERE " + KEY_LTDATE + " = ?";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(countQuery, new String[] {pLTDate});
		int count = c.getCount();

		c.close();
		
		db.close();

		return count != 0;
	}

	/*
	 * Getting LocationTransaction Pending to Upload count
	 */
	public int getLocationTransactionPendingToUploadCount() {
		// Counts rows with LTUploadStatus exactly 0, the same rows
		// getAllLocationTransactionPendingToUpload returns.
		String countQuery = "SELECT " + KEY_ID + " FROM " + TABLE_LOCATION_TRANSACTION
				+ " WHERE " + KEY_LTUPLOADSTATUS + " = 0";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(countQuery, null);

		int count = c.getCount();

		c.close();
		
		db.close();

		return count;
	}

	/*
	 * Getting LocationTransaction count
	 */
	public int getLocationTransactionCount() {
		// Counts every location row whatever its upload status.
		String countQuery = "SELECT " + KEY_ID + " FROM " + TABLE_LOCATION_TRANSACTION;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(countQuery, null);

		int count = c.getCount();

		c.close();
		
		db.close();

		return count;
	}

	/*
	 * Updating a LocationTransaction
	 */
	public int updateLocationTransaction(LocationTransaction LocationTransaction) {
		// The values omit id, so the row keeps its id while every other column is replaced from
		// the model; the WHERE uses getId, and the result is 0 when no row has it.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		
		// build content values
		values = PutLocationTransactionValues(LocationTransaction);
		
		// updating row
		int retVal = db.update(TABLE_LOCATION_TRANSACTION, values, KEY_ID + " = ?",
				new String[] { String.valueOf(LocationTransaction.getId()) });
		
		db.close();
		
		return retVal;
	}


	/*
	 * Deleting a LocationTransaction
	 */
	public void deleteLocationTransaction(int LocationTransactionID) {
		// Deleting an id that is not stored changes nothing and raises no error.
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_LOCATION_TRANSACTION, KEY_ID + " = ?",
				new String[] { String.valueOf(LocationTransactionID) });
		
		db.close();
	}

	/**
	 * Reads id along with the data columns so that a later updateLocationTransaction or
	 * deleteLocationTransaction can target this exact row.
	 */
	private LocationTransaction fillLocationTransaction(Cursor c)
	{
		LocationTransaction locTran = new LocationTransaction();
		
		locTran.setId(c.getInt(c.getColumnIndex(KEY_ID)));
		locTran.setDeviceID(c.getInt(c.getColumnIndex(KEY_DEVICEID)));
		locTran.setLTUploadStatus(c.getInt(c.getColumnIndex(KEY_LTUPLOADSTATUS)));
		locTran.setLTDate(c.getString(c.getColumnIndex(KEY_LTDATE)));
		locTran.setLTLatitude(c.getFloat(c.getColumnIndex(KEY_LTLATITUDE)));
		locTran.setLTLongitude(c.getFloat(c.getColumnIndex(KEY_LTLONGITUDE)));
		locTran.setLTSpeed(c.getFloat(c.getColumnIndex(KEY_LTSPEED)));
		locTran.setLTAltitude(c.getFloat(c.getColumnIndex(KEY_LTALTITUDE)));
		locTran.setLTAccuracy(c.getFloat(c.getColumnIndex(KEY_LTACCURACY)));
		locTran.setLTBearing(c.getFloat(c.getColumnIndex(KEY_LTBEARING)));
		locTran.setLTProvider(c.getString(c.getColumnIndex(KEY_LTPROVIDER)));
		locTran.setLTAddress(c.getString(c.getColumnIndex(KEY_LTADDRESS)));
		locTran.setLTBaterryLevel(c.getFloat(c.getColumnIndex(KEY_LTBATERRYLEVEL)));
		locTran.setLTReportType(c.getInt(c.getColumnIndex(KEY_LTREPORTTYPE)));
		locTran.setLTNetworkStatus(c.getInt(c.getColumnIndex(KEY_LTNETWORKSTATUS)));
		locTran.setLTMobileGroupID(c.getInt(c.getColumnIndex(KEY_LTMOBILEGROUPID)));
	
		
		return locTran;
	}

	/**
	 * id is left out on purpose: the same map serves insert, where SQLite generates the id, and
	 * update, where the row is matched by getId.
	 */
	private ContentValues PutLocationTransactionValues(LocationTransaction locTran)
	{
		ContentValues values = new ContentValues();
		
		values.put(KEY_DEVICEID, locTran.getDeviceID());
		values.put(KEY_LTUPLOADSTATUS, locTran.getLTUploadStatus());
		values.put(KEY_LTDATE, locTran.getLTDate());
		values.put(KEY_LTLATITUDE, locTran.getLTLatitude());
		values.put(KEY_LTLONGITUDE, locTran.getLTLongitude());
		values.put(KEY_LTSPEED, locTran.getLTSpeed());
		values.put(KEY_LTALTITUDE, locTran.getLTAltitude());
		values.put(KEY_LTACCURACY, locTran.getLTAccuracy());
		values.put(KEY_LTBEARING, locTran.getLTBearing());
		values.put(KEY_LTPROVIDER, locTran.getLTProvider());
		values.put(KEY_LTADDRESS, locTran.getLTAddress());
		values.put(KEY_LTBATERRYLEVEL, locTran.getLTBaterryLevel());
		values.put(KEY_LTREPORTTYPE, locTran.getLTReportType());
		values.put(KEY_LTNETWORKSTATUS, locTran.getLTNetworkStatus());
		values.put(KEY_LTMOBILEGROUPID, locTran.getLTMobileGroupID());
		
		return values;
	}
	
	
	/*
	 * ClockingTransaction table process
	 */
	
	/*
	 * Creating a ClockingTransaction
	 */
	public long insertClockingTransaction(ClockingTransaction cTran) {
		
		// As with location rows, id is generated by AUTOINCREMENT and returned, or -1 when the
		// insert fails.
		SQLiteDatabase db = this.getWritableDatabase();

		// build content values
		ContentValues values = PutClockingTransactionValues(cTran);

		// insert row
		long rowId = db.insert(TABLE_CLOCKING_TRANSACTION, null, values);
		
		db.close();
		return rowId;
	}
	
	/*
	 * get single ClockingTransaction
	 */
	public ClockingTransaction getClockingTransaction(long ClockingTransactionID) {
		// Returns an empty ClockingTransaction rather than null when no row has that id.
		ClockingTransaction cTran;
		SQLiteDatabase db = this.getReadableDatabase();

		String selectQuery = "SELECT * FROM " + TABLE_CLOCKING_TRANSACTION + " WHERE "
				+ KEY_ID + " = " + ClockingTransactionID;

		Cursor c = db.rawQuery(selectQuery, null);
		
		if (c != null) {
			c.moveToFirst();
		}
		
		cTran = new ClockingTransaction();
		
		if (c.getCount() != 0)
		{
			cTran = fillClockingTransaction(c); 
		}
		
		c.close();
		
		db.close();

		return cTran;
	}

	/*
	 * Getting all ClockingTransaction
	 */
	public List<ClockingTransaction> getAllClockingTransaction() {
		// Rows come back in insertion order through the AUTOINCREMENT id.
		List<ClockingTransaction> ClockingTransactions = new ArrayList<ClockingTransaction>();
		String selectQuery = "SELECT * FROM " + TABLE_CLOCKING_TRANSACTION + " ORDER BY "+ KEY_ID;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (c.moveToFirst()) {
			do {
				ClockingTransaction cTran = new ClockingTransaction();
				cTran = fillClockingTransaction(c);
				ClockingTransactions.add(cTran);
			} while (c.moveToNext());
		}
		
		c.close();
		
		db.close();
		
		return ClockingTransactions;
	}
	
	/*
	 * Verify if a ClockingTransaction exists
	 */
	public boolean ClockingTransactionIDExists(int ClockingTransactionID) {
		// Bound-argument lookup on id; the cursor holds zero or one row.
		String countQuery = "SELECT " + KEY_ID + " FROM " + TABLE_CLOCKING_TRANSACTION
				+ " WHERE " + KEY_ID + " = ?";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(countQuery, new String[] {String.valueOf(ClockingTransactionID)});
		int count = c.getCount();

		c.close();
		
		db.close();

		return count != 0;
	}

	/*
	 * Getting ClockingTransaction  Pending to Upload count
	 */
	public int getClockingTransactionUploadPendingCount() {
		// Counts rows whose CTUploadStatus is exactly 0.
		String countQuery = "SELECT " + KEY_ID + " FROM " + TABLE_CLOCKING_TRANSACTION
				+ " WHERE " + KEY_CTUPLOADSTATUS + " = 0";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(countQuery, null);

		int count = c.getCount();

		c.close();
		
		db.close();

		return count;
	}

	/*
	 * Getting if a check out is pending
	 */
	public boolean IsCheckOutPending() {
		// True when at least one row has CTStage 1, whatever its upload status; for example two
		// rows at stage 1 and three at other stages give true, and an empty table gives false.
		String countQuery = "SELECT " + KEY_ID + " FROM " + TABLE_CLOCKING_TRANSACTION
				+ " WHERE " + KEY_CTSTAGE + " = 1";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(countQuery, null);

		int count = c.getCount();

		c.close();
		
		db.close();

		return count > 0;
	}

	/*
	 * Getting last Checked In
	 */
	public ClockingTransaction getLastCheckIn() {
		// Picks the stage-1 row with the highest id, the most recently inserted one; when none
		// exists it returns an empty object, so IsCheckOutPending is the way to tell whether a
		// real check-in was found.
		ClockingTransaction cTran;
		SQLiteDatabase db = this.getReadableDatabase();

		String selectQuery = "SELECT * FROM " + TABLE_CLOCKING_TRANSACTION + " WHERE "
				+ KEY_CTSTAGE + " = 1"
				+ " ORDER BY "+ KEY_ID+" DESC"
				+ " LIMIT 1";

		Cursor c = db.rawQuery(selectQuery, null);
		
		if (c != null) {
			c.moveToFirst();
		}
		
		cTran = new ClockingTransaction();
		
		if (c.getCount() != 0)
		{
			cTran = fillClockingTransaction(c); 
		}
		
		c.close();
		
		db.close();

		return cTran;
	}

	/*
	 * Getting first limit ClockingTransaction Pending to Upload
	 */
	public List<ClockingTransaction> getFirstLimitClockingTransactionPendingToUpload(int pLimit) {
		// Unlike the location batch query this one orders by id, so batches follow insertion
		// order; pLimit behaves the same way, with 0 giving an empty list and a negative value no
		// limit.
		List<ClockingTransaction> clockingTransactions = new ArrayList<ClockingTransaction>();
		String selectQuery = "SELECT * FROM " + TABLE_CLOCKING_TRANSACTION + " WHERE "
				+ KEY_CTUPLOADSTATUS + " = 0"  + " ORDER BY "+ KEY_ID
				+ " LIMIT " + pLimit;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (c.moveToFirst()) {
			do {
				ClockingTransaction cTran = new ClockingTransaction();
				cTran = fillClockingTransaction(c);
				clockingTransactions.add(cTran);
			} while (c.moveToNext());
		}
		
		c.close();
		
		db.close();
		
		return clockingTransactions;
	}

	/*
	 * Getting ClockingTransaction count
	 */
	public int getClockingTransactionCount() {
		// Counts every clocking row whatever its stage or upload status.
		String countQuery = "SELECT " + KEY_ID + " FROM " + TABLE_CLOCKING_TRANSACTION;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(countQuery, null);

		int count = c.getCount();

		c.close();
		
		db.close();

		return count;
	}

	/*
	 * Updating a ClockingTransaction
	 */
	public int updateClockingTransaction(ClockingTransaction ClockingTransaction) {
		// Replaces all columns except id from the model, matching on getId; returns 0 when no row
		// has that id.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		
		// build content values
		values = PutClockingTransactionValues(ClockingTransaction);
		
		// updating row
		int retVal = db.update(TABLE_CLOCKING_TRANSACTION, values, KEY_ID + " = ?",
				new String[] { String.valueOf(ClockingTransaction.getId()) });
		
		db.close();
		
		return retVal;
	}

	/*
	 * Updating upload status
	 */
	public void updateClockingUploadStatus(long ID, int status) {
		// Builds the statement by concatenating status and ID, both numeric, so the SQL contains
		// only digits there; execSQL reports no row count, so an unmatched ID silently changes
		// nothing.
		SQLiteDatabase db = this.getWritableDatabase();

		String sql = "UPDATE "+TABLE_CLOCKING_TRANSACTION 
				+" SET "+KEY_CTUPLOADSTATUS+" =  "+ status
				+" WHERE "+KEY_ID+" = "+ID;
		
		db.execSQL(sql);
		
		db.close();
	}
	
	/*
	 * Deleting a ClockingTransaction
	 */
	public void deleteClockingTransaction(int ClockingTransactionID) {
		// Deleting an id that is not stored changes nothing.
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_CLOCKING_TRANSACTION, KEY_ID + " = ?",
				new String[] { String.valueOf(ClockingTransactionID) });
		
		db.close();
	}

	/**
	 * Reads id along with the data columns so the object can be passed back to update, status or
	 * delete methods.
	 */
	private ClockingTransaction fillClockingTransaction(Cursor c)
	{
		ClockingTransaction cTran = new ClockingTransaction();
		
		cTran.setId(c.getInt(c.getColumnIndex(KEY_ID)));
		cTran.setDeviceID(c.getInt(c.getColumnIndex(KEY_DEVICEID)));
		cTran.setCTUploadStatus(c.getInt(c.getColumnIndex(KEY_CTUPLOADSTATUS)));
		cTran.setCTDateIn(c.getString(c.getColumnIndex(KEY_CTDATEIN)));
		cTran.setCTLatitudeIn(c.getFloat(c.getColumnIndex(KEY_CTLATITUDEIN)));
		cTran.setCTLongitudeIn(c.getFloat(c.getColumnIndex(KEY_CTLONGITUDEIN)));
		cTran.setCTDateOut(c.getString(c.getColumnIndex(KEY_CTDATEOUT)));
		cTran.setCTLatitudeOut(c.getFloat(c.getColumnIndex(KEY_CTLATITUDEOUT)));
		cTran.setCTLongitudeOut(c.getFloat(c.getColumnIndex(KEY_CTLONGITUDEOUT)));
		cTran.setCTAddress(c.getString(c.getColumnIndex(KEY_CTADDRESS)));
		cTran.setCTComments(c.getString(c.getColumnIndex(KEY_CTCOMMENTS)));
		cTran.setCTStage(c.getInt(c.getColumnIndex(KEY_CTSTAGE)));
		
		return cTran;
	}

	/**
	 * id is omitted so the same map works for insert, where the id is generated, and for update,
	 * where it is matched by getId.
	 */
	private ContentValues PutClockingTransactionValues(ClockingTransaction cTran)
	{
		ContentValues values = new ContentValues();
		
		values.put(KEY_DEVICEID, cTran.getDeviceID());
		values.put(KEY_CTUPLOADSTATUS, cTran.getCTUploadStatus());
		values.put(KEY_CTDATEIN, cTran.getCTDateIn());
		values.put(KEY_CTLATITUDEIN, cTran.getCTLatitudeIn());
		values.put(KEY_CTLONGITUDEIN, cTran.getCTLongitudeIn());
		values.put(KEY_CTDATEOUT, cTran.getCTDateOut());
		values.put(KEY_CTLATITUDEOUT, cTran.getCTLatitudeOut());
		values.put(KEY_CTLONGITUDEOUT, cTran.getCTLongitudeOut());
		values.put(KEY_CTADDRESS, cTran.getCTAddress());
		values.put(KEY_CTCOMMENTS, cTran.getCTComments());
		values.put(KEY_CTSTAGE, cTran.getCTStage());
		
		return values;
	}

	/*
	 * PPMessage table process
	 */

	/*
	 * Creating a PPMessage
	 */
	public long insertPPMessage(PPMessage ppMessage) {
		
		// id is generated by AUTOINCREMENT and returned, or -1 when the insert fails.
		SQLiteDatabase db = this.getWritableDatabase();

		// build content values
		ContentValues values = PutPPMessageValues(ppMessage);

		// insert row
		long rowId = db.insert(TABLE_PPMESSAGE, null, values);
		
		db.close();
		return rowId;
	}
	
	/*
	 * get single PPMessage
	 */
	public PPMessage getPPMessage(long ppMessageID) {
		// Returns an empty PPMessage rather than null when no row has that id.
		PPMessage ppMessage;
		SQLiteDatabase db = this.getReadableDatabase();

		String selectQuery = "SELECT * FROM " + TABLE_PPMESSAGE + " WHERE "
				+ KEY_ID + " = " + ppMessageID;

		Cursor c = db.rawQuery(selectQuery, null);
		
		if (c != null) {
			c.moveToFirst();
		}
		
		ppMessage = new PPMessage();
		
		if (c.getCount() != 0)
		{
			ppMessage = fillPPMessage(c); 
		}
		
		c.close();
		
		db.close();

		return ppMessage;
	}

	/*
	 * Get first PPMessage Pending to upload
	 */
	public PPMessage getPPMessageFirstPendingToUpload() {
		// Takes the Status-0 row with the lowest id, so pending messages are handed out in
		// insertion order; when none is pending it returns a new empty PPMessage, so a caller
		// draining the queue needs getPPMessageCountPendingToUpload or the returned fields to know
		// when to stop.
		PPMessage ppMessage;
		SQLiteDatabase db = this.getReadableDatabase();

		String selectQuery = "SELECT * FROM " + TABLE_PPMESSAGE + " WHERE "
				+ KEY_STATUS + " = 0" 
				+ " ORDER BY "+ KEY_ID
				+ " LIMIT 1";

		Cursor c = db.rawQuery(selectQuery, null);
		
		if (c != null) {
			c.moveToFirst();
		}
		
		ppMessage = new PPMessage();
		
		if (c.getCount() != 0)
		{
			ppMessage = fillPPMessage(c); 
		}
		
		c.close();
		
		db.close();

		return ppMessage;
	}

	
	/*
	 * Getting all PPMessage
	 */
	public List<PPMessage> getAllPPMessage() {
		List<PPMessage> ppMessages = new ArrayList<PPMessage>();
		// Sorted by the DateRec text and then by DeviceToID, so the order is chronological only
		// when all DateRec strings share one fixed-width layout with the largest unit first.
		String selectQuery = "SELECT * FROM " + TABLE_PPMESSAGE + " ORDER BY "+ KEY_DATEREC + ", " + KEY_DEVICETOID;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (c.moveToFirst()) {
			do {
				PPMessage ppMessage = new PPMessage();
				ppMessage = fillPPMessage(c);
				ppMessages.add(ppMessage);
			} while (c.moveToNext());
		}
		
		c.close();
		
		db.close();
		
		return ppMessages;
	}

	/*
	 * Getting PPMessage count
	 */
	public int getPPMessageCount() {
		// Counts every message whatever its status.
		String countQuery = "SELECT " + KEY_ID + " FROM " + TABLE_PPMESSAGE;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(countQuery, null);

		int count = c.getCount();

		c.close();
		
		db.close();

		return count;
	}
	
	/*
	 * Getting PPMessage count pending to upload
	 */
	public int getPPMessageCountPendingToUpload() {
		// Counts the same Status-0 rows getPPMessageFirstPendingToUpload draws from.
		String countQuery = "SELECT " + KEY_ID + " FROM " + TABLE_PPMESSAGE+" WHERE "+ KEY_STATUS +" = 0";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(countQuery, null);

		int count = c.getCount();

		c.close();
		
		db.close();

		return count;
	}

	/*
	 * Updating a PPMessage
	 */
	public int updatePPMessage(PPMessage ppMessage) {
		// Replaces all columns except id from the model, matching on getId; returns 0 when no row
		// has that id.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		
		// build content values
		values = PutPPMessageValues(ppMessage);
		
		// updating row
		int retVal = db.update(TABLE_PPMESSAGE, values, KEY_ID + " = ?",
				new String[] { String.valueOf(ppMessage.getId()) });
		
		db.close();
		
		return retVal;
	}

	/*
	 * Updating PPMessage status
	 */
	public void updatePPMessageStatus(long ID, int status) {
		// Status and ID are numbers concatenated into the SQL; an unmatched ID changes nothing and
		// no count is returned.
		SQLiteDatabase db = this.getWritableDatabase();

		String sql = "UPDATE "+TABLE_PPMESSAGE 
				+" SET "+KEY_STATUS+" =  "+ status
				+" WHERE "+KEY_ID+" = "+ID;
		
		db.execSQL(sql);
		
		db.close();
	}

	/*
	 * Deleting a PPMessage
	 */
	public void deletePPMessage(int PPMessageID) {
		// Deleting an id that is not stored changes nothing.
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_PPMESSAGE, KEY_ID + " = ?",
				new String[] { String.valueOf(PPMessageID) });
		
		db.close();
	}

	/**
	 * Reads id so the message can later be matched by updatePPMessage, updatePPMessageStatus or
	 * deletePPMessage.
	 */
	private PPMessage fillPPMessage(Cursor c)
	{
		PPMessage ppMessage = new PPMessage();
		
		ppMessage.setId(c.getInt(c.getColumnIndex(KEY_ID)));
		ppMessage.setAccountID(c.getInt(c.getColumnIndex(KEY_ACCOUNTID)));
		ppMessage.setDeviceID(c.getInt(c.getColumnIndex(KEY_DEVICEID)));
		ppMessage.setDeviceNick(c.getString(c.getColumnIndex(KEY_DEVICENICK)));
		ppMessage.setDeviceToID(c.getInt(c.getColumnIndex(KEY_DEVICETOID)));
		ppMessage.setDeviceToNick(c.getString(c.getColumnIndex(KEY_DEVICETONICK)));
		ppMessage.setDateRec(c.getString(c.getColumnIndex(KEY_DATEREC)));
		ppMessage.setStatus(c.getInt(c.getColumnIndex(KEY_STATUS)));
		ppMessage.setMessage(c.getString(c.getColumnIndex(KEY_MESSAGE)));
	
		return ppMessage;
	}

	/**
	 * id is omitted so the map serves both insert, where it is generated, and update, where it is
	 * matched by getId.
	 */
	private ContentValues PutPPMessageValues(PPMessage ppMessage)
	{
		ContentValues values = new ContentValues();
		
		values.put(KEY_ACCOUNTID, ppMessage.getAccountID());
		values.put(KEY_DEVICEID, ppMessage.getDeviceID());
		values.put(KEY_DEVICENICK, ppMessage.getDeviceNick());
		values.put(KEY_DEVICETOID, ppMessage.getDeviceToID());
		values.put(KEY_DEVICETONICK, ppMessage.getDeviceToNick());
		values.put(KEY_DATEREC, ppMessage.getDateRec());
		values.put(KEY_STATUS, ppMessage.getStatus());
		values.put(KEY_MESSAGE, ppMessage.getMessage());
		
		return values;
	}

	/**
	 * Builds one MessageGroup per conversation partner: the distinct senders and recipients other
	 * than this device, each given a rotating colour index and the text, date and status of one
	 * recent message exchanged with it. Every query runs on one readable handle that is closed
	 * only after all inner cursors are done.
	 */
	public List<MessageGroup> getMessageGroupList() {
		List<MessageGroup> messageGroups = new ArrayList<MessageGroup>();
		// Fetched before this method opens its own handle, because getThisDeviceID closes the
		// database it opens and would otherwise close the handle used below.
		int thisDeviceID = getThisDeviceID();
		// The two halves are aliased to DeviceID and DeviceNick so the UNION has one column set
		// and the later lookups by KEY_DEVICEID and KEY_DEVICENICK work for both; UNION removes
		// duplicate (id, nick) pairs and the ORDER BY sorts the combined result. For example,
		// messages from device 7 as "Ann" and to device 7 as "Ann" give one group, while "Ann" and
		// "Anne" under the same id give two.
		String selectQuery = "SELECT Distinct "
	              + KEY_DEVICEID + " As DeviceID, "
	              + KEY_DEVICENICK + " As DeviceNick "
	              + " FROM " + TABLE_PPMESSAGE 
	              + " WHERE " + KEY_DEVICEID+ " <> " + thisDeviceID
				+ " UNION "
				+ " SELECT Distinct "
		         + KEY_DEVICETOID + " As DeviceID, "
		         + KEY_DEVICETONICK + " As DeviceNick "
		         + " FROM " + TABLE_PPMESSAGE 
		         + " WHERE " + KEY_DEVICETOID+ " <> " + thisDeviceID
		         + " ORDER BY DeviceNick Desc";
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, null);
		
		// The first group gets colour 0, the thirtieth gets 29, and the thirty-first starts again
		// at 0.
		int colorIndex = 0;

		// looping through all rows and adding to list
		if (c.moveToFirst()) {
			do {
				MessageGroup messageGroup = new MessageGroup();
				
				messageGroup.setDeviceID(c.getInt(c.getColumnIndex(KEY_DEVICEID)));
                messageGroup.setDeviceNick(c.getString(c.getColumnIndex(KEY_DEVICENICK)));
                messageGroup.setColorIndex(colorIndex++);
                
                // The post-increment already stored the current index, so the reset only affects
                // the next group: after the group with index 29 the counter reaches 30 and goes
                // back to 0.
                if(colorIndex >= 30) colorIndex = 0;
                
				// Looks first for the newest message sent by the partner, by highest id; if the
				// partner both sent and received messages, the one it sent is shown even when a
				// message to it has a higher id. For example, row 5 from device 7 and row 9 to
				// device 7 make the group show row 5.
				String sqlFrom = "Select "+KEY_DATEREC+", "+KEY_MESSAGE+", "+KEY_STATUS
						+" FROM "+TABLE_PPMESSAGE+" WHERE "+KEY_DEVICEID+" = "+messageGroup.getDeviceID()
						+" ORDER BY "+KEY_ID+" DESC LIMIT 1";
				
				// The inner queries reuse the outer handle, which stays open while the outer
				// cursor is still being walked.
				Cursor cMsgFrom = db.rawQuery(sqlFrom, null);
				if (cMsgFrom.moveToFirst()) {
						messageGroup.setMsgStatus(cMsgFrom.getInt(cMsgFrom.getColumnIndex(KEY_STATUS)));
						messageGroup.setMsgDate(cMsgFrom.getString(cMsgFrom.getColumnIndex(KEY_DATEREC)));
						messageGroup.setMsgText(cMsgFrom.getString(cMsgFrom.getColumnIndex(KEY_MESSAGE)));
				}
				else
				{
					// No message from this device, take the last one sent to it
					String sqlTo = "Select "+KEY_DATEREC+", "+KEY_MESSAGE+", "+KEY_STATUS
							+" FROM "+TABLE_PPMESSAGE+" WHERE "+KEY_DEVICETOID+" = "+messageGroup.getDeviceID()
							+" ORDER BY "+KEY_ID+" DESC LIMIT 1";
					
					// Reached only when the partner never sent a message, so the newest message
					// addressed to it is used instead.
					Cursor cMsgTo = db.rawQuery(sqlTo, null);
					if (cMsgTo.moveToFirst()) {
						messageGroup.setMsgStatus(cMsgTo.getInt(cMsgTo.getColumnIndex(KEY_STATUS)));
						messageGroup.setMsgDate(cMsgTo.getString(cMsgTo.getColumnIndex(KEY_DATEREC)));
						messageGroup.setMsgText(cMsgTo.getString(cMsgTo.getColumnIndex(KEY_MESSAGE)));
					}
					else
					{
						// No messages at all
						messageGroup.setMsgStatus(0);
						messageGroup.setMsgDate("");
						messageGroup.setMsgText("");
					}
					
					// cMsgTo exists only inside this branch, so it is closed here, while cMsgFrom
					// is closed after the branch for both paths.
					cMsgTo.close();
				}
				
				cMsgFrom.close();
				
				
				  // Groups are added in the cursor's order, nickname descending, so colour indexes
				  // follow that order.
				  messageGroups.add(messageGroup);
				  
			} while (c.moveToNext());
		}
		
		c.close();
		
		db.close();
		
		
		return messageGroups;
	}

	public List<PPMessage> getChatFromID(int DeviceID) {

		List<PPMessage> chatList = new ArrayList<PPMessage>();
		// Returns both directions of the conversation, messages sent by the device and messages
		// addressed to it, in insertion order by id; the id is concatenated into the SQL as
		// digits.
		String selectQuery = "SELECT * "
	              + " FROM " + TABLE_PPMESSAGE 
	              + " WHERE " + KEY_DEVICEID+ " = " + DeviceID
				  + " OR  " + KEY_DEVICETOID+ " = " + DeviceID
	              + " ORDER BY "+KEY_ID;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (c.moveToFirst()) {
			do {
				PPMessage ppMessage = new PPMessage();
				ppMessage = fillPPMessage(c);
				chatList.add(ppMessage);
			} while (c.moveToNext());
		}
		
		c.close();
		
		db.close();
		
		
		return chatList;
	}

	/**
	 * Counts messages sent by the device whose Status is 1; count(*) always yields exactly one
	 * row, so the loop body runs once and the result is 0 when nothing matches.
	 */
	public int getUnreadMessagesFromDevice(int DeviceID) {
		int totalUnread = 0;
		String selectQuery = "SELECT count(*) as total "
	              + " FROM " + TABLE_PPMESSAGE 
	              + " WHERE " + KEY_DEVICEID+ " = " + DeviceID
	              + "  " + " AND " + KEY_STATUS+ " = 1";

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (c.moveToFirst()) {
			do {
				totalUnread = c.getInt(c.getColumnIndex("total"));
			} while (c.moveToNext());
		}
		
		c.close();
		
		db.close();
		
		return totalUnread;
	}

	public void setMessagesAsRead (int DeviceID) {
		SQLiteDatabase db = this.getWritableDatabase();

		// Only that device's Status-1 rows become 2; its Status-0 rows and messages addressed to
		// it keep their status.
		String sql = "UPDATE "+TABLE_PPMESSAGE
				+" SET "+KEY_STATUS+" = 2 "				
				+" WHERE "+KEY_DEVICEID+" = "+DeviceID
				+"  "+ " AND "+KEY_STATUS+" = 1";
		
		db.execSQL(sql);
		
		db.close();		
	}

	public void deleteChat (int DeviceID) {
		SQLiteDatabase db = this.getWritableDatabase();

		// Removes messages in both directions for the device, the same rows getChatFromID returns.
		String sql = "DELETE FROM "+TABLE_PPMESSAGE
				+" WHERE "+KEY_DEVICEID+" = "+DeviceID
				+" OR  "+KEY_DEVICETOID+" = "+DeviceID;
		
		db.execSQL(sql);
		
		db.close();		
	}

	/*
	 * DeviceAlerts table process
	 */

	/*
	 * Creating a DeviceAlert
	 */
	public long insertDeviceAlert(DeviceAlert deviceAlert) {
		
		// id is generated by AUTOINCREMENT and returned, or -1 when the insert fails;
		// DeviceAlertID is stored as an ordinary column, so the same alert can be inserted twice
		// unless the caller checks DeviceAlertIDExists first.
		SQLiteDatabase db = this.getWritableDatabase();

		// build content values
		ContentValues values = PutDeviceAlertValues(deviceAlert);

		// insert row
		long rowId = db.insert(TABLE_DEVICE_ALERTS, null, values);
		
		db.close();
		return rowId;
	}
	
	/*
	 * get single DeviceAlert row
	 */
	public DeviceAlert getDeviceAlert(long DeviceAlertID) {
		
		// Looks the row up by the table's own id, not by DeviceAlertID, and returns an empty
		// DeviceAlert rather than null when none matches.
		DeviceAlert deviceAlert;
		SQLiteDatabase db = this.getReadableDatabase();

		String selectQuery = "SELECT * FROM " + TABLE_DEVICE_ALERTS + " WHERE "
				+ KEY_ID + " = " + DeviceAlertID;

		Cursor c = db.rawQuery(selectQuery, null);
		
		if (c != null) {
			c.moveToFirst();
		}
		
		deviceAlert = new DeviceAlert();
		
		if (c.getCount() != 0)
		{
			deviceAlert = fillDeviceAlert(c); 
		}
		
		c.close();
		
		db.close();

		return deviceAlert;
	}

	/*
	 * Getting all DeviceAlert
	 */
	public List<DeviceAlert> getAllDeviceAlert() {
		List<DeviceAlert> DeviceAlerts = new ArrayList<DeviceAlert>();
		// Sorted by the DADate text, which follows time order only when all dates share one
		// fixed-width layout with the largest unit first.
		String selectQuery = "SELECT * FROM " + TABLE_DEVICE_ALERTS + " ORDER BY "+ KEY_DADATE;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (c.moveToFirst()) {
			do {
				DeviceAlert deviceAlert = new DeviceAlert();
				deviceAlert = fillDeviceAlert(c);
				DeviceAlerts.add(deviceAlert);
			} while (c.moveToNext());
		}
		
		c.close();
		
		db.close();
		
		return DeviceAlerts;
	}
	
	/*
	 * Verify if a DeviceAlertID and Date exists, returns the ID if target exists in database
	 */
	public int DeviceAlertIDExists(int DeviceAlertID, String alertDate) {
		
		// Returns the matched DeviceAlertID itself, or 0 when no row has both that DeviceAlertID
		// and that date; a stored DeviceAlertID of 0 therefore looks the same as no match. For
		// example, a stored pair of 15 and some date returns 15 for that exact date string and 0
		// for any other.
		int retID = 0;

		String selectQuery = "SELECT "+ KEY_DEVICEALERT_ID+" FROM " + TABLE_DEVICE_ALERTS 
				+ " WHERE " + KEY_DEVICEALERT_ID
				+ " = " + DeviceAlertID + "   AND "+ KEY_DADATE + " = ?";
		SQLiteDatabase db = this.getReadableDatabase();
		// String.valueOf turns a null alertDate into the text "null", so a null date matches only
		// rows whose DADate holds that text.
		Cursor c = db.rawQuery(selectQuery, new String[] { String.valueOf(alertDate) });
		
		if (c != null) {
			c.moveToFirst();
			
			if (c.getCount() != 0)
			{
				// When more than one row matches, the first row's value is returned; every
				// matching row carries the same DeviceAlertID anyway.
				retID = c.getInt(c.getColumnIndex(KEY_DEVICEALERT_ID)); 
			}
		}
		
		c.close();
		
		db.close();

		return retID;
	
	}

	/*
	 * Getting DeviceAlert count
	 */
	public int getDeviceAlertCount() {
		// Counts every alert whatever its status.
		String countQuery = "SELECT " + KEY_ID + " FROM " + TABLE_DEVICE_ALERTS;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(countQuery, null);

		int count = c.getCount();

		c.close();
		
		db.close();

		return count;
	}

	/*
	 * Getting pending to read (status = new) alerts
	 */
	public int getPendingReadAlertsCount() {
		// Counts alerts whose DAStatus is exactly 0, the rows setAllAlertsAsRead would change.
		String countQuery = "SELECT " + KEY_ID + " FROM " 
				+ TABLE_DEVICE_ALERTS + " WHERE "+ KEY_DASTATUS +" = 0";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(countQuery, null);

		int count = c.getCount();

		c.close();
		
		db.close();

		return count;
	}
	
	/*
	 * Updating a DeviceAlert
	 */
	public int updateDeviceAlert(DeviceAlert DeviceAlert) {
		// Matches on the table id through getID, replacing every other column from the model,
		// DeviceAlertID included; returns 0 when no row has that id.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		
		// build content values
		values = PutDeviceAlertValues(DeviceAlert);
		
		// updating row
		int retVal = db.update(TABLE_DEVICE_ALERTS, values, KEY_ID + " = ?",
				new String[] { String.valueOf(DeviceAlert.getID()) });
		
		db.close();
		
		return retVal;
	}

	/*
	 * Updating DeviceAlert status
	 */
	public void updateDeviceAlertStatus(long ID, int status) {
		// Status and ID are numbers concatenated into the SQL; an unmatched ID changes nothing.
		SQLiteDatabase db = this.getWritableDatabase();

		String sql = "UPDATE "+TABLE_DEVICE_ALERTS 
				+" SET "+KEY_DASTATUS+" =  "+ status
				+" WHERE "+KEY_ID+" = "+ID;
		
		db.execSQL(sql);
		
		db.close();
	}
	
	/*
	 * Updating all DeviceAlerts to read
	 */
	public void setAllAlertsAsRead() {
		// Sets every alert to 1 with no WHERE clause, including rows already at 1 or at any other
		// status value.
		SQLiteDatabase db = this.getWritableDatabase();

		String sql = "UPDATE "+TABLE_DEVICE_ALERTS 
				+" SET "+KEY_DASTATUS+" =  1";
		
		db.execSQL(sql);
		
		db.close();
	}
	
	/*
	 * Deleting a DeviceAlert
	 */
	public void deleteDeviceAlert(int AlertID) {
		// Deletes by the table id, not by DeviceAlertID.
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_DEVICE_ALERTS, KEY_ID + " = ?",
				new String[] { String.valueOf(AlertID) });
		
		db.close();
	}

	/*
	 * Deleting all DeviceAlert
	 */
	public void deleteAllDeviceAlert() {
		// DELETE FROM empties the table but keeps its AUTOINCREMENT counter, so new alerts
		// continue from the last id used, unlike after DeleteAllInformation.
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "DELETE FROM "+TABLE_DEVICE_ALERTS;
		
		db.execSQL(sql);
		
		db.close();
	}

	/*
	 * Deleting all read DeviceAlert
	 */
	public void deleteAllReadDeviceAlert() {
		// Removes only rows with DAStatus 1, so alerts still at 0 survive; calling
		// setAllAlertsAsRead first would make this remove every alert.
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "DELETE FROM "+TABLE_DEVICE_ALERTS+" WHERE "+KEY_DASTATUS +" = 1";
		
		db.execSQL(sql);
		
		db.close();
	}

	/**
	 * Latitude and longitude are read with getDouble, while the reference and current values use
	 * getFloat; all are stored in REAL columns.
	 */
	private DeviceAlert fillDeviceAlert(Cursor c)
	{
		DeviceAlert deviceAlert = new DeviceAlert();
		
		deviceAlert.setID(c.getInt(c.getColumnIndex(KEY_ID)));
		deviceAlert.setDeviceAlertID(c.getInt(c.getColumnIndex(KEY_DEVICEALERT_ID)));
		deviceAlert.setDate(c.getString(c.getColumnIndex(KEY_DADATE)));
		deviceAlert.setReportTypeID(c.getInt(c.getColumnIndex(KEY_DAREPORT_TYPE)));
		deviceAlert.setDeviceID(c.getInt(c.getColumnIndex(KEY_DADEVICE_ID)));
		deviceAlert.setTriggeredByDeviceID(c.getInt(c.getColumnIndex(KEY_DATRIGGERED_BY_DEVICE_ID)));
		deviceAlert.setTriggeredByNick(c.getString(c.getColumnIndex(KEY_DATRIGGERED_BY_NICK)));
		deviceAlert.setTriggeredByName(c.getString(c.getColumnIndex(KEY_DATRIGGERED_BY_NAME)));
		deviceAlert.setStatus(c.getInt(c.getColumnIndex(KEY_DASTATUS)));
		deviceAlert.setLatitude(c.getDouble(c.getColumnIndex(KEY_DALATITUDE)));
		deviceAlert.setLongitude(c.getDouble(c.getColumnIndex(KEY_DALONGITUDE)));
		deviceAlert.setNotes(c.getString(c.getColumnIndex(KEY_DANOTES)));
		deviceAlert.setAddress(c.getString(c.getColumnIndex(KEY_DAADDRESS)));
		deviceAlert.setReferenceID(c.getInt(c.getColumnIndex(KEY_DAREFERENCE_ID)));
		deviceAlert.setReferenceValue(c.getFloat(c.getColumnIndex(KEY_DAREFERENCE_VALUE)));
		deviceAlert.setCurrentValue(c.getFloat(c.getColumnIndex(KEY_DACURRENT_VALUE)));
		deviceAlert.setValueUnit(c.getInt(c.getColumnIndex(KEY_DAVALUE_UNIT)));
		
		return deviceAlert;
	}

	/**
	 * id is omitted so inserts get a generated id and updates keep the row's id; the current value
	 * comes from the model's getcurrentValue getter.
	 */
	private ContentValues PutDeviceAlertValues(DeviceAlert deviceAlert)
	{
		ContentValues values = new ContentValues();
		
		values.put(KEY_DEVICEALERT_ID, deviceAlert.getDeviceAlertID());
		values.put(KEY_DADATE, deviceAlert.getDate());
		values.put(KEY_DAREPORT_TYPE, deviceAlert.getReportTypeID());
		values.put(KEY_DADEVICE_ID, deviceAlert.getDeviceID());
		values.put(KEY_DATRIGGERED_BY_DEVICE_ID, deviceAlert.getTriggeredByDeviceID());
		values.put(KEY_DATRIGGERED_BY_NICK, deviceAlert.getTriggeredByNick());
		values.put(KEY_DATRIGGERED_BY_NAME, deviceAlert.getTriggeredByName());
		values.put(KEY_DASTATUS, deviceAlert.getStatus());
		values.put(KEY_DALATITUDE, deviceAlert.getLatitude());
		values.put(KEY_DALONGITUDE, deviceAlert.getLongitude());
		values.put(KEY_DANOTES, deviceAlert.getNotes());
		values.put(KEY_DAADDRESS, deviceAlert.getAddress());
		values.put(KEY_DAREFERENCE_ID, deviceAlert.getReferenceID());
		values.put(KEY_DAREFERENCE_VALUE, deviceAlert.getReferenceValue());
		values.put(KEY_DACURRENT_VALUE, deviceAlert.getcurrentValue());
		values.put(KEY_DAVALUE_UNIT, deviceAlert.getValueUnit());
		
		return values;
	}

	/*
	 * SiocsTransaction table process
	 */

	/*
	 * Creating a SiocsTransaction
	 */
	public long insertSiocsTransaction(SiocsTransaction siocsTransaction) {
		
		// id is generated by AUTOINCREMENT and returned, or -1 when the insert fails.
		SQLiteDatabase db = this.getWritableDatabase();

		// build content values
		ContentValues values = PutSiocsTransactionValues(siocsTransaction);

		// insert row
		long rowId = db.insert(TABLE_SIOCS_TRANSACTION, null, values);
		
		db.close();
		return rowId;
	}
	
	/*
	 * get single SiocsTransaction row
	 */
	public SiocsTransaction getSiocsTransaction(long siocsTransactionID) {
		
		// Returns an empty SiocsTransaction rather than null when no row has that id.
		SiocsTransaction siocsTransaction;
		SQLiteDatabase db = this.getReadableDatabase();

		String selectQuery = "SELECT * FROM " + TABLE_SIOCS_TRANSACTION + " WHERE "
				+ KEY_ID + " = " + siocsTransactionID;

		Cursor c = db.rawQuery(selectQuery, null);
		
		if (c != null) {
			c.moveToFirst();
		}
		
		siocsTransaction = new SiocsTransaction();
		
		if (c.getCount() != 0)
		{
			siocsTransaction = fillSiocsTransaction(c); 
		}
		
		c.close();
		
		db.close();

		return siocsTransaction;
	}

	/*
	 * Getting all SiocsTransaction
	 */
	public List<SiocsTransaction> getAllSiocsTransaction(short tranType) {
		List<SiocsTransaction> siocsTransactions = new ArrayList<SiocsTransaction>();
		
		// A positive tranType adds a filter and anything else returns every row: tranType 2 gives
		// only rows with STTranType 2, while 0 or a negative value gives all rows, each time in
		// insertion order.
		String selectQuery = "SELECT * FROM " + TABLE_SIOCS_TRANSACTION
				+ (tranType > 0 ? " WHERE "+KEY_STTRANTYPE+" = "+tranType : "")
				+ " ORDER BY "+ KEY_ID;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (c.moveToFirst()) {
			do {
				SiocsTransaction siocsTransaction = new SiocsTransaction();
				siocsTransaction = fillSiocsTransaction(c);
				siocsTransactions.add(siocsTransaction);
			} while (c.moveToNext());
		}
		
		c.close();
		
		db.close();
		
		return siocsTransactions;
	}

	/*
	 * Getting SiocsTransaction count
	 */
	public int getSiocsTransactionCount() {
		// Counts every row whatever its type or status.
		String countQuery = "SELECT " + KEY_ID + " FROM " + TABLE_SIOCS_TRANSACTION;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(countQuery, null);

		int count = c.getCount();

		c.close();
		
		db.close();

		return count;
	}

	/*
	 * Getting pending to upload SiocsTransaction count
	 */
	public int getPendingSiocsTransactionCount(short tranType) {
		// Unlike getAllSiocsTransaction the type filter is always applied, so tranType 0 counts
		// only pending rows whose STTranType is 0 rather than all pending rows.
		String countQuery = "SELECT " + KEY_ID + " FROM "+TABLE_SIOCS_TRANSACTION
		+ " WHERE " + KEY_STSTATUS + " = 0 AND " + KEY_STTRANTYPE+ " = "+tranType;
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(countQuery, null);
		int count = c.getCount();

		c.close();
		
		db.close();

		return count;
	}

	/*
	 * Updating a SiocsTransaction
	 */
	public int updateSiocsTransaction(SiocsTransaction siocsTransaction) {
		// Replaces all columns except id from the model, matching on getId; returns 0 when no row
		// has that id.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		
		// build content values
		values = PutSiocsTransactionValues(siocsTransaction);
		
		// updating row
		int retVal = db.update(TABLE_SIOCS_TRANSACTION, values, KEY_ID + " = ?",
				new String[] { String.valueOf(siocsTransaction.getId()) });
		
		db.close();
		
		return retVal;
	}

	/*
	 * Updating SiocsTransaction status
	 */
	public void updateSiocsTransactionStatus(long ID, int status) {
		// Status and ID are numbers concatenated into the SQL; an unmatched ID changes nothing.
		SQLiteDatabase db = this.getWritableDatabase();

		String sql = "UPDATE "+TABLE_SIOCS_TRANSACTION 
				+" SET "+KEY_STSTATUS+" =  "+ status
				+" WHERE "+KEY_ID+" = "+ID;
		
		db.execSQL(sql);
		
		db.close();
	}
	
	/*
	 * Deleting a SiocsTransaction
	 */
	public void deleteSiocsTransaction(int id) {
		// Deleting an id that is not stored changes nothing.
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_SIOCS_TRANSACTION, KEY_ID + " = ?",
				new String[] { String.valueOf(id) });
		
		db.close();
	}

	/*
	 * Deleting all SiocsTransaction
	 */
	public void deleteAllSiocsTransaction() {
		// Empties the table with DELETE FROM, keeping its AUTOINCREMENT counter;
		// CreateSiocsTransactionTable empties it by drop and recreate instead.
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "DELETE FROM "+TABLE_SIOCS_TRANSACTION;
		
		db.execSQL(sql);
		
		db.close();
	}

	/**
	 * Status and type are read with getShort, matching the short tranType parameters of the query
	 * methods.
	 */
	private SiocsTransaction fillSiocsTransaction(Cursor c)
	{
		SiocsTransaction siocsTransaction = new SiocsTransaction();
		
		siocsTransaction.setId(c.getInt(c.getColumnIndex(KEY_ID)));
		siocsTransaction.setDeviceID(c.getInt(c.getColumnIndex(KEY_STDEVICEID)));
		siocsTransaction.setIMEI(c.getString(c.getColumnIndex(KEY_STIMEI)));
		siocsTransaction.setDate(c.getString(c.getColumnIndex(KEY_STDATE)));
		siocsTransaction.setTime(c.getString(c.getColumnIndex(KEY_STTIME)));
		siocsTransaction.setLatitude(c.getDouble(c.getColumnIndex(KEY_STLATITUDE)));
		siocsTransaction.setLongitude(c.getDouble(c.getColumnIndex(KEY_STLONGITUDE)));
		siocsTransaction.setStatus(c.getShort(c.getColumnIndex(KEY_STSTATUS)));
		siocsTransaction.setTranType(c.getShort(c.getColumnIndex(KEY_STTRANTYPE)));
		
		return siocsTransaction;
	}

	/**
	 * id is omitted so the map serves insert, where the id is generated, and update, where it is
	 * matched by getId.
	 */
	private ContentValues PutSiocsTransactionValues(SiocsTransaction siocsTransaction)
	{
		ContentValues values = new ContentValues();
		
		values.put(KEY_STDEVICEID, siocsTransaction.getDeviceID());
		values.put(KEY_STIMEI, siocsTransaction.getIMEI());
		values.put(KEY_STDATE, siocsTransaction.getDate());
		values.put(KEY_STTIME, siocsTransaction.getTime());
		values.put(KEY_STLATITUDE, siocsTransaction.getLatitude());
		values.put(KEY_STLONGITUDE, siocsTransaction.getLongitude());
		values.put(KEY_STSTATUS, siocsTransaction.getStatus());
		values.put(KEY_STTRANTYPE, siocsTransaction.getTranType());
		
		return values;
	}

	/*
	 * GeoZones table process
	 */

	/*
	 * Creating a GeoZones
	 */
	public long insertGeoZones(GeoZones geoZones) {
		
		// DevGeoID comes from the model and is the primary key, so inserting a zone whose DevGeoID
		// is already stored fails and returns -1 instead of replacing it; the returned row id on
		// success equals that DevGeoID.
		SQLiteDatabase db = this.getWritableDatabase();

		// build content values
		ContentValues values = PutGeoZonesValues(geoZones);

		// insert row
		long rowId = db.insert(TABLE_GEOZONES, null, values);
		
		db.close();
		return rowId;
	}
	
	/*
	 * get single GeoZones row
	 */
	public GeoZones getGeoZones(long devGeoID) {
		
		// Looks the zone up by DevGeoID and returns an empty GeoZones rather than null when none
		// matches.
		GeoZones geoZones;
		SQLiteDatabase db = this.getReadableDatabase();

		String selectQuery = "SELECT * FROM " + TABLE_GEOZONES + " WHERE "
				+ KEY_DEVGEOID + " = " + devGeoID;

		Cursor c = db.rawQuery(selectQuery, null);
		
		if (c != null) {
			c.moveToFirst();
		}
		
		geoZones = new GeoZones();
		
		if (c.getCount() != 0)
		{
			geoZones = fillGeoZones(c); 
		}
		
		c.close();
		
		db.close();

		return geoZones;
	}

	/*
	 * Getting all GeoZones
	 */
	public List<GeoZones> getAllGeoZones() {
		// Zones come back in ascending DevGeoID order, and an empty list when the table has no
		// rows.
		List<GeoZones> geoZoneses = new ArrayList<GeoZones>();
		String selectQuery = "SELECT * FROM " + TABLE_GEOZONES + " ORDER BY "+ KEY_DEVGEOID;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (c.moveToFirst()) {
			do {
				GeoZones geoZones = new GeoZones();
				geoZones = fillGeoZones(c);
				geoZoneses.add(geoZones);
			} while (c.moveToNext());
		}
		
		c.close();
		
		db.close();
		
		return geoZoneses;
	}

	/*
	 * Getting GeoZones count
	 */
	public int getGeoZonesCount() {
		// Counts every zone, flagged or not.
		String countQuery = "SELECT " + KEY_DEVGEOID + " FROM " + TABLE_GEOZONES;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(countQuery, null);

		int count = c.getCount();

		c.close();
		
		db.close();

		return count;
	}

	/*
	 * Updating a GeoZones
	 */
	public int updateGeoZones(GeoZones geoZones) {
		// Matches on DevGeoID and rewrites every column, UpdateFlag included; returns 0 when no
		// zone has that DevGeoID, and nothing is inserted in that case.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		
		// build content values
		values = PutGeoZonesValues(geoZones);
		
		// updating row
		int retVal = db.update(TABLE_GEOZONES, values, KEY_DEVGEOID + " = ?",
				new String[] { String.valueOf(geoZones.getDevGeoID()) });
		
		db.close();
		
		return retVal;
	}

	/*
	 * Sets the update flag for all the geo zones
	 */
	public void setGeoZoneUpdateFlags() {
		// Part of a three-step refresh: this marks every zone with 1, the caller then writes
		// incoming zones through updateGeoZones or insertGeoZones with a flag other than 1, and
		// deleteGeoZoneUpdateFlag removes the zones not rewritten. For example, with zones 3, 4
		// and 5 flagged, updating 3 and 5 with flag 0 leaves only zone 4 to be deleted.
		SQLiteDatabase db = this.getWritableDatabase();

		String sql = "UPDATE "+TABLE_GEOZONES 
				+" SET "+KEY_UPDATE_FLAG+" = 1";
		
		db.execSQL(sql);
		
		db.close();
	}
	
	/*
	 * Delete all geo zones with update flag on
	 */
	public void deleteGeoZoneUpdateFlag() {
		SQLiteDatabase db = this.getWritableDatabase();

		// Any zone whose UpdateFlag is still 1 is removed, including one written after
		// setGeoZoneUpdateFlags but with flag 1.
		String sql = "DELETE FROM "+TABLE_GEOZONES 
				+" WHERE "+KEY_UPDATE_FLAG+" = 1";
		
		db.execSQL(sql);
		
		db.close();
	}
	
	/*
	 * Deleting a GeoZones
	 */
	public void deleteGeoZones(int id) {
		// Deletes by DevGeoID; GeoTran rows pointing at that zone are left in place.
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_GEOZONES, KEY_DEVGEOID + " = ?",
				new String[] { String.valueOf(id) });
		
		db.close();
	}

	/*
	 * Deleting all GeoZones
	 */
	public void deleteAllGeoZones() {
		// Empties GeoZones; GeoTran rows referring to the removed zones are not touched.
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "DELETE FROM "+TABLE_GEOZONES;
		
		db.execSQL(sql);
		
		db.close();
	}

	/**
	 * In and Out are true only when the stored value is 1; any other value reads as false.
	 */
	private GeoZones fillGeoZones(Cursor c)
	{
		GeoZones geoZones = new GeoZones();
		
		geoZones.setDevGeoID(c.getInt(c.getColumnIndex(KEY_DEVGEOID)));
		geoZones.setAccountID(c.getInt(c.getColumnIndex(KEY_DGACCOUNTID)));
		geoZones.setDeviceID(c.getInt(c.getColumnIndex(KEY_DGDEVICEID)));
		geoZones.setLatitude(c.getDouble(c.getColumnIndex(KEY_DGLATITUDE)));
		geoZones.setLongitude(c.getDouble(c.getColumnIndex(KEY_DGLONGITUDE)));
		geoZones.setRadius(c.getFloat(c.getColumnIndex(KEY_DGRADIUS)));
		geoZones.setGeoType(c.getInt(c.getColumnIndex(KEY_DGGEOTYPE)));
		geoZones.setIn((c.getInt(c.getColumnIndex(KEY_DGLIN))==1)?true:false);
		geoZones.setOut((c.getInt(c.getColumnIndex(KEY_DGLOUT))==1)?true:false);
		geoZones.setUpdateFlag(c.getInt(c.getColumnIndex(KEY_UPDATE_FLAG)));
		
		return geoZones;
	}

	/**
	 * DevGeoID is included because the key is supplied by the caller; the same map serves
	 * insertGeoZones and updateGeoZones.
	 */
	private ContentValues PutGeoZonesValues(GeoZones geoZones)
	{
		ContentValues values = new ContentValues();
		
		values.put(KEY_DEVGEOID, geoZones.getDevGeoID());
		values.put(KEY_DGACCOUNTID, geoZones.getAccountID());
		values.put(KEY_DGDEVICEID, geoZones.getDeviceID());
		values.put(KEY_DGLATITUDE, geoZones.getLatitude());
		values.put(KEY_DGLONGITUDE, geoZones.getLongitude());
		values.put(KEY_DGRADIUS, geoZones.getRadius());
		values.put(KEY_DGGEOTYPE, geoZones.getGeoType());
		values.put(KEY_DGLIN, geoZones.getIn());
		values.put(KEY_DGLOUT, geoZones.getOut());
		values.put(KEY_UPDATE_FLAG, geoZones.getUpdateFlag());
		
		return values;
	}

	/*
	 * Device Exceptions table process
	 */

	/*
	 * Creating a DeviceExceptions
	 */
	public long insertDeviceExceptions(DeviceExceptions deviceExceptions) {
		
		// id is generated by AUTOINCREMENT and returned, or -1 when the insert fails.
		SQLiteDatabase db = this.getWritableDatabase();

		// build content values
		ContentValues values = PutDeviceExceptionsValues(deviceExceptions);

		// insert row
		long rowId = db.insert(TABLE_DEVICE_EXCEPTIONS, null, values);
		
		db.close();
		return rowId;
	}
	
	/*
	 * get single DeviceExceptions row
	 */
	public DeviceExceptions getDeviceExceptions(long id) {
		
		// Returns an empty DeviceExceptions rather than null when no row has that id.
		DeviceExceptions deviceExceptions;
		SQLiteDatabase db = this.getReadableDatabase();

		String selectQuery = "SELECT * FROM " + TABLE_DEVICE_EXCEPTIONS + " WHERE "
				+ KEY_ID + " = " + id;

		Cursor c = db.rawQuery(selectQuery, null);
		
		if (c != null) {
			c.moveToFirst();
		}
		
		deviceExceptions = new DeviceExceptions();
		
		if (c.getCount() != 0)
		{
			deviceExceptions = fillDeviceExceptions(c); 
		}
		
		c.close();
		
		db.close();

		return deviceExceptions;
	}

	/*
	 * Getting all DeviceExceptions
	 */
	public List<DeviceExceptions> getAllDeviceExceptions() {
		// Rows come back in insertion order through the AUTOINCREMENT id.
		List<DeviceExceptions> deviceExceptionses = new ArrayList<DeviceExceptions>();
		String selectQuery = "SELECT * FROM " + TABLE_DEVICE_EXCEPTIONS + " ORDER BY "+ KEY_ID;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (c.moveToFirst()) {
			do {
				DeviceExceptions deviceExceptions = new DeviceExceptions();
				deviceExceptions = fillDeviceExceptions(c);
				deviceExceptionses.add(deviceExceptions);
			} while (c.moveToNext());
		}
		
		c.close();
		
		db.close();
		
		return deviceExceptionses;
	}
	

	/*
	 * Getting first limit DeviceExceptions
	 */
	public List<DeviceExceptions> getFirstLimitDeviceExceptions(int pLimit) {
		List<DeviceExceptions> dexList = new ArrayList<DeviceExceptions>();
		// Takes the oldest rows by id: with 30 stored and pLimit 10 it returns ids from the first
		// ten rows; pLimit 0 gives an empty list and a negative value means SQLite applies no
		// limit.
		String selectQuery = "SELECT * FROM " + TABLE_DEVICE_EXCEPTIONS + " ORDER BY "+ KEY_ID + " LIMIT " + pLimit;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (c.moveToFirst()) {
			do {
				DeviceExceptions dex = new DeviceExceptions();
				dex = fillDeviceExceptions(c);
				dexList.add(dex);
			} while (c.moveToNext());
		}
		
		c.close();
		
		db.close();
		
		return dexList;
	}
	
	/*
	 * Getting DeviceExceptions count
	 */
	public int getDeviceExceptionsCount() {
		// Counts every exception row.
		String countQuery = "SELECT " + KEY_ID + " FROM " + TABLE_DEVICE_EXCEPTIONS;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(countQuery, null);

		int count = c.getCount();

		c.close();
		
		db.close();

		return count;
	}

	/*
	 * Updating a DeviceExceptions
	 */
	public int updateDeviceExceptions(DeviceExceptions deviceExceptions) {
		// Matches on the table id through getID, replacing the other columns from the model;
		// returns 0 when no row has that id.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		
		// build content values
		values = PutDeviceExceptionsValues(deviceExceptions);
		
		// updating row
		int retVal = db.update(TABLE_DEVICE_EXCEPTIONS, values, KEY_ID + " = ?",
				new String[] { String.valueOf(deviceExceptions.getID()) });
		
		db.close();
		
		return retVal;
	}

	/*
	 * Deleting a DeviceExceptions
	 */
	public void deleteDeviceExceptions(int id) {
		// Deleting an id that is not stored changes nothing.
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_DEVICE_EXCEPTIONS, KEY_ID + " = ?",
				new String[] { String.valueOf(id) });
		
		db.close();
	}

	/*
	 * Deleting all DeviceExceptions
	 */
	public void deleteAllDeviceExceptions() {
		// DELETE FROM empties the table but keeps its AUTOINCREMENT counter, so later ids continue
		// from the last one used.
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "DELETE FROM "+TABLE_DEVICE_EXCEPTIONS;
		
		db.execSQL(sql);
		
		db.close();
	}

	/**
	 * Reads id so the object can later be matched by updateDeviceExceptions or
	 * deleteDeviceExceptions.
	 */
	private DeviceExceptions fillDeviceExceptions(Cursor c)
	{
		DeviceExceptions deviceExceptions = new DeviceExceptions();
		
		deviceExceptions.setID(c.getInt(c.getColumnIndex(KEY_ID)));
		deviceExceptions.setDate(c.getString(c.getColumnIndex(KEY_DEDATE)));
		deviceExceptions.setCode(c.getInt(c.getColumnIndex(KEY_DECODE)));
		deviceExceptions.setLatitude(c.getFloat(c.getColumnIndex(KEY_DELATITUDE)));
		deviceExceptions.setLongitude(c.getFloat(c.getColumnIndex(KEY_DELONGITUDE)));
		deviceExceptions.setAddress(c.getString(c.getColumnIndex(KEY_DEADDRESS)));
		
		return deviceExceptions;
	}

	/**
	 * id is omitted so inserts get a generated id and updates keep the row's id.
	 */
	private ContentValues PutDeviceExceptionsValues(DeviceExceptions deviceExceptions)
	{
		ContentValues values = new ContentValues();
		
		values.put(KEY_DEDATE, deviceExceptions.getDate());
		values.put(KEY_DECODE, deviceExceptions.getCode());
		values.put(KEY_DELATITUDE, deviceExceptions.getLatitude());
		values.put(KEY_DELONGITUDE, deviceExceptions.getLongitude());
		values.put(KEY_DEADDRESS, deviceExceptions.getAddress());
		
		return values;
	}

	/*
	 * GeoTran table process
	 */

	/*
	 * Creating a GeoTran
	 */
	public long insertGeoTran(GeoTran geoTran) {
		
		// The id column gets the location transaction id from the model and is not a primary key,
		// so several rows may share it; db.insert returns SQLite's hidden rowid, not that id. For
		// example, the first GeoTran row stored for location transaction 42 returns 1, not 42.
		SQLiteDatabase db = this.getWritableDatabase();

		// build content values
		ContentValues values = PutGeoTranValues(geoTran);

		// insert row
		long rowId = db.insert(TABLE_GEOTRAN, null, values);
		
		db.close();
		return rowId;
	}
	
	/*
	 * Getting all GeoTran By Location Transaction ID
	 */
	public List<GeoTran> getAllGeoTranByLocTranID(int locTranID) {
		List<GeoTran> geoTranes = new ArrayList<GeoTran>();
		// Matches the id column, which holds the location transaction id, so every GeoTran row
		// recorded for that location transaction is returned; there is no ORDER BY, so their order
		// is whatever SQLite yields.
		String selectQuery = "SELECT * FROM " + TABLE_GEOTRAN+ " WHERE "+KEY_ID + " = "+locTranID;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (c.moveToFirst()) {
			do {
				GeoTran geoTran = new GeoTran();
				geoTran = fillGeoTran(c);
				geoTranes.add(geoTran);
			} while (c.moveToNext());
		}
		
		c.close();
		
		db.close();
		
		return geoTranes;
	}

	/*
	 * Getting all GeoTran
	 */
	public List<GeoTran> getAllGeoTran() {
		List<GeoTran> geoTranes = new ArrayList<GeoTran>();
		// Ordering by id groups together the rows that share a location transaction id.
		String selectQuery = "SELECT * FROM " + TABLE_GEOTRAN + " ORDER BY "+ KEY_ID;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (c.moveToFirst()) {
			do {
				GeoTran geoTran = new GeoTran();
				geoTran = fillGeoTran(c);
				geoTranes.add(geoTran);
			} while (c.moveToNext());
		}
		
		c.close();
		
		db.close();
		
		return geoTranes;
	}

	/*
	 * Getting GeoTran count
	 */
	public int getGeoTranCount() {
		// Counts GeoTran rows, not distinct location transaction ids; two rows for transaction 42
		// count as 2.
		String countQuery = "SELECT " + KEY_ID + " FROM " + TABLE_GEOTRAN;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(countQuery, null);

		int count = c.getCount();

		c.close();
		
		db.close();

		return count;
	}

	/*
	 * Deleting a GeoTran
	 */
	public void deleteGeoTran(int id) {
		// Because id is not unique here, this removes every GeoTran row recorded for that location
		// transaction id, not just one.
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_GEOTRAN, KEY_ID + " = ?",
				new String[] { String.valueOf(id) });
		
		db.close();
	}

	/*
	 * Deleting all GeoTran
	 */
	public void deleteAllGeoTran() {
		// Empties GeoTran; the zones and location rows they refer to are left as they are.
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "DELETE FROM "+TABLE_GEOTRAN;
		
		db.execSQL(sql);
		
		db.close();
	}

	private GeoTran fillGeoTran(Cursor c)
	{
		GeoTran geoTran = new GeoTran();
		
		// The table's id column is read into LocTranID, mirroring PutGeoTranValues, which writes
		// that field into id.
		geoTran.setLocTranID(c.getInt(c.getColumnIndex(KEY_ID)));
		geoTran.setDevGeoID(c.getInt(c.getColumnIndex(KEY_DEVGEOID)));
		geoTran.setTranType(c.getInt(c.getColumnIndex(KEY_TRANTYPE)));
		
		return geoTran;
	}

	private ContentValues PutGeoTranValues(GeoTran geoTran)
	{
		ContentValues values = new ContentValues();
		
		// Unlike the other Put methods this one writes id, because in GeoTran that column carries
		// the location transaction id rather than a generated key.
		values.put(KEY_ID, geoTran.getLocTranID());
		values.put(KEY_DEVGEOID, geoTran.getDevGeoID());
		values.put(KEY_TRANTYPE, geoTran.getTranType());
		
		return values;
	}
}
