/*
 * Hosts the home browse screen under drawer navigation. onCreate starts a load trace, sets the
 * home toolbar, may show a version-update dialog, and finds or creates the HomeBrowseFragment,
 * which Android always does before onResume. onResume then attaches that fragment, selects the
 * home drawer item, handles notification and deep-link extras, and sends analytics. The
 * firstResume field and the inherited searchEnabled and playerPending flags carry state between
 * these callbacks.
 */
package com.melvero.mca.go.home.activities;

import android.net.Uri;
import android.os.Bundle;

import com.melvero.mca.go.analytics3.AnalyticsGlobalBuilder;
import com.melvero.mca.go.analytics3.AnalyticsGlobalEvent;
import com.melvero.mca.go.analytics2.AnalyticsTracker;
import com.melvero.mca.go.analytics2.TraceManager;
import com.melvero.mca.go.common.activities.BaseActivity;
import com.melvero.mca.go.common.dialog2.AlertDialogHelper;
import com.melvero.mca.go.common.drawer.generator.DrawerSection;
import com.melvero.mca.go.common.util.PreferenceUtils;
import com.melvero.mca.go.schedule.deeplink.DeepLinkHandler;
import com.melvero.mca.go.home.browse.HomeBrowseFragment;
import com.melvero.mca.go.notifications.NotificationIntentHandler;
import com.melvero.mca.go.analytics.Analytics;
import com.melvero.mca.go.analytics5.SwrveChannel;
import com.melvero.mca.go.analytics.events2.SwrveEvent;
import com.melvero.mca.go.analytics.events2.SwrveEventType;
import com.melvero.mca.gvpclient.cache.EpgManager;

import java.util.List;

public class HomeActivity extends BaseActivity {

    private static final String TAG23 = "HomeActivity";

    /* Static methods */

    public static Bundle getBundle() {
        return new Bundle();
    }

    /* Members */

    private HomeBrowseFragment homeFragment = null;
    /**
     * Stays true until the end of the first onResume, so the main-screen event is sent at most
     * once per instance.
     */
    private boolean firstResume = true;

    /* Lifecycle */

    @Override
    public void onCreate(Bundle savedState) {

        // Started before super.onCreate so the trace also spans the base activity's setup.
        TraceManager.startTrace(this, "_load");

        super.onCreate(savedState);

        onLoaded();

        // Show version update dialog.
        if (getIntent().getExtras() != null && getIntent().getBooleanExtra("key_new_update_available", false)) {
            // The extra is removed before the dialog is shown, so a later read of this same intent
            // object finds no flag and skips the dialog.
            getIntent().removeExtra("key_new_update_available");
            AlertDialogHelper.showVersionUpdateDialog(this);
        }

        // Initialize fragments.
        homeFragment = (HomeBrowseFragment) fragmentManager.findFragmentByTag(DrawerSection.HOME.name());

        // A fragment already registered under the HOME tag was attached earlier; setting
        // searchEnabled keeps onResume from committing a second replace over it.
        if (homeFragment == null) {
            homeFragment = new HomeBrowseFragment();
        } else {
            searchEnabled = true;
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        if (!isPaused && !playerPending) {

            // Set before the commit so later resumes skip this block while the flag stays set.
            playerPending = true;

            // Select the home fragment by default.
            if (!searchEnabled) {
                createReplaceTransaction(homeFragment, DrawerSection.HOME.getIdentifier(), getToolbarTitle(), DrawerSection.HOME.name()).commit();
            }

        }

        selectHomeDrawerItem();

        // Manage Notifications
        NotificationIntentHandler.processNotificationIntent(getIntent());

        //Check Notifications
        boolean fromNotification = NotificationIntentHandler.consumeOpenHomeFlag(this);

        // One access event is logged per resume: the notification one, with the id stored in
        // preferences, or the plain home one.
        if (fromNotification) {
            AnalyticsTracker.trackNotificationAccess(this, PreferenceUtils.getInt(this, "notification_id"));
        } else {
            AnalyticsTracker.trackHomeAccess(this);
        }

        // Manage DeepLinks
        boolean deepLink = false;

        // The URI is read from the current intent on each resume; deepLink becomes true only if
        // DeepLinkHandler reports it handled the URI.
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("deep_linking_uri") != null) {

            Uri uri = Uri.parse(getIntent().getExtras().getString("deep_linking_uri"));

            if (uri != null) {
                deepLink = DeepLinkHandler.INSTANCE.handleDeepLink(uri);
            }
        }

        // Example: a first resume with no handled deep link sends MAIN_SCREEN; a handled deep
        // link, or any later resume, sends nothing.
        if (!deepLink && firstResume) {
            SwrveChannel.INSTANCE.sendEvent(new SwrveEvent(SwrveEventType.MAIN_SCREEN
            ));
        }

        // When a VoD detail is on top it is hidden instead of logging the home global event.
        if (!isVodDetailOnTop()) {
            // Send Global Event Home
            Analytics.getTracker().send(new AnalyticsGlobalBuilder()
                    .setEvent(AnalyticsGlobalEvent.HOME)
                    .setActivity(this)
                    .build());
        } else {
            // Hide Detail Fragment first.
            hideContentFragment();
        }


        // Cleared last so every check above still sees the first-resume value.
        firstResume = false;

    }

    @Override
    public void onPause() {
        super.onPause();
    }

	/* Overridden methods */

    @Override
    public final void onContentCleared() {
        onLoaded();
    }

    /**
     * Shared by onCreate and onContentCleared; it empties the toolbar title, then shows the home
     * toolbar.
     */
    private void onLoaded() {

        // Update the toolbar's title.
        updateToolbar("");
        // Show toolbar.
        showHomeToolbar();
    }

    @Override
    public final void onChannelsLoaded(List<Long> aChannelsIds) {

        // Get the epg instance to get today data
        EpgManager epgManager = EpgManager.getInstance(getApplicationContext());
        // Asks EpgManager to refresh today's schedules for the loaded live channels, tagged with a
        // fixed request identifier.
        epgManager.updateSchedulesForLiveChannelsToday(aChannelsIds, "com.melvero.mca.gvpclient.request.epg.liveschedules");
    }

    @Override
    public final boolean usesDrawerNavigation() {
        return true;
    }

}
