/*
 * Checks that DeepLinkHandler turns a link path into an event on the default EventBus. The test
 * registers itself as a subscriber and records each event in `opened`, then compares that list
 * with what it expects. Product ids are recorded as they are, and live schedule ids get a "live "
 * prefix. For the live link, the test first syncs the EPG and loads six hours of schedules for one
 * playable channel, so that the handler can find the current programme by its id.
 */
package com.melvero.mca.go.schedule.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.melvero.mca.go.di2.DispatcherModule;
import com.melvero.mca.go.events.LiveScheduleEvent;
import com.melvero.mca.go.events.ProductEvent;
import com.melvero.mca.gvpclient.GvpBackendHarness;
import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.cache.EpgManager;
import com.melvero.mca.gvpclient.database.EpgDatabase;
import com.melvero.mca.gvpclient.model.LiveSchedule;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.koin.core.context.GlobalContextKt.loadKoinModules;

/**
 * Links /type/block/slug-id open the product of the trailing id, or, in the LIVE block, the
 * programme of that id from the TV guide.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeepLinkHandlerTest {

    private Application app;
    /**
     * Subscribers add to this list from whichever thread posts the event, while the live test
     * polls it from the test thread.
     */
    private final List<Object> opened = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onEvent(ProductEvent event) {
        opened.add(event.id);
    }

    @Subscribe
    public void onEvent(LiveScheduleEvent event) {
        // The "live " prefix keeps programme ids apart from product ids in the same list.
        opened.add("live " + event.schedule.id);
    }

    @Before
    public void setUp() {
        app = GvpBackendHarness.start();
        loadKoinModules(DispatcherModule.INSTANCE.createModule());
        // Registration comes after the harness has started; without it, no event reaches onEvent.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        // Unregistered so that this instance stays off the shared default bus in later tests.
        EventBus.getDefault().unregister(this);
        GvpBackendHarness.stop();
    }

    private boolean open(String link) {
        // Any host works, since only the path is read; the result says whether the handler took
        // the link.
        return DeepLinkHandler.INSTANCE.handleDeepLink(Uri.parse("https://tv.example" + link));
    }

    @Test
    public void productLinksOpenTheProductOfTheirTrailingId() {
        // Trailing ids: "la-gran-pelicula-42" gives 42, and a bare "77" gives 77.
        assertTrue(open("/movie/VOD/la-gran-pelicula-42"));
        assertTrue(open("/serie/VOD/77"));
        // A slug with no number is still handled, and its product id comes out as -1.
        assertTrue(open("/movie/VOD/sin-numero"));
        // With only two path segments there is no block, so the link is refused and posts nothing.
        assertFalse(open("/movie/42"));
        // Checked without waiting, since the product events are already in the list when the calls
        // return.
        assertEquals("[42, 77, -1]", opened.toString());
    }

    @Test
    public void liveLinksOpenTheProgrammeOfTheGuide() throws Exception {
        GvpBackendHarness.signIn(app);
        EpgManager manager = EpgManager.getInstance(app);
        // Both callbacks are empty; the test polls the database for channels instead.
        manager.startEpgSync(new GvpRequestListener<List<Long>>() {
            @Override
            public void onGvpRequestSuccess(List<Long> result) {
            }

            @Override
            public void onGvpRequestFailure(GvpException exception) {
            }
        });
        EpgDatabase database = manager.getDatabase();
        GvpBackendHarness.await(() -> database.getPlayableChannelIds().size() > 0);
        long channelId = database.getPlayableChannelIds().get(0);
        long start = EpgManager.alignTimestamp(GvpConfiguration.getServerTimeSeconds(), -1, false);
        // Schedules for the one channel span 6 * 3600 = 21600 seconds from the aligned server
        // time.
        manager.updateSchedules(Collections.singletonList(channelId), 0, start, start + 6 * 3600, "test.epg");
        GvpBackendHarness.await(() -> database.getCurrentSchedule(channelId) != null);
        LiveSchedule programme = database.getCurrentSchedule(channelId);

        assertTrue(open("/canal/LIVE/noticias-" + programme.id));
        // The live event arrives later than the call, unlike the product events, so the test waits
        // for it.
        GvpBackendHarness.await(() -> !opened.isEmpty());
        assertEquals("[live " + programme.id + "]", opened.toString());
    }
}
