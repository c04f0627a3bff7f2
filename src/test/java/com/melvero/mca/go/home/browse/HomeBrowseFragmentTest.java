package com.melvero.mca.go.home.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cl.movistarplay.R;

import com.melvero.mca.go.channels.ChannelCatalog;
import com.melvero.mca.go.common.drawer.generator.DrawerSection;
import com.melvero.mca.go.common.util.DeviceUtils;
import com.melvero.mca.go.epg.grid.GuideKoin;
import com.melvero.mca.go.home.activities.HomeActivity;
import com.melvero.mca.go.home.adapters.BannerCoverAdapter;
import com.melvero.mca.go.vod.detail.LiveDetailFragment;
import com.melvero.mca.go.home.adapters.VodCoverAdapter;
import com.melvero.mca.go.home.managers.links.ChannelLinkManager;
import com.melvero.mca.gvpclient.GvpBackendHarness;
import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.cache.EpgManager;
import com.melvero.mca.gvpclient.model.LiveSchedule;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;
import com.melvero.mca.gvpclient.model.itaas.ItaasLink;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The home screen, signed in against the backend stand-in (with the app's modules, as the other
 * screen tests; under the manifest's application a second test's sign-in timed out): the sections
 * of its recommendation page become rails with their titles and covers; the page's empty section
 * gets no rail; the live rail shows the hours and channel of what is on, and its card opens the
 * programme's detail; a "Para ti" card opens its movie's detail, still open when the app comes
 * back; the special channel and the promotions show their links as rows; a banner opens its
 * content's detail.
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

        RecyclerView covers = covers(fragment, "Destacados");
        VodCoverAdapter adapter = (VodCoverAdapter) covers.getAdapter();
        assertEquals(4, adapter.getItemCount());
        assertEquals("Código Volcán", adapter.getItem(0).getTitle());
        assertTrue(adapter.getItem(0).getCoverImageUrl().startsWith(System.getProperty("mca.backend.url")));
    }

    @Test
    public void theLiveRailShowsTheHoursAndLogoOfWhatIsOnNow() throws Exception {
        // The channels the start has synced (BaseActivity does on the app's return to the foreground).
        EpgManager epg = EpgManager.getInstance(RuntimeEnvironment.getApplication());
        epg.startEpgSync(null);
        GvpBackendHarness.await(() -> !epg.getDatabase().getPlayableChannelIds().isEmpty());
        // Home opens as the app's return to the foreground: more than 2 s after the last screen paused
        // (BaseActivity counts a screen that resumes sooner as a switch and refreshes nothing).
        Thread.sleep(2100);
        HomeBrowseFragment home = openHome();
        // Opening home refreshes the channels again (the return to the foreground), which clears and then saves
        // them, and then reloads the rails: the rail is taken once that refresh has saved them, after the test's own.
        GvpBackendHarness.await(() -> channelUpdatesEnded() >= 2 && covers(home, "Ahora en TV").getChildCount() > 0);
        RecyclerView covers = covers(home, "Ahora en TV");
        LiveSchedule schedule = ((VodCoverAdapter) covers.getAdapter()).getItem(0);
        long now = GvpConfiguration.getServerTimeSeconds();
        assertTrue(0 < schedule.startTime && schedule.startTime <= now && now < schedule.endTime + 60);
        TextView hours = covers.getChildAt(0).findViewById(R.id.text_time_miniguide_cover_live);
        assertEquals(DeviceUtils.formatTimeRange(schedule.startTime * 1000, schedule.endTime * 1000), hours.getText().toString());
        // The card takes its logo from the EPG's channel of this id: the first stand-in channel.
        assertEquals(1, schedule.channelId);
        // Every card's channel is in the EPG, which lists no channel that asks for the PIN (a tap on a card without one crashed).
        VodCoverAdapter live = (VodCoverAdapter) covers.getAdapter();
        for (int i = 0; i < live.getItemCount(); i++) assertNotNull(epg.getDatabase().getChannelById(live.getItem(i).channelId));

        // A tap opens the programme's detail.
        covers.getChildAt(0).findViewById(R.id.framelayout_widget_cover_live).performClick();
        GvpBackendHarness.await(() -> screen.get().getSupportFragmentManager().findFragmentByTag(DrawerSection.LIVE_DETAIL.name()) instanceof LiveDetailFragment);
    }

    @Test
    public void aParaTiCardOpensTheDetailOfItsMovie() throws Exception {
        Fragment detail = openMovie("Para ti", 0, 1001);
        TextView title = detail.requireView().findViewById(R.id.titleTextView);
        GvpBackendHarness.await(() -> "El Último Tren a Arica".contentEquals(title.getText()));

        // Leaving the app and coming back keeps the detail open.
        screen.pause().stop().restart().start().resume();
        assertTrue(screen.get().getSupportFragmentManager().findFragmentByTag(DrawerSection.VOD_DETAIL.name()).isVisible());
    }

    /** "Mi Amigo el Robot": its media give their languages as codes with no ISO code, which no name reads, so its detail shows no empty "Idiomas:" line. */
    @Test
    public void aFamilyMovieWhoseLanguagesCannotBeNamedShowsNoLanguagesLine() throws Exception {
        Fragment detail = openMovie("Películas para toda la familia", 2, 1011);
        GvpBackendHarness.await(() -> detail.requireView().findViewById(R.id.playbackInfoLayout).getVisibility() == View.VISIBLE);
        TextView languages = detail.requireView().findViewById(R.id.languagesTextView);
        assertEquals(languages.getText().toString(), View.GONE, languages.getVisibility());
    }

    @Test
    public void theHomeBannersShowAndOneOpensTheDetailOfItsContent() throws Exception {
        // No links kept from an earlier test's home.
        ChannelLinkManager.getInstance().clearChannelLinks();
        HomeBrowseFragment home = openHome();
        // The special channel "Series" shows its link as a row, and the last row promotes the subscription of its link.
        RecyclerView rails = home.getView().findViewById(R.id.home_recyclerView);
        GvpBackendHarness.await(() -> firstBanner(rails, series(home)) != null && firstBanner(rails, rails.getAdapter().getItemCount() - 1) != null);
        assertEquals("SER610", firstBanner(rails, series(home)).catalogItemPid);
        assertEquals("SUB9003", firstBanner(rails, rails.getAdapter().getItemCount() - 1).catalogItemPid);

        rails.scrollToPosition(0);
        GvpBackendHarness.await(() -> {
            ViewPager banners = screen.get().findViewById(R.id.viewpager);
            return banners != null && banners.getAdapter().getCount() == 2 && first(banners) != null;
        });
        first(screen.get().findViewById(R.id.viewpager)).performClick();

        Fragment detail = screen.get().getSupportFragmentManager().findFragmentByTag(DrawerSection.VOD_DETAIL.name());
        assertEquals(1003, detail.requireArguments().getLong("id"));
    }

    /** The first banner of the pager (each page's cover tells its position). */
    /** The EPG's channel updates that have ended or failed, as their broadcasts tell. */
    private static int channelUpdatesEnded() {
        int ended = 0;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.melvero.mca.gvpclient.request.epg.channels".equals(intent.getAction())
                    && intent.getSerializableExtra("EPGEvent") != EpgManager.EpgEventType.START) ended++;
        }
        return ended;
    }

    private static View first(ViewPager banners) {
        for (int i = 0; i < banners.getChildCount(); i++) {
            View cover = banners.getChildAt(i).findViewById(R.id.editorial_cover_layout);
            if (cover != null && "0".contentEquals(cover.getContentDescription())) return cover;
        }
        return null;
    }

    private static int series(HomeBrowseFragment home) {
        return home.channelAdapter.channels.indexOf(ChannelCatalog.getInstance(home.getContext()).getChannelById(102));
    }

    /** The link of the first banner that the home row at that position shows, once it shows one. */
    private static ItaasLink firstBanner(RecyclerView rails, int position) {
        rails.scrollToPosition(position);
        RecyclerView.ViewHolder row = rails.findViewHolderForAdapterPosition(position);
        RecyclerView covers = row == null ? null : row.itemView.findViewById(R.id.recycler_view);
        if (covers != null && covers.getChildCount() > 0 && covers.getAdapter() instanceof BannerCoverAdapter) {
            return ((BannerCoverAdapter) covers.getAdapter()).getItem(0);
        }
        ViewGroup promotions = row == null ? null : row.itemView.findViewById(R.id.promotional_container);
        return promotions != null && promotions.getChildCount() > 0 ? (ItaasLink) promotions.getChildAt(0).getTag() : null;
    }

    /** Taps the card at that position of the home rail of that title; its movie's detail (of that id) opens. */
    private Fragment openMovie(String rail, int position, long id) throws Exception {
        RecyclerView covers = covers(openHome(), rail);
        GvpBackendHarness.await(() -> covers.getChildCount() > position);
        covers.getChildAt(position).findViewById(R.id.widget_cover_portrait).performClick();
        Fragment detail = screen.get().getSupportFragmentManager().findFragmentByTag(DrawerSection.VOD_DETAIL.name());
        assertEquals(id, detail.requireArguments().getLong("id"));
        return detail;
    }

    /** Opens home as the login does (its token is not renewed then, so the channel catalogue loads with the user's). */
    private HomeBrowseFragment openHome() throws Exception {
        screen = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("extra_login", true)).setup();
        GvpBackendHarness.await(() -> screen.get().getSupportFragmentManager().findFragmentByTag(DrawerSection.HOME.name()) != null);
        return (HomeBrowseFragment) screen.get().getSupportFragmentManager().findFragmentByTag(DrawerSection.HOME.name());
    }

    /** Scrolls home to the rail of that title, once it has one, and returns the rail's covers. */
    private static RecyclerView covers(HomeBrowseFragment fragment, String title) throws Exception {
        RecyclerView rails = fragment.getView().findViewById(R.id.home_recyclerView);
        GvpBackendHarness.await(() -> {
            if (titles(fragment).contains(title)) rails.scrollToPosition(titles(fragment).indexOf(title));
            return rail(rails, title) != null;
        });
        return rail(rails, title).findViewById(R.id.recycler_view);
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
