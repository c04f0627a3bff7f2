package com.melvero.mca.go.search.suggestions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.melvero.mca.go.search.provider.SearchRecentHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

/**
 * Recent searches: the search screen stores each query through the suggestions provider, and the
 * toolbar reads them back as suggestions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchHistoryRepositoryTest {

    @Test
    public void aRecentQueryComesBackAsASuggestionUntilTheHistoryIsCleared() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SearchRecentHistory recentQueries = new SearchRecentHistory(app);
        SearchHistoryRepository history = new SearchHistoryRepository(app);

        recentQueries.saveRecentQuery("Noticias de la noche", null);
        awaitTerms(history, "Noticias de la noche", 1);
        recentQueries.saveRecentQuery("Fútbol", null);
        // An empty query is never stored.
        recentQueries.saveRecentQuery("", null);

        List<String> terms = awaitTerms(history, "Fútbol", 2);
        // The newest query comes first.
        assertEquals("Fútbol", terms.get(0));
        assertEquals("Noticias de la noche", terms.get(1));

        assertTrue(history.clearHistory());
        assertTrue(history.getHistoryTerms().isEmpty());
        assertFalse(history.clearHistory());
    }

    @Test
    public void onlyTheTwentyNewestQueriesAreKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SearchRecentHistory recentQueries = new SearchRecentHistory(app);
        SearchHistoryRepository history = new SearchHistoryRepository(app);

        for (int i = 0; i < 25; i++) {
            recentQueries.saveRecentQuery("consulta " + i, null);
            awaitTerms(history, "consulta " + i, Math.min(i + 1, 20));
        }
        List<String> terms = history.getHistoryTerms();
        assertEquals(20, terms.size());
        assertEquals("consulta 24", terms.get(0));
        assertFalse(terms.contains("consulta 4"));
    }

    /**
     * The provider stores a query on a worker thread: waits until the history holds it and has that
     * many terms, then
     * moves the clock on, so that the next query is stored with a later time.
     */
    private static List<String> awaitTerms(SearchHistoryRepository history, String query, int count)
            throws Exception {
        long end = System.currentTimeMillis() + 10000;
        List<String> terms = history.getHistoryTerms();
        while (terms.size() != count || !terms.contains(query)) {
            if (System.currentTimeMillis() > end) fail("stored " + terms);
            Thread.sleep(10);
            terms = history.getHistoryTerms();
        }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        return terms;
    }
}
