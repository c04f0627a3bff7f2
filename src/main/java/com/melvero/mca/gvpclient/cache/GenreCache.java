/*
 * Keeps one shared map from parsed numeric pid to genre title, filled asynchronously by a
 * paginated genre request, and turns pid lists into Genre objects named from that map. loadGenres
 * must have finished successfully before either lookup method returns anything. Until then, or
 * after clear, both lookups return null. Pids pass through ChannelIdParser both when stored and
 * when looked up, so the stored keys and the lookup keys are comparable.
 */
package com.melvero.mca.gvpclient.cache;

import android.util.LongSparseArray;

import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.Genre;
import com.melvero.mca.gvpclient.model.itaas.ItaasGenre;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.request.paginated.RequestConstants;
import com.melvero.mca.gvpclient.request.contents.GenreRequest;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Caches genres related to EpgEvents and CPvrPrograms.
 * 
 */
public class GenreCache {

	public static final String TAG = "d";
	
	/**
	 * Stays null until a load returns a non-empty list; each successful load replaces the whole
	 * map rather than merging into it.
	 */
	private static LongSparseArray<String> genresById;
	
	/**
	 * Loads all genres from ITaaS and caches their titles by parsed pid.
	 * 
	 * @param configuration
	 */
	public static void loadGenres(final GvpConfiguration configuration) {
		
		// If this data has already been retrieved, ignore the request
		if (genresById == null || genresById.size() == 0) {
			GenreRequest request = new GenreRequest(configuration, RequestConstants.MAX_LIMIT);
			GVPClient.executePaginated(request, 3600000L, true, new GvpRequestListener() {
				
				@Override
				public void onGvpRequestSuccess(Object response) {
					@SuppressWarnings("unchecked")
					GVPPaginatedList<ItaasGenre> data = (GVPPaginatedList<ItaasGenre>) response;
					
					// A null or empty response leaves the map as it was, so the guard in
					// loadGenres lets a later call try again.
					if (data.list != null && data.list.size() > 0) {
						genresById = new LongSparseArray<String>(data.list.size());
						
						// If two genres parse to the same pid, the later one overwrites the
						// earlier title.
						for (ItaasGenre genre : data.list) {
							long pid = ChannelIdParser.parseChannelId(genre.pid);
							genresById.put(pid, genre.title);
						}
					}
				}
				
				// A failure changes nothing, so the next loadGenres call requests again.
				@Override
				public void onGvpRequestFailure(GvpException error) {
				}
			});
		}
		
	}

	
	/**
	 * @param pids
	 * @return List<Genre>
	 */
	public static List<Genre> getGenresByPids(List<String> pids) {
		List<Genre> genres = null;
		
		// Returns null, not an empty list, for null or empty input or an unloaded cache, so
		// callers must check for null.
		if (pids != null && !pids.isEmpty() && genresById != null && genresById.size() != 0) {
			List<Long> parsedPids = new ArrayList<Long>();
			
			for (String pid : pids) {
				parsedPids.add(ChannelIdParser.parseChannelId(pid));
			}
			
			genres = toGenres(parsedPids);
		}
		
		return genres;
	}
	
	
	/**
	 * @param pids
	 * @return List<Genre>
	 */
	public static List<Genre> getGenresFromPidString(String pids) {
		List<Genre> genres = null;
		
		// An empty string is not rejected here; if parseChannelIds yields an empty list, toGenres
		// returns null.
		if (pids != null && genresById != null && genresById.size() != 0) {
			List<Long> parsedPids = ChannelIdParser.parseChannelIds(pids);
			genres = toGenres(parsedPids);
		}
		
		return genres;
	}
	
	
	/**
	 * @param pids
	 * @return List<Genre>
	 */
	private static List<Genre> toGenres(List<Long> pids) {
		List<Genre> genres = null;
		
		if (pids != null && !pids.isEmpty() && genresById != null && genresById.size() != 0) {
			genres = new ArrayList<Genre>();
			
			// One Genre per input pid, in input order, with duplicates kept; a pid missing from
			// the map gives a Genre whose name is null. For example, pids [5, 99] with only 5
			// cached give two Genres, and the second has a null name.
			for (Long pid : pids) {
				Genre genre = new Genre();
				genre.name = genresById.get(pid);
				genres.add(genre);
			}
		}
		
		return genres;
	}
	
	
	/**
	 * Setting the field to null makes the next loadGenres call fetch again.
	 */
	public static void clear() {
		if (genresById != null) {
			genresById.clear();
			genresById = null;
		}
	}
	
}
