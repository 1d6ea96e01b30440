/*
 * Collects static helpers that hold no fields. They cover checks on the local device row and the
 * running service, flags in the default shared preferences, a simple alert dialog, and locale
 * lookups. They also handle date and time strings in the yyyy/MM/dd HH:mm:ss form used by stored
 * rows, string resources looked up by name, and PNG images in the app's private files. Each call
 * gets what it needs through its arguments.
 */
package com.velvitor.pinpointm.util;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.Patterns;

import com.velvitor.pinpointm.R;
import com.velvitor.pinpointm.services.PinPointmService;
import com.velvitor.pinpointm.sqlite.helper.DatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by the screens, the receivers and the service.
 */
public class AppUtils {

	/**
	 * Every preference helper below reads and writes this default SharedPreferences file.
	 */
	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	// A device is set once this phone has its ThisDevice row.
	public static boolean isDeviceSet(Context context) {
		DatabaseHelper db = new DatabaseHelper(context);
		int count = db.getThisDeviceCount();
		db.close();
		return count > 0;
	}

	public static boolean isServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// A match on the service's class name means it is running; Integer.MAX_VALUE asks for the
		// whole list.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (PinPointmService.class.getName().equals(service.service.getClassName()))
				return true;
		}
		return false;
	}

	// The local password is the "pass" preference written by widgets/preference_pass_dialog.
	public static boolean isLocalPasswordSet(Context context) {
		return getLocalPassword(context).length() > 0;
	}

	public static String getLocalPassword(Context context) {
		// An unset preference reads as the empty string, which isLocalPasswordSet treats as no
		// password.
		return prefs(context).getString("pass", "");
	}

	public static boolean getLoggedState(Context context) {
		return prefs(context).getBoolean("logged", false);
	}

	public static void setLoggedState(Context context) {
		// commit writes synchronously, so the flag is stored before the call returns.
		prefs(context).edit().putBoolean("logged", true).commit();
	}

	public static void unsetLoggedState(Context context) {
		prefs(context).edit().putBoolean("logged", false).commit();
	}

	public static boolean isHighAccuracySet(Context context) {
		return prefs(context).getBoolean("high_accuracy", false);
	}

	public static void ShowSimpleAlert(Context context, String title, String message, String buttonText) {
		// The button has a null listener, so pressing it only closes the dialog.
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(buttonText, null)
				.show();
	}

	public static boolean isEmailValid(String email) {
		// matches() requires the whole string to fit Patterns.EMAIL_ADDRESS, not just a part of
		// it.
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static String GetCurrentLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public static String GetCurrentCountry(Context context) {
		// Reads the country from the resources' configuration, while GetCurrentLanguage reads the
		// default Locale.
		return context.getResources().getConfiguration().locale.getCountry();
	}

	// Whole days from one "yyyy/MM/dd HH:mm:ss" date to another; negative when the second is earlier.
	public static long DaysDiff(String from, String to) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
		// Integer division truncates toward zero. From 10:00 one day to 09:00 two days later is 47
		// hours, which gives 1; the reverse gives -1.
		return (format.parse(to).getTime() - format.parse(from).getTime()) / (24L * 60 * 60 * 1000);
	}

	// "Today 14:07", "Yesterday 09:30" or "2024/03/05 14:07" for a "yyyy/MM/dd HH:mm:ss" date.
	public static String FormatDateWithText(Context context, String date) {
		String day = dayOf(date);
		// A date that does not parse is returned unchanged.
		if (day == null)
			return date;
		// Characters 11 to 15 of the stored format are HH:mm.
		String time = date.substring(11, 16);
		// Day strings are compared, so any hour of the current day counts as today.
		if (day.equals(dayOf(0)))
			return context.getString(R.string.label_today) + " " + time;
		if (day.equals(dayOf(-1)))
			return context.getString(R.string.label_yesterday) + " " + time;
		return day + " " + time;
	}

	// The time alone for a date of today, else the date and time without seconds.
	public static String FormatReportDate(String date) {
		String day = dayOf(date);
		if (day == null)
			return date;
		// substring(0, 16) keeps the date and HH:mm, dropping the seconds.
		return day.equals(dayOf(0)) ? date.substring(11, 16) : date.substring(0, 16);
	}

	private static String dayOf(String date) {
		try {
			// Parsing and then reformatting keeps only the day part; any failure gives null.
			return new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(
					new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).parse(date));
		} catch (Exception e) {
			return null;
		}
	}

	private static String dayOf(int daysFromToday) {
		// Now plus or minus whole 24-hour steps, formatted in local time.
		return new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(
				new Date(System.currentTimeMillis() + daysFromToday * 24L * 60 * 60 * 1000));
	}

	// "HH:mm", 00:00 to 23:59.
	public static boolean IsTimeValid(String time) {
		// Both parts need two digits: 9:30 and 24:00 fail, while 09:30 and 23:59 pass.
		return time.matches("([01][0-9]|2[0-3]):[0-5][0-9]");
	}

	// True when the end time comes after the start time.
	public static boolean IsTimeRangeValid(String start, String end) {
		// Zero-padded HH:mm strings compare like times, so equal start and end times fail.
		return IsTimeValid(start) && IsTimeValid(end) && end.compareTo(start) > 0;
	}

	public static String GetStringResourceByName(Context context, String name) {
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		// getIdentifier gives 0 for an unknown name, and the name itself is then returned.
		return id == 0 ? name : context.getString(id);
	}

	public static void SaveInternalImage(Context context, Bitmap image, String name) {
		try {
			FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
			// PNG is lossless, so the quality value of 100 has no effect.
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void RenameInternalImage(Context context, String from, String to) {
		// Both names resolve inside the app's private files directory.
		context.getFileStreamPath(from).renameTo(context.getFileStreamPath(to));
	}

	public static Bitmap ReadInternalImage(Context context, String name) {
		File file = context.getFileStreamPath(name);
		// null when no file of that name exists.
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}
}
