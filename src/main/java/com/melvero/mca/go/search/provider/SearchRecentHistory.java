/*
 * Writes search queries to a recent-suggestions provider, queries only, and keeps at most
 * maxEntries (20) stored terms whatever limit the caller asks truncateHistory for.
 */
package com.melvero.mca.go.search.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SearchRecentSuggestionsProvider;
import android.provider.SearchRecentSuggestions;

public class SearchRecentHistory extends SearchRecentSuggestions
{
	private static final String TAG = "a";
	
	// Stored history size.
	private int maxEntries = 20;
	
	public SearchRecentHistory(Context context)
	{
		this(context, "cl.movistarplay.searchsuggestionsprovider");
	}
	
	private SearchRecentHistory(Context context, String authority)
	{
		super(context, authority, SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
	}
	
	@Override
  protected void truncateHistory(ContentResolver contentResolver, int maxEntriesUseless)
	{
		// The passed limit is dropped, so trimming always keeps the 20 newest terms.
		super.truncateHistory(contentResolver, maxEntries);
	}
}
