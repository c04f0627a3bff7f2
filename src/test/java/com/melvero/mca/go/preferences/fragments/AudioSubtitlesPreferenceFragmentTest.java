/*
 * Drives the audio and subtitle settings fragment inside a bare Robolectric activity, against a
 * backend harness that is started and signed in before each test and stopped after it. The test
 * adds the fragment synchronously and forces the audio list to lay out so that its rows exist as
 * child views. It then clicks the row whose text is the English display name and drains the main
 * looper. Finally it removes the fragment and reads the stored audio language back from shared
 * preferences.
 */
package com.melvero.mca.go.preferences.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import cl.movistarplay.R;

import com.melvero.mca.go.data.preferences.local.SharedPreferencesManager;
import com.melvero.mca.gvpclient.GvpBackendHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Audio and subtitle languages in the settings: the configured languages are offered after the
 * default one, and the chosen ones are kept when the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioSubtitlesPreferenceFragmentTest {

    /**
     * Starting returns the application that sign-in needs, and both run before each test so the
     * fragment finds a signed-in client.
     */
    @Before
    public void setUp() throws Exception {
        GvpBackendHarness.signIn(GvpBackendHarness.start());
    }

    @After
    public void tearDown() throws Exception {
        GvpBackendHarness.stop();
    }

    @Test
    public void theChosenAudioLanguageIsKeptWhenTheScreenCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AudioSubtitlesPreferenceFragment fragment = new AudioSubtitlesPreferenceFragment();
        // commitNow applies the add at once, so the fragment's views can be looked up on the next
        // line.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView audios = activity.findViewById(R.id.recycler_audios);
        // A RecyclerView creates its child rows only once it is measured and laid out; without
        // these two calls getChildCount is zero and no row could be clicked.
        audios.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        audios.layout(0, 0, 1080, 1920);

        // The default row, then the configured Spanish and English.
        assertEquals(3, audios.getAdapter().getItemCount());
        RadioButton english = null;
        for (int i = 0; i < audios.getChildCount(); i++) {
            RadioButton row = audios.getChildAt(i).findViewById(R.id.radio_button_preference_language);
            // Rows are matched by the language's display name in the default locale; if no row
            // matches, english stays null and the click below throws a NullPointerException.
            if (row.getText().toString().equalsIgnoreCase(new java.util.Locale("en").getDisplayLanguage())) english = row;
        }
        english.performClick();
        // Idling the main looper runs the work the click posted before the screen is closed.
        shadowOf(Looper.getMainLooper()).idle();

        // The stored value is read only after the removal, because the test checks that the choice
        // holds once the screen closes.
        activity.getFragmentManager().beginTransaction().remove(fragment).commitNow();
        assertEquals("en", SharedPreferencesManager.getAudioLanguage(activity));
    }
}
