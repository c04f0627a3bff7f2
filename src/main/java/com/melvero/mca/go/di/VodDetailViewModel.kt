/*
 * Backs a detail screen for one content id. It fetches a lite item and a full item in parallel
 * coroutines, turns the result into a movie or series DataState on the main thread, and exposes it
 * through separate LiveData streams for actions, download progress, purchases and send-to-TV
 * status. detailState is the hub: every lookup helper, download update, purchase step and cast
 * refresh reads its current value, and download events change the ContentItem objects held inside
 * it in place. Dependencies are resolved lazily from the root scope of the global Koin context.
 * The instance registers on the default EventBus in init and unregisters in onCleared, and
 * receives download and cast events in between. Purchases run in two steps that share
 * purchaseItem, and downloads pass through a PIN check that shares selectedItemOption.
 */
package com.melvero.mca.go.di

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import arrow.core.Either
import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.getOrElse
import arrow.core.toOption
import cl.movistarplay.R
import com.melvero.mca.go.amazon.AmazonDelegate
import com.melvero.mca.go.analytics.EventListener
import com.melvero.mca.go.analytics.Breadcrumb
import com.melvero.mca.go.analytics3.AnalyticsGlobalBuilder
import com.melvero.mca.go.analytics3.AnalyticsGlobalEvent
import com.melvero.mca.go.analytics3.AnalyticsGlobalSubscription
import com.melvero.mca.go.mapping.BffItemMapper
import com.melvero.mca.go.purchase.BffDetailItem
import com.melvero.mca.go.purchase.PurchaseItem
import com.melvero.mca.go.purchase.Send2TVInfo
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.common.media.ContentItem
import com.melvero.mca.go.common.pin.CheckPinUseCase
import com.melvero.mca.go.common.pin.PinUiListener
import com.melvero.mca.go.data.download.DownloadCallbacks
import com.melvero.mca.go.data.download2.DownloadItemInfo
import com.melvero.mca.go.schedule.deeplink.VoDLinks
import com.melvero.mca.go.common.viewmodel.ScopedViewModel
import com.melvero.mca.go.h.catchup.CatchupUrlUseCase
import com.melvero.mca.go.h.catchup.ContentIdRef
import com.melvero.mca.go.h.catchup.ContentRefResolver
import com.melvero.mca.go.h.catchup.ImageDownloadUseCase
import com.melvero.mca.go.h.catchup.PurchaseCheckResult
import com.melvero.mca.go.h.catchup.PurchaseCheckUseCase
import com.melvero.mca.go.h.catchup.PurchaseUseCase
import com.melvero.mca.go.h.catchup.ShareUseCase
import com.melvero.mca.go.h.catchup.UntagSuccessResult
import com.melvero.mca.go.h.catchup.VodItemFetcher
import com.melvero.mca.go.h.catchup.VodItemSource
import com.melvero.mca.go.vod.detail.ActionState
import com.melvero.mca.go.vod.detail.D2PState
import com.melvero.mca.go.vod.detail.DataState
import com.melvero.mca.go.vod.detail.PurchaseViewState
import com.melvero.mca.go.vod.detail.Send2TVState
import com.melvero.mca.go.actions.PlayerActions
import com.melvero.mca.go.player.cast.events.CastBufferingEvent
import com.melvero.mca.go.player.cast.events.OnCastDisconnectEvent
import com.melvero.mca.go.player.cast.events.OnCastIdleEvent
import com.melvero.mca.go.player.cast.events.CastPausedEvent
import com.melvero.mca.go.player.cast.events.CastPlayingEvent
import com.melvero.mca.go.player.cast.events.CastReadyEvent
import com.melvero.mca.go.player.drm.DrmLevel
import com.melvero.mca.go.send2tv.listeners.Send2TVPairing
import com.melvero.mca.go.send2tv.listeners.play.Send2TVPlay
import com.melvero.mca.go.send2tv.player.Send2TVPlayerContent
import com.melvero.mca.go.common.util.DateUtils
import com.melvero.mca.gvpclient.model.bff.BFFRelevantSeason
import com.melvero.mca.gvpclient.model.bff.BFFVoDItem
import com.melvero.mca.gvpclient.model.bff.isMovieType
import com.melvero.mca.gvpclient.model.bff.paymentType
import com.melvero.mca.gvpclient.model.interfaces.PriceItem
import com.melvero.mca.gvpclient.model.interfaces.SeasonItem
import com.melvero.mca.gvpclient.model.type.CatalogItemType
import com.melvero.mca.gvpclient.model.type.CommercializationType
import com.melvero.mca.gvpclient.model.type.MediaType
import com.melvero.mca.gvpclient.model.type.MovieType
import com.melvero.mca.gvpclient.model.type.PaymentType
import com.melvero.mca.gvpclient.model.type.ProductType
import com.melvero.mca.gvpclient.model.type.QualityType
import com.melvero.mca.gvpclient.model.type.TagType
import com.melvero.mca.gvpclient.request.bff.exceptions.ErrorInputData
import com.melvero.mca.gvpclient.util.ChannelIdParser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.core.Koin
import org.koin.core.KoinComponent
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * trackId and uxReference go into the playback Breadcrumb and into the DownloadItemInfo used for
 * items that have no downloaded copy. context is not kept as a property; it is only captured as a
 * Koin parameter for the PIN, share and tag use cases.
 */
class VodDetailViewModel(
    context: Context,
    private val contentId: Option<Long>,
    internal val trackId: String,
    internal val uxReference: String
) : ScopedViewModel(), KoinComponent {

    companion object {
        val TAG: String = VodDetailViewModel::class.java.simpleName
        private const val NO_CONTENT_ID = -1L
    }

    // Deferred Koin lookups: each resolves its dependency from the scope only when invoked.
    class RepositoryDefinition(val scope: Scope) : () -> VodItemFetcher {
        /**
         * Each instance is the initializer of a `by lazy` property, so the lookup runs on first
         * access and lazy keeps the result for the life of the view model; no qualifier and no
         * parameters are passed.
         */
        override fun invoke() : VodItemFetcher = scope.get(VodItemFetcher :: class, null, null)
    }
    class UseCaseDefinition(val scope: Scope) : () -> DownloadCallbacks {
        override fun invoke() : DownloadCallbacks = scope.get(DownloadCallbacks :: class, null, null)
    }
    class ConfigDefinition(val scope: Scope) : () -> EventListener {
        override fun invoke() : EventListener = scope.get(EventListener :: class, null, null)
    }
    /**
     * modclass becomes the definition parameters of the lookup; passing null, as
     * externalCatchupUseCase does, resolves without parameters.
     */
    class CommonDefinition(val scope: Scope, val modclass: ParametersDefinition?) : () -> CatchupUrlUseCase {
        override fun invoke() : CatchupUrlUseCase = scope.get(CatchupUrlUseCase :: class, null, modclass)
    }
    class PlaybackDefinition(val scope: Scope) : () -> PurchaseUseCase {
        override fun invoke() : PurchaseUseCase = scope.get(PurchaseUseCase :: class, null, null)
    }
    class ServiceDefinition(val scope: Scope, val modclass: ParametersDefinition?) : () -> CheckPinUseCase {
        override fun invoke() : CheckPinUseCase = scope.get(CheckPinUseCase :: class, null, modclass)
    }
    class ExtraDefinition(val scope: Scope, val modclass: ParametersDefinition?) : () -> ShareUseCase {
        override fun invoke() : ShareUseCase = scope.get(ShareUseCase :: class, null, modclass)
    }
    /**
     * The qualifier selects which Boolean definition is returned; isPlayerSafe passes
     * Qualifiers.PLAYER_SAFE.
     */
    class BooleanDefinition(val scope: Scope, val qualifier: Qualifier?) : () -> Boolean {
        override fun invoke() : Boolean = scope.get(Boolean :: class, qualifier, null)
    }
    class ProviderDefinition(val scope: Scope) : () -> ImageDownloadUseCase {
        override fun invoke() : ImageDownloadUseCase = scope.get(ImageDownloadUseCase :: class, null, null)
    }
    class DataSourceDefinition(val scope: Scope) : () -> VodItemSource {
        override fun invoke() : VodItemSource = scope.get(VodItemSource :: class, null, null)
    }
    /**
     * Wraps the constructor context as the single definition parameter. shareUseCase gets it
     * through this class and tagProductUseCase through ContextScopeFactoryAlt, which builds the
     * same parameters.
     */
    internal class ContextScopeFactory(val context: Context) : ParametersDefinition {
        override fun invoke() : DefinitionParameters = parametersOf(context)
    }
    internal class ContextScopeFactoryAlt(val context: Context) : ParametersDefinition {
        override fun invoke() : DefinitionParameters = parametersOf(context)
    }
    class SettingsDefinition(val scope: Scope, val modclass: ParametersDefinition?) : () -> ContentRefResolver {
        override fun invoke() : ContentRefResolver = scope.get(ContentRefResolver :: class, null, modclass)
    }


    /**
     * Read only through isDeviceRooted, which negates it; false makes onDownload report a root
     * error instead of starting the PIN check.
     */
    private val isPlayerSafe: Boolean by lazy(BooleanDefinition(getKoin().rootScope, Qualifiers.PLAYER_SAFE))
    /**
     * The full fetcher feeds loadDetail, while the VodItemSource below feeds loadLiteDetail.
     */
    private val getDetailUseCase by lazy(RepositoryDefinition(getKoin().rootScope))
    private val getLiteDetailUseCase by lazy(DataSourceDefinition(getKoin().rootScope))
    internal val downloadImagesUseCase by lazy(ProviderDefinition(getKoin().rootScope))

    /**
     * Handed to CheckPinUseCase as a definition parameter, so the outcome of checkAgeRating
     * arrives here rather than as a return value.
     */
    private val pinListener = object : PinUiListener {
        override fun onPinSuccess() {
            // onDownload sets selectedItemOption just before the PIN check. None means no item was
            // selected and is reported as a general error; Some hands the item to
            // loadProductSuspend in a new coroutine.
            when (val item = selectedItemOption) {
                is None -> downloadEvents.postValue(D2PState.GeneralErrorState)
                is Some -> launch { loadProductSuspend(this@VodDetailViewModel, item.t) }
            }
        }

        // Cancel and error leave the download state as it was.
        override fun onPinCancel() {}
        override fun onPinError() {}
        // Puts the download flow back into its ready state so the user can try again.
        override fun onPinRetry() {
            downloadEvents.postValue(D2PState.ReadyD2PState)
        }
    }

    /**
     * The lambda supplies the context and pinListener as parameters when the use case is first
     * resolved; pinListener is initialized above, so it is set before any lookup.
     */
    private val checkPinUseCase by lazy(ServiceDefinition(getKoin().rootScope) { parametersOf(context, pinListener) })
    internal val externalCatchupUseCase by lazy(CommonDefinition(getKoin().rootScope, null))
    private val shareUseCase by lazy(ExtraDefinition(getKoin().rootScope, ContextScopeFactory(context)))
    private val tagProductUseCase by lazy(SettingsDefinition(getKoin().rootScope, ContextScopeFactoryAlt(context)))
    /**
     * seasonPurchaseLoad and episodePurchaseLoad call it with no arguments and branch on the
     * PurchaseCheckResult it returns.
     */
    internal val purchaseUseCase by lazy(KoinLazyResolver(getKoin().rootScope))
    internal val purchaseCreateUseCase by lazy(PlaybackDefinition(getKoin().rootScope))
    /**
     * findDownloadedItemById scans its getAll() list to attach existing download info to new
     * playable items.
     */
    val downloadManager by lazy(UseCaseDefinition(getKoin().rootScope))

    /**
     * Each read-only stream is the same object as its mutable twin, cast to LiveData, so observers
     * see every value written here. Background callers use postValue; publishDetailState uses
     * setValue on the main dispatcher.
     */
    val detailState = MutableLiveData<DataState>()
    val detailStateLiveData = detailState as LiveData<DataState>
    val actionState = MutableLiveData<ActionState>()
    val actionStateLiveData = actionState as LiveData<ActionState>
    /**
     * Single-item download updates, PIN outcomes and the root error go here; receiveD2PItems posts
     * batch updates to d2pListState instead.
     */
    val downloadEvents = MutableLiveData<D2PState>()
    val downloadEventsLiveData = downloadEvents as LiveData<D2PState>
    private val d2pListState = MutableLiveData<D2PState>()
    val d2pListStateLiveData = d2pListState as LiveData<D2PState>
    val purchaseEvents = MutableLiveData<PurchaseViewState>()
    val purchaseEventsLiveData = purchaseEvents as LiveData<PurchaseViewState>
    private val send2TVState = MutableLiveData<Send2TVState>()
    val send2TVStateLiveData = send2TVState as LiveData<Send2TVState>
    /**
     * Set by onDownload and read by pinListener.onPinSuccess; it links the PIN check to the item
     * waiting for download.
     */
    private var selectedItemOption: Option<ContentItem> = Option.empty()
    /**
     * Set by onPurchaseMovie and onPurchaseEpisodeById, then given a price in
     * onPurchaseSeriesItemPositive; it stays set after a purchase step.
     */
    var purchaseItem: Option<PurchaseItem> = Option.empty()
    /**
     * Receives every purchase analytics event built in this class.
     */
    val analyticsGlobal by lazy(ConfigDefinition(getKoin().rootScope))

    init {
        // The lite and full loads run in separate coroutines and may finish in either order. The
        // null checks in loadLiteDetail and publishDetailState keep a late lite result from
        // replacing the full one.
        launch {
            loadLiteDetail(contentId)
        }
        reloadDetail()
        // The isRegistered guard avoids registering twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    /**
     * Returns at once because the reload runs in its own coroutine, so callers such as clear and
     * reset do not wait for the new state.
     */
    fun reloadDetail() {
        launch {
            loadDetail(contentId)
        }
    }

    /**
     * A failed lite fetch is ignored, so only loadDetail decides whether an error is shown. A
     * missing id is reported as an error here and again in loadDetail.
     */
    suspend fun loadLiteDetail(contentIdOption: Option<Long>) {
        if (contentIdOption is None) {
            publishError(ErrorInputData("There is no contentId"))
            return
        }
        val contentId = (contentIdOption as Some).t
        when (val result = getLiteDetailUseCase.fetchVodItem(contentId)) {
            is Either.Right -> {
                // Skips the lite item when any state is already set, whether that is full detail
                // or an error.
                if (detailStateLiveData.value == null) {
                    publishDetailState(result.b, true)
                }
            }
            is Either.Left -> {}
        }
    }

    /**
     * Also reached through seasonLookup with a season id, in which case the current state is
     * replaced by that item. A fetch failure replaces any detail on screen with ErrorDataState.
     */
    suspend fun loadDetail(contentIdOption: Option<Long>) {
        if (contentIdOption is None) {
            publishError(ErrorInputData("There is no contentId"))
            return
        }
        val contentId = (contentIdOption as Some).t
        when (val result = getDetailUseCase.fetchVodItem(contentId)) {
            is Either.Right -> publishDetailState(result.b, false)
            is Either.Left -> publishError(result.a)
        }
    }

    private fun publishError(error: Throwable) {
        detailState.postValue(DataState.ErrorDataState(error))
    }

    private fun publishDetailState(vodItem: BFFVoDItem, isLite: Boolean) {
        // Keeps at most the configured number of related items: with 12 related items and a
        // setting of 8, the copy carries the first 8; with fewer than 8, all are kept. A null list
        // becomes empty, and the original vodItem is not changed.
        val filteredVod = vodItem.related.orEmpty().take(GvpConfigManager.getDetailRecomNumber()).let {
            vodItem.copy(related = it)
        }
        // setValue must run on the main thread, and doing the whole build there keeps the guard
        // below and the write in one step relative to other main-thread writes.
        launch(Dispatchers.Main) {
            // Set at once on the main thread: a posted value could still be pending, and a lite
            // detail posted after it would replace the full one.
            if (isLite && detailState.value != null) return@launch
            // Connection and now-playing data are captured at publish time; later cast events
            // refresh them through updateSend2TVState.
            val send2TVInfo = getSend2TVInfo()
            if (filteredVod.isMovieType) {
                // Reuses the download info of an already downloaded copy with the same parsed pid;
                // otherwise a fresh DownloadItemInfo carrying uxReference and trackId is used.
                val playableItem = BffItemMapper.toPlayableItem(filteredVod, findDownloadByPid(filteredVod.pid) ?: DownloadItemInfo(uxReference, trackId))
                detailState.setValue(DataState.SuccessMovieDataState(isLite, filteredVod, playableItem, send2TVInfo))
            } else {
                val relevantSeason = filteredVod.relevantSeason
                val episodes = relevantSeason?.episodes
                // The full series state needs both a relevant season and its episode list; without
                // them only the item and its seasons are published, in the final else.
                if (relevantSeason != null && episodes != null) {
                    val seriesId = filteredVod.id
                    val seasonNumber = relevantSeason.seasonNumber
                    val seriesTitle = filteredVod.title
                    // Playable item for the season as a whole: its id is parsed from the season
                    // pid, quality is fixed to FULLHD, the movie type is UNKNOWN, and a missing
                    // availableUntil becomes 0.
                    val relevantDownloadItem = ContentItem().apply {
                        id = ChannelIdParser.parseId(relevantSeason.pid)
                        this.seriesId = seriesId
                        this.seasonNumber = relevantSeason.seasonNumber.toLong()
                        this.seriesTitle = seriesTitle
                        defaultQuality = QualityType.FULLHD.value()
                        quality = QualityType.FULLHD.value()
                        movieType = MovieType.UNKNOWN
                        trailers = BffItemMapper.toTrailers(relevantSeason.trailers.orEmpty(), MediaType.TRAILER)
                        commercializationType = CommercializationType.fromInt(relevantSeason.commercializationType)
                        availableUntil = relevantSeason.availableUntil ?: 0L
                    }
                    if (episodes.isNotEmpty()) {
                        // Picks the first episode flagged isRelevant, else the first one. For [e1,
                        // e2 flagged, e3] it is e2; with no flag it is e1. first() cannot throw
                        // here because the list is not empty.
                        val relevantEpisode = episodes.firstOrNull { it.isRelevant } ?: episodes.first()
                        // The relevant episode is mapped on its own here and again inside the full
                        // list below, so receiveD2PItem updates the relevant item and the matching
                        // list entry one after the other.
                        val relevantEpisodeDownloadItem = listOf(relevantEpisode).toMedias(seriesId, seasonNumber.toLong(), seriesTitle).first().playableItem
                        // seasonNumber becomes the relevant season number, and the episode's
                        // contentOrder becomes the relevant episode number.
                        detailState.setValue(DataState.SuccessSeriesDataState(
                            isLite,
                            filteredVod,
                            relevantEpisode,
                            relevantEpisodeDownloadItem,
                            filteredVod.seasons.orEmpty().toMutableList(),
                            relevantDownloadItem,
                            episodes.toMedias(seriesId, seasonNumber.toLong(), seriesTitle),
                            seasonNumber,
                            relevantEpisode.contentOrder,
                            send2TVInfo
                        ))
                    } else {
                        // With an empty episode list, the relevant episode item and its playable
                        // item are left to the constructor defaults, and the episode list is
                        // empty.
                        detailState.setValue(DataState.SuccessSeriesDataState(
                            isLite,
                            filteredVod,
                            seasons = filteredVod.seasons.orEmpty().toMutableList(),
                            relevantSeasonPlayableItem = relevantDownloadItem,
                            episodes = episodes.toMedias(seriesId, seasonNumber.toLong(), seriesTitle),
                            relevantEpisodeNumber = seasonNumber,
                            send2tvInfo = send2TVInfo
                        ))
                    }
                } else {
                    // Published when there is no relevant season or the season carries no episode
                    // list.
                    detailState.setValue(DataState.SuccessSeriesDataState(isLite, filteredVod, seasons = filteredVod.seasons.orEmpty().toMutableList(), send2tvInfo = send2TVInfo))
                }
            }
        }
    }

    override fun onCleared() {
        // Unregistering stops EventBus from holding and calling into the cleared view model; it
        // happens before super.onCleared.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        super.onCleared()
    }

    fun tagProduct(tagType: TagType, isLiked: Boolean) {
        // Tags the movie item or the series item, depending on the state's type; while loading or
        // in error, nothing is tagged.
        when (detailState.value) {
            is DataState.SuccessMovieDataState -> currentMovieItem()
            is DataState.SuccessSeriesDataState -> currentSeriesItem()
            else -> null
        }?.let { tagItemAsync(it, tagType, isLiked) }
    }

    private fun tagItemAsync(bffItem: BFFVoDItem, tagType: TagType, isLiked: Boolean) {
        launch {
            // A ContentIdRef result means the item was added and UntagSuccessResult means it was
            // removed. Both emit the list action and reload the detail so the shown state reflects
            // the change.
            when (tagProductUseCase.resolve(bffItem, tagType, isLiked)) {
                is ContentIdRef -> {
                    actionState.postValue(ActionState.AddToList(bffItem))
                    reloadDetail()
                }
                is UntagSuccessResult -> {
                    actionState.postValue(ActionState.RemoveFromList(bffItem))
                    reloadDetail()
                }
                else -> {
                    // Any other result republishes the tagged item as full detail, without
                    // reloading.
                    publishDetailState(bffItem, false)
                }
            }
        }
    }

    fun openExternalCatchup(bffItem: BFFVoDItem) {
        launch {
            // The URL may be null or empty.
            val url: String? = externalCatchupUseCase(bffItem)
            // Content the delegate recognises opens its activation page, using the Context from
            // Koin and the URL as returned, and posts no action state.
            if (AmazonDelegate.isAmazonContent(bffItem)) {
                AmazonDelegate.openActivationPage(getKoin().get<Context>(), url)
            } else {
                val detailsUrl = VoDLinks.buildDetailsUrl(bffItem)
                // A null or empty URL falls back to the details link, so url "" gives detailsUrl.
                // A null pid is sent as an empty string.
                setStateExternalCatchup(bffItem.pid.orEmpty(), if (url.isNullOrEmpty()) detailsUrl else url)
            }
        }
    }

    fun onDownload(media: ContentItem) {
        // A root error skips the PIN check entirely and leaves selectedItemOption unchanged.
        if (isDeviceRooted()) {
            downloadEvents.postValue(D2PState.RootErrorState(getKoin().get<DrmLevel>()))
        } else {
            // Must be set before checkAgeRating, because the success callback reads it to know
            // which item to download.
            selectedItemOption = media.toOption()
            checkPinUseCase.checkAgeRating(media.ageRating)
        }
    }

    fun playEpisode(playableItemId: Long) {
        // Only episodes of the current series state are found, matched by parsed pid; an unknown
        // id or a movie state plays nothing.
        val playableItem = findDownloadItemById(playableItemId)
        if (playableItem != null) {
            val foundItem = findDownloadedItemById(playableItemId)
            // A downloaded copy lends its download info and offline data to the playable item
            // before playback starts.
            if (foundItem != null) {
                playableItem.setDownloadInfo(foundItem.getDownloadInfo())
                playableItem.offlineData = foundItem.offlineData
            }
            startPlayback(MediaType.MOVIE, playableItem)
        }
    }

    fun startPlayback(mediaType: MediaType, playableItem: ContentItem) {
        // The breadcrumb carries the trackId and uxReference this view model was created with.
        PlayerActions.playContent(playableItem, mediaType, Breadcrumb(trackId, uxReference))
    }

    fun onPurchaseMovie(priceItem: PriceItem?) {
        // Does nothing unless a movie state is shown.
        val bffItem = currentMovieItem()
        if (bffItem != null) {
            // Remembered so that later purchase steps can reach the chosen item and price.
            purchaseItem = PurchaseItem(bffItem.id, MovieType.MOVIE, bffItem.paymentType(), priceItem).toOption()
            launch {
                loadPriceSuspend(this@VodDetailViewModel, bffItem, priceItem)
            }
            // Sent right away, not after the launched price load completes.
            sendPurchaseTvodAddToCartEvent(bffItem, priceItem)
        }
    }

    fun onPurchaseEpisode(bffItem: BFFVoDItem, relevantSeason: BFFRelevantSeason?, episode: BFFVoDItem?) {
        // Without both a relevant season and an episode, no view state is posted.
        if (relevantSeason != null && episode != null) {
            purchaseEvents.postValue(PurchaseViewState.SelectSeasonOrEpisodeViewState(
                episode.id,
                bffItem.title,
                relevantSeason.seasonNumber,
                episode.contentOrder
            ))
        }
    }

    fun onPurchaseEpisodeById(playableItemId: Long) {
        // The current series, the relevant season and the episode with this parsed id must all be
        // found; if any lookup returns null, nothing is stored or posted.
        currentSeriesItem()?.let { vodItem ->
            getRelevantSeason()?.let { relevantSeason ->
                findEpisodeById(playableItemId)?.let { episodeItem ->
                    purchaseItem = PurchaseItem(episodeItem.id, MovieType.EPISODE, episodeItem.paymentType()).toOption()
                    // The price is left out of purchaseItem here; it arrives later in
                    // onPurchaseSeriesItemPositive, from the price choice shown by this state.
                    purchaseEvents.postValue(PurchaseViewState.SelectPriceForEpisodeViewState(
                        vodItem.title,
                        relevantSeason.seasonNumber,
                        episodeItem.contentOrder,
                        episodeItem.pricings
                    ))
                }
            }
        }
    }

    fun onPurchaseSeriesItemPositive(info: PriceItem?) {
        // Without a pending purchaseItem the call is ignored.
        val purchaseContent = when (val option = purchaseItem) {
            is None -> return
            is Some -> option.t
        }
        // The price is stored even when null, but only a non-null price continues the purchase.
        purchaseContent.priceItem = info
        if (info != null) {
            // SEASON buys the current relevant season and EPISODE buys the episode whose parsed
            // pid matches the stored id. Other types do nothing here, as does a lookup that finds
            // nothing.
            when (purchaseContent.movieType) {
                MovieType.SEASON -> {
                    getRelevantSeason()?.let { relevantSeason ->
                        launch {
                            seasonPurchaseLoad(relevantSeason, info)
                        }
                    }
                }
                MovieType.EPISODE -> {
                    findEpisodeById(purchaseContent.id)?.let { bffItem ->
                        launch {
                            episodePurchaseLoad(bffItem, info)
                        }
                    }
                }
                else -> {}
            }
        }
    }

    fun sendPurchaseSvodInit(subscriptionId: Long) {
        // Only a movie state with a subscription list sends an event. first throws
        // NoSuchElementException when no subscription carries subscriptionId, so the id must come
        // from that list.
        currentMovieItem()?.subscriptions?.let {
            val currentSubscription = it.first { subscription -> subscription.id == subscriptionId }
            val builder = AnalyticsGlobalBuilder().setEvent(AnalyticsGlobalEvent.PURCHASE_SVOD_INIT)
            builder.subscriptionData = AnalyticsGlobalSubscription().apply {
                // The subscription id is narrowed to Int for the analytics payload.
                id = currentSubscription.id.toInt()
                name = currentSubscription.title
            }
            analyticsGlobal.onEvent(builder.build())
        }
    }

    /**
     * These accessors return null whenever the state is not of the matching kind, including while
     * loading or after an error.
     */
    fun currentMovieItem() = (detailState.value as? DataState.SuccessMovieDataState)?.movieItem

    fun currentMovieDownloadItem() = (detailState.value as? DataState.SuccessMovieDataState)?.playableItem

    fun currentSeriesItem() = (detailState.value as? DataState.SuccessSeriesDataState)?.seriesItem

    /**
     * -1 marks a missing series state; episodePurchaseLoad and the download events pass it on as
     * is.
     */
    private fun getRelevantSeasonNumber() = (detailState.value as? DataState.SuccessSeriesDataState)?.relevantSeasonNumber ?: -1

    fun getSeriesRelevantEpisode() = (detailState.value as? DataState.SuccessSeriesDataState)?.relevantEpisodeItem

    fun getRelevantDownloadItem() = (detailState.value as? DataState.SuccessSeriesDataState)?.relevantEpisodePlayableItem

    /**
     * The relevant season is read from the series item itself, not from the DataState fields.
     */
    fun getRelevantSeason() = currentSeriesItem()?.relevantSeason

    /**
     * Matches by the id parsed from each episode's pid and returns the first match.
     */
    private fun findEpisodeById(playableItemId: Long): BFFVoDItem? {
        val vm = (detailState.value as? DataState.SuccessSeriesDataState)
            ?.episodes?.firstOrNull { ChannelIdParser.parseId(it.bffItem?.pid) == playableItemId }
        return vm?.bffItem
    }

    /**
     * Matches the raw pid string exactly, without parsing.
     */
    fun findEpisodeByPid(pid: String): BFFVoDItem? {
        val vm =
            (detailState.value as? DataState.SuccessSeriesDataState)
                ?.episodes?.firstOrNull { it.bffItem?.pid == pid }
        return vm?.bffItem
    }

    /**
     * Uses the same match as findEpisodeByPid but returns the episode's playable item instead of
     * its catalog item.
     */
    fun findDownloadItemByPid(pid: String): ContentItem? {
        val vm =
            (detailState.value as? DataState.SuccessSeriesDataState)
                ?.episodes?.firstOrNull { it.bffItem?.pid == pid }
        return vm?.playableItem
    }

    private fun findDownloadItemById(playableItemId: Long): ContentItem? {
        val vm =
            (detailState.value as? DataState.SuccessSeriesDataState)
                ?.episodes?.firstOrNull { ChannelIdParser.parseId(it.bffItem?.pid) == playableItemId }
        return vm?.playableItem
    }

    /**
     * In BACKGROUND mode EventBus delivers off the main thread, so results are posted rather than
     * set. The matching ContentItem inside the current DataState is updated in place, so the state
     * object itself is not replaced.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun receiveD2PItem(playableItem: ContentItem) {
        // Ids are compared, so events for other content are dropped.
        when (detailState.value) {
            is DataState.SuccessMovieDataState -> {
                currentMovieDownloadItem()?.let {
                    if (it.id == playableItem.id) {
                        it.setDownloadInfo(playableItem.getDownloadInfo())
                        downloadEvents.postValue(D2PState.UpdateD2PMovieState(it))
                    }
                }
            }
            is DataState.SuccessSeriesDataState -> {
                // The relevant item and a list entry can match the same id, in which case two
                // updates are posted.
                getRelevantDownloadItem()?.let { relevantDownloadItem ->
                    if (relevantDownloadItem.id == playableItem.id) {
                        relevantDownloadItem.setDownloadInfo(playableItem.getDownloadInfo())
                        downloadEvents.postValue(D2PState.UpdateD2PRelevantEpisodeState(relevantDownloadItem, getRelevantSeasonNumber()))
                    }
                }
                // A list entry is found by comparing the event id with each episode's parsed pid.
                val downloadItem = findDownloadItemById(playableItem.id)
                downloadItem?.setDownloadInfo(playableItem.getDownloadInfo())
                downloadItem?.run { downloadEvents.postValue(D2PState.UpdateD2PEpisodeState(this, getRelevantSeasonNumber())) }
            }
            else -> {}
        }
    }

    /**
     * Batch form of the same in-place update, posted to d2pListState.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun receiveD2PItems(d2pPlayableItems: List<ContentItem>) {
        when (detailState.value) {
            is DataState.SuccessMovieDataState -> {
                // The movie state is posted even when no item in the batch matches, carrying its
                // existing download info.
                currentMovieDownloadItem()?.let { downloadItem ->
                    d2pPlayableItems.firstOrNull { it.id == downloadItem.id }?.let { downloadItem.setDownloadInfo(it.getDownloadInfo()) }
                    d2pListState.postValue(D2PState.UpdateD2PMovieState(downloadItem))
                }
            }
            is DataState.SuccessSeriesDataState -> {
                val relevantItem = getRelevantDownloadItem()
                if (relevantItem != null) {
                    d2pPlayableItems.firstOrNull { it.id == relevantItem.id }?.let { relevantItem.setDownloadInfo(it.getDownloadInfo()) }
                    // The whole batch is forwarded as given; only the relevant item is updated
                    // here, and it is null when the series state has none.
                    d2pListState.postValue(D2PState.UpdateD2PEpisodeListState(d2pPlayableItems, relevantItem))
                } else {
                    d2pListState.postValue(D2PState.UpdateD2PEpisodeListState(d2pPlayableItems, null))
                }
            }
            else -> {}
        }
    }

    /**
     * Every cast event below takes the same path: rebuild the send-to-TV state from the current
     * detail.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCastReadyEvent(event: CastReadyEvent) {
        updateSend2TVState()
    }

    private fun updateSend2TVState() {
        // Nothing is posted while no success state is shown; the posted state combines the current
        // detail fields with fresh connection data.
        launch(Dispatchers.Main) {
            val send2TVInfo = getSend2TVInfo()
            when (val viewModel = detailState.value) {
                is DataState.SuccessMovieDataState -> send2TVState.postValue(
                    Send2TVState.MovieSend2TVState(
                        viewModel.movieItem,
                        viewModel.playableItem,
                        send2TVInfo
                    )
                )
                is DataState.SuccessSeriesDataState -> send2TVState.postValue(
                    Send2TVState.SeriesSend2TVState(
                        viewModel.seriesItem,
                        viewModel.relevantEpisodeItem,
                        viewModel.relevantEpisodePlayableItem,
                        viewModel.seasons,
                        viewModel.relevantSeasonPlayableItem,
                        viewModel.episodes,
                        viewModel.relevantSeasonNumber,
                        viewModel.relevantEpisodeNumber,
                        send2TVInfo
                    )
                )
                else -> {}
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCastPlaying(event: CastPlayingEvent) {
        updateSend2TVState()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCastBuffering(event: CastBufferingEvent) {
        updateSend2TVState()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCastPaused(event: CastPausedEvent) {
        updateSend2TVState()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCastIdle(event: OnCastIdleEvent) {
        updateSend2TVState()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCastDisconnect(event: OnCastDisconnectEvent) {
        updateSend2TVState()
    }

    private fun isDeviceRooted(): Boolean {
        return !isPlayerSafe
    }

    private fun findDownloadByPid(pid: String?): DownloadItemInfo? {
        // Parses the pid into the numeric id used by the download list.
        return findDownloadedItemById(ChannelIdParser.parseId(pid))?.getDownloadInfo()
    }

    fun findDownloadedItemById(playableItemId: Long): ContentItem? {
        // Scans the whole download list on each call, and toMedias calls it once per episode.
        return downloadManager.getAll()
                .firstOrNull { it.id == playableItemId }
    }

    private fun sendPurchaseTvodAddToCartEvent(bffItem: BFFVoDItem, info: PriceItem?) {
        analyticsGlobal.onEvent(AnalyticsGlobalBuilder().setEvent(AnalyticsGlobalEvent.PURCHASE_TVOD_ADD_TO_CART).setVodItem(bffItem, info).build())
    }

    override fun getKoin(): Koin {
        // Every lazy dependency above goes through this global context. Koin must be started
        // before the view model is built, because init already triggers lookups.
        return GlobalContext.get().koin
    }

    private fun getSend2TVInfo() = Send2TVInfo().apply {
        // isConnected comes from the pairing listener. The playing fields are set only when the
        // player reports content; otherwise they keep their defaults.
        isConnected = getKoin().get<Send2TVPairing>().isConnected()
        val value = getKoin().get<Send2TVPlay>().getSend2TVContent()
        if (value is Some) {
            val content = value.t
            // An absent content id is parsed from an empty string.
            playingContentId = ChannelIdParser.parseId(content.content.getOrElse { "" })
            playingMediaType = content.mediaType
            deviceType = getKoin().get<Send2TVPlay>().deviceType
        }
    }

    // Maps the season episodes to list entries carrying their playable item, tagged with the series data
    private fun List<BFFVoDItem>.toMedias(seriesId: Long, seasonNumber: Long, seriesTitle: String?): List<BffDetailItem> =
        map { episode ->
            val playableItem = BffItemMapper.toPlayableItem(episode, findDownloadByPid(episode.pid) ?: DownloadItemInfo(uxReference, trackId))
            // toPlayableItem receives only the episode and its download info, so the series id,
            // season number and title are copied onto each item here.
            playableItem.seriesId = seriesId
            playableItem.seasonNumber = seasonNumber
            playableItem.seriesTitle = seriesTitle
            BffDetailItem(episode, playableItem)
        }

    private fun setStateExternalCatchup(pid: String, url: String?) {
        // The pid and URL reach observers of actionState as one action.
        actionState.postValue(ActionState.ExternalCatchupActionState(pid, url))
    }

    internal fun setStatePurchaseCreateSuccess(productType: ProductType?, expirationTime: Long) {
        // Uses the Context from Koin rather than the one passed to the constructor.
        val context = getKoin().get<Context>()
        // Subscriptions get a fixed message. Other products get the purchase text filled with the
        // expiry date and the expiry time, with the time call receiving the value multiplied by
        // 1000.
        val message = if (productType == ProductType.SUBSCRIPTION) {
            context.getString(R.string.dialog_message_confirm_subscription_purchase)
        } else {
            String.format(
                context.getString(R.string.dialog_message_confirm_purchase) ?: "",
                DateUtils.formatDate(expirationTime),
                DateUtils.formatTime(expirationTime * 1000L)
            )
        }
        purchaseEvents.postValue(PurchaseViewState.SuccessPurchaseState(message))
    }

    internal fun sendPurchaseTvodResultSuccessEvent(priceItem: PriceItem?, transactionId: String?) {
        val bffItem = currentMovieItem()
        if (bffItem != null) {
            // Only a movie state sends the event; a null transactionId becomes an empty session
            // id.
            analyticsGlobal.onEvent(AnalyticsGlobalBuilder().setEvent(AnalyticsGlobalEvent.PURCHASE_TVOD_RESULT_OK).setVodItem(bffItem, priceItem).setSessionId(transactionId.orEmpty()).build())
        }
    }

    internal fun sendPurchaseTvodResultFailureEvent(priceItem: PriceItem?, errorCode: Int?, errorMessage: String?) {
        val bffItem = currentMovieItem()
        if (bffItem != null) {
            // A null errorCode is sent as the text "null", since toString on a nullable Int yields
            // that.
            analyticsGlobal.onEvent(AnalyticsGlobalBuilder().setEvent(AnalyticsGlobalEvent.PURCHASE_TVOD_RESULT_KO).setVodItem(bffItem, priceItem, errorMessage, errorCode.toString()).build())
        }
    }

    /**
     * Empty when no series state is shown.
     */
    private fun getSeriesTitle(): String =
        (detailState.value as? DataState.SuccessSeriesDataState)?.seriesItem?.title ?: ""

    private suspend fun seasonPurchaseLoad(BFFRelevantSeason : BFFRelevantSeason, PriceItem : PriceItem) 
    {
        // Allowed opens the season purchase view with the season's id and number, the series title
        // and the chosen price. Denied posts PurchaseStartState, and Error passes its message on.
        when (val result = purchaseUseCase()) {
            is PurchaseCheckResult.Allowed ->
                purchaseEvents.postValue(PurchaseViewState.SeasonPurchaseViewState(BFFRelevantSeason.id, getSeriesTitle(), BFFRelevantSeason.seasonNumber, CatalogItemType.SEASON, PriceItem))
            is PurchaseCheckResult.Denied -> purchaseEvents.postValue(PurchaseViewState.PurchaseStartState)
            is PurchaseCheckResult.Error -> purchaseEvents.postValue(PurchaseViewState.ErrorPurchaseState(result.message))
        }
    }

    private suspend fun episodePurchaseLoad(BFFVoDItem : BFFVoDItem, PriceItem : PriceItem) 
    {
        // Same branches as for a season. The season number comes from the current state and is -1
        // if that state is no longer a series state.
        when (val result = purchaseUseCase()) {
            is PurchaseCheckResult.Allowed ->
                purchaseEvents.postValue(PurchaseViewState.EpisodePurchaseViewState(BFFVoDItem.id, getSeriesTitle(), getRelevantSeasonNumber(), BFFVoDItem.contentOrder, CatalogItemType.EPISODE, PriceItem))
            is PurchaseCheckResult.Denied -> purchaseEvents.postValue(PurchaseViewState.PurchaseStartState)
            is PurchaseCheckResult.Error -> purchaseEvents.postValue(PurchaseViewState.ErrorPurchaseState(result.message))
        }
    }

    suspend fun clear(){
        // Only starts a reload and returns before it ends.
        reloadDetail()
    }

    suspend fun reset(){
        reloadDetail()
    }

    /** clear() and reset() as the coroutine blocks that the purchase dialogs launch. */
    class ClearAction(private val vm: VodDetailViewModel) : suspend CoroutineScope.() -> Unit {
        /**
         * The coroutine scope argument is not used; only the view model call runs.
         */
        override suspend fun invoke(scope: CoroutineScope) = vm.clear()
    }

    class ResetAction(private val vm: VodDetailViewModel) : suspend CoroutineScope.() -> Unit {
        override suspend fun invoke(scope: CoroutineScope) = vm.reset()
    }

    suspend fun saveVoDItem(BFFVoDItem : BFFVoDItem) 
    {
        // Hands the item to the share use case, which was resolved with the constructor context.
        shareUseCase(BFFVoDItem)
    }

    suspend fun seasonLookup(SeasonItem : SeasonItem) 
    {
        // Loads the detail for the season id, so detailState is replaced by that item or by an
        // error.
        loadDetail(SeasonItem.id.toOption())
    }

    /** Current content of the send-to-TV player: the last value its stream holds, None when none. */
    private fun Send2TVPlay.getSend2TVContent(): Option<Send2TVPlayerContent> {
        var content: Option<Send2TVPlayerContent> = None
        // The value is captured only if the stream emits during subscribe. An emission after that
        // misses the immediate dispose, and None is returned.
        playerContent.take(1).subscribe { content = it }.dispose()
        return content
    }
}
