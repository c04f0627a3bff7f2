/*
 * Checks SectionCache, whose listener is a WeakReference field the test sets directly to a
 * Recorder held strongly by the test. setUp starts the harness and Koin, signs in, and clears the
 * singleton cache. FetchSectionsTask.run is called on the test thread, but its sections arrive
 * asynchronously, so the tests wait on the Recorder's count. putSections and
 * SectionRequestListener are called directly to check page trimming, null lists and failures
 * without a request.
 */
package com.melvero.mca.go.home.managers.sections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.melvero.mca.go.home.HomeKoin;
import com.melvero.mca.go.home.managers.sections.listeners.SectionsListener;
import com.melvero.mca.gvpclient.GvpBackendHarness;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;
import com.melvero.mca.gvpclient.model.itaas.ItaasSection;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The sections of a recommendation page, as the home loads them against the backend stand-in, and
 * the cache's rules: at most a page of sections, a failure cached as an empty entry, cached
 * sections served before the refresh.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SectionCacheTest {
    private Application app;
    private SectionCache cache;
    private final Recorder recorder = new Recorder();
    /**
     * The page's id keys its entry in sectionsByChannel.
     */
    private final ItaasChannel page = new ItaasChannel();

    @Before
    public void setUp() throws Exception {
        app = GvpBackendHarness.start();
        HomeKoin.start();
        GvpBackendHarness.signIn(app);
        cache = SectionCache.getInstance();
        cache.clear();
        // The recorder field keeps the Recorder reachable, so this weak reference stays valid for
        // the whole test.
        cache.listener = new WeakReference<SectionsListener>(recorder);
        page.id = 108;
        page.title = "Recomendados";
    }

    @After
    public void tearDown() throws Exception {
        // Cleared before the harness stops, so no later delivery reaches this test's Recorder.
        cache.listener = null;
        GvpBackendHarness.stop();
    }

    @Test
    public void loadsThePageSectionsForTheUserThenServesThemFromTheCacheFirst() throws Exception {
        new SectionCache.FetchSectionsTask(cache, page, "PAGE_108").run();
        GvpBackendHarness.await(() -> recorder.loads.size() == 1);
        List<ItaasSection> sections = recorder.loads.get(0);
        // The harness serves a first section titled "Destacados" with four items.
        assertEquals("Destacados", sections.get(0).sectionTitle);
        assertEquals(4, sections.get(0).list.size());
        assertTrue(sections.get(0).list.get(0).getCoverImageUrl().startsWith(System.getProperty("mca.backend.url")));
        assertEquals("Próximos estrenos", sections.get(sections.size() - 1).sectionTitle);
        // The last section is kept in the list even though it has no items.
        assertTrue(sections.get(sections.size() - 1).list.isEmpty());

        // Asked again, the cached sections arrive at once and the fresh ones after them.
        new SectionCache.FetchSectionsTask(cache, page, "PAGE_108").run();
        // One load from the first fetch, then the cached and the fresh lists from the second
        // fetch, make three.
        GvpBackendHarness.await(() -> recorder.loads.size() == 3);
        assertEquals(sections.size(), recorder.loads.get(1).size());
        // The cached and the fresh lists both match the first load's size.
        assertEquals(sections.size(), recorder.loads.get(2).size());
    }

    @Test
    public void keepsAtMostAPageOfSectionsAndANullListAsNull() {
        List<ItaasSection> many = new ArrayList<>();
        // Three sections more than a page, trimmed to exactly pageSize both in the delivered list
        // and in the stored entry.
        for (int i = 0; i < SectionCache.pageSize + 3; i++) many.add(new ItaasSection());
        cache.putSections(page, many);
        assertEquals(SectionCache.pageSize, recorder.loads.get(0).size());
        assertEquals(SectionCache.pageSize, cache.sectionsByChannel.get(page.id).size());

        // Unlike the catalog cache, a null list is delivered as null and stored as null.
        cache.putSections(page, null);
        assertNull(recorder.loads.get(1));
        // The default argument is not what comes back, so the key is present and holds null rather
        // than being absent.
        assertNull(cache.sectionsByChannel.get(page.id, new ArrayList<ItaasSection>()));
    }

    @Test
    public void aFailedRequestLeavesAnEmptyEntryThatIsNotServed() throws Exception {
        // A failure calls onSectionsFailed and stores an empty list for the page.
        new SectionCache.SectionRequestListener(cache, page).onGvpRequestFailure(new GvpException("sin red"));
        assertSame(page, recorder.failed);
        assertTrue(cache.sectionsByChannel.get(page.id).isEmpty());

        // The empty entry is not served as a result: only the fresh sections arrive.
        new SectionCache.FetchSectionsTask(cache, page, "PAGE_108").run();
        // Only one load arrives, so the empty entry left by the failure was not delivered as a
        // cached result first.
        GvpBackendHarness.await(() -> recorder.loads.size() == 1);
        assertFalse(recorder.loads.get(0).isEmpty());
    }

    static final class Recorder implements SectionsListener {
        final List<List<ItaasSection>> loads = new ArrayList<>();
        ItaasChannel failed;

        @Override
        public void onSectionsLoaded(ItaasChannel channel, List<ItaasSection> sectionsList) {
            loads.add(sectionsList);
        }

        @Override
        public void onSectionsFailed(ItaasChannel channel) {
            failed = channel;
        }
    }
}
