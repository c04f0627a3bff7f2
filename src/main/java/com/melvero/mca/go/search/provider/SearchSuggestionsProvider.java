/*
 * Content provider that stores recent search queries, queries only, under the same authority
 * string that SearchRecentHistory writes to.
 */
package com.melvero.mca.go.search.provider;

import android.content.SearchRecentSuggestionsProvider;

public class SearchSuggestionsProvider extends SearchRecentSuggestionsProvider
{
  @SuppressWarnings("unused")
  private static final String TAG = "SearchSuggestionsProvider";
  
  public SearchSuggestionsProvider()
  {
    setupSuggestions("cl.movistarplay.searchsuggestionsprovider", DATABASE_MODE_QUERIES);
  }
}
