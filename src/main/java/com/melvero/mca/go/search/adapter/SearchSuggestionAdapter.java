/*
 * Shows up to four rows that mix suggested terms with saved search history, held in a MatrixCursor
 * that is rebuilt on each change. updateView stores the latest suggestions and query, and
 * buildCursor merges them with the history read from SearchHistoryRepository. bindView bolds the
 * query inside each title and posts a SearchEvent on tap. For history rows it also deletes the
 * term through the repository's content resolver, then rebuilds the cursor. swapCursor always
 * reinstalls the adapter's own cursor, so the rows come only from buildCursor.
 */
package com.melvero.mca.go.search.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Typeface;
import android.provider.BaseColumns;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import cl.movistarplay.R;

import com.melvero.mca.go.analytics2.AnalyticsTracker;
import com.melvero.mca.go.events.SearchEvent;
import com.melvero.mca.go.search.suggestions.SearchHistoryRepository;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Cursor adapter that lists suggested terms and terms from the search history.
 */
public class SearchSuggestionAdapter extends SimpleCursorAdapter {
    private static final String TAG = SearchSuggestionAdapter.class.getName();

    private static final StyleSpan BOLD_SPAN = new StyleSpan(Typeface.BOLD);
    /**
     * Row layout is id, title, and a "true"/"false" flag telling bindView whether the title is in
     * history; bindView reads columns 1 and 2 by index, so this order matters.
     */
    private static final String[] PROJECTION_COLUMNS = {
            BaseColumns._ID,
            "SUGGEST_TITLE",
            "SUGGEST_IN_HISTORY"
    };
    private SearchHistoryRepository mSearchHistory;
    private String mQuery;

    /**
     * Null means no suggestion list has been supplied, which is the only case where history terms
     * are added as rows of their own.
     */
    private List<String> mSuggestedTerms;

    /**
     * Last cursor built; swapCursor hands this back whatever cursor it is given.
     */
    private MatrixCursor mCursor;

    public SearchSuggestionAdapter(Context context) {
        super(context, R.layout.item_search, null,
                PROJECTION_COLUMNS,
                null, -1000);
        mSearchHistory = new SearchHistoryRepository(context);
        mSuggestedTerms = null;
        // With no suggestions yet, the first cursor lists history terms only.
        mCursor = buildCursor(mSuggestedTerms);
        changeCursor(mCursor);
    }

    private MatrixCursor buildCursor(List<String> suggestedTerms) {
        List<String> mergedList = new ArrayList<>();
        List<Integer> termFromHistory = new ArrayList<>();

        if (suggestedTerms != null && !suggestedTerms.isEmpty()) {
            mergedList.addAll(suggestedTerms);
        }

        List<String> historyTerms = mSearchHistory.getHistoryTerms();

        if (!historyTerms.isEmpty()) {
            for (int i = 0; i < historyTerms.size(); i++) {
                final String historyTerm = historyTerms.get(i);

                // History terms become rows only when suggestedTerms is null; an empty but
                // non-null list yields no rows at all.
                if (!mergedList.contains(historyTerm) && suggestedTerms == null) {
                    mergedList.add(historyTerm);
                }
                // Records the row index of each history term, or -1 when it is not in the list, so
                // a suggestion that is also in history gets the delete icon. Example: suggestions
                // [a, b] and history [b, c] give rows a and b with indexes [1, -1], so only b is
                // marked as from history.
                termFromHistory.add(mergedList.indexOf(historyTerm));
            }
        }

        MatrixCursor cursor = new MatrixCursor(PROJECTION_COLUMNS);
        for (int i = 0; i < mergedList.size(); i++) {
            String[] columns = new String[PROJECTION_COLUMNS.length];
            // The row position doubles as the _id value.
            columns[0] = Integer.toString(i);
            columns[1] = mergedList.get(i);
            boolean mFromHistory = termFromHistory.contains(i);
            columns[2] = Boolean.toString(mFromHistory);

            cursor.addRow(columns);
        }

        return cursor;
    }

    @Override
    public int getCount() {
        // Caps the list at four rows, or fewer when the cursor holds less.
        int numTerms = 4;

        if (super.getCount() < 4) {
            numTerms = super.getCount();
        }

        return numTerms;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final String title = cursor.getString(1);
        final boolean inHistory = Boolean.parseBoolean(cursor.getString(2));
        // Captured here because the cursor moves on after binding; the click listener sends it to
        // analytics.
        final int position = cursor.getPosition();

        TextView suggestionText = view.findViewById(R.id.text_item_search);
        if ((title != null) && (mQuery != null)) {
            // Case-insensitive search for the first match; the span then covers the query's length
            // from there. For example, query "ma" in "Batman" starts at 3 and bolds characters 3
            // to 5.
            final int startPosition = title.toLowerCase().indexOf(mQuery.toLowerCase());
            if (startPosition >= 0) {
                SpannableStringBuilder ssb = new SpannableStringBuilder(title);
                ssb.setSpan(BOLD_SPAN, startPosition, mQuery.length() + startPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                suggestionText.setText(ssb);
            } else {
                suggestionText.setText(title);
            }
        } else {
            suggestionText.setText(title);
        }

        suggestionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String searchedFrom = inHistory ? "history" : "suggestion";
                AnalyticsTracker.trackSearchHelp(title, position, searchedFrom);
                publishSearch(title);
            }
        });

        ImageView deleteIcon = view.findViewById(R.id.image_item_search);
        if (inHistory) {
            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // the term counts as deleted only when exactly one history row was removed
                    final boolean result = mSearchHistory.contentResolver.delete(SearchHistoryRepository.suggestionsUri,
                            "display1 = ?", new String[]{title}) == 1;
                    if (result) {
                        if (mSuggestedTerms != null) {
                            // Also drops the term from the suggestion list, since buildCursor
                            // reuses that list when refreshing.
                            mSuggestedTerms.remove(title);
                        }
                        refreshCursor();
                    }
                }
            });
            deleteIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space in the row layout.
            deleteIcon.setVisibility(View.INVISIBLE);
        }
    }

    private void refreshCursor() {
        mCursor = buildCursor(mSuggestedTerms);
        changeCursor(mCursor);
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        // Ignores the cursor passed in and swaps in mCursor, so an outside caller swapping cursors
        // cannot replace the rows built here.
        return super.swapCursor(mCursor);
    }

    /**
     * Method to update the suggested terms.
     * @param suggestedTerms Terms to be set as suggestions.
     * @param query          Query to be added.
     */
    public final void updateView(List<String> suggestedTerms, String query) {
        mSuggestedTerms = suggestedTerms;
        mQuery = query;
        refreshCursor();
    }

    /**
     * Null or empty text is dropped; otherwise the trimmed term is posted on the default EventBus
     * to SearchEvent subscribers.
     */
    protected static void publishSearch(String text) {
        if ((text == null) || text.isEmpty()) {
            return;
        }

        EventBus.getDefault().post(new SearchEvent(text.trim()));
    }
}
