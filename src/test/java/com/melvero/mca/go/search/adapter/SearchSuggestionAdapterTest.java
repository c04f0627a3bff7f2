/*
 * Checks SearchSuggestionAdapter against recent queries stored through SearchRecentHistory and
 * read back by SearchHistoryRepository. Each test saves queries and polls the repository until
 * they show up. It then builds the adapter, which already lists the stored history. assertRow
 * reads a row as a Cursor: column 1 is the term, and column 2 is "true" or "false" for whether the
 * term is in the history.
 */
package com.melvero.mca.go.search.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cl.movistarplay.R;

import com.melvero.mca.go.search.provider.SearchRecentHistory;
import com.melvero.mca.go.search.suggestions.SearchHistoryRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The toolbar's suggestion list: recent searches first, then the terms the backend suggests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchSuggestionAdapterTest {

    @Test
    public void recentQueriesAreSuggestedAndMarkedAsHistory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new SearchRecentHistory(app).saveRecentQuery("Noticias", null);
        SearchHistoryRepository history = new SearchHistoryRepository(app);
        // The deadline is 10 seconds; the loop ends as soon as any term is stored, and a timeout
        // is left for the assertions below to report.
        long end = System.currentTimeMillis() + 10000;
        while (history.getHistoryTerms().isEmpty() && System.currentTimeMillis() < end) Thread.sleep(10);

        SearchSuggestionAdapter adapter = new SearchSuggestionAdapter(app);
        assertEquals(1, adapter.getCount());
        assertRow(adapter, 0, "Noticias", true);

        // With suggested terms, only those are listed; one the user searched before stays marked.
        adapter.updateView(new ArrayList<>(Arrays.asList("Novela", "Noticias", "Nado", "Noche", "Nieve")), "N");
        // Five terms for the prefix "N" give four rows; "Noticias" keeps its history mark because
        // it was saved above.
        assertEquals(4, adapter.getCount());
        assertRow(adapter, 0, "Novela", false);
        assertRow(adapter, 1, "Noticias", true);
    }

    /** A recent search deleted from the list goes alone: the same words typed in other capitals stay. */
    @Test
    public void deletingARecentQueryKeepsTheOtherRecentQueries() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SearchRecentHistory recent = new SearchRecentHistory(app);
        recent.saveRecentQuery("noticias", null);
        // Two queries that differ only in capitals are stored as two terms, which is why the wait
        // below is for two.
        recent.saveRecentQuery("Noticias", null);
        SearchHistoryRepository history = new SearchHistoryRepository(app);
        long end = System.currentTimeMillis() + 10000;
        while (history.getHistoryTerms().size() < 2 && System.currentTimeMillis() < end) Thread.sleep(10);

        SearchSuggestionAdapter adapter = new SearchSuggestionAdapter(app);
        // Parent view for getView, so that rows inflate as they would in a list.
        FrameLayout list = new FrameLayout(app);
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if ("Noticias".equals(((TextView) row.findViewById(R.id.text_item_search)).getText().toString())) {
                // The row's image deletes that one query from the history.
                row.findViewById(R.id.image_item_search).performClick();
                // Stops after the delete, since the adapter's rows change with it.
                break;
            }
        }

        // Checked right after the click: the delete reaches both the repository and the adapter
        // without waiting.
        assertEquals(Arrays.asList("noticias"), history.getHistoryTerms());
        assertEquals(1, adapter.getCount());
        assertRow(adapter, 0, "noticias", true);
    }

    private static void assertRow(SearchSuggestionAdapter adapter, int position, String title, boolean inHistory) {
        Cursor row = (Cursor) adapter.getItem(position);
        assertEquals(title, row.getString(1));
        assertEquals(Boolean.toString(inHistory), row.getString(2));
    }
}
