/*
 * Keeps the user's movie tags and current episodes in memory, each with the timestamp of its last
 * sync. Before either list is fetched, TimestampRequest is asked for a SyncState since that stored
 * timestamp. TimestampState forces a fetch under the new timestamp, AnonymousState reuses the
 * cache or fetches when it is empty, and IdleState gives an error or the cached list. Movie tags
 * pass through signInTrustedDevice, then handleMovieTagsResponse, then a paginated request whose
 * listener stores the list and timestamp before calling back. Current episodes are loaded from
 * UserDataRepository inside a coroutine.
 */
package com.melvero.mca.go.user

import android.content.Context
import com.melvero.mca.go.di2.DispatcherModule
import com.melvero.mca.go.user.callback.TagsCallback
import com.melvero.mca.gvpclient.GVPClient
import com.melvero.mca.gvpclient.GvpSession
import com.melvero.mca.gvpclient.GvpSessionListener
import com.melvero.mca.gvpclient.model.CurrentEpisode
import com.melvero.mca.gvpclient.model.MovieTag
import com.melvero.mca.gvpclient.model.UserTimestamps
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList
import com.melvero.mca.gvpclient.model.type.TagType
import com.melvero.mca.gvpclient.repositories.user.SyncState
import com.melvero.mca.gvpclient.repositories.user.UserDataRepository
import com.melvero.mca.gvpclient.request.paginated.RequestConstants
import com.melvero.mca.gvpclient.request.user.GetMoviesTagsRequest
import com.melvero.mca.gvpclient.request.GvpRequestListener
import com.melvero.mca.gvpclient.throwables.gvp.GvpException
import com.melvero.mca.gvpclient.timestamp.TimestampRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.koin.core.KoinComponent
import org.koin.core.get
import org.koin.core.inject

object UserContentManager : KoinComponent {

    private val TAG = UserContentManager::class.java.simpleName

    private val pageStart = 0
    private val pageSize = RequestConstants.SMALL_LIMIT
    private val cacheDuration = -1L

    private var movieTags: ArrayList<MovieTag>? = null
    /**
     * Starts at 0 and is sent as the "since" value of each tag sync, so the first sync asks from
     * 0.
     */
    private var movieTagTimestamp = 0L

    private var currentEpisodes: List<CurrentEpisode>? = null
    private var currentEpisodeTimestamp = 0L

    private val userTimestampUseCase: TimestampRequest by inject()

    /** PREFERENCES CALLBACKS */

    private class MovieTagsCallback(private val callback: TagsCallback,
                                    private val timestamp: Long)
        : GvpSessionListener {
        // The timestamp captured when the listener was built is the one stored once a response
        // arrives.
        override fun onSessionReady(session: GvpSession) {
            handleMovieTagsResponse(session, callback, timestamp)
        }

        override fun onSessionError(error: GvpException?) {
            callback.onError()
        }
    }


    private class MovieTagsRequestCallback(private val callback: TagsCallback,
                                           private val timestamp: Long)
        : GvpRequestListener<GVPPaginatedList<MovieTag>>() {
        /**
         * The cache is replaced by a new list even when the response is null, so a null response
         * leaves an empty list rather than null.
         */
        override fun onGvpRequestSuccess(response: GVPPaginatedList<MovieTag>?) {
            movieTagTimestamp = timestamp
            movieTags = arrayListOf()

            response?.list?.let { movieTags?.addAll(it) }
            callback.onSuccess(movieTags)
        }

        override fun onGvpRequestFailure(error: GvpException?) {
            callback.onError()
        }

    }

    /** SYNCHRONIZED BLOCKS */

    @JvmStatic
    @Synchronized
    fun refreshMovieTags(context: Context?, callback: TagsCallback) {
        // With a null context nothing is launched and the callback is never called.
        if (context != null ) {
            val mainScope = get<CoroutineScope>(DispatcherModule.mainScopeQualifier)
            // @Synchronized only covers starting this coroutine; its body runs later on the main
            // scope outside the lock.
            mainScope.launch {
                val state = userTimestampUseCase
                    .setSince(movieTagTimestamp)
                    .setType(UserTimestamps.UserTimestampType.TAGS)
                    .fetchState()

                when (state) {
                    is SyncState.TimestampState -> fetchMovieTags(context, callback, state.timestamp)
                    is SyncState.AnonymousState -> if (movieTags == null) fetchMovieTags(context, callback, movieTagTimestamp) else callback.onSuccess(movieTags)
                    is SyncState.IdleState -> callback.onError()
                }
            }
        }
    }

    fun fetchMovieTags(context: Context, callback: TagsCallback, timestamp: Long) {
        GVPClient.signInTrustedDevice(context, MovieTagsCallback(callback, timestamp))
    }

    fun handleMovieTagsResponse(session: GvpSession, callback: TagsCallback, timestamp: Long) {
        // An anonymous session stores the timestamp, empties the cache and reports success with
        // null.
        if (session.isAnonymousSession) {
            movieTagTimestamp = timestamp
            movieTags = null
            callback.onSuccess(movieTags)
        }
        else {
            val tagTypesToGet = arrayOf(
                TagType.FAVORITE,
                TagType.FOLLOW,
                TagType.COMPLETED,
                TagType.WATCHED
            )
            // Only the first page, holding up to SMALL_LIMIT tags, is requested.
            val request = GetMoviesTagsRequest(session, tagTypesToGet, pageStart, pageSize)
            GVPClient.executePaginated(request,
                cacheDuration,
                true,
                MovieTagsRequestCallback(callback, timestamp))
        }

    }

    /**
     * Edits the cache locally: every tag matching both movie and type gets the new value,
     * otherwise one tag is appended. Example: with movie 5 FAVORITE "false" cached,
     * updateMovieTag(5, FAVORITE, true) sets it to "true". With no cache, nothing is added and
     * null is returned.
     */
    @JvmStatic
    fun updateMovieTag(movieId: Long, type: TagType, value: Boolean) : List<MovieTag>? {
        var found = false

        movieTags?.let {
            for (movieTag in it) {
                if (movieTag.movieId == movieId && movieTag.tagType == type.value() ) {
                    movieTag.tagValue = value.toString()
                    found = true
                }
            }
            if (!found) {
                val tag = MovieTag()
                tag.movieId = movieId
                tag.tagType = type.value()
                tag.tagValue = value.toString()
                movieTags?.add(tag)
            }
        }
        return movieTags
    }

    @JvmStatic
    fun launchCurrentEpisodesFetch(scope: CoroutineScope) {
        scope.launch { fetchCurrentEpisodes() }
    }

    suspend fun fetchCurrentEpisodes(): List<CurrentEpisode> {
        val state = userTimestampUseCase
            .setSince(currentEpisodeTimestamp)
            .setType(UserTimestamps.UserTimestampType.TAGS)
            .fetchState()

        val episodesToReturn = when (state) {
            is SyncState.TimestampState -> fetchCurrentEpisodesById(state.timestamp)
            is SyncState.AnonymousState -> currentEpisodes ?: fetchCurrentEpisodesById(currentEpisodeTimestamp)
            is SyncState.IdleState -> currentEpisodes
        }

        // A null result, as from IdleState with no cache, becomes an empty list.
        return episodesToReturn ?: listOf()
    }

    suspend fun fetchCurrentEpisodesById(id: Long): List<CurrentEpisode>? {
        // The timestamp is stored after the repository call, so a call that throws leaves it as it
        // was and the next sync asks again.
        currentEpisodes = get<UserDataRepository>().getCurrentEpisodes()
        currentEpisodeTimestamp = id
        return currentEpisodes
    }

    @JvmStatic
    fun resetTimestamps() {
        // Caches are kept, so the next sync asks from 0 while the old lists remain.
        currentEpisodeTimestamp = 0L
        movieTagTimestamp = 0L
    }

    fun clearCache() {
        // Timestamps are kept; with a null cache, an anonymous state then fetches again.
        movieTags = null
        currentEpisodes = null
    }
}
