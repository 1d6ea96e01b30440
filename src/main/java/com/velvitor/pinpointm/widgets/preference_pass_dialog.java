/*
 * A settings dialog that edits a password kept under the "pass" key of the preference's
 * SharedPreferences. Binding fills both fields with the stored value. The positive button checks
 * that the two entries match: on a mismatch it shows an alert and keeps the dialog open, otherwise
 * it saves, dismisses and notifies the change listener.
 */
package com.velvitor.pinpointm.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velvitor.pinpointm.R;
import com.velvitor.pinpointm.util.AppUtils;

public class preference_pass_dialog extends DialogPreference {

	private EditText txtPass;
	private EditText txtValPass;
	private AlertDialog ad;

	public preference_pass_dialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The framework will not store a value itself; the click handler writes "pass" directly
		// through getEditor.
		setPersistent(false);
		setDialogLayoutResource(R.layout.preference_pass_dialog);
	}

	@Override
	protected void showDialog(Bundle state) {
		super.showDialog(state);

		ad = (AlertDialog) getDialog();
		ad.setCanceledOnTouchOutside(false);
		// The button exists only once super.showDialog has shown the dialog, so this must follow
		// that call.
		Button pb = ad.getButton(DialogInterface.BUTTON_POSITIVE);

		// Replace the default handler so the dialog stays open when the passwords differ
		pb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String pa = txtPass.getText().toString();
				String vp = txtValPass.getText().toString();

				// The comparison is case-sensitive, and two empty fields match, so an empty
				// password is saved.
				if (!pa.equals(vp)) {
					AppUtils.ShowSimpleAlert(getContext(), getContext()
							.getResources().getString(
									R.string.title_password_mismatch),
							getContext().getResources().getString(
									R.string.message_password_mismatch),
							getContext().getResources().getString(
									R.string.label_ok));
				} else {
					SharedPreferences.Editor edit = getEditor();
					edit.putString("pass", txtPass.getText().toString());
					edit.commit();

					ad.dismiss();
					// This runs after the commit, so its return value cannot stop the write.
					callChangeListener(txtPass.getText().toString());
				}
			}

		});
	}

	@Override
	protected void onBindDialogView(View view) {
		txtPass = (EditText) view.findViewById(R.id.pass);
		txtValPass = (EditText) view.findViewById(R.id.valpass);
		SharedPreferences sharPref = getSharedPreferences();
		txtPass.setText(sharPref.getString("pass", ""));
		txtValPass.setText(sharPref.getString("pass", ""));
		super.onBindDialogView(view);
	}
}
