/*
 * Connectivity helpers that classify the current connection type, probe TCP reachability of a host
 * and port with a socket connect, and format the WiFi IPv4 address. They also report a stored
 * device exception to the server. The probes return false on any exception instead of propagating
 * it. SendExceptionToServer ties a server request to local storage and deletes the DatabaseHelper
 * record only after a request without error.
 */
package com.velvitor.pinpointm.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.velvitor.pinpointm.ServerRequest;
import com.velvitor.pinpointm.sqlite.helper.DatabaseHelper;
import com.velvitor.pinpointm.sqlite.model.DeviceExceptions;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import org.json.JSONObject;

public final class NetworkUtils {
	/**
	 * Codes returned by getConnectivityType; isNetworkConnected treats WiFi and mobile as
	 * connected and TYPE_NOT_CONNECTED as not.
	 */
	public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED = 0;

    /**
     * Mobile is checked first and WiFi second, so when both report CONNECTED the result is
     * TYPE_WIFI. A null NetworkInfo for either type is skipped.
     */
    public static int getConnectivityType(Context mContext) {
        int retVal = TYPE_NOT_CONNECTED;
        ConnectivityManager cm = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo niMobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if(niMobile != null){
        	if(niMobile.getState() == NetworkInfo.State.CONNECTED ){
        		retVal = TYPE_MOBILE;
            }        
        }
        // WiFi takes precedence over mobile
        NetworkInfo niWiFi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if(niWiFi != null){
        	if(niWiFi.getState() == NetworkInfo.State.CONNECTED ){
        		retVal = TYPE_WIFI;
            }        
        }
        return retVal;
    }

    public static boolean isNetworkConnected(Context mContext) {
        int ct = getConnectivityType(mContext);
        if(ct == TYPE_WIFI) {
            return true;
        }else if(ct == TYPE_MOBILE) {
            return true;
        }else {
            return false;
        }
    }
    
    /**
     * Host and port come from the system properties pinpointm.server.ip and pinpointm.server.port,
     * with built-in defaults when they are unset.
     */
    public static boolean isServerAvailable(){
    	boolean retVal = false;
    	try {
			// The server port is probed with a 10 s connect timeout; any resolution or connect failure
			// gives false.
			InetAddress serverAddr = InetAddress.getByName(System.getProperty("pinpointm.server.ip", "203.0.113.10"));
			Socket sck = new Socket();
			sck.connect(new InetSocketAddress(serverAddr, Integer.getInteger("pinpointm.server.port", 80)), 10000);
			if (sck.isConnected()) {
				retVal = true;
			}
			sck.close();
		} catch (Exception e) {
			retVal = false;
		} 
		return retVal;
    }
    
    /**
     * A blank address returns false without a lookup. A null address throws inside the try and
     * also gives false.
     */
    public static boolean isServerAvailable(String serverAddress, int serverPort){
    	boolean retVal = false;
    	try {
    		if(serverAddress.trim().length() == 0){
    			return false;
    		}
			InetAddress serverAddr = InetAddress.getByName(serverAddress);
			Socket sck = new Socket();
			sck.connect(new InetSocketAddress(serverAddr, serverPort), 10000);
			if (sck.isConnected()) {
				retVal = true;
			}
			sck.close();
		} catch (Exception e) {
			retVal = false;
		} 
		return retVal;
    }
    
    /**
     * WifiInfo holds the IPv4 address with the first octet in the lowest byte, so the bytes are
     * printed from low to high. For example, 0x0100A8C0 becomes 192.168.0.1.
     */
    public static String GetWiFiIPAddress(Context mContext){
    	WifiManager wm = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi = wm.getConnectionInfo();
        int ipAddress = wi.getIpAddress();      
        return String.format("%d.%d.%d.%d", (ipAddress & 0xff),(ipAddress >> 8 & 0xff),(ipAddress >> 16 & 0xff),(ipAddress >> 24 & 0xff));
    }
    
	/**
	 * Works like isServerAvailable but with a 2 s timeout. Reaching the line after connect means
	 * the connection succeeded.
	 */
	public static boolean IsAddressReachable(String IPAddress, int Port) {
		boolean result = false;
		try {
			InetAddress serverAddr = InetAddress.getByName(IPAddress);
			int timeOut = 2000;
			Socket sock = new Socket();
			SocketAddress ads = new InetSocketAddress(serverAddr, Port);
			sock.connect(ads, timeOut);
			result = true;
			sock.close();
		} catch (Exception e) {
			result = false;
		}
		return result;
	}
    
	/**
	 * Sends deviceID and the exception's ID, date and code as JSON in a request of the form
	 * "/exrep <length> <json>", where length is the JSON string's character count. The response is
	 * read before hasError is checked. On any exception the stack trace is printed and the stored
	 * record stays.
	 */
	public static void SendExceptionToServer(Context context, int deviceID, DeviceExceptions dex){
    	 try{
       	  JSONObject jData = new JSONObject();
       		jData.put("exdevID", deviceID);
       		jData.put("exMovileID", dex.getID());
       		jData.put("exDate", dex.getDate());
       		jData.put("exCode", dex.getCode());
       	 String jsonData = jData.toString();
       	 String reqStr = "/exrep " + jsonData.length() + " " + jsonData;
       	 ServerRequest sr = new ServerRequest(context,reqStr);
       	 sr.send();
       	 sr.getResponse();
       	 // Remove the stored exception once the server accepted it
       		if(!sr.hasError()){
       			DatabaseHelper db = new DatabaseHelper(context);
       			db.deleteDeviceExceptions(dex.getID());
       			db.close();
       		}
         }catch (Exception e){
       	  e.printStackTrace();
         }
    }
}
