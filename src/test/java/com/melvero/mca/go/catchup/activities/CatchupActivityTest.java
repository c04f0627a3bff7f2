package com.melvero.mca.go.catchup.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import cl.movistarplay.R;

import com.melvero.mca.go.catchup.channels.CatchupChannelsFragment;
import com.melvero.mca.go.channelhome.activities.ChannelHomeActivity;
import com.melvero.mca.go.common.dialog2.AlertDialogHelper;
import com.melvero.mca.go.common.drawer.generator.DrawerSection;
import com.melvero.mca.go.epg.grid.GuideKoin;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/**
 * Catch-up as the drawer opens it, signed in against the backend stand-in: the catch-up
 * root lists its catch-up channels, and the one chosen opens in the thematic screen, whose tab lists
 * the channel's past programmes; any other channel lists its sub-channels, and one that has
 * sub-channels of its own opens its channel home.
 */
@RunWith(RobolectricTestRunner.class)
// A tall screen, so that the grid lays out every cover.
@Config(application = Application.class, qualifiers = "h1000dp")
public class CatchupActivityTest {
    private Application app;
    private ActivityController<CatchupActivity> screen;
    private ActivityController<ThematicActivity> thematic;

    @Before
    public void setUp() throws Exception {
        app = GvpBackendHarness.start();
        GvpBackendHarness.signIn(app);
        GuideKoin.screens(app);
    }

    @After
    public void tearDown() throws Exception {
        AlertDialogHelper.dismissCurrentDialog();
        if (screen != null && screen.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) screen.pause().stop();
        if (screen != null) screen.destroy();
        if (thematic != null) thematic.pause().stop().destroy();
        GvpBackendHarness.stop();
    }

    /** Opens the screen for the channel and returns the titles its grid shows. */
    private List<String> open(long channelId) throws Exception {
        screen = Robolectric.buildActivity(CatchupActivity.class, new Intent().putExtra("channelId", channelId)).setup();
        GuideKoin.closeDrmError();
        GvpBackendHarness.await(() -> grid() != null && grid().getChildCount() > 0);
        return texts(screen.get(), R.id.title_cover_channel);
    }

    private RecyclerView grid() {
        return screen.get().findViewById(R.id.recyclerview_grid);
    }

    /** The texts of the views of the given id in the cards of the screen's grid. */
    private static List<String> texts(Activity screen, int id) {
        RecyclerView grid = screen.findViewById(R.id.recyclerview_grid);
        List<String> texts = new ArrayList<>();
        for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
            TextView text = grid.getChildAt(i).findViewById(id);
            if (text != null) texts.add(text.getText().toString());
        }
        return texts;
    }

    @Test
    public void theCatchupRootListsItsChannelsAndTheChosenOneOpensInTheThematicScreen() throws Exception {
        assertEquals(Arrays.asList("ANDES NOTICIAS", "CORDILLERA DEPORTES", "ATACAMA DOCS"), open(106));

        grid().getChildAt(2).findViewById(R.id.widget_cover_channel_catchup).performClick();
        ShadowApplication application = shadowOf(app);
        GvpBackendHarness.await(() -> application.peekNextStartedActivity() != null);
        Intent started = application.getNextStartedActivity();
        assertEquals(ThematicActivity.class.getName(), started.getComponent().getClassName());
        ThematicExtras extras = started.getParcelableExtra("extraTA");
        assertEquals(113, extras.channelId);
        assertEquals(-1, extras.subChannelId);

        // Its "Últimos 7 días" tab lists the channel's past programmes, each aired on a day shown.
        screen.pause().stop();
        thematic = Robolectric.buildActivity(ThematicActivity.class, started).setup();
        List<String> programmes = Arrays.asList("Cielos del Norte", "Desierto Vivo", "Rutas del Cobre");
        GvpBackendHarness.await(() -> programmes.equals(new ArrayList<>(new TreeSet<>(texts(thematic.get(), R.id.text_title_cover_l7d)))));
        assertEquals(3, texts(thematic.get(), R.id.text_title_cover_l7d).size());
        assertFalse(texts(thematic.get(), R.id.text_releasedate_cover_l7d).contains(""));

        // A card opens the detail of its programme.
        RecyclerView programmeGrid = thematic.get().findViewById(R.id.recyclerview_grid);
        String programme = texts(thematic.get(), R.id.text_title_cover_l7d).get(0);
        programmeGrid.getChildAt(0).findViewById(R.id.widget_cover_l7d).performClick();
        GvpBackendHarness.await(() -> {
            Fragment detail = thematic.get().getSupportFragmentManager().findFragmentByTag(DrawerSection.VOD_DETAIL.name());
            TextView title = detail == null || detail.getView() == null ? null : detail.getView().findViewById(R.id.titleTextView);
            return title != null && programme.contentEquals(title.getText());
        });
    }

    @Test
    public void aTurnedScreenShowsOneGridOfTheChannels() throws Exception {
        List<String> channels = Arrays.asList("ANDES NOTICIAS", "CORDILLERA DEPORTES", "ATACAMA DOCS");
        assertEquals(channels, open(106));

        // Turning the device recreates the screen from its saved state.
        screen.recreate();
        GvpBackendHarness.await(() -> grid() != null && grid().getChildCount() > 0);
        int grids = 0;
        for (Fragment fragment : screen.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CatchupChannelsFragment) grids++;
        }
        assertEquals(1, grids);
        assertEquals(channels, texts(screen.get(), R.id.title_cover_channel));
    }

    @Test
    public void anotherChannelListsItsSubchannelsAndOneWithSubchannelsOpensItsChannelHome() throws Exception {
        // The root channel's grid, which the app opens from a channel under the root.
        assertEquals(Arrays.asList("CINE", "SERIES", "INFANTIL", "DOCUMENTALES", "ARRIENDO", "ÚLTIMOS 7 DÍAS"), open(100));

        grid().getChildAt(3).findViewById(R.id.widget_cover_channel_catchup).performClick();
        ShadowApplication application = shadowOf(app);
        GvpBackendHarness.await(() -> application.peekNextStartedActivity() != null);
        Intent started = application.getNextStartedActivity();
        assertEquals(ChannelHomeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(104, started.getLongExtra("channelID", -1));
    }
}
