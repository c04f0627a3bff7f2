/*
 * Loads a VOD detail screen through a chain of asynchronous GVP requests and passes each result to
 * an EpisodeListView. loadDetail turns a numeric content id into a pid, and loadMovie fetches that
 * catalog item and branches on its type. A movie gets its related contents, while a season or
 * episode is swapped for its series, whose seasons, episodes and their related contents are then
 * loaded in turn. Fields carry state between callbacks: the content id and start time for
 * analytics, the detected type, and the season or episode first opened, which is kept so the
 * series view can preselect it. Completed branches call saveAndReset to report a load end, and
 * failed ones call notifyEmpty or notifyError to report a load error; each of these resets
 * requestTime.
 */
package com.melvero.mca.go.common.detail

import android.util.Log
import com.melvero.mca.go.analytics2.AnalyticsTracker
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.data.download2.EpisodeItem
import com.melvero.mca.go.data.download2.wrapEpisodes
import com.melvero.mca.go.di2.DispatcherModule
import com.melvero.mca.go.user.UserContentManager
import com.melvero.mca.gvpclient.GVPClient
import com.melvero.mca.gvpclient.GvpConfiguration
import com.melvero.mca.gvpclient.model.CurrentEpisode
import com.melvero.mca.gvpclient.model.itaas.ItaasContentType
import com.melvero.mca.gvpclient.model.itaas.ItaasEpisode
import com.melvero.mca.gvpclient.model.itaas.ItaasItem
import com.melvero.mca.gvpclient.model.itaas.ItaasRelatedContent
import com.melvero.mca.gvpclient.model.itaas.ItaasSeason
import com.melvero.mca.gvpclient.model.itaas.ItaasVodCatalogItem
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList
import com.melvero.mca.gvpclient.model.type.MovieType
import com.melvero.mca.gvpclient.request.GvpRequestListener
import com.melvero.mca.gvpclient.request.paginated.RequestConstants
import com.melvero.mca.gvpclient.request.itaas.VodCatalogItemRequest
import com.melvero.mca.gvpclient.request.contents.ItemRequest
import com.melvero.mca.gvpclient.request.related.RelatedContentRequest
import com.melvero.mca.gvpclient.request.paginated.content.children.EpisodeRequest
import com.melvero.mca.gvpclient.request.paginated.content.children.SeasonRequest
import com.melvero.mca.gvpclient.async.LoadCallback
import com.melvero.mca.gvpclient.async.ValueLoader
import com.melvero.mca.gvpclient.throwables.gvp.GvpException
import com.melvero.mca.gvpclient.util.ChannelIdParser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.koin.core.Koin
import org.koin.core.KoinComponent
import org.koin.core.context.GlobalContext
import org.koin.core.get

/**
 * Being a KoinComponent lets the bare get() calls below resolve their dependencies through
 * getKoin, which is the global Koin context.
 */
internal class MovieDetailManager: DetailManager, KoinComponent {
    companion object {
        // Three hours
        private const val CACHE_TIME_MS = 10800000L

        /**
         * The simple name of DetailManager is used here, so log lines show the interface name
         * rather than this class.
         */
        private val TAG: String = DetailManager::class.java.simpleName // Logging LOG_TAG

        /**
         * Sent as episodeId when a season was opened but the user's episode belongs to another
         * season; read only in processCurrentEpisode.
         */
        private var NO_EPISODE_ID = -1
    }

    /**
     * Entry point of a load: it resolves the content id to a pid and hands that pid to loadMovie,
     * which drives the rest of the chain.
     */
    override fun loadDetail(view: EpisodeListView?, contentId: Long) {
        Log.d(TAG, "[getMoviePid] contentId[$contentId]")

        // Clearing the season and episode left by an earlier load keeps loadCurrentEpisode and
        // processCurrentEpisode from preselecting items of another title.
        this.contentId = contentId
        seriesItem = null
        episodeItem = null

        // Server time is used rather than device time, and the same clock is read again at load
        // end or error to give the duration.
        this.requestTime = GvpConfiguration.getServerTimeMillis()
        AnalyticsTracker.trackLoadStart(get(), false, contentId, requestTime)

        // With no configuration nothing can be requested, so the load is reported as an error and
        // the progress is hidden.
        val configuration = GvpConfigManager.getConfiguration() ?: run {
            notifyEmpty(view)
            return
        }

        val request = ItemRequest(configuration, contentId)

        // CACHE_TIME_MS goes to the client with every request in this class.
        GVPClient.executeRequest(request, object : GvpRequestListener<GVPPaginatedList<ItaasItem>>() {
            override fun onGvpRequestSuccess(response: GVPPaginatedList<ItaasItem>?) {
                Log.d(TAG, "[getMoviePid.onGvpRequestSuccess]: response - $response")

                val pagedList: GVPPaginatedList<ItaasItem> = response ?: run {
                    notifyEmpty(view)
                    return
                }

                val catalogItemList = pagedList.list
                // A null or empty list is treated as not found: progress is hidden and no error is
                // shown.
                if (null == catalogItemList || catalogItemList.isEmpty()) {
                    notifyEmpty(view)
                    return
                }

                // Only the first item's pid is used, and any further items are ignored.
                val pid = pagedList.list[0].pid

                Log.d(TAG, "[getMoviePid.onGvpRequestSuccess]: PID - $pid")
                loadMovie(view, pid)
            }

            override fun onGvpRequestFailure(ex: GvpException?) {
                Log.e(TAG, "[getMoviePid.onGvpRequestFailure] Exception: ${ex?.message}")

                notifyEmpty(view)
            }
        }, CACHE_TIME_MS)
    }

    /**
     * A null season is ignored. No current episode is passed, so no episode is marked.
     * saveAndReset then reports the requestTime left by the last load, which is 0 once that load
     * has ended.
     */
    override fun onSeasonSelected(view: EpisodeListView?, simpleSeason: ItaasSeason?) {
        loadEpisodes(view, simpleSeason ?: return, null)
    }

    /**
     * Shared by notifyEmpty and notifyError: it reports the load as failed with an empty reason
     * and resets requestTime to 0.
     */
    private fun clearProgress() {
        val timeEnd = GvpConfiguration.getServerTimeMillis()
        AnalyticsTracker.trackLoadError(get(), false, contentId, "", requestTime, timeEnd)
        requestTime = 0
    }

    /**
     * Used for missing or empty data: hides the progress without showing an error.
     */
    private fun notifyEmpty(view: EpisodeListView?) {
        clearProgress()
        view?.hideProgress()
    }

    /**
     * Used when a later step of the series chain fails: shows the view's error state.
     */
    private fun notifyError(view: EpisodeListView?) {
        clearProgress()
        view?.showError()
    }

    /**
     * Fetches the catalog item for one pid and branches on its type. For a season or episode, it
     * calls itself again with a series pid built from ItaasContentType.SERIE and the item's
     * seriesId.
     */
    private fun loadMovie(view: EpisodeListView?, contentPid: String) {
        Log.d(TAG, "[getMovie] contentPid[$contentPid]")

        val configuration = GvpConfigManager.getConfiguration() ?: run {
            notifyEmpty(view)
            return
        }

        val contentPids = ArrayList<String>()
        contentPids.add(contentPid)

        val request = VodCatalogItemRequest(configuration, contentPids)
        GVPClient.executeRequest(request, object : GvpRequestListener<List<ItaasVodCatalogItem>>() {
            override fun onGvpRequestSuccess(response: List<ItaasVodCatalogItem>?) {
                val ci = response

                Log.d(TAG, "[getMovie.onGvpRequestSuccess]")

                // Only the first catalog item is examined.
                if (null != ci && ci.isNotEmpty()) {
                    val simpleItem = ci[0]
                    Log.d(TAG, "[getMovie.onGvpRequestSuccess] pid: ${simpleItem.pid} title: ${simpleItem.title} type: ${simpleItem.movieType.name}")

                    when(simpleItem.movieType) {
                        MovieType.MOVIE -> {
                            this@MovieDetailManager.movieType = MovieType.MOVIE

                            loadMovieRelatedContents(view, simpleItem)
                        }

                        MovieType.SERIES -> {
                            // After a SEASON or EPISODE hop, this branch runs for the series and
                            // overwrites movieType with SERIES, which is the type saveAndReset
                            // later reports.
                            this@MovieDetailManager.movieType = MovieType.SERIES

                            // The series item is shown at once, before its seasons and episodes
                            // arrive.
                            view?.showCatalogItem(simpleItem)
                            loadCurrentEpisode(view, simpleItem)
                        }

                        MovieType.SEASON -> {
                            this@MovieDetailManager.movieType = MovieType.SEASON
                            // The season item is kept so that processCurrentEpisode can preselect
                            // this season: its id is the season id, also used to test the user's
                            // episode.
                            seriesItem = simpleItem
                            // Load Serie instead of Season
                            loadMovie(view, ItaasContentType.SERIE.value() + simpleItem.seriesId)
                        }

                        MovieType.EPISODE -> {
                            this@MovieDetailManager.movieType = MovieType.EPISODE
                            // Kept so that loadCurrentEpisode uses this episode's ids instead of
                            // fetching the user's current episodes.
                            episodeItem = simpleItem

                            // Load Serie instead of Episode
                            loadMovie(view, ItaasContentType.SERIE.value() + simpleItem.seriesId)
                        }

                        else -> {
                            // An unknown type ends the load as empty.
                            Log.e(TAG, "[getMovie.onGvpRequestSuccess] INVALID TYPE")
                            notifyEmpty(view)
                        }
                    }

                    // Runs for every item fetched here: for the season or episode before the
                    // series hop, again for the series, and also for the invalid type.
                    AnalyticsTracker.trackVodDetail(get(), simpleItem)
                } else {
                    notifyEmpty(view)
                }
            }

            override fun onGvpRequestFailure(ex: GvpException?) {
                Log.e(TAG, "[getMovie.onGvpRequestFailure] Exception: ${ex?.message}")
                notifyEmpty(view)
            }
        }, CACHE_TIME_MS)
    }

    /**
     * Attaches related contents to a movie, then shows it. Both the success and empty outcomes end
     * the load and show the item.
     */
    private fun loadMovieRelatedContents(view: EpisodeListView?, simpleItem: ItaasVodCatalogItem) {
        val pids = ArrayList<String>()
        pids.add(simpleItem.pid)

        val configuration = GvpConfigManager.getConfiguration() ?: run {
            notifyEmpty(view)
            return
        }

        val request = RelatedContentRequest.createDefault(configuration, pids)
        GVPClient.executePaginated(request, CACHE_TIME_MS, true, object : GvpRequestListener<GVPPaginatedList<ItaasRelatedContent>>() {
            override fun onGvpRequestSuccess(response: GVPPaginatedList<ItaasRelatedContent>?) {
                val relatedContentPaginatedList = response
                if (null != relatedContentPaginatedList && !relatedContentPaginatedList.list.isNullOrEmpty()) {
                    // Only entries whose sourcePid parses to the movie's id are attached. For
                    // example, an entry whose parsed id differs from simpleItem.id is skipped.
                    val relatedContentsFiltered = relatedContentPaginatedList.list
                        .filter { relatedContent -> 
                            ChannelIdParser.parseId(relatedContent.sourcePid) == simpleItem.id
                        }

                    relatedContentsFiltered.forEach { relatedContent ->
                        Log.d(TAG, "[getMovieRelatedContents.onGvpRequestSuccess]: " +
                                "Movie[${simpleItem.pid}] relatedContent[${relatedContent.type}]")

                        simpleItem.addRelatedContent(relatedContent)
                    }

                    // The related contents are attached before the item is shown, so the view
                    // receives them with the item.
                    saveAndReset()
                    view?.showCatalogItem(simpleItem)
                } else {
                    saveAndReset()
                    view?.showCatalogItem(simpleItem)
                }
            }

            // On failure the movie is never shown: progress is only hidden.
            override fun onGvpRequestFailure(ex: GvpException?) {
                Log.e(TAG, "[getMovieRelatedContents.onGvpRequestFailure]")
                notifyEmpty(view)
            }
        })
    }


    /**
     * Set only in the EPISODE branch of loadMovie and cleared by loadDetail.
     */
    private var episodeItem: ItaasVodCatalogItem? = null
    /**
     * Despite its name, this holds the season item from the SEASON branch of loadMovie, not a
     * series.
     */
    private var seriesItem: ItaasVodCatalogItem? = null
    /**
     * Picks the episode to mark in the series. An opened episode wins; otherwise the user's
     * current episodes are fetched in a coroutine.
     */
    private fun loadCurrentEpisode(view: EpisodeListView?, simpleItem: ItaasVodCatalogItem) {
        if (null != episodeItem) {
            //have a reference to a current episode. Use that one.
            val currentEpisode = CurrentEpisode()
            // These values describe the episode that was opened, while simpleItem is its series.
            currentEpisode.seriesId = episodeItem?.seriesId!!
            currentEpisode.seasonId = episodeItem?.seasonId!!
            currentEpisode.episodeId = episodeItem?.id!!
            loadSeasons(view, simpleItem, currentEpisode)
        } else {
            // The scope comes from Koin under DispatcherModule.defaultScopeQualifier.
            // processCurrentEpisode runs only after the fetch returns.
            val scope: CoroutineScope = get(DispatcherModule.defaultScopeQualifier)

            // The launch returns at once, so loadCurrentEpisode finishes before the seasons are
            // requested.
            scope.launch{
                val list = UserContentManager.fetchCurrentEpisodes()
                processCurrentEpisode(view, simpleItem, list)
            }
        }
    }

    /**
     * Chooses the CurrentEpisode that is passed to loadSeasons. It uses the user's entry for this
     * series, which is narrowed to the opened season when a season was opened.
     */
    private fun processCurrentEpisode(view: EpisodeListView?,
                                      simpleItem: ItaasVodCatalogItem,
                                      currentEpisodeList: List<CurrentEpisode>?) {
        Log.d(TAG, "[processCurrentEpisode] simpleItem: ${simpleItem.id} list: ${currentEpisodeList?.size}")

        // Only the first entry whose seriesId equals the series id is used. If the list is null or
        // has no match, the result is null.
        val currentEpisodeForUser: CurrentEpisode? = currentEpisodeList?.find { e ->
            e.seriesId == simpleItem.id
        }

        Log.d(TAG, "[processCurrentEpisode] currentEpisodeForUser: ${currentEpisodeForUser?.episodeId} ")

        // A season was opened. The user's episode is kept only if its seasonId is this season's id;
        // otherwise NO_EPISODE_ID (-1) is sent, so no episode is preselected.
        seriesItem?.let { currentEpisode ->
            val currentEpisodeItem = CurrentEpisode()
            currentEpisodeItem.seriesId = currentEpisode.seriesId
            // The opened season's id becomes seasonId, so loadSeasons preselects that season
            // whatever the user last watched.
            currentEpisodeItem.seasonId = currentEpisode.id

            // Example: opened season 500, user entry seasonId 501 and episodeId 9 gives episodeId
            // -1; a user entry with seasonId 500 keeps episodeId 9.
            currentEpisodeItem.episodeId = if ((null != currentEpisodeForUser) &&
                (currentEpisodeForUser.seasonId == currentEpisode.id)) {
                currentEpisodeForUser.episodeId
            } else {
                NO_EPISODE_ID.toLong()
            }

            // let yields loadSeasons's Unit, so the elvis branch runs only when no season was
            // opened, and then passes the user's entry, which may be null.
            loadSeasons(view, simpleItem, currentEpisodeItem)
        } ?:
                loadSeasons(view, simpleItem, currentEpisodeForUser)
    }

    /**
     * Fetches the series' seasons, picks one to preselect, and loads its episodes. A failure here
     * shows an error rather than just hiding progress.
     */
    private fun loadSeasons(view: EpisodeListView?, simpleItem: ItaasVodCatalogItem, currentEpisode: CurrentEpisode?) {
        Log.d(TAG, "[getSeasons] simpleItem: ${simpleItem.id} currentEpisode: ${currentEpisode?.episodeId}")

        val configuration = GvpConfigManager.getConfiguration() ?: run {
            notifyError(view)
            return
        }

        // At most RequestConstants.SMALL_LIMIT seasons are requested.
        val request = SeasonRequest(configuration, simpleItem.id, RequestConstants.SMALL_LIMIT)
        GVPClient.executePaginated(request, CACHE_TIME_MS, true, object : GvpRequestListener<GVPPaginatedList<ItaasSeason>>() {
            override fun onGvpRequestSuccess(response: GVPPaginatedList<ItaasSeason>?) {
                val paginatedList: GVPPaginatedList<ItaasSeason>? = response
                if (null != paginatedList && !paginatedList.list.isNullOrEmpty()) {

                    Log.d(TAG, "[getSeasons.onGvpRequestSuccess]")

                    // Sorting by seasonNumber makes the scans below favour lower season numbers.
                    val seasonList = paginatedList.list.sortedWith(
                        compareBy { season -> season.seasonNumber })

                    var preSelectedSeason: ItaasSeason? = null
                    for (season: ItaasSeason in seasonList) {
                        // The first choice is the season holding the current episode.
                        if (null != currentEpisode && season.id == currentEpisode.seasonId) {
                            preSelectedSeason = season
                            break
                        }
                    }

                    // Example: season numbers 3, 1, 2 with 5, 0 and 4 children and no current
                    // episode sort to 1, 2, 3, and season 2 is chosen.
                    if (null == preSelectedSeason) {//nothing chosen for preselection, get one with childrenCount > 0
                        for (season: ItaasSeason in seasonList) {
                            if (season.childrenCount > 0) {
                                preSelectedSeason = season
                                break
                            }
                        }
                    }
                    // The view gets the seasons in response order, not the sorted order used for
                    // the choice.
                    view?.showSeasons(ArrayList(paginatedList.list), preSelectedSeason)
                    preSelectedSeason?.let { selectedSeason ->
                        loadEpisodes(view, selectedSeason, currentEpisode)
                    }
                    // Without a preselected season no episodes are loaded, so the load ends here.
                    if (null == preSelectedSeason) saveAndReset()
                } else {
                    // An empty season list ends the load without calling the view.
                    saveAndReset()
                }
            }

            override fun onGvpRequestFailure(ex: GvpException?) {
                Log.e(TAG, "[loadSeason.onGvpRequestFailure]")
                notifyError(view)
            }
        })
    }

    /**
     * Fetches one season's episodes, then passes them to loadRelatedContents. An empty result ends
     * the load and shows an empty list for the season.
     */
    private fun loadEpisodes(view: EpisodeListView?, season: ItaasSeason, currentEpisode: CurrentEpisode?) {

        Log.d(TAG, "[getEpisodes] season: ${season.seriesPid} currentEpisode: ${currentEpisode?.episodeId}")

        val configuration = GvpConfigManager.getConfiguration() ?: run {
            notifyError(view)
            return
        }

        // Episodes are requested by season id, with at most SMALL_LIMIT of them.
        val request = EpisodeRequest(configuration, season.id, RequestConstants.SMALL_LIMIT)
        GVPClient.executePaginated(request, CACHE_TIME_MS, true, object : GvpRequestListener<GVPPaginatedList<ItaasEpisode>>() {
            override fun onGvpRequestSuccess(response: GVPPaginatedList<ItaasEpisode>?) {
                val episodeList: MutableList<EpisodeItem> = ArrayList()
                val paginatedList: GVPPaginatedList<ItaasEpisode>? = response

                if (null != paginatedList && !paginatedList.list.isNullOrEmpty()) {
                    episodeList.addAll(wrapEpisodes(paginatedList.list))
                    Log.d(TAG, "[getEpisodes.onGvpRequestSuccess]: episodes[${episodeList.size}]")

                    loadRelatedContents(view, season, episodeList, currentEpisode)
                } else {
                    saveAndReset()
                    view?.showEpisodes(emptyList(), currentEpisode, season)
                }
            }

            override fun onGvpRequestFailure(ex: GvpException?) {
                Log.e(TAG, "[loadEpisodes.onGvpRequestFailure]")
                notifyError(view)
            }
        })
    }

    /**
     * Requests related contents for all episodes and the season in one call, attaches each entry
     * to its owner in a ValueLoader, and only then shows the episodes.
     */
    private fun loadRelatedContents(view: EpisodeListView?,
                                    season: ItaasSeason?,
                                    episodes: MutableList<EpisodeItem>,
                                    currentEpisode: CurrentEpisode?) {
        Log.d(TAG, "[getEpisodesRelatedContents] season: ${season?.seriesPid} currentEpisode: ${currentEpisode?.episodeId} episodeList: ${episodes.size}")

        //get related contents for episodes and current season

        val requestPids = ArrayList<String>()
        // Episodes without an item or pid add nothing to the request.
        requestPids.addAll(episodes.mapNotNull { it.item?.pid })

        // The season's own pid is added last, so season-level related contents come back in the
        // same response.
        season?.pid?.let { requestPids.add(it) }

        val configuration = GvpConfigManager.getConfiguration() ?: run {
            notifyEmpty(view)
            return
        }

        val request = RelatedContentRequest.createDefault(configuration, requestPids)
        GVPClient.executePaginated(request, CACHE_TIME_MS, true, object : GvpRequestListener<GVPPaginatedList<ItaasRelatedContent>>() {
            override fun onGvpRequestSuccess(response: GVPPaginatedList<ItaasRelatedContent>?) {
                val relatedContentsList = response

                if (null != relatedContentsList && !relatedContentsList.list.isNullOrEmpty()) {
                    val relatedContents = ArrayList<ItaasRelatedContent>()
                    relatedContents.addAll(relatedContentsList.list)

                    // Attaches each entry by the id parsed from its sourcePid and always returns
                    // true.
                    val loader = object : ValueLoader<Boolean>() {
                        override fun load(): Boolean {
                            Log.d(TAG, "[getEpisodesRelatedContents.onGvpRequestSuccess]: related contents size[${relatedContents.size}]")
                            Log.d(TAG, "[getEpisodesRelatedContents.onGvpRequestSuccess]: Episodes size[${episodes.size}]")

                            relatedContents.forEach { relatedContent ->
                                val relatedContentEntityId = ChannelIdParser.parseId(relatedContent.sourcePid)

                                // The season is checked first, so an id equal to the season's id
                                // never reaches an episode.
                                if ((null != season) && (season.id == relatedContentEntityId)) {
                                    Log.d(TAG, "[getEpisodesRelatedContents.onGvpRequestSuccess]: Season[${season.id}] relatedContent[${relatedContent.type}]")
                                    season.addRelatedContent(relatedContent)
                                } else {
                                    val episodeItem = episodes.find { episode ->
                                        episode.item?.id == relatedContentEntityId
                                    }

                                    // Entries that match neither the season nor any episode are
                                    // dropped.
                                    episodeItem?.item?.addRelatedContent(relatedContent)
                                }
                            }

                            return true
                        }
                    }

                    // The episodes are shown only after the loader has run, so the view receives
                    // them with their related contents attached.
                    GVPClient.runTask(loader, object : LoadCallback<Boolean> {
                        override fun onSuccess(data: Boolean?) {
                            saveAndReset()
                            view?.showEpisodes(episodes, currentEpisode, season)
                        }

                        // If the loader fails, the load is reported as an error and the view shows
                        // its error state, even though the episodes were fetched.
                        override fun onError() {
                            notifyError(view)
                        }
                    })


                } else {
                    // An empty related-content result still ends the load, and the episodes
                    // fetched above are shown.
                    saveAndReset()
                    view?.showEpisodes(episodes, currentEpisode, season)
                }
            }

            override fun onGvpRequestFailure(ex: GvpException?) {
                Log.e(TAG, "[getEpisodesRelatedContents.onGvpRequestFailure]")
                // On request failure the fetched episodes are not shown.
                notifyError(view)
            }
        })
    }

    /**
     * Every get() in this class resolves from the global Koin context, so Koin has to be started
     * before any load runs.
     */
    override fun getKoin(): Koin {
        return GlobalContext.get().koin
    }

    /**
     * 0 means no load is being timed. It is set by loadDetail and reset by saveAndReset and
     * clearProgress.
     */
    private var requestTime: Long = 0
    /**
     * -1 until the first loadDetail, and reported with every analytics event.
     */
    private var contentId: Long = -1
    /**
     * loadDetail does not reset this field; only loadMovie sets it.
     */
    private var movieType: MovieType = MovieType.UNKNOWN

    /**
     * Reports a successful load end with the detected type and the elapsed server time, then
     * resets requestTime so that a later end has no start time.
     */
    private fun saveAndReset() {
        val endTime = GvpConfiguration.getServerTimeMillis()
        AnalyticsTracker.trackLoadEnd(get(), false, contentId, movieType, "", requestTime, endTime)
        requestTime = 0
    }
}
