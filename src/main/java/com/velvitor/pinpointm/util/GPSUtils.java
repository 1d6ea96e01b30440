/*
 * Static location helpers for an Android app. They check for a GPS sensor, whether location
 * providers or the system location setting are on, pick a last known fix, compare two fixes,
 * convert between coordinates and addresses through Geocoder, and format speeds given in metres
 * per second. GetLastKnownLocation builds on the sensor and provider checks and on
 * isBetterLocation, and falls back to the location kept by the application object. The Geocoder
 * methods catch exceptions from the lookup and return a fallback string, a country placeholder or
 * null instead.
 */
package com.velvitor.pinpointm.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.maps.model.LatLng;
import com.velvitor.pinpointm.Globals;
import com.velvitor.pinpointm.R;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

public final class GPSUtils {
	/**
	 * Private so that the class, whose members are all static, is never instantiated.
	 */
	private GPSUtils() {
		
	}
	
	/**
	 * True when the device hardware declares the GPS location feature, whether or not GPS is
	 * switched on.
	 */
	public static boolean hasGPSSensor(Context mContext){
		return mContext.getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
	}
	
	/**
	 * Looks only at the GPS provider, so a device with only network location turned on returns
	 * false here.
	 */
	public static boolean isGpsEnabled(Context mContext){
		LocationManager locationManager = (LocationManager) mContext.
                getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * True if either the GPS or the network provider is enabled.
	 */
	public static boolean isLocationEnabled(Context mContext){
		LocationManager locationManager = (LocationManager) mContext.
				getSystemService(Context.LOCATION_SERVICE);
		return (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
	}
	
	/**
	 * Checks whether location services are turned on in the device settings
	 * */
	public static boolean isLocationServiceEnabled(Context mContext) {
		// From KitKat on, reads the secure LOCATION_MODE setting and treats a missing value as
		// off. Older releases instead ask whether the GPS or network provider is enabled, as
		// isLocationEnabled does.
		boolean currentStatus = false;
		ContentResolver contentResolver = mContext.getContentResolver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            int locationMode = 0;
            locationMode = Settings.Secure.getInt(contentResolver, Settings.Secure.LOCATION_MODE,Settings.Secure.LOCATION_MODE_OFF);
            currentStatus = (locationMode != Settings.Secure.LOCATION_MODE_OFF);
        }
        else{
        	 LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
             boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
             boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
             currentStatus = (isGpsEnabled || isNetworkEnabled);
        }
        return currentStatus;
	}
	
	/**
	 * Picks a last known fix in this order: the better of the GPS and network fixes when both
	 * exist, else whichever one exists, else the location held by the Globals application object,
	 * else the last fix from the best enabled provider (network when none is returned). The result
	 * can still be null.
	 */
	public static Location GetLastKnownLocation(Context mContext) {
		Location gpsLocation = null;
		Location networkLocation = null;
		Location finalLoc = null;
		LocationManager lm = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
		// GPS is asked only when the sensor exists and the provider is enabled; the network
		// provider is always asked below.
		if (hasGPSSensor(mContext)) {
			if (GPSUtils.isGpsEnabled(mContext)) {
				String locationProvider = LocationManager.GPS_PROVIDER;
				gpsLocation = lm.getLastKnownLocation(locationProvider);
			}
		}
		String locationProvider = LocationManager.NETWORK_PROVIDER;
		networkLocation = lm.getLastKnownLocation(locationProvider);

		if (gpsLocation != null && networkLocation != null) {
			if (GPSUtils.isBetterLocation(gpsLocation, networkLocation)) {
				finalLoc = gpsLocation;
			} else {
				finalLoc = networkLocation;
			}
		} else {
			if (gpsLocation != null) {
				finalLoc = gpsLocation;
			} else if (networkLocation != null) {
				finalLoc = networkLocation;
			}else{
				// Fall back to the last location stored by the application
				Globals global = (Globals)mContext.getApplicationContext();
				if(global.getLastLocation() != null){
					finalLoc = global.getLastLocation();
				}else{
					// An empty Criteria places no constraints, and passing true limits the choice
					// to enabled providers.
					Criteria crta = new Criteria();
					String provider = lm.getBestProvider(crta, true);
					if(provider == null){
						provider = LocationManager.NETWORK_PROVIDER;
					}
					finalLoc = lm.getLastKnownLocation(provider);
				}
			}
		}
		return finalLoc;
	}
	
	/**
	 * Returns true when location should replace currentBestLocation. A null current always loses
	 * to the new fix, and a null new fix loses otherwise. A fix more than two minutes newer wins
	 * outright and one more than two minutes older loses. Within that window, a smaller accuracy
	 * radius wins. A newer fix also wins when it is no less accurate, or when it is at most 200 m
	 * less accurate and comes from the same provider.
	 */
	public static boolean isBetterLocation(Location location,
			Location currentBestLocation) {
		if (currentBestLocation == null) {
			// A new location is always better than no location
			return true;
		} else if(location == null) {
			return false;
		}
		// Check whether the new location fix is newer or older
		final int TWO_MINUTES = 1000 * 60 * 2;
		// Example: new time 300000 ms and current 100000 ms give a delta of 200000, above 120000,
		// so the new fix is significantly newer and wins without looking at accuracy.
		long timeDelta = location.getTime() - currentBestLocation.getTime();
		boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
		boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
		boolean isNewer = timeDelta > 0;

		// If it's been more than two minutes since the current location, use
		// the new location
		// because the user has likely moved.
		if (isSignificantlyNewer) {
			return true;
			// If the new location is more than two minutes older, it must be
			// worse
		} else if (isSignificantlyOlder) {
			return false;
		}

		// Check whether the new location fix is more or less accurate
		int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation
				.getAccuracy());
		// The delta is truncated to whole metres. Example: new radius 250 against current 20 gives
		// 230, over 200, so even a newer fix from the same provider is rejected. New 50 against
		// current 300 gives -250 and is accepted whatever its age inside the two-minute window.
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isMoreAccurate = accuracyDelta < 0;
		boolean isSignificantlyLessAccurate = accuracyDelta > 200;

		// Check if the old and new location are from the same provider
		boolean isFromSameProvider = GPSUtils.isSameProvider(location.getProvider(),
				currentBestLocation.getProvider());

		// Determine location quality using a combination of timeliness and
		// accuracy
		if (isMoreAccurate) {
			return true;
		} else if (isNewer && !isLessAccurate) {
			return true;
		} else if (isNewer && !isSignificantlyLessAccurate
				&& isFromSameProvider) {
			return true;
		}
		return false;
	}
	
	/** Checks whether two providers are the same */
    private static boolean isSameProvider(String provider1, String provider2) {
        // Two null providers count as the same; a null and a non-null provider do not.
        if (provider1 == null) {
          return provider2 == null;
        }
        return provider1.equals(provider2);
    }
    
    /**
	 * Method to get complete address from latitude and longitude
	 * 
	 * @param location
	 * */
    public static String getAddressFromLocation(Context mContext, Location location){
    	// Uses the first Geocoder result and appends a newline after each of its address lines. A
    	// result with no lines gives an empty string. That case, a null list, or any exception (an
    	// empty list throws on get(0)) yields the near label plus the coordinates to six decimals,
    	// e.g. latitude 40.5 as 40.500000.
    	DecimalFormat df = new DecimalFormat ("##0.000000");
    	String address = null;
		Geocoder geocoder = new Geocoder(mContext,
				Locale.ENGLISH);
		try {
			List<Address> addresses = geocoder.getFromLocation(
					location.getLatitude(), location.getLongitude(), 1);
			if (addresses != null) {
				Address retAddress = addresses.get(0);
				StringBuilder strAddress = new StringBuilder();
				for (int i = 0; i <= retAddress.getMaxAddressLineIndex(); i++) {
					strAddress.append(retAddress.getAddressLine(i)).append(
							"\n");
				}
				address = strAddress.toString();
				if (address.isEmpty()) {
					address = mContext.getString(R.string.label_address_near) + " "
							+ df.format(location.getLatitude()) + ", "
							+ df.format(location.getLongitude());
				}
			} else {
				address = mContext.getString(R.string.label_address_near) + " "
						+ df.format(location.getLatitude()) + ", "
						+ df.format(location.getLongitude());
			}
		} catch (Exception e) {
			address = mContext.getString(R.string.label_address_near) + " "
					+ df.format(location.getLatitude()) + ", "
					+ df.format(location.getLongitude());
		}
    	return address;
	}

    /**
     * Asks for up to five matches but converts only the first to a LatLng. A null list, an empty
     * list that throws on get(0), or a failed lookup all leave the result null.
     */
    public static LatLng getLocationFromAddress(Context mContext, String strAddress){
		Geocoder coder = new Geocoder(mContext);
	    List<Address> address;
	    LatLng p1 = null;
		try {
		    address = coder.getFromLocationName(strAddress, 5);
		    if (address == null) {
		    	p1 = null;
		    }else{
			    Address location = address.get(0);
			    p1 = new LatLng(location.getLatitude(), location.getLongitude() );
		    }
		    
		} catch (Exception e) {
			e.printStackTrace();
		}
	    return p1;
    }
    
    /**
     * Returns the raw match list of up to five entries, or null when the lookup throws.
     */
    public static List<Address> getLocationListFromAddress(Context mContext, String strAddress){
		Geocoder coder = new Geocoder(mContext);
	    List<Address> address = null;
		try {
		    address = coder.getFromLocationName(strAddress, 5);
		} catch (Exception e) {
			e.printStackTrace();
		}
	    return address;
    }
    
    /**
     * Returns the upper-cased country code of the first match, or "??" when there is no match, no
     * code, or the lookup fails.
     */
    public static String getCountryFromLocation(Context mContext, Location location){
    	String country = "??";
		Geocoder geocoder = new Geocoder(mContext,
				Locale.ENGLISH);
		try {
			List<Address> addresses = geocoder.getFromLocation(
					location.getLatitude(), location.getLongitude(), 1);
			if (addresses != null) {
				Address retAddress = addresses.get(0);
				if (retAddress.getCountryCode() != null) {
					country = retAddress.getCountryCode();
				}
			} 
		} catch (Exception e) {
			
		}
    	return country.toUpperCase();
    }
    
	/**
	 * Multiplies metres per second by 3.6 and formats to two decimals, so 10 gives "36.00 Km/h".
	 */
	public static String GetKmhFromMts(float pValue) {
		DecimalFormat df = new DecimalFormat("##0.00");
		float sp = (3600 * pValue)/1000;
		String kms =  df.format(sp);
		return kms + " Km/h";
	}

	/**
	 * Multiplies by 2.2369 mph per m/s, so 10 gives "22.37 mph".
	 */
	public static String GetMphFromMts(float pValue) {
		DecimalFormat df = new DecimalFormat("##0.00");
		double sp = ((double)pValue) * 2.2369;
		String mph =  df.format(sp);
		return mph + " mph";
	}

	/**
	 * Returns a whole-number speed: km/h when speedUnit is 0 and mph for any other value. The km/h
	 * branch casts the product before dividing, so integer division truncates: 10.5 m/s gives
	 * 37800 / 1000 = 37. The mph branch truncates 10.5 * 2.2369 = 23.49 to 23.
	 */
	public static int ConvertMtsSpeedToUnitND(float speedValue, int speedUnit) {
		int sp;
		if (speedUnit == 0) {
			sp = (int) (3600 * speedValue) / 1000;
		} else {
			sp = (int) (speedValue * 2.2369);
		}
		return sp;
	}
}
