/*
 * Signs in, then builds PayTVPreferenceActivity and moves through its preference fragments by tag.
 * PREFERENCES is the top list and PREFERENCES_SECOND_LEVEL is the screen opened from one of its
 * rows. Rows are tapped through the ListView's item-click path, and the age-rating screen is
 * driven through its RecyclerView, save button and PIN dialog. Results are checked on screen, on
 * the user held by UserRepository, and on the user reloaded from the backend through
 * Analytics.refreshUser. After each action the main looper is idled, and server answers are polled
 * with GvpBackendHarness.await.
 */
package com.melvero.mca.go.preferences.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cl.movistarplay.R;

import com.melvero.mca.go.analytics.Analytics;
import com.melvero.mca.go.common.dialog2.AlertDialogHelper;
import com.melvero.mca.go.common.drawer.generator.DrawerSection;
import com.melvero.mca.go.epg.grid.GuideKoin;
import com.melvero.mca.go.preferences.alerts.AlertPreferences;
import com.melvero.mca.go.preferences.fragments.AgeRatingPreferenceFragment;
import com.melvero.mca.go.preferences.fragments.QualityPreferenceFragment;
import com.melvero.mca.go.user.UserRepository;
import com.melvero.mca.go.user.callback.UserCallback;
import com.melvero.mca.gvpclient.GvpBackendHarness;
import com.melvero.mca.gvpclient.model.User;
import com.melvero.mca.gvpclient.model.type.PinType;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The settings, signed in as the stand-in's user (parental PIN 1234, blocked from 18):
 * the age rating chosen in its screen is saved in the backend once the PIN is right (a wrong one
 * is asked for again; on first use a new one is set first), the streaming quality choice is
 * kept in the app's preferences, About opens, and a trusted device shows its activation date.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PayTVPreferenceActivityTest {
    private ActivityController<PayTVPreferenceActivity> controller;
    private PayTVPreferenceActivity activity;

    @Before
    public void setUp() throws Exception {
        Application app = GvpBackendHarness.start();
        GvpBackendHarness.signIn(app);
        // Called with the application before the activity is built.
        GuideKoin.screens(app);
        // Opened as the first screen after the login, which renews no token: the stand-in revokes
        // a renewed token at once, and the screen's first requests would race the renewal.
        Intent afterLogin = new Intent(app, PayTVPreferenceActivity.class).putExtra("extra_login", true);
        controller = Robolectric.buildActivity(PayTVPreferenceActivity.class, afterLogin).setup();
        activity = controller.get();
        // Runs after setup so that the dialogs the tests read afterwards come from their own
        // actions.
        GuideKoin.closeDrmError();
    }

    @After
    public void tearDown() throws Exception {
        // Any dialog a test left open is dismissed before the activity is taken to destroy.
        AlertDialogHelper.dismissCurrentDialog();
        controller.pause().stop().destroy();
        GvpBackendHarness.stop();
    }

    /**
     * Returns null when no fragment carries that tag, as the quality test checks after going back.
     */
    private PreferenceFragment screen(DrawerSection level) {
        return (PreferenceFragment) activity.getFragmentManager().findFragmentByTag(level.name());
    }

    /** Taps the row of the preference (by key or title) in the screen's list, as the list hands it on. */
    private void tap(PreferenceFragment screen, String key) {
        // A row matches by key or by title, so rows without a key, such as a listed device, can be
        // tapped by their shown name. Every matching row is clicked, each with its position and
        // adapter id, as the list would hand on a real tap.
        ListView list = screen.getView().findViewById(android.R.id.list);
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            Preference row = (Preference) rows.getItem(i);
            if (key.equals(row.getKey()) || key.equals(String.valueOf(row.getTitle()))) list.performItemClick(null, i, rows.getItemId(i));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String ageRatingSummary() {
        // The summary can be null before the screen fills it. Null is returned then, so the
        // await's equals check fails and keeps polling instead of throwing.
        CharSequence summary = screen(DrawerSection.PREFERENCES).findPreference("key_age_rating").getSummary();
        return summary == null ? null : summary.toString();
    }

    /** Types the PIN in the dialog shown and accepts. */
    private static void answer(String pin) {
        // The latest dialog is taken to be the PIN dialog, holding an edit_text field.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(pin);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String shownMessage() {
        // String.valueOf turns a missing message into the text "null", so comparing with an
        // expected message simply fails.
        return String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
    }

    /** Picks the rating in the age rating screen, saves it and answers the PIN dialog. */
    private void saveAgeRating(String name, String pin) throws Exception {
        View screen = screen(DrawerSection.PREFERENCES_SECOND_LEVEL).getView();
        // The summary text being filled shows that the age-rating screen has loaded its data.
        GvpBackendHarness.await(() -> ((TextView) screen.findViewById(R.id.age_rating_summary)).length() > 0);
        RecyclerView ratings = screen.findViewById(R.id.age_rating_list);
        // The list has no parent layout here, so it is measured and laid out at a fixed 480 by
        // 1600. Without this getChildCount stays 0 and no rating row is found.
        ratings.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        ratings.layout(0, 0, 480, 1600);
        for (int i = 0; i < ratings.getChildCount(); i++) {
            View row = ratings.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.textview_age_rating)).getText().toString())) {
                row.findViewById(R.id.container_age_rating).performClick();
            }
        }
        screen.findViewById(R.id.age_rating_save_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        answer(pin);
    }

    /** The user as the app loads it again from the backend. */
    private static User backendUser() throws Exception {
        User[] fresh = new User[1];
        // The failure callback does nothing, so a failing reload makes the await time out.
        Analytics.getInstance().refreshUser(new UserCallback() {
            @Override
            public void onGetUserSuccess(User user) {
                fresh[0] = user;
            }

            @Override
            public void onGetUserFailure(GvpException error) {
            }
        });
        GvpBackendHarness.await(() -> fresh[0] != null);
        return fresh[0];
    }

    @Test
    public void theAgeRatingChosenWithTheRightPinIsSavedAndShownOnTheSettings() throws Exception {
        // The summary is the rating name, a space, then the blocked text, for example "Mayores de
        // 18 años" followed by " " and that string.
        String blocked = " " + activity.getString(R.string.pref_age_rating_blocked);
        GvpBackendHarness.await(() -> ("Mayores de 18 años" + blocked).equals(ageRatingSummary()));
        tap(screen(DrawerSection.PREFERENCES), "key_age_rating");
        assertTrue(screen(DrawerSection.PREFERENCES_SECOND_LEVEL) instanceof AgeRatingPreferenceFragment);

        saveAgeRating("12", "1234");
        // Saved: the app records it on its user, and the backend gives it back.
        GvpBackendHarness.await(() -> KoinJavaComponent.get(UserRepository.class).getUser().minimumAgeRating == 12);
        assertEquals(12, backendUser().minimumAgeRating);
        activity.onBackPressed();
        // After going back, the top screen's summary changes from 18 to 12.
        GvpBackendHarness.await(() -> ("Mayores de 12 años" + blocked).equals(ageRatingSummary()));
    }

    @Test
    public void theLimitedQualityChosenIsKept() throws Exception {
        // The limited-quality row is backed by this flag: false at the start, true after one tap.
        assertFalse(AlertPreferences.isRoamingWarningEnabled(activity));
        tap(screen(DrawerSection.PREFERENCES), "key_player");
        Fragment quality = screen(DrawerSection.PREFERENCES_SECOND_LEVEL);
        assertTrue(quality instanceof QualityPreferenceFragment);

        tap((PreferenceFragment) quality, "key_limit_quality");
        assertTrue(AlertPreferences.isRoamingWarningEnabled(activity));
        activity.onBackPressed();
        // Going back pops the quality screen, so the second-level lookup returns null.
        assertNull(screen(DrawerSection.PREFERENCES_SECOND_LEVEL));
    }

    @Test
    public void aWrongPinIsAskedForAgainAndTheRatingStays() throws Exception {
        // The rating is read before the attempt, so the test can show it is unchanged after the
        // wrong PIN.
        int rating = backendUser().minimumAgeRating;
        tap(screen(DrawerSection.PREFERENCES), "key_age_rating");
        // 9999 differs from the account's parental PIN 1234, so the check fails and the dialog is
        // asked again.
        saveAgeRating("7", "9999");

        GvpBackendHarness.await(() -> activity.getString(R.string.pref_parental_pin_message_check_pin_error).equals(shownMessage()));
        assertEquals(rating, backendUser().minimumAgeRating);
    }

    @Test
    public void aboutShowsTheDevice() {
        tap(screen(DrawerSection.PREFERENCES), "key_about");
        PreferenceFragment about = screen(DrawerSection.PREFERENCES_SECOND_LEVEL);
        assertEquals(activity.getString(R.string.pref_device_id_title), about.findPreference("key_device_id").getTitle().toString());
    }

    @Test
    public void aSeededTrustedDeviceShowsItsActivationDate() throws Exception {
        tap(screen(DrawerSection.PREFERENCES), "key_devices");
        PreferenceFragment devices = screen(DrawerSection.PREFERENCES_SECOND_LEVEL);
        // Waits until the devices category lists more than one entry before the device row is
        // tapped by its title.
        GvpBackendHarness.await(() -> ((android.preference.PreferenceCategory) devices.findPreference("key_trusted_devices_category")).getPreferenceCount() > 1);
        tap(devices, "Tableta de Ana");
        TextView date = ShadowDialog.getLatestDialog().findViewById(R.id.trusted_device_activation_date);
        // The dialog line is the activation-date label, a colon and a space, then the device's
        // activation date.
        assertEquals(activity.getString(R.string.pref_device_info_activation_date) + ": 01/06/2024", date.getText().toString());
    }
}
