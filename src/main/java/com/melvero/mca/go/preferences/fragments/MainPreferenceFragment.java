/*
 * Shows the root settings screen and sends each entry to its sub-screen or flow. onCreate inflates
 * the XML, sets the titles and attaches click listeners to private handlers; each handler first
 * logs a CONFIGURATION analytics event for its screen, then opens a screen through the host
 * PreferenceNavigator or starts a PIN or password flow. The age-rating summary is loaded from the
 * user service on onResume and on invoke, and the ageRatingCallback field keeps a second load from
 * starting while one is pending. The activity field is set in onActivityCreated, after onCreate,
 * so the navigator calls depend on that callback having run.
 */
package com.melvero.mca.go.preferences.fragments;

import android.os.Bundle;
import android.preference.Preference;

import cl.movistarplay.R;

import com.melvero.mca.go.settings.SettingsScreen;
import com.melvero.mca.go.analytics3.AnalyticsGlobalBuilder;
import com.melvero.mca.go.analytics3.AnalyticsGlobalEvent;
import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.go.preferences.activities.PreferenceNavigator;
import com.melvero.mca.go.preferences.handlers.ParentalPinHandler;
import com.melvero.mca.go.preferences.handlers.PasswordChangeController;
import com.melvero.mca.go.preferences.handlers.PurchasePinController;
import com.melvero.mca.go.preferences.handlers.PurchasePinUserCallback;
import com.melvero.mca.go.analytics.Analytics;
import com.melvero.mca.go.user.callback.UserCallback;
import com.melvero.mca.gvpclient.model.AgeRating;
import com.melvero.mca.gvpclient.model.User;
import com.melvero.mca.gvpclient.model.type.PinType;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

import java.util.List;

public class MainPreferenceFragment extends BasePreferenceFragment implements ActionCallback
{
    private static final String TAG = "MainPreferenceFragment";

    // FRAGMENT VARS

    private PreferenceNavigator activity;
    /**
     * Non-null only while a user load started by loadAgeRatingSummary is pending; both callback
     * outcomes reset it to null.
     */
    private UserCallback ageRatingCallback = null;

    // ACTIVITY

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The host activity has to implement PreferenceNavigator, otherwise this cast throws
        // ClassCastException.
        activity = (PreferenceNavigator) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final MainPreferenceFragment fragment = this;

        // Logged once on creation; onHiddenChanged logs it again when the fragment is shown again.
        logScreen(SettingsScreen.MAIN);
        addPreferencesFromResource(R.xml.preferences);

        Preference parentalControlCategory = findPreference("key_parental_control_category");
        parentalControlCategory.setTitle(R.string.pref_category_parental_control);

        Preference ageRatingPreference = findPreference("key_age_rating");
        ageRatingPreference.setTitle(R.string.pref_age_rating);
        // Each lambda returns its handler's result, false in every case, so the click is not
        // reported as consumed.
        ageRatingPreference.setOnPreferenceClickListener(pref -> fragment.onAgeRatingClicked(pref));

        Preference parentalPinPreference = findPreference("key_parental_pin");
        parentalPinPreference.setTitle(R.string.pref_parental_pin);
        parentalPinPreference.setOnPreferenceClickListener(pref -> fragment.onParentalPinClicked(pref));

        Preference purchasePinCategory = findPreference("key_purchase_pin_category");
        purchasePinCategory.setTitle(R.string.pref_category_purchase_pin);
        
        Preference purchasePinPreference = findPreference("key_purchase_pin");
        purchasePinPreference.setTitle(R.string.pref_purchase_pin);
        purchasePinPreference.setOnPreferenceClickListener(pref -> fragment.onPurchasePinClicked(pref));
        
        Preference passwordCategory = findPreference("key_password_category");
        passwordCategory.setTitle(R.string.pref_category_password);
        
        Preference passwordPreference = findPreference("key_password");
        passwordPreference.setTitle(R.string.pref_password);
        passwordPreference.setOnPreferenceClickListener(pref -> fragment.onPasswordClicked(pref));
        
        Preference devicesCategory = findPreference("key_devices_category");
        devicesCategory.setTitle(R.string.pref_category_devices);

        Preference manageDevicePreference = findPreference("key_devices");
        manageDevicePreference.setTitle(R.string.pref_devices);
        manageDevicePreference.setOnPreferenceClickListener(pref -> fragment.onDevicesClicked(pref));
        
        
        Preference interestedAreasCategory = findPreference("key_interested_areas_category");
        interestedAreasCategory.setTitle(R.string.pref_category_interested_areas);

        Preference interestedAreasPreference = findPreference("key_interested_areas");
        interestedAreasPreference.setTitle(R.string.pref_interested_areas);
        interestedAreasPreference.setOnPreferenceClickListener(pref -> fragment.onInterestedAreasClicked(pref));

        Preference audioAndSubtitlesCategory = findPreference("key_audio_and_subtitles_category");
        audioAndSubtitlesCategory.setTitle(R.string.pref_category_audio_and_subtitles_and_play);

        Preference audioAndSubtitlesPreference = findPreference("key_audio_and_subtitles");
        audioAndSubtitlesPreference.setTitle(R.string.pref_audio_and_subtitles_play);
        audioAndSubtitlesPreference.setOnPreferenceClickListener(pref -> fragment.onAudioSubtitlesClicked(pref));

        Preference aboutCategory = findPreference("key_about_category");
        aboutCategory.setTitle(R.string.pref_category_about);
        
        Preference aboutPreference = findPreference("key_about");
        aboutPreference.setTitle(R.string.pref_about);
        aboutPreference.setOnPreferenceClickListener(pref -> fragment.onAboutClicked(pref));
        
        Preference playerCategory = findPreference("key_player_category");
        playerCategory.setTitle(R.string.pref_category_player);
        
        Preference qualityPreference = findPreference("key_player");
        qualityPreference.setTitle(R.string.pref_quality);
        qualityPreference.setOnPreferenceClickListener(pref -> fragment.onPlayerQualityClicked(pref));
    }

    // PANELES

    private boolean onAgeRatingClicked(Preference preference)
    {
        logScreen(SettingsScreen.PARENTAL_CONTROL_AGE_RATING);
    	activity.openAgeRatingPreferences();
    	return false;
    }
    
    private boolean onParentalPinClicked(Preference preference)
    {
        logScreen(SettingsScreen.PARENTAL_CONTROL_CHANGE_PARENTAL_PIN);
        // The handler is created first and then given to a callback, so the PIN flow starts only
        // after the user has been refreshed.
        ParentalPinHandler parentalPinHandler = new ParentalPinHandler(getActivity(), getPreferenceManager());
        Analytics.getUserService().refreshUser(new ParentalPinHandler.CurrentUserCallback(parentalPinHandler));
        return false;
    }

    private boolean onPurchasePinClicked(Preference preference)
    {
        logScreen(SettingsScreen.CHANGE_PURCHASE_PIN);
        PurchasePinController purchasePinController = new PurchasePinController(getActivity(), getPreferenceManager());
        // Same pattern as the parental PIN: the controller waits for the refreshed user before
        // doing anything.
        Analytics.getUserService().refreshUser(new PurchasePinUserCallback(purchasePinController));
        return false;
    }
    
    private boolean onPasswordClicked(Preference preference)
    {
        logScreen(SettingsScreen.CHANGE_PASSWORD);
        PasswordChangeController passwordChangeController = new PasswordChangeController(getActivity(), getPreferenceManager());
        // Unlike the PIN entries, the password flow starts at once without refreshing the user
        // first.
        passwordChangeController.changePassword();
        return false;
    }
    
    private boolean onDevicesClicked(Preference preference)
    {
        logScreen(SettingsScreen.MANAGE_DEVICES);
    	activity.openDevicesPreferences();
    	return false;
    }

    private boolean onInterestedAreasClicked(Preference preference)
    {
        logScreen(SettingsScreen.INTERESTED_AREAS);
        activity.onLoaded();
        return false;
    }

    private boolean onAudioSubtitlesClicked(Preference preference)
    {
        logScreen(SettingsScreen.CONFIGURE_AUDIO_AND_SUBTITLES);
        activity.openAudioSubtitlesPreferences();
        return false;
    }

    private boolean onAboutClicked(Preference preference)
    {
        logScreen(SettingsScreen.ABOUT);
    	activity.openAboutPreferences();
    	return false;
    }

    private boolean onPlayerQualityClicked(Preference preference)
    {
        logScreen(SettingsScreen.PLAYER_QUALITY);
    	activity.openQualityPreferences();
    	return false;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Update parental control status
        if (ageRatingCallback == null)
        {
            // Skipped if a load from an earlier resume or invoke is still pending, so overlapping
            // requests don't race to set the summary.
            loadAgeRatingSummary();
        }
    }

    @Override
    public void invoke()
    {
        // Same guard as onResume, so repeated invocations while a load is pending start no extra
        // request.
        if (ageRatingCallback == null)
        {
            loadAgeRatingSummary();
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        
        // Logged only when the screen is shown again.
        if (!hidden)
        {
            logScreen(SettingsScreen.MAIN);
        }
    }
    // PREFERENCES LOADERS

    private void loadAgeRatingSummary()
    {
        // Obtener los inputs de los PreferenceFragment
        final Preference ageRatingPreference = findPreference("key_age_rating");
        // Resolved before the asynchronous call, while the fragment has its resources, and then
        // captured by the callback.
        final String blocked = getString(R.string.pref_age_rating_blocked);
        // Obtener el extended user que devuelve Go
        ageRatingCallback = new UserCallback()
        {
            @Override
            public void onGetUserFailure(GvpException error)
            {
                ageRatingCallback = null;
            }

            @Override
            public void onGetUserSuccess(User userInfo)
            {
                if (userInfo != null)
                {
                    // Obtener la ultima clasificacion
                    List<AgeRating> ratings = GvpConfigManager.INSTANCE.getAgeRatings();

                    // If the parental PIN is unused or disabled, the age of the last configured
                    // rating is used, otherwise the user's own minimum; e.g. ratings aged 0, 7 and
                    // 18 with the PIN disabled give 18. Calling get on size minus one needs at
                    // least one configured rating.
                    int rating = (userInfo.isFirstUse(PinType.PARENTALCONTROL) || !userInfo.isEnabled(PinType.PARENTALCONTROL)) ? ratings.get(ratings.size() - 1).age
                            : userInfo.minimumAgeRating;
                    // The summary changes only when some rating's age equals the chosen value; if
                    // none matches, the previous summary stays.
                    for (AgeRating ageRating : ratings)
                    {
                        if (ageRating.age == rating)
                        {
                            // Age 0 gets its own fixed string instead of a title followed by the
                            // blocked suffix.
                            if (ageRating.age == 0)
                            {
                                ageRatingPreference.setSummary(R.string.pref_minimum_age_rating);
                            }
                            else
                            {
                                // Builds the summary as the rating title, a space, and the blocked
                                // text, e.g. a rating titled "18" gives "18" followed by that
                                // text.
                                ageRatingPreference.setSummary(ageRating.title + " " + blocked);
                            }
                        }
                    }
                }
                // Cleared even when userInfo is null, so the next resume or invoke can load again.
                ageRatingCallback = null;
            }
        };
        Analytics.getUserService().loadUser(ageRatingCallback);
    }
    
    private void logScreen(SettingsScreen screen)
    {
        // Every screen change is sent as one CONFIGURATION event carrying the current activity and
        // the screen as its source context.
        Analytics.getTracker().track(new AnalyticsGlobalBuilder()
            .setEvent(AnalyticsGlobalEvent.CONFIGURATION)
            .setActivity(getActivity())
            .setSourceContext(screen).build());
    }
}
