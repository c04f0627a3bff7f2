/*
 * Checks PlaybackRouter's routing by registering the test on the default EventBus and turning each
 * DrawerSelectionEvent, IdRangeEvent or LiveScheduleEvent into a short string. An assertion can
 * then read the events in the order they were posted. One test loads the channel catalogue, then
 * routes VoD channel ids and banners. The other syncs the EPG, loads schedules for the first
 * playable channel and opens it live. tearDown unregisters, resets the catalogue and stops the
 * harness.
 */
package com.melvero.mca.go.common.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.melvero.mca.go.analytics.Breadcrumb;
import com.melvero.mca.go.channels.ChannelCatalog;
import com.melvero.mca.go.channels.callback.ChannelsCallback;
import com.melvero.mca.go.events.DrawerSelectionEvent;
import com.melvero.mca.go.events.IdRangeEvent;
import com.melvero.mca.go.events.LiveScheduleEvent;
import com.melvero.mca.go.home.HomeKoin;
import com.melvero.mca.gvpclient.GvpBackendHarness;
import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.cache.EpgManager;
import com.melvero.mca.gvpclient.database.EpgDatabase;
import com.melvero.mca.gvpclient.model.LiveSchedule;
import com.melvero.mca.gvpclient.model.itaas.ItaasLink;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The playback router opens a banner, a VoD channel or a live channel as the channel catalogue and
 * the TV guide of the backend stand-in say.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlaybackRouterTest {

    private Application app;
    /**
     * A CopyOnWriteArrayList, because events may be delivered on the posting thread, which can be
     * a background thread, while the test thread reads the list.
     */
    private final List<String> opened = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onEvent(DrawerSelectionEvent event) {
        opened.add("section " + event.getSection());
    }

    @Subscribe
    public void onEvent(IdRangeEvent event) {
        opened.add("details " + event.getFirstId());
    }

    @Subscribe
    public void onEvent(LiveScheduleEvent event) {
        opened.add("live " + event.schedule.id + " " + event.contentType);
    }

    @Before
    public void setUp() throws Exception {
        app = GvpBackendHarness.start();
        HomeKoin.start();
        GvpBackendHarness.signIn(app);
        // Registered after sign-in, so events posted while signing in are not recorded.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        // The catalogue comes from getInstance(app); resetting it keeps one test's loaded channels
        // out of the next.
        ChannelCatalog.getInstance(app).reset();
        GvpBackendHarness.stop();
    }

    /**
     * Waits until the catalogue reports either outcome. A failed load also ends the wait, so a
     * failure shows up in the routing assertion instead.
     */
    private void loadCatalogue() throws Exception {
        final boolean[] loaded = {false};
        ChannelCatalog.getInstance(app).registerListener(new ChannelsCallback() {
            @Override
            public void onLoaded() {
                loaded[0] = true;
            }

            @Override
            public void onLoadFailed() {
                loaded[0] = true;
            }
        });
        GvpBackendHarness.await(() -> loaded[0]);
    }

    @Test
    public void opensBannersAndVodChannelsByTheirChannel() throws Exception {
        loadCatalogue();
        PlaybackRouter.openVodChannel(app, 101);
        PlaybackRouter.openVodChannel(app, 106);
        ItaasLink banner = new ItaasLink();
        banner.catalogItemId = 104;
        banner.url = "";
        PlaybackRouter.openBanner(app, banner);
        banner.url = "https://www.netflix.com/title/1";
        PlaybackRouter.openBanner(app, banner);
        // Trace: 101 opens its details, 106 goes to the catch-up section, the banner with an empty
        // URL opens item 104's details, and the banner with an external URL posts nothing.
        assertEquals("[details 101, section CATCHUP, details 104]", opened.toString());
    }

    @Test
    public void opensALiveChannelOnItsCurrentProgramme() throws Exception {
        EpgManager manager = EpgManager.getInstance(app);
        manager.startEpgSync(new GvpRequestListener<List<Long>>() {
            @Override
            public void onGvpRequestSuccess(List<Long> result) {
            }

            @Override
            public void onGvpRequestFailure(GvpException exception) {
            }
        });
        EpgDatabase database = manager.getDatabase();
        // Wait until the sync has stored at least one playable channel.
        GvpBackendHarness.await(() -> database.getPlayableChannelIds().size() > 0);
        long channelId = database.getPlayableChannelIds().get(0);
        // Aligned start derived from the server's time; the window requested below runs 6 * 3600 =
        // 21600 seconds past it.
        long start = EpgManager.alignTimestamp(GvpConfiguration.getServerTimeSeconds(), -1, false);
        manager.updateSchedules(Collections.singletonList(channelId), 0, start, start + 6 * 3600, "test.epg");
        GvpBackendHarness.await(() -> database.getCurrentSchedule(channelId) != null);
        LiveSchedule programme = database.getCurrentSchedule(channelId);

        // openLiveChannel takes an Activity, unlike the other routes, which take the Application.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlaybackRouter.openLiveChannel(activity, channelId, 0, null, new Breadcrumb());
        // Exactly one live event, for the programme now airing, with content type LIVE.
        assertEquals("[live " + programme.id + " LIVE]", opened.toString());
    }
}
