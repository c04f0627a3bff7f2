/*
 * Hosts the preference screens in one content container, using the framework fragment manager.
 * onCreate places the main preference fragment without a back-stack entry. Each
 * PreferenceNavigator call then adds a second-level fragment on the back stack and clears
 * atRootLevel. That flag decides whether the drawer is used and whether back pops a fragment or
 * falls through to the default behaviour. Each transaction carries its title as a breadcrumb, so
 * back navigation can restore the toolbar text.
 */
package com.melvero.mca.go.preferences.activities;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.View;

import cl.movistarplay.R;

import com.melvero.mca.go.common.activities.BaseActivity;
import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.go.common.drawer.generator.DrawerSection;
import com.melvero.mca.go.login.fragments.LegalTermsDialogFragment;
import com.melvero.mca.go.preferences.fragments.AboutPreferenceFragment;
import com.melvero.mca.go.preferences.fragments.ActionCallback;
import com.melvero.mca.go.preferences.fragments.AgeRatingPreferenceFragment;
import com.melvero.mca.go.preferences.fragments.AudioSubtitlesPreferenceFragment;
import com.melvero.mca.go.preferences.fragments.DevicesPreferenceFragment;
import com.melvero.mca.go.preferences.fragments.MainPreferenceFragment;
import com.melvero.mca.go.preferences.fragments.NotificationsPreferenceFragment;
import com.melvero.mca.go.preferences.fragments.QualityPreferenceFragment;

public class PayTVPreferenceActivity extends BaseActivity implements PreferenceNavigator {

    private static final String logTag = PayTVPreferenceActivity.class.getSimpleName();
    /**
     * Assigned in onCreate; every other method dereferences it, so they must run after onCreate.
     */
    private FragmentManager frameworkFragmentManager;

    /**
     * 	Whether we are at the root of the Preferences hierarchy
     */
    private boolean atRootLevel = true;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Excludes the whole window and its descendants from autofill on API levels that support
        // this flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }

        updateToolbar(BaseActivity.Companion.getDefaultTitle());

        frameworkFragmentManager = getFragmentManager();

        /*  Create the fragment to be loaded in the content area */
        MainPreferenceFragment mainPreferenceFragment = new MainPreferenceFragment();
        // The root fragment replaces the content with fade animations and no back-stack entry. It
        // is tagged with the PREFERENCES name so onBackPressed can find it again.
        this.buildFragmentTransaction(mainPreferenceFragment, DrawerSection.PREFERENCES.getIdentifier(), BaseActivity.Companion.getDefaultTitle(), DrawerSection.PREFERENCES.name(), false).commit();

        // Runs the commit now so the main fragment is attached before onCreate returns.
        frameworkFragmentManager.executePendingTransactions();
    }

    @Override
    public void onBackPressed() {
        // The pop runs immediately so that the back-stack count read next already reflects it.
        if (!atRootLevel) {

            // Let the system pop the last fragment off the stack
            frameworkFragmentManager.popBackStackImmediate();

            // performLogout only checks that the back stack is empty, which happens after the last
            // second-level screen is popped. The root fragment, found by tag, must implement
            // ActionCallback for this cast to succeed.
            if (performLogout()) {
                atRootLevel = true;

                ActionCallback currentFrag = (ActionCallback)frameworkFragmentManager.findFragmentByTag(DrawerSection.PREFERENCES.name());
                if (currentFrag!=null) {
                    currentFrag.invoke();
                }

                Fragment fragment = frameworkFragmentManager.findFragmentById(R.id.content_fragment);
                if (fragment != null) {
                    fragment.onHiddenChanged(true);
                }
            }

            String backTitle;
            // While entries remain, the title comes from the top entry's breadcrumb. For example,
            // after opening Quality and then About, back restores the Quality title.
            if (!performLogout()) {
                // Restore the breadcrumb title
                FragmentManager.BackStackEntry entry = frameworkFragmentManager.getBackStackEntryAt(
                        frameworkFragmentManager.getBackStackEntryCount() - 1);
                backTitle = entry != null ? entry.getBreadCrumbTitle().toString() : BaseActivity.Companion.getDefaultTitle();
            } else {
                backTitle = BaseActivity.Companion.getDefaultTitle();
            }

            updateToolbar(backTitle);
        } else {
            super.onBackPressed();
        }
    }

    private boolean performLogout() {
        return frameworkFragmentManager.getBackStackEntryCount()==0;
    }

    @Override
    public final boolean usesDrawerNavigation() {
        // The drawer is used only on the root screen.
        return atRootLevel;
    }

    @Override
    public final void openAgeRatingPreferences() {
        openSecondLevel(new AgeRatingPreferenceFragment(), R.string.pref_age_rating_title);
    }

    @Override
    public final void onLoaded() {
        // Opens the notifications screen as a second level.
        openSecondLevel(new NotificationsPreferenceFragment(), R.string.pref_interested_areas_title);
    }

    @Override
    public final void openDevicesPreferences() {
        openSecondLevel(new DevicesPreferenceFragment(), R.string.pref_devices);
    }

    @Override
    public final void openAudioSubtitlesPreferences() {
        openSecondLevel(new AudioSubtitlesPreferenceFragment(), R.string.pref_category_audio_and_subtitles_and_play);
    }

    @Override
    public final void openAboutPreferences() {
        openSecondLevel(new AboutPreferenceFragment(), R.string.pref_category_about);
    }

    @Override
    public final void openQualityPreferences() {
        openSecondLevel(new QualityPreferenceFragment(), R.string.pref_quality);
    }

    @Override
    public final void openLoginPrompt() {
        // Uses the support fragment manager, so the dialog stays off the preference back stack and
        // leaves atRootLevel unchanged.
        LegalTermsDialogFragment.Companion.show(getSupportFragmentManager(), GvpConfigManager.INSTANCE.getPrivacyPolicy());
    }


    private void openSecondLevel(PreferenceFragment fragment, int titleId) {
        atRootLevel = false;
        DrawerSection currSection = DrawerSection.PREFERENCES_SECOND_LEVEL;
        String title = getString(titleId);
        // Capitalises only the first letter, e.g. "PLAYBACK QUALITY" becomes "Playback quality".
        // The title resource must not be empty, or substring(0, 1) throws.
        title = title.substring(0, 1).toUpperCase() + title.substring(1).toLowerCase();

        buildFragmentTransaction(fragment, currSection.getIdentifier(), title, currSection.name(), true).commit();

        frameworkFragmentManager.executePendingTransactions();
    }

    @SuppressLint("ResourceType")
    private FragmentTransaction buildFragmentTransaction(Fragment fragment, long id, String title, String tag, boolean addStack) {

        // Enable toolbar scrolling
        setToolbarScrollEnabled(true);

        setAppBarExpanded(true);

        FragmentTransaction ft = frameworkFragmentManager.beginTransaction();
        if (!addStack) {
            ft.setCustomAnimations(R.anim.fade_in_fragment, R.anim.fade_out_fragment
                    , R.anim.fade_in_fragment, R.anim.fade_out_fragment);
        }

        // If no title should be displayed, we use an empty text.
        ft.setBreadCrumbTitle(title != null?title:"");
        ft.setBreadCrumbShortTitle(String.valueOf(id));

        if (addStack) {
            ft.addToBackStack(tag);
            ft.add(R.id.content_fragment, fragment, tag);
        } else {
            ft.replace(R.id.content_fragment, fragment, tag);
        }
        updateToolbar(title);

        return ft;
    }

}
