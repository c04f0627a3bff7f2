/*
 * Callbacks through which preference screens ask their host to open sub-screens or the login
 * prompt.
 */
package com.melvero.mca.go.preferences.activities;

public interface PreferenceNavigator {
	void openDevicesPreferences();
	void openAudioSubtitlesPreferences();
	void openAboutPreferences();
	void openQualityPreferences();
	void openLoginPrompt();
	void openAgeRatingPreferences();
	void onLoaded();
}
