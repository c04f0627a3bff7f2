package com.melvero.mca.go.home.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cl.movistarplay.R;

import com.melvero.mca.go.common.drawer.generator.DrawerSection;
import com.melvero.mca.go.common.util.DeviceUtils;
import com.melvero.mca.go.epg.grid.GuideKoin;
import com.melvero.mca.go.home.activities.HomeActivity;
import com.melvero.mca.go.home.adapters.VodCoverAdapter;
import com.melvero.mca.gvpclient.GvpBackendHarness;
import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.LiveSchedule;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The home screen, signed in against the backend stand-in (with the app's modules, as the other
 * screen tests; under the manifest's application a second test's sign-in timed out): the sections
 * of its recommendation page become rails with their titles and covers; the page's empty section
 * gets no rail; the live rail shows the hours and channel of what is on; a "Para ti" card opens
 * its movie's detail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomeBrowseFragmentTest {
    private ActivityController<HomeActivity> screen;

    @Before
    public void setUp() throws Exception {
        Application app = GvpBackendHarness.start();
        GvpBackendHarness.signIn(app);
        GuideKoin.screens(app);
    }

    @After
    public void tearDown() throws Exception {
        // Leaving the screen detaches it from the managers, so answers still on the way reach no view.
        screen.pause().stop().destroy();
        GvpBackendHarness.stop();
    }

    @Test
    public void showsTheSectionsOfTheRecommendationPageWithTitlesAndCovers() throws Exception {
        HomeBrowseFragment fragment = openHome();
        GvpBackendHarness.await(() -> titles(fragment).contains("Destacados"));
        List<String> titles = titles(fragment);
        int first = titles.indexOf("Destacados");
        assertEquals(Arrays.asList("Destacados", "Ahora en TV", "Películas para toda la familia", "Series", "Documentales"),
                titles.subList(first, first + 5));
        assertFalse(titles.contains("Próximos estrenos"));

        RecyclerView rails = fragment.getView().findViewById(R.id.home_recyclerView);
        GvpBackendHarness.await(() -> rail(rails, "Destacados") != null);
        RecyclerView covers = rail(rails, "Destacados").findViewById(R.id.recycler_view);
        VodCoverAdapter adapter = (VodCoverAdapter) covers.getAdapter();
        assertEquals(4, adapter.getItemCount());
        assertEquals("Código Volcán", adapter.getItem(0).getTitle());
        assertTrue(adapter.getItem(0).getCoverImageUrl().startsWith(System.getProperty("mca.backend.url")));
    }

    @Test
    public void theLiveRailShowsTheHoursAndLogoOfWhatIsOnNow() throws Exception {
        RecyclerView rails = openHome().getView().findViewById(R.id.home_recyclerView);
        GvpBackendHarness.await(() -> rail(rails, "Ahora en TV") != null);
        RecyclerView covers = rail(rails, "Ahora en TV").findViewById(R.id.recycler_view);
        GvpBackendHarness.await(() -> covers.getChildCount() > 0);
        LiveSchedule schedule = ((VodCoverAdapter) covers.getAdapter()).getItem(0);
        long now = GvpConfiguration.getServerTimeSeconds();
        assertTrue(0 < schedule.startTime && schedule.startTime <= now && now < schedule.endTime + 60);
        TextView hours = covers.getChildAt(0).findViewById(R.id.text_time_miniguide_cover_live);
        assertEquals(DeviceUtils.formatTimeRange(schedule.startTime * 1000, schedule.endTime * 1000), hours.getText().toString());
        // The card takes its logo from the EPG's channel of this id: the first stand-in channel.
        assertEquals(1, schedule.channelId);
    }

    @Test
    public void aParaTiCardOpensTheDetailOfItsMovie() throws Exception {
        RecyclerView rails = openHome().getView().findViewById(R.id.home_recyclerView);
        GvpBackendHarness.await(() -> {
            if (rail(rails, "Para ti") == null) rails.smoothScrollToPosition(rails.getAdapter().getItemCount() - 1);
            return rail(rails, "Para ti") != null;
        });
        RecyclerView covers = rail(rails, "Para ti").findViewById(R.id.recycler_view);
        GvpBackendHarness.await(() -> covers.getChildCount() > 0);
        covers.getChildAt(0).findViewById(R.id.widget_cover_portrait).performClick();

        Fragment detail = screen.get().getSupportFragmentManager().findFragmentByTag(DrawerSection.VOD_DETAIL.name());
        assertEquals(1001, detail.requireArguments().getLong("id"));
        TextView title = detail.requireView().findViewById(R.id.titleTextView);
        GvpBackendHarness.await(() -> "El Último Tren a Arica".contentEquals(title.getText()));
    }

    private HomeBrowseFragment openHome() throws Exception {
        screen = Robolectric.buildActivity(HomeActivity.class).setup();
        GvpBackendHarness.await(() -> screen.get().getSupportFragmentManager().findFragmentByTag(DrawerSection.HOME.name()) != null);
        return (HomeBrowseFragment) screen.get().getSupportFragmentManager().findFragmentByTag(DrawerSection.HOME.name());
    }

    private static View rail(RecyclerView rails, String title) {
        for (int i = 0; i < rails.getChildCount(); i++) {
            TextView header = rails.getChildAt(i).findViewById(R.id.text_card_header);
            if (header != null && title.contentEquals(header.getText())) return rails.getChildAt(i);
        }
        return null;
    }

    private static List<String> titles(HomeBrowseFragment fragment) {
        List<String> titles = new ArrayList<>();
        for (ItaasChannel channel : fragment.channelAdapter.channels) titles.add(channel.title);
        return titles;
    }
}
