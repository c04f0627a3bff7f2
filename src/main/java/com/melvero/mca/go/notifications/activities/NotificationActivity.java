/*
 * Opens from a tapped push notification and finishes at once without showing any UI. When the
 * intent carries a "freeurl" extra, it logs an analytics event and opens that URL. Otherwise it
 * sets notification_clicked in the default shared preferences, records whether the action was
 * GCM_NOTIFICATION_REMINDER, and starts SplashActivity only if it is the root of its task.
 */
package com.melvero.mca.go.notifications.activities;

import android.app.Activity;
import android.content.Intent;
import com.melvero.mca.go.settings.PlayerEventType;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.melvero.mca.go.analytics2.AnalyticsTracker;
import com.melvero.mca.go.common.util.DeviceUtils;
import com.melvero.mca.go.login.activities.SplashActivity;

public class NotificationActivity extends Activity {

    /** Logger tag (just the class name). */
    private static String TAG = "NotificationActivity";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences prefs;
		SharedPreferences.Editor preferencesEditor;

		String freeURLClicked = null;
		if (getIntent().getExtras() != null)
			freeURLClicked = getIntent().getExtras().getString("freeurl");
		
		if (freeURLClicked != null) {
			// Trackeo de notificacion
			AnalyticsTracker.trackEventByType(getApplicationContext(), PlayerEventType.BROWSE_NOTIFICATION_FREE_URL.value());

			DeviceUtils.openUrl(freeURLClicked, getApplicationContext());
			finish();
			
		} else {
			prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			if (prefs != null) {
				preferencesEditor = prefs.edit();
				
				preferencesEditor.putBoolean("notification_clicked", true);
				if (getIntent() != null && getIntent().getAction() != null) {
					// Any other action stores false, so a reminder flag left by an earlier tap is
					// cleared; with no action at all, the previous value stays.
					preferencesEditor.putBoolean("CREATE_REMINDER_ACTION", getIntent().getAction().equals("GCM_NOTIFICATION_REMINDER"));
				}
				
				preferencesEditor.commit();
			}

			if (isTaskRoot()) {
				Intent splashIntent = new Intent(getApplicationContext(), SplashActivity.class);
				startActivity(splashIntent);
			}
			finish();
		}
	}
}
