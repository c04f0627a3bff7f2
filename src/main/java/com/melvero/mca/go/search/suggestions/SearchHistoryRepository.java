/*
 * Reads and clears the recent search terms held by the suggestions provider, going through the
 * content resolver with URIs under the provider's authority.
 */
package com.melvero.mca.go.search.suggestions;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryRepository
{
	public static Uri suggestionsUri;
	private static Uri searchQueryUri;
	
	public ContentResolver contentResolver;

	private static final String TAG = "a"; 
	
	public SearchHistoryRepository(Context context)
	{
		contentResolver = context.getContentResolver();
		// The URIs are static but assigned in every constructor call, so each new instance
		// overwrites the shared values.
		searchQueryUri = Uri.parse("content://cl.movistarplay.searchsuggestionsprovider/search_suggest_query");
		suggestionsUri = Uri.parse("content://cl.movistarplay.searchsuggestionsprovider/suggestions");
	}

	public final List<String> getHistoryTerms()
	{
    List<String> historyTermsList = new ArrayList<>();
		String[] projection = {"suggest_intent_query" };
		String selection = " ?";
		String[] selectionArgs = {""};
		String sortOrder = null;
		Cursor cursor = contentResolver.query(searchQueryUri, projection, selection, selectionArgs, sortOrder);
		
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				historyTermsList.add(cursor.getString(cursor.getColumnIndex("suggest_text_1")));
			}
			
			// A null cursor skips this block and yields an empty list.
			cursor.close();
		} 
		
		return historyTermsList;
	}
	
	public final boolean clearHistory() 
	{
		// Returns true only when at least one row was deleted, so clearing an already empty
		// history returns false.
		return contentResolver.delete(suggestionsUri, null, null) != 0;
	}
}
