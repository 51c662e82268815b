/*
 * Shows the preference screen built from R.xml.preferences; PreferenceActivity keeps its values in
 * the default shared preferences.
 */
package com.dalvodex.allfacts;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The preference screen from R.xml.preferences; FactFlipper reads its localTTSCheckboxPref.
 */
public class Preferences extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
