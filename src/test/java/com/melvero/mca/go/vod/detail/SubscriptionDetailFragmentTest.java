/*
 * Opens SubscriptionDetailFragment for subscription 9003 in a bare FragmentActivity and waits
 * until its button layout is visible before touching the loaded subscription. It then overwrites
 * externalUrl and calls openExternalUrl directly. The started activity must be an ACTION_VIEW
 * intent whose data is that URL.
 */
package com.melvero.mca.go.vod.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import cl.movistarplay.R;
import com.melvero.mca.go.epg.grid.GuideKoin;
import com.melvero.mca.gvpclient.GvpBackendHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A subscription's detail against the backend stand-in: its external page, which a
 * provisioning-only subscription opens on tap.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SubscriptionDetailFragmentTest {

    @Before
    public void setUp() throws Exception {
        Application app = GvpBackendHarness.start();
        GuideKoin.loadApp();
        GvpBackendHarness.signIn(app);
    }

    @After
    public void tearDown() throws Exception {
        GvpBackendHarness.stop();
    }

    @Test
    public void theExternalPageOfASubscriptionOpensInTheBrowser() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SubscriptionDetailFragment detail = SubscriptionDetailFragment.newInstance(9003);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, detail).commitNow();
        View button = detail.requireView().findViewById(R.id.detail_button_layout);
        GvpBackendHarness.await(() -> button.getVisibility() == View.VISIBLE);

        // The URL is set in the test, so the assertions do not depend on what the server sent for
        // it.
        detail.subscription.externalUrl = "https://example.com/planes/cine-clasico";
        detail.openExternalUrl();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        // A missing intent becomes a null action, so this assertion fails with a message before
        // the next line could throw on null.
        assertEquals(Intent.ACTION_VIEW, opened == null ? null : opened.getAction());
        assertEquals("https://example.com/planes/cine-clasico", opened.getDataString());
    }
}
