/*
 * Checks CatalogCache against the backend harness, through a Recorder that keeps each delivered
 * list and the last failed channel. setUp starts the harness and Koin, signs in, then clears the
 * singleton cache and registers the Recorder. One test drives a real download and waits on the
 * Recorder's count, since results arrive asynchronously. The others call notifyOnSuccess and the
 * request listener directly, so page trimming and the failure and empty cases are checked without
 * the network.
 */
package com.melvero.mca.go.home.managers.catalog3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.melvero.mca.go.home.HomeKoin;
import com.melvero.mca.go.home.managers.catalog3.listener.ChannelVodListener;
import com.melvero.mca.gvpclient.GvpBackendHarness;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;
import com.melvero.mca.gvpclient.model.itaas.ItaasVodCatalogItem;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The on-demand row of a home channel, loaded against the backend stand-in, and the cache's rules:
 * at most a page of items, cached items served before the refresh, a failure cached as an empty
 * entry, an empty answer delivered as an empty list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CatalogCacheTest {
    private Application app;
    private CatalogCache cache;
    private final Recorder recorder = new Recorder();
    private final ItaasChannel cinema = new ItaasChannel();

    @Before
    public void setUp() throws Exception {
        app = GvpBackendHarness.start();
        HomeKoin.start();
        GvpBackendHarness.signIn(app);
        cache = CatalogCache.getInstance();
        // The cache is a process-wide singleton, so entries from an earlier test would otherwise
        // be served here.
        cache.clear();
        cache.registerListener(recorder);
        // The id is the key under which vodItemsByChannel stores this channel's items.
        cinema.id = 101;
        cinema.title = "Cine";
        cinema.uxReferenceLayout = "THEMATIC";
    }

    @After
    public void tearDown() throws Exception {
        cache.unregisterListener();
        GvpBackendHarness.stop();
    }

    @Test
    public void loadsTheChannelContentsThenServesThemFromTheCacheFirst() throws Exception {
        cache.downloadChannelCatalogItems(app, cinema);
        // The download is asynchronous, so the test waits until the Recorder holds the first
        // delivered list.
        GvpBackendHarness.await(() -> recorder.loads.size() == 1);
        List<ItaasVodCatalogItem> items = recorder.loads.get(0);
        // More than one item shows the harness served real content, and the list never exceeds a
        // page.
        assertTrue(items.size() > 1 && items.size() <= CatalogCache.pageSize);
        // Cover URLs begin with the backend base read from the mca.backend.url system property.
        assertTrue(items.get(0).getCoverImageUrl().startsWith(System.getProperty("mca.backend.url")));

        cache.downloadChannelCatalogItems(app, cinema);
        // The second request delivers twice: the cached list at once (index 1), then the fresh
        // one, so the count reaches 3.
        GvpBackendHarness.await(() -> recorder.loads.size() == 3);
        assertEquals(items, recorder.loads.get(1));
    }

    @Test
    public void keepsAtMostAPageOfItems() {
        List<ItaasVodCatalogItem> many = new ArrayList<>();
        // Two items more than a page, so both the delivered list and the stored entry must be cut
        // to exactly pageSize.
        for (int i = 0; i < CatalogCache.pageSize + 2; i++) many.add(new ItaasVodCatalogItem());
        cache.notifyOnSuccess(cinema, many);
        assertEquals(CatalogCache.pageSize, recorder.loads.get(0).size());
        assertEquals(CatalogCache.pageSize, cache.vodItemsByChannel.get(cinema.id).size());
    }

    @Test
    public void aFailureIsCachedEmptyAndAnEmptyAnswerArrivesAsAnEmptyList() {
        // A failure calls onVodCatalogFailed and also stores an empty list for the channel.
        new CatalogCache.CatalogRequestListener(cache, cinema).onGvpRequestFailure(new GvpException("sin red"));
        assertSame(cinema, recorder.failed);
        assertTrue(cache.vodItemsByChannel.get(cinema.id).isEmpty());

        new CatalogCache.CatalogRequestListener(cache, cinema).onGvpRequestSuccess(null);
        // Index 0 holds this list, because the failure added nothing to loads; a null answer
        // arrives as an empty list, not null.
        assertTrue(recorder.loads.get(0).isEmpty());
    }

    static final class Recorder implements ChannelVodListener {
        final List<List<ItaasVodCatalogItem>> loads = new ArrayList<>();
        ItaasChannel failed;

        @Override
        public void onVodCatalogLoaded(ItaasChannel channel, List<ItaasVodCatalogItem> playlists) {
            loads.add(playlists);
        }

        @Override
        public void onVodCatalogFailed(ItaasChannel channel) {
            failed = channel;
        }
    }
}
