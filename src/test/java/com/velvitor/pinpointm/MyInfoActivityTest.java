/*
 * Checks MyInfoActivity's summary of this phone, and the about screen. show() stores a ThisDevice
 * with a chosen plan, a due date some days ahead and a Monday schedule from 08:00 to 17:00, then
 * opens the activity on that row. Each test reads the labels the activity filled from it.
 */
package com.velvitor.pinpointm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velvitor.pinpointm.sqlite.helper.DatabaseHelper;
import com.velvitor.pinpointm.sqlite.model.ThisDevice;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyInfoActivityTest {

	private static String text(MyInfoActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private MyInfoActivity show(int plan, int daysToDue, boolean scheduled) {
		ThisDevice device = new ThisDevice();
		device.setDeviceID(7);
		device.setDGUID("ab12cd34ef56");
		device.setDNick("Ann");
		device.setAccountEMail("ann@example.com");
		device.setDPlanType(plan);
		// The due date uses the yyyy/MM/dd HH:mm:ss form in Locale.US. The long constant keeps
		// daysToDue * 86400000L out of int overflow, which would start at 25 days, so show(0, 90,
		// false) still gets a date 90 days ahead.
		device.setDueDate(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US)
				.format(new Date(System.currentTimeMillis() + daysToDue * 86400000L)));
		device.setDScheduledTracking(scheduled);
		device.setDMon(true);
		device.setDMonStart("08:00");
		device.setDMonEnd("17:00");
		new DatabaseHelper(RuntimeEnvironment.getApplication()).insertThisDevice(device);
		return Robolectric.buildActivity(MyInfoActivity.class).setup().get();
	}

	@Test
	public void showsPremiumPlanNearDueDateAndSchedule() {
		MyInfoActivity activity = show(1, 10, true);
		// The GUID ab12cd34ef56 is shown upper-cased.
		assertEquals("AB12CD34EF56", text(activity, R.id.lblDeviceID));
		assertEquals("Premium", text(activity, R.id.lblDevicePlan));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.dueDateLayout).getVisibility());
		// A due date 10 days ahead is drawn in maroon.
		assertEquals(activity.getResources().getColor(R.color.maroon),
				((TextView) activity.findViewById(R.id.lblDeviceExpiration)).getCurrentTextColor());
		assertEquals("Tracking schedule:\nMonday: 08:00 - 17:00", text(activity, R.id.lblDeviceTrackingSchedule));
	}

	@Test
	public void basicPlanHidesTheDueDateAndTracksAllTheTime() {
		// Plan 0 reads Basic. With scheduling off, the label says it tracks all the time, even
		// though Monday's times are stored.
		MyInfoActivity activity = show(0, 90, false);
		assertEquals("Basic", text(activity, R.id.lblDevicePlan));
		assertEquals(View.GONE, activity.findViewById(R.id.dueDateLayout).getVisibility());
		assertEquals("Tracking all the time", text(activity, R.id.lblDeviceTrackingSchedule));
	}

	@Test
	public void aboutShowsTheVersionAndOpensTheWebPage() {
		AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("Version: 1.7.2", ((TextView) activity.findViewById(R.id.helpVersion)).getText().toString());
		activity.findViewById(R.id.label_web_page).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("http://www.locatorapp.example", intent.getDataString());
	}
}
