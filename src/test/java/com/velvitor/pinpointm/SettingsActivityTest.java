/*
 * Drives SettingsActivity by clicking its preference rows: row 0 opens the local password dialog,
 * row 1 turns on high accuracy as AppUtils reads it, and row 2 starts SiocsSettings. No server is
 * involved, so the test runs under the Robolectric runner directly.
 */
package com.velvitor.pinpointm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.velvitor.pinpointm.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	private final SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

	/** Clicks the preference at that row and returns the dialog it opened, if any. */
	private AlertDialog click(int row) {
		shadowOf(activity.getListView()).performItemClick(row);
		// Returns the latest dialog shown anywhere, so a row that opens none yields an earlier
		// dialog or null.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void type(AlertDialog dialog, String pass, String valpass) {
		((EditText) dialog.findViewById(R.id.pass)).setText(pass);
		((EditText) dialog.findViewById(R.id.valpass)).setText(valpass);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void localPasswordIsKeptOnlyWhenBothFieldsMatch() {
		AlertDialog dialog = click(0);
		// The two fields differ only in letter case, so matching is case-sensitive.
		type(dialog, "secret", "secreT");
		AlertDialog mismatch = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Password mismatch", shadowOf(mismatch).getTitle().toString());
		// After the mismatch, the password dialog stays open for another try and nothing is saved.
		assertTrue(dialog.isShowing());
		assertFalse(AppUtils.isLocalPasswordSet(activity));

		type(dialog, "secret", "secret");
		assertFalse(dialog.isShowing());
		assertEquals("secret", AppUtils.getLocalPassword(activity));
		// Reopening row 0 fills the confirm field with the saved password.
		assertEquals("secret", ((EditText) click(0).findViewById(R.id.valpass)).getText().toString());
	}

	@Test
	public void highAccuracyIsReadByAppUtilsAndSiocsSettingsOpen() {
		assertFalse(AppUtils.isHighAccuracySet(activity));
		click(1);
		assertTrue(AppUtils.isHighAccuracySet(activity));
		click(2);
		assertEquals(SiocsSettings.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
