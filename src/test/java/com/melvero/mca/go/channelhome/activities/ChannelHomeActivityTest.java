/*
 * Opens ChannelHomeActivity for channel 104 after signing in and loading the channel catalogue,
 * then inspects its list of rails. rail finds a rail by its header text among the laid-out
 * children, and covers counts the items in that rail's inner list. setUp has a required order:
 * start the harness, sign in, call GuideKoin.screens, then wait for the catalogue's onLoaded
 * before any test builds the screen. One test checks the rails' contents and that a header click
 * starts ThematicActivity. The other recreates the screen and counts ChannelHomeFragment
 * instances.
 */
package com.melvero.mca.go.channelhome.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cl.movistarplay.R;

import com.melvero.mca.go.channelhome.fragments.ChannelHomeFragment;
import com.melvero.mca.go.channels.ChannelCatalog;
import com.melvero.mca.go.channels.callback.ChannelsCallback;
import com.melvero.mca.go.common.dialog2.AlertDialogHelper;
import com.melvero.mca.go.epg.grid.GuideKoin;
import com.melvero.mca.go.home.adapters.VoDCoverAdapter;
import com.melvero.mca.go.thematic.activities.ThematicActivity;
import com.melvero.mca.go.thematic.models.ThematicExtras;
import com.melvero.mca.gvpclient.GvpBackendHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

/**
 * The channel home of a channel with sub-channels, signed in against the backend
 * stand-in: each sub-channel is a rail with its contents, and its header opens the sub-channel in
 * the thematic screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChannelHomeActivityTest {
    private Application app;
    /**
     * Null until a test builds the screen, which tearDown relies on.
     */
    private ActivityController<ChannelHomeActivity> screen;

    @Before
    public void setUp() throws Exception {
        app = GvpBackendHarness.start();
        GvpBackendHarness.signIn(app);
        GuideKoin.screens(app);
        // The screen is opened from a loaded channel catalogue (BaseActivity.loadChannelHome).
        boolean[] loaded = {false};
        // A one-element array lets the anonymous callback set a flag, since Java lets it capture
        // only effectively final locals.
        ChannelCatalog.getInstance(app).registerListener(new ChannelsCallback() {
            @Override
            public void onLoaded() {
                loaded[0] = true;
            }

            // A failed load leaves the flag false, so it does not satisfy the wait below.
            @Override
            public void onLoadFailed() {
            }
        });
        GvpBackendHarness.await(() -> loaded[0]);
    }

    @After
    public void tearDown() throws Exception {
        // Dismissed first so that no dialog from this test is still showing when the next one
        // starts.
        AlertDialogHelper.dismissCurrentDialog();
        // Only a screen that was built is taken down, in lifecycle order.
        if (screen != null) screen.pause().stop().destroy();
        GvpBackendHarness.stop();
    }

    @Test
    public void showsEachSubchannelAsARailOfItsContentsAndItsHeaderOpensIt() throws Exception {
        // 104L makes the extra a long. An Int literal would store an Integer, which getLongExtra
        // does not return.
        screen = Robolectric.buildActivity(ChannelHomeActivity.class, new Intent().putExtra("channelID", 104L)).setup();
        GuideKoin.closeDrmError();
        RecyclerView rails = screen.get().findViewById(R.id.home_recyclerView);
        // rail only sees laid-out children, so a rail not yet bound counts 0. The wait ends once
        // both rails show at least one item.
        GvpBackendHarness.await(() -> covers(rails, "Naturaleza") > 0 && covers(rails, "Historia") > 0);
        // The adapter's count, not the laid-out children, so a rail off screen would still count
        // toward the two.
        assertEquals(2, rails.getAdapter().getItemCount());
        VoDCoverAdapter nature = (VoDCoverAdapter) ((RecyclerView) rail(rails, "Naturaleza").findViewById(R.id.recycler_view)).getAdapter();
        assertEquals("Desierto Florido", nature.getItem(0).getTitle());
        assertEquals("Viento Blanco", nature.getItem(1).getTitle());

        // The header of the second sub-channel's rail; the started intent is read from the
        // application's shadow.
        rail(rails, "Historia").findViewById(R.id.cardview_header).performClick();
        ShadowApplication application = shadowOf(app);
        GvpBackendHarness.await(() -> application.peekNextStartedActivity() != null);
        Intent started = application.getNextStartedActivity();
        assertEquals(ThematicActivity.class.getName(), started.getComponent().getClassName());
        // The thematic screen is opened for the Historia sub-channel's own id, not the parent's
        // 104.
        assertEquals(110, ((ThematicExtras) started.getParcelableExtra("extraTA")).channelId);
    }

    @Test
    public void aTurnedScreenShowsOneChannelHome() throws Exception {
        screen = Robolectric.buildActivity(ChannelHomeActivity.class, new Intent().putExtra("channelID", 104L)).setup();
        GuideKoin.closeDrmError();

        // Turning the device recreates the screen from its saved state.
        screen.recreate();
        // After recreate, screen.get() is the new activity instance, so the rails must be found
        // again here.
        RecyclerView rails = screen.get().findViewById(R.id.home_recyclerView);
        GvpBackendHarness.await(() -> covers(rails, "Naturaleza") > 0 && covers(rails, "Historia") > 0);
        // Recreation must restore the fragment from saved state rather than add a second one. A
        // second instance would make this count 2.
        int homes = 0;
        for (Fragment fragment : screen.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ChannelHomeFragment) homes++;
        }
        assertEquals(1, homes);
    }

    /**
     * Scans only the attached children. contentEquals compares the header's characters with the
     * title. Returns null when no laid-out rail matches.
     */
    private static View rail(RecyclerView rails, String title) {
        for (int i = 0; i < rails.getChildCount(); i++) {
            TextView header = rails.getChildAt(i).findViewById(R.id.text_card_header);
            if (header != null && title.contentEquals(header.getText())) return rails.getChildAt(i);
        }
        return null;
    }

    /**
     * Yields 0 for any missing piece (rail, inner list or adapter), so the wait can poll before
     * layout.
     */
    private static int covers(RecyclerView rails, String title) {
        View rail = rail(rails, title);
        RecyclerView covers = rail == null ? null : rail.findViewById(R.id.recycler_view);
        return covers == null || covers.getAdapter() == null ? 0 : covers.getAdapter().getItemCount();
    }
}
