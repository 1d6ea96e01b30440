package com.velvitor.pinpointm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import com.velvitor.pinpointm.sqlite.helper.DatabaseHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * The start command, not a test (its name is outside surefire's default includes, so `mvn test`
 * skips it): starts the server stand-in, launches StartActivity in Robolectric, lets it route,
 * prints the visible texts of the screen reached and writes its picture to target/<Screen>.png.
 * With -Dappstart.registered=true this phone is first registered through the add-device screen
 * (the stand-in holds the account and a device it tracks), so the start reaches the map.
 *
 *   mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false [-Dappstart.registered=true]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Both properties are set before register runs and before any activity is built. The port
		// is whatever start(0) returns, not a fixed number.
		StubServer server = new StubServer();
		System.setProperty("pinpointm.server.ip", "127.0.0.1");
		System.setProperty("pinpointm.server.port", String.valueOf(server.start(0)));
		// Boolean.getBoolean is true only when the system property equals "true" (any case). If it
		// is absent, the start is unregistered.
		if (Boolean.getBoolean("appstart.registered"))
			register(server);

		Activity screen = Robolectric.buildActivity(StartActivity.class).setup().get();
		run(Duration.ofSeconds(1));
		// This is null when StartActivity started nothing. Only one hop is followed, so a screen
		// that itself starts another is shown as is.
		Intent next = shadowOf(screen).getNextStartedActivity();
		if (next != null)
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		run(Duration.ofSeconds(3));

		System.out.println("Screen: " + screen.getClass().getSimpleName());
		View root = screen.getWindow().getDecorView();
		print(root);
		// This is the latest dialog of the whole run, which may belong to another screen, so only
		// a showing one is printed.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog:");
			// From here on the picture is taken of the dialog's window, not the screen's.
			root = dialog.getWindow().getDecorView();
			print(root);
		}
		// Needs the NATIVE graphics mode for real pixels. createBitmap throws if the root was
		// never laid out and has zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory. FileOutputStream throws if there is no
		// target directory, and a later run overwrites the same screen's picture.
		File png = new File("target", screen.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + png.getAbsolutePath());
		server.stop();
	}

	// The stand-in holds Ann's account and Bob, whom she tracks; the add-device screen registers this phone.
	private static void register(StubServer server) throws Exception {
		// The account id 1, the device's DAccountID and the report's DeviceID 100 tie the three
		// records together.
		server.store.accounts.add(new JSONObject().put("email", "ann@example.com").put("id", 1));
		server.store.devices.add(new JSONObject().put("DeviceID", 100).put("DAccountID", 1).put("DNick", "Bob")
				.put("DName", "Bob Lee").put("DPlanType", 1));
		server.store.reports.add(new JSONObject().put("DeviceID", 100).put("LTDate", "2025/01/05 09:00:00")
				.put("LTLatitude", 19.43).put("LTLongitude", -99.13).put("LTReportType", 1));
		// Registration fails without a fix, so the last known network location is set first.
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(19.42);
		fix.setLongitude(-99.12);
		fix.setTime(System.currentTimeMillis());
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);

		Activity add = Robolectric.buildActivity(DeviceAddActivity.class).setup().get();
		((EditText) add.findViewById(R.id.txtDeviceAccount)).setText("ann@example.com");
		((EditText) add.findViewById(R.id.txtDeviceNick)).setText("Ann");
		((EditText) add.findViewById(R.id.txtDeviceName)).setText("Ann Lee");
		add.findViewById(R.id.btnAddDevice).performClick();
		// Up to 100 rounds of 50 ms, about 5 s. A registration that never finishes just ends the
		// wait, and the link below is still attempted.
		for (int i = 0; i < 100 && !add.isFinishing(); i++)
			run(Duration.ofMillis(50));
		// The new DeviceID is only known locally after registration, so the link to device 100 is
		// added afterwards.
		server.store.addLink(new DatabaseHelper(app).getThisDevice().getDeviceID(), 100, 1);
	}

	// Lets background work post its results, and the main looper's clock run on.
	private static void run(Duration duration) throws InterruptedException {
		// The division rounds down: 1 s gives 20 rounds, and anything under 50 ms gives none. The
		// sleep gives background threads real time, and idleFor advances the paused main looper
		// and runs what is due.
		for (long i = 0; i < duration.toMillis() / 50; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	// The texts on screen, in view order.
	private static void print(View view) {
		// Views hidden by an ancestor or clipped entirely off screen are skipped along with all
		// their children.
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect()))
			return;
		// Buttons and edit fields are TextViews too, so their labels and typed text print as well.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
