/*
 * Keeps an in-memory cache of the user's playback resume positions from the GVP backend, split
 * into movie entries keyed by movie id and item entries keyed by item id text, each stored with
 * the sync timestamp it was downloaded at. A fetch first asks the injected timestamp use case
 * whether resumes changed since that timestamp. It then either downloads the full list after a
 * trusted-device sign-in, reuses the cache, or reports failure. Results go to the calling listener
 * first and then to each registered listener. Saving a playback position writes it to the backend
 * and, on success, zeroes both timestamps and starts a fresh fetch of the matching cache.
 */
package com.melvero.mca.go.player.resume

import android.util.LongSparseArray
import com.melvero.mca.go.di2.DispatcherModule
import com.melvero.mca.go.common.media.ContentItem
import com.melvero.mca.go.player.track.TrackSelector
import com.melvero.mca.go.user.resume.ItemResumeListener
import com.melvero.mca.go.user.resume.ResumeDataListener
import com.melvero.mca.gvpclient.GVPClient
import com.melvero.mca.gvpclient.GvpSession
import com.melvero.mca.gvpclient.GvpSessionListener
import com.melvero.mca.gvpclient.model.ItemResumeData
import com.melvero.mca.gvpclient.model.ResumeData
import com.melvero.mca.gvpclient.model.UserTimestamps
import com.melvero.mca.gvpclient.model.interfaces.ResumeItem
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList
import com.melvero.mca.gvpclient.model.type.ItemType
import com.melvero.mca.gvpclient.repositories.user.SyncState
import com.melvero.mca.gvpclient.request.GvpRequestListener
import com.melvero.mca.gvpclient.request.GvpResponse
import com.melvero.mca.gvpclient.request.paginated.RequestConstants
import com.melvero.mca.gvpclient.request.playback2.GetMovieResumeDataRequest
import com.melvero.mca.gvpclient.request.playback2.GetUserResumeDataRequest
import com.melvero.mca.gvpclient.request.playback2.ItemResumeDataRequest
import com.melvero.mca.gvpclient.request.playback2.SetItemResumeDataRequest
import com.melvero.mca.gvpclient.request.playback2.SetMovieResumeDataRequest
import com.melvero.mca.gvpclient.throwables.gvp.GvpException
import com.melvero.mca.gvpclient.timestamp.TimestampRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import com.octo.android.robospice.request.listener.RequestListener
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Holds shared mutable state as a singleton and pulls its timestamp use case and coroutine scope
 * from Koin, so Koin must be started before the first fetch.
 */
object ResumeDataManager : KoinComponent{

    val logTag = javaClass.simpleName

    private const val initialPage = 0
    /**
     * Size of the page 0 request that every paginated download in this object starts from.
     */
    private val pageSize = RequestConstants.SMALL_LIMIT
    /**
     * Passed to executePaginated as its timestamp argument in both downloads.
     */
    private val unsetTimestamp = -1L

    /**
     * Movie resume cache keyed by movieId; null until the first successful download or anonymous
     * session, and replaced whole, never merged, on each download.
     */
    var resumeData: LongSparseArray<ResumeData?>? = null
    /**
     * Timestamp the movie cache was downloaded at; it is the since value for the next sync check,
     * and 0 after resetTimestamps.
     */
    var resumeDataTimestamp = 0L

    /**
     * Item resume cache keyed by itemId as text, so lookups must use the same toString form; null
     * until the first load.
     */
    var itemResumeData : HashMap<String?, ItemResumeData?>? = null
    var itemResumeDataTimestamp = 0L

    /**
     * Listeners added through a fetch with addListener true; each one hears every later fetch
     * result, not only the results of its own calls.
     */
    private val resumeListeners = ArrayList<ResumeDataListener>()
    private val itemResumeListeners = ArrayList<ItemResumeListener>()
    /**
     * The same instance serves both fetch kinds, reconfigured with setSince and setType right
     * before each fetchState.
     */
    private val userTimestampUseCase: TimestampRequest by inject()
    private val mainScope: CoroutineScope by inject(DispatcherModule.mainScopeQualifier)

    /**
     * Zeroing the timestamps makes the next sync check pass 0 instead of the last download's
     * timestamp, which is how a saved position forces a refetch.
     */
    @JvmStatic
    private fun resetTimestamps() {
        resumeDataTimestamp = 0L
        itemResumeDataTimestamp = 0L
    }

    /**
     * Gives the caller one resume entry: items come from a fresh item-cache sync, while movies are
     * requested directly and are not cached here.
     */
    @JvmStatic
    fun loadItemResumeData(item: ContentItem, callback:ResumeCallback) {
        if (item.isItem){
            requestItemsResumeData (object : ItemResumeListener {
                override fun onItemResumeSuccess(itemResume: HashMap<String?, ItemResumeData?>?) {
                    // The map is keyed by itemId text, so an item with id 7 is found under "7"; a
                    // missing entry reaches the callback as null rather than as an error.
                    callback.onResumeItem(itemResume?.get(item.id.toString()) as ResumeItem?)
                }

                override fun onItemResumeFailure() {
                    callback.onError("GetUserItemsResumeData", null)
                }
            })
        } else{
            // Movie lookups need a signed-in session; a sign-in failure reaches the callback
            // together with its exception.
            GVPClient.signInTrustedDevice(getKoin().get(), object : GvpSessionListener {
                override fun onSessionReady(session: GvpSession) {
                    requestMovieResumeData(session, item, callback)
                }

                override fun onSessionError(sessionErrorException: GvpException) {
                    callback.onError("PlayOnGetMovie: ", sessionErrorException)
                }
            })
        }
    }

    /**
     * Saves the current position and the selected audio and subtitle tracks after signing in; only
     * errors reach errorCallback, while success just refreshes a cache.
     */
    @JvmStatic
    fun fetchPlaybackResumeData(item: ContentItem, trackSelector: TrackSelector, position: Int, errorCallback:ErrorCallback) {
        GVPClient.signInTrustedDevice(getKoin().get(), object : GvpSessionListener {
            override fun onSessionReady(session: GvpSession) {
                requestPlaybackResumeData(session, item, trackSelector, position, errorCallback)
            }

            override fun onSessionError(sessionErrorException: GvpException) {
                errorCallback.onError(null, sessionErrorException)
            }
        })
    }

    // /////////////////////////////////////////////////////////
    // region Resume Data (User)
    // /////////////////////////////////////////////////////////
    @JvmStatic
    fun removeResumeListener(listener: ResumeDataListener?) {
        // Removing a listener that was never registered changes nothing.
        resumeListeners.remove(listener)
    }

    /**
     * Synchronize user resume data and notify [resumeListener] without registering it.
     */
    @JvmStatic
    @Synchronized
    fun addResumeListener(resumeListener: ResumeDataListener?) {
        fetchUserResumeData(resumeListener, false)
    }

    /**
     * Fetch resume data for the current user and notify [resumeListener] and the registered listeners.
     */
    @JvmStatic
    @Synchronized
    fun fetchUserResumeData(resumeListener: ResumeDataListener?, addListener: Boolean) {

        // Null resume check.
        resumeListener ?: return

        // Registration is by equality and skipped for duplicates, so a listener is stored at most
        // once however often it fetches.
        if (addListener && !resumeListeners.contains(resumeListener)) resumeListeners.add(resumeListener)

        // Synchronized covers only registration and the launch; the sync check and any download
        // finish later, so two overlapping fetches can both download and the later reply replaces
        // the cache.
        mainScope.launch {
            // Both user and item fetches ask with the RESUMES type, but each passes its own stored
            // timestamp.
            val syncState = userTimestampUseCase
                .setSince(resumeDataTimestamp)
                .setType(UserTimestamps.UserTimestampType.RESUMES).fetchState()


            when (syncState) {
                is SyncState.TimestampState -> {
                    // Downloads and then stores the returned timestamp, so with 500 stored and 800
                    // returned, the next check passes 800.
                    downloadResumeData(this@ResumeDataManager, resumeListener, syncState.timestamp)
                }
                is SyncState.AnonymousState -> {
                    // The anonymous state downloads only when nothing is cached yet and keeps the
                    // old timestamp; otherwise the cached map is handed out without a request.
                    if (resumeData == null) {
                        downloadResumeData(this@ResumeDataManager, resumeListener, resumeDataTimestamp)
                    } else {
                        notifyResumeListener(resumeListener)
                    }
                }
                is SyncState.IdleState -> {
                    // The idle state fails the caller and all registered listeners without
                    // touching the cache.
                    notifyResumeFailureListeners(resumeListener)
                }
            }
        }
    }

    private fun notifyResumeListener(resumeListener: ResumeDataListener) {
        notifyResumeSuccessListeners(resumeListener)
    }

    /**
     * Calls the caller first, then a copy of the registered list so listeners may remove
     * themselves during the callback. The caller is skipped by identity, so with A calling while A
     * and B are registered, A hears once and B once.
     */
    private fun notifyResumeSuccessListeners(resumeListener: ResumeDataListener) {
        resumeListener.onResumeDataSuccess(resumeData)
        val resumeListeners = ArrayList<ResumeDataListener>(resumeListeners)
        for (l in resumeListeners) {
            l ?: continue
            if (l !== resumeListener) {
                l.onResumeDataSuccess(resumeData)
            }
        }
    }

    /**
     * Uses the same fan-out as success: the caller first, then a snapshot of the registered
     * listeners without the caller.
     */
    private fun notifyResumeFailureListeners(resumeListener: ResumeDataListener) {
        resumeListener.onResumeDataFailure()
        val resumeListeners = ArrayList<ResumeDataListener>(resumeListeners)
        for (l in resumeListeners) {
            l ?: continue
            if (l !== resumeListener) {
                l.onResumeDataFailure()
            }
        }
    }
    // endregion

    // /////////////////////////////////////////////////////////
    // region Resume Data (Item)
    // /////////////////////////////////////////////////////////
    @JvmStatic
    fun removeItemResumeListener(itemResumeListener: ItemResumeListener?) {
        itemResumeListeners.remove(itemResumeListener)
    }

    /**
     * Synchronize item resume data and notify [itemResumeListener] without registering it.
     */
    @Synchronized
    private fun requestItemsResumeData(itemResumeListener: ItemResumeListener?) {
        // Passes false, so one-off reads and post-save refreshes get the result without joining
        // the broadcast list.
        fetchItemsResumeData(itemResumeListener, false)
    }

    /**
     * Fetch item resume data for the current user and notify [itemResumeListener] and the registered listeners.
     */
    @Synchronized
    fun fetchItemsResumeData(itemResumeListener: ItemResumeListener?, addListener: Boolean) {
        // A null listener makes the call a no-op, so nothing is registered or fetched.
        itemResumeListener ?: return

        if (addListener && !itemResumeListeners.contains(itemResumeListener)) itemResumeListeners.add(itemResumeListener)

        mainScope.launch {
            val syncState = userTimestampUseCase
                .setSince(itemResumeDataTimestamp)
                .setType(UserTimestamps.UserTimestampType.RESUMES).fetchState()


            when (syncState) {
                is SyncState.TimestampState -> {
                    downloadItemsResumeData(this@ResumeDataManager, itemResumeListener, syncState.timestamp)
                }
                is SyncState.AnonymousState -> {
                    // With a cache present, the anonymous state answers from memory and sends no
                    // request.
                    if (itemResumeData == null) {
                        downloadItemsResumeData(this@ResumeDataManager, itemResumeListener, itemResumeDataTimestamp)
                    } else {
                        itemResumeListener?.let { notifyItemResumeListener(it) }
                    }

                }
                is SyncState.IdleState -> {
                    // Item fetch failures go to the caller and to all registered item listeners,
                    // leaving the item cache unchanged.
                    notifyItemFailureListeners(itemResumeListener)
                }
            }
        }
    }

    /**
     * Follows the same fan-out rules as the movie listeners: the caller first, a copied list, and
     * the caller skipped by identity.
     */
    private fun notifyItemSuccessListeners(itemResumeListener: ItemResumeListener?) {
        itemResumeListener?.onItemResumeSuccess(itemResumeData)
        val itemResumeListeners = ArrayList<ItemResumeListener>(itemResumeListeners)
        for (l in itemResumeListeners) {
            l ?: continue
            if (l !== itemResumeListener) {
                l.onItemResumeSuccess(itemResumeData)
            }
        }
    }

    private fun notifyItemFailureListeners(itemResumeListener: ItemResumeListener?) {
        itemResumeListener?.onItemResumeFailure()
        val itemResumeListeners = java.util.ArrayList<ItemResumeListener>(itemResumeListeners)
        for (l in itemResumeListeners) {
            l ?: continue
            if (l !== itemResumeListener) {
                l.onItemResumeFailure()
            }
        }
    }
    // endregion

    // /////////////////////////////////////////////////////////
    // region Resume Data (VOD)
    // /////////////////////////////////////////////////////////
    @JvmStatic
    private fun requestMovieResumeData(session: GvpSession, contentItem: ContentItem, callback: ResumeCallback) {
        // Each movie lookup is a direct backend request; the request URL serves as the error label
        // passed to the callback.
        val request = GetMovieResumeDataRequest(session, contentItem.id)
        val requestName = request.url
        GVPClient.executeWithListener(request, object : GvpRequestListener<ResumeData?>() {
            override fun onGvpRequestSuccess(data: ResumeData?) {
                // The cast hands a movie ResumeData to the callback as a ResumeItem, so both
                // lookup paths deliver the same type.
                callback.onResumeItem(data as ResumeItem?)
            }

            override fun onGvpRequestFailure(exception: GvpException) {
                callback.onError(requestName, exception)
            }
        } as RequestListener<GvpResponse<ResumeData>>)
    }
    // endregion

    // /////////////////////////////////////////////////////////
    // region Resume Data (Playback)
    // /////////////////////////////////////////////////////////
    private fun requestPlaybackResumeData(session: GvpSession, contentItem: ContentItem, trackSelector: TrackSelector, position: Int, errorCallback: ErrorCallback) {
        // Items and movies are saved through different requests. Items use type REC and the audio
        // and subtitle selections as given, while movies use the subtitle id from findSubtitleId
        // converted to Long.
        if (contentItem.isItem){
            val setItemResumeDataRequest = SetItemResumeDataRequest(session, contentItem.id, ItemType.REC, position, trackSelector.selectedAudio, trackSelector.selectedSubtitle)
            val requestName = setItemResumeDataRequest.url
            GVPClient.executeWithListener(setItemResumeDataRequest, object : GvpRequestListener<Boolean?>() {
                override fun onGvpRequestSuccess(t: Boolean?) {
                    // After an item save succeeds, only the item cache is rebuilt; the movie cache
                    // stays as it was.
                    initResumeData(this@ResumeDataManager)
                }

                override fun onGvpRequestFailure(exception: GvpException) {
                    errorCallback.onError(requestName, exception)
                }
            } as RequestListener<GvpResponse<Boolean>>)
        } else {
            val setResumeDataRequest = SetMovieResumeDataRequest(session, contentItem.id.toString(), position, trackSelector.findSubtitleId().toLong(), trackSelector.selectedAudio)
            val requestName = setResumeDataRequest.url
            GVPClient.executeWithListener(setResumeDataRequest, object : GvpRequestListener<Boolean?>() {
                override fun onGvpRequestSuccess(t: Boolean?) {
                    // After a movie save succeeds, only the movie cache is rebuilt, through
                    // addResumeListener with a throwaway listener.
                    refreshResumeData()
                }

                override fun onGvpRequestFailure(exception: GvpException) {
                    errorCallback.onError(requestName, exception)
                }
            } as RequestListener<GvpResponse<Boolean>>)
        }
    }
    // endregion

    fun initResumeData(manager: ResumeDataManager) {
        // Zeroing first makes the sync check start from 0. Since the empty listener is not
        // registered, only the already registered item listeners see the outcome.
        resetTimestamps()
        manager.requestItemsResumeData(object : ItemResumeListener {
            override fun onItemResumeSuccess(itemResumeData: HashMap<String?, ItemResumeData?>?) {}
            override fun onItemResumeFailure() {}
        })
    }

    fun refreshResumeData() {
        // The throwaway listener is not registered, so the refreshed movie data reaches only
        // listeners registered earlier.
        resetTimestamps()
        addResumeListener(object : ResumeDataListener {
            override fun onResumeDataSuccess(resumeData: LongSparseArray<ResumeData?>?) {}
            override fun onResumeDataFailure() {}
        })
    }

    //region - Download resume data
    @JvmStatic
    fun downloadResumeData(manager: ResumeDataManager, listener: ResumeDataListener, userTimestamp: Long) {
        // Every download signs in first; a sign-in error reports failure to the caller and all
        // registered movie listeners.
        GVPClient.signInTrustedDevice(manager.getKoin().get(), object : GvpSessionListener {
            override fun onSessionReady(session: GvpSession) {
                loadUserResumeData(session, listener, userTimestamp)
            }

            override fun onSessionError(sessionErrorException: GvpException) {
                notifyResumeFailureListeners(listener)
            }
        })
    }

    @JvmStatic
    fun loadUserResumeData(session: GvpSession, listener: ResumeDataListener, userTimestamp:Long){

        // Anonymous sessions skip the request and store an empty cache with the given timestamp,
        // so listeners get an empty map rather than null.
        if (session.isAnonymousSession) {
            resumeDataTimestamp = userTimestamp
            resumeData = LongSparseArray()
            notifyResumeSuccessListeners(listener)
        } else {
            // State changes only in the success callback, so a failed download keeps the previous
            // cache and timestamp.
            GVPClient.executePaginated(GetUserResumeDataRequest(session, initialPage, pageSize), unsetTimestamp, true, object : GvpRequestListener<GVPPaginatedList<ResumeData?>?>() {
                override fun onGvpRequestSuccess(data: GVPPaginatedList<ResumeData?>?) {
                    resumeDataTimestamp = userTimestamp
                    // The map is rebuilt from scratch; if two entries share a movieId, the later
                    // one in the list wins.
                    resumeData = LongSparseArray()
                    data?.list?.let {
                        for (resumeData in it) {
                            // The qualifier is needed because the loop variable shadows the
                            // property named resumeData.
                            this@ResumeDataManager.resumeData?.put(resumeData!!.movieId, resumeData)
                        }
                    }
                    notifyResumeListener(listener)
                }

                override fun onGvpRequestFailure(exception: GvpException) {
                    notifyResumeFailureListeners(listener)
                }
            })
        }
    }

    @JvmStatic
    fun downloadItemsResumeData(manager: ResumeDataManager, listener: ItemResumeListener, userTimestamp: Long) {
        // Mirrors the movie download: sign in first, and on a sign-in error fail the caller and
        // every registered item listener.
        GVPClient.signInTrustedDevice(manager.getKoin().get(), object : GvpSessionListener {
            override fun onSessionReady(session: GvpSession) {
                loadUserItemsResumeData(session, listener, userTimestamp)
            }

            override fun onSessionError(sessionErrorException: GvpException) {
                notifyItemFailureListeners(listener)
            }
        })
    }

    @JvmStatic
    fun loadUserItemsResumeData(session: GvpSession, listener: ItemResumeListener, userTimestamp:Long){

        // Anonymous sessions take the same shortcut for items: an empty map, the given timestamp,
        // and success sent to all listeners.
        if (session.isAnonymousSession) {
            itemResumeDataTimestamp = userTimestamp
            itemResumeData = HashMap()
            notifyItemSuccessListeners(listener)
        } else {
            GVPClient.executePaginated(ItemResumeDataRequest(session, initialPage, pageSize), unsetTimestamp, true, object : GvpRequestListener<GVPPaginatedList<ItemResumeData?>?>() {
                override fun onGvpRequestSuccess(data: GVPPaginatedList<ItemResumeData?>?) {
                    itemResumeDataTimestamp = userTimestamp
                    itemResumeData = HashMap()
                    data?.list?.let {
                        for (itemResumeData in it) {
                            // Keyed by itemId text to match the lookup in loadItemResumeData; a
                            // repeated itemId keeps the last entry.
                            this@ResumeDataManager.itemResumeData?.put(itemResumeData!!.itemId.toString(), itemResumeData)
                        }
                    }
                    notifyItemResumeListener(listener)
                }

                override fun onGvpRequestFailure(exception: GvpException) {
                    notifyItemFailureListeners(listener)
                }
            })
        }
    }

    /**
     * Serves as the public entry to the item success fan-out, used both by the cached anonymous
     * path and after downloads.
     */
    fun notifyItemResumeListener(listener: ItemResumeListener){
        notifyItemSuccessListeners(listener)
    }
    // endregion
}
