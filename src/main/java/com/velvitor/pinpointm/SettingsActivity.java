package com.velvitor.pinpointm;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings: the local password, high accuracy (read by AppUtils) and the SIOCS settings entry.
 */
public class SettingsActivity extends PreferenceActivity {

	/**
	 * addPreferencesFromResource is deprecated on PreferenceActivity, so the warning is silenced.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
