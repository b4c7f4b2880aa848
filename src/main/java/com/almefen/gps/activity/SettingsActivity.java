package com.almefen.gps.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.almefen.gps.R;

/**
 * The speedometer settings: a preference screen (R.xml.prefs) over the default SharedPreferences,
 * with the keys that SharedPreferencesUtils reads.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs);
    }
}
