/*
 * Checks account creation in SignInActivity against the StubServer. fill() builds the screen,
 * types a name, e-mail and password, and clicks sign-in. A valid form creates the account on the
 * server and shows a confirmation panel. Bad fields get errors before any request is sent, and a
 * refusal from the server comes back as an error alert.
 */
package com.velvitor.pinpointm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class SignInActivityTest extends ServerTest {

	private ActivityController<SignInActivity> fill(String name, String email, String pass) {
		// setup() runs the lifecycle up to resume, so the views exist when fill() types into them.
		ActivityController<SignInActivity> controller = Robolectric.buildActivity(SignInActivity.class).setup();
		SignInActivity activity = controller.get();
		((EditText) activity.findViewById(R.id.txtName)).setText(name);
		((EditText) activity.findViewById(R.id.txteMail)).setText(email);
		((EditText) activity.findViewById(R.id.txtPassword)).setText(pass);
		activity.findViewById(R.id.btnSignIn).performClick();
		return controller;
	}

	@Test
	public void createsTheAccountAndBackGoesOnToAddTheDevice() throws Exception {
		SignInActivity activity = fill("Ann Lee", "ann@example.com", "secret").get();
		// The request runs in the background, and the message panel turning visible marks success.
		waitFor(() -> activity.findViewById(R.id.MessageLayout).getVisibility() == View.VISIBLE);

		assertEquals("The account for Ann Lee was created; a confirmation was sent to ann@example.com.",
				((TextView) activity.findViewById(R.id.label_account_created)).getText().toString());
		assertEquals("ann@example.com", server.store.account("ann@example.com").getString("email"));
		// The account name is also kept in the "NewAccPrefs" preferences.
		assertEquals("Ann Lee", activity.getSharedPreferences("NewAccPrefs", 0).getString("AccName", ""));
		activity.onBackPressed();
		// Pressing back from the confirmation closes the screen with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void refusesMissingNameAndBadEmail() {
		SignInActivity activity = fill("", "ann@example.com", "secret").get();
		// An empty name is flagged on the field itself.
		assertEquals("Required", ((EditText) activity.findViewById(R.id.txtName)).getError().toString());

		((EditText) activity.findViewById(R.id.txtName)).setText("Ann");
		((EditText) activity.findViewById(R.id.txteMail)).setText("ann at example");
		activity.findViewById(R.id.btnSignIn).performClick();
		assertEquals("Invalid e-mail address", ((EditText) activity.findViewById(R.id.txteMail)).getError().toString());
		// Neither refused form reached the server.
		assertTrue(server.store.accounts.isEmpty());
	}

	@Test
	public void aUsedEmailShowsTheServersError() throws Exception {
		// An account with the same e-mail already exists on the server.
		server.store.accounts.add(new JSONObject().put("email", "ann@example.com").put("id", 1));
		fill("Ann", "ann@example.com", "secret");
		// The progress dialog is replaced by the error alert once the server answers.
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Account error", shadowOf(alert).getTitle().toString());
		// The server's reason is appended to the app's own message.
		assertEquals("The account was not created: The e-mail ann@example.com already has an account",
				shadowOf(alert).getMessage().toString());
	}
}
