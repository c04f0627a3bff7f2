/*
 * Inflates the quality preferences from XML and sets the title and summary of the show-alert and
 * limit-quality entries from string resources.
 */
package com.melvero.mca.go.preferences.fragments;

import android.os.Bundle;
import android.preference.Preference;

import cl.movistarplay.R;

/**
 * Quality preferences fragment
 */
public class QualityPreferenceFragment extends BasePreferenceFragment {

	private static final String TAG = "QualityPreferenceFragment";

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.preferences_change_quality);
	
		// Show alert
		Preference button = findPreference("key_quality_show_alert");
        // findPreference returns null for a key missing from the XML, so both keys must exist
        // there or these calls throw NullPointerException.
        button.setTitle(R.string.pref_quality_show_alert_title);
        button.setSummary(R.string.pref_quality_show_alert_summary);
        
        // Limit quality
        Preference limitQuality = findPreference("key_limit_quality");
        limitQuality.setTitle(R.string.pref_quality_limit_quality_title);
        limitQuality.setSummary(R.string.pref_quality_limit_quality_summary);
		
	}

}
