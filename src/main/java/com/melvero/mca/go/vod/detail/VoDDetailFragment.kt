/*
 * Renders a movie or series detail screen and keeps it in step with a Koin-scoped
 * VodDetailViewModel built from the fragment arguments (id, trackID, uxReference). onViewCreated
 * sizes the layout, wires the adapters and subscribes six LiveData streams through observer
 * objects that are handed this fragment and the item id. Those streams carry detail data, actions,
 * per-item download state, the download list, the purchase flow and cast state. The companion's
 * static entry points forward to the private process methods, which redraw the cover, labels,
 * buttons, episodes and dialogs. Button and row callbacks read the view model's current detail
 * state to pick the movie, the series or its relevant episode, then call into the view model or
 * post a new state. requestId and analyticsSent carry load-timing and detail-event analytics
 * across these calls, and d2pActionDialog holds at most one open download-action dialog.
 */
package com.melvero.mca.go.vod.detail

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.Toast

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import arrow.core.None
import arrow.core.Some
import arrow.core.toOption

import cl.movistarplay.R

import com.melvero.mca.go.R.id.buttonsRecyclerView
import com.melvero.mca.go.R.id.chromecastLabel
import com.melvero.mca.go.R.id.containerInfo
import com.melvero.mca.go.R.id.cover
import com.melvero.mca.go.R.id.d2pErrorLabel
import com.melvero.mca.go.R.id.episodesRecyclerView
import com.melvero.mca.go.R.id.errorView
import com.melvero.mca.go.R.id.expirationDateLabel
import com.melvero.mca.go.R.id.playbackInfoLayout
import com.melvero.mca.go.R.id.relatedContentsFrameLayout
import com.melvero.mca.go.R.id.retrySeriesTextView
import com.melvero.mca.go.R.id.retryTextView
import com.melvero.mca.go.R.id.seasonSpinner
import com.melvero.mca.go.R.id.seriePlaybackInfoLink
import com.melvero.mca.go.R.id.upsellingLabel
import com.melvero.mca.go.R.id.upsellingLabelSecond
import com.melvero.mca.go.R.id.warningLabel
import com.melvero.mca.go.analytics.Breadcrumb
import com.melvero.mca.go.analytics.EventListener
import com.melvero.mca.go.settings.PlayerEventType
import com.melvero.mca.go.settings.SettingsSection
import com.melvero.mca.go.analytics3.AnalyticsGlobalBuilder
import com.melvero.mca.go.analytics3.AnalyticsGlobalEvent
import com.melvero.mca.go.analytics2.AnalyticsTracker
import com.melvero.mca.go.purchase.PurchaseItem
import com.melvero.mca.go.purchase.Send2TVInfo
import com.melvero.mca.go.purchase.Send2TvMatches
import com.melvero.mca.go.common.activities.BaseActivity
import com.melvero.mca.go.common.dialog2.AlertDialogHelper
import com.melvero.mca.go.common.media.ContentItem
import com.melvero.mca.go.common.util.TextViewHelper
import com.melvero.mca.go.common.widgets.decorations.SpaceItemDecoration
import com.melvero.mca.go.common.widgets.edittexts.PayTVEditText
import com.melvero.mca.go.common.widgets.layouts.LabelDetailLayout
import com.melvero.mca.go.common.widgets.layouts.PlaybackInfoLayout
import com.melvero.mca.go.common.widgets.layouts.VoDDetailCoverLayout
import com.melvero.mca.go.common.widgets.recyclerViews.ButtonsRecyclerView
import com.melvero.mca.go.common.widgets.textsviews.DecoratorCheckedTextView
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView
import com.melvero.mca.go.d2p.CoverCallback
import com.melvero.mca.go.d2p.CoverDialogFragment
import com.melvero.mca.go.d2p.CoverDialogView
import com.melvero.mca.go.data.download2.DownloadItemInfo
import com.melvero.mca.go.data.download2.TrackChoice
import com.melvero.mca.go.data.download2.isFailed
import com.melvero.mca.go.detail.adapter.ButtonAction
import com.melvero.mca.go.detail.adapter.CoverCallbacks
import com.melvero.mca.go.detail.adapter.DetailButtonsAdapter
import com.melvero.mca.go.detail.adapter.EpisodesRecyclerAdapter
import com.melvero.mca.go.detail.adapter.RelatedCoverAdapter
import com.melvero.mca.go.detail.adapter.SeasonSpinnerAdapter
import com.melvero.mca.go.h.listeners.DetailButtonsCallbacks
import com.melvero.mca.go.h.listeners.UpdateListener
import com.melvero.mca.go.price.PriceFormatter
import com.melvero.mca.go.di.VodDetailViewModel
import com.melvero.mca.go.di.loadMovieSuspend
import com.melvero.mca.go.di.saveStreamSuspend
import com.melvero.mca.go.di2.BffModule
import com.melvero.mca.go.home.cards.CardBuilder
import com.melvero.mca.go.home.cards.CardType
import com.melvero.mca.go.actions.BaseActions
import com.melvero.mca.go.actions.ContentActions
import com.melvero.mca.go.utils.StringUtils2
import com.melvero.mca.go.utils.ValueUtils.canResolveIntent
import com.melvero.mca.go.utils.catalog.CatalogUtils
import com.melvero.mca.go.utils.hide
import com.melvero.mca.go.utils.isBeforeNow
import com.melvero.mca.go.utils.show
import com.melvero.mca.go.utils.viewVisible
import com.melvero.mca.gvpclient.GvpConfiguration
import com.melvero.mca.gvpclient.model.bff.BFFRelated
import com.melvero.mca.gvpclient.model.bff.BFFSeason
import com.melvero.mca.gvpclient.model.bff.BFFVoDItem
import com.melvero.mca.gvpclient.model.bff.isMovieType
import com.melvero.mca.gvpclient.model.interfaces.PriceItem
import com.melvero.mca.gvpclient.model.type.CatalogItemType
import com.melvero.mca.gvpclient.model.type.MediaType
import com.melvero.mca.gvpclient.model.type.MovieType
import com.melvero.mca.gvpclient.model.type.RecurrenceType
import com.melvero.mca.gvpclient.model.type.TagType
import com.melvero.mca.gvpclient.request.bff.exceptions.ErrorFetchingData
import com.melvero.mca.gvpclient.util.ChannelIdParser

import java.util.ArrayList

import kotlinx.coroutines.launch

import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.androidx.scope.currentScope
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * Detail screen of a BFF VoD item, either a movie or a series.
 */
class VoDDetailFragment : DetailFragment(), CoverCallback, DetailButtonsCallbacks,
        CoverCallbacks {


    /**
     * Item the DETAIL analytics event describes: the movie, or for a series the relevant episode
     * rather than the series itself. It stays null until a full (non-lite) success state arrives.
     */
    private var currentItem: BFFVoDItem? = null
    /**
     * Server time taken when loading starts, passed as the start stamp to trackLoadEnd or
     * trackLoadError. It is reset to 0 once one of them has fired, so any later report carries 0.
     */
    private var requestId: Long = 0
    /**
     * Gate for sendDetailEvent so the DETAIL event goes out once per reset; only onHiddenChanged
     * clears it.
     */
    private var analyticsSent: Boolean = false

    private val cardFactory: CardBuilder by inject()

    /**
     * Receives the DETAIL, SEASON_CHANGE and CONTENT_ACTIONS events that this fragment builds with
     * AnalyticsGlobalBuilder.
     */
    private val analyticsGlobal: EventListener by inject()

    /**
     * Download-action dialog currently shown, if any. While it is non-null, a new
     * GoToD2PActionDialogState opens nothing. It is cleared when the dialog reports an action or
     * closes. Progress updates reach it only when its cover tag parses to the updated item's id.
     */
    private var d2pActionDialog: CoverDialogView? = null

    /**
     * Parameter order matters to the Koin definition: activity, the id as an Arrow Option, then
     * trackID and uxReference, each falling back to an empty string. The Option is None only when
     * arguments is null; a Bundle without "id" makes getLong return 0, giving Some(0).
     */
    private val viewModel: VodDetailViewModel by currentScope.viewModel(this, BffModule.bffRepositoryClass) {
        parametersOf(activity,
                arguments?.getLong("id").toOption(),
                arguments?.getString("trackID") ?: "",
                arguments?.getString("uxReference") ?: "")
    }

    /**
     * Gets this fragment as its callback target; created on first access, which happens in
     * onViewCreated.
     */
    private val episodesAdapter: EpisodesRecyclerAdapter by lazy {
        EpisodesRecyclerAdapter(this)
    }

    /**
     * The initializer dereferences activity with !!, so first access must happen while the
     * fragment is attached; onViewCreated and later state handling satisfy that.
     */
    private val seasonAdapter: SeasonSpinnerAdapter by lazy {
        SeasonSpinnerAdapter(activity?.applicationContext!!)
    }

    private val buttonsRecyclerAdapter: DetailButtonsAdapter by lazy {
        DetailButtonsAdapter(this)
    }

    /**
     * Breadcrumb carries trackID and uxReference, the detail-recommendation event type and the
     * localized related-content title as section name. Card width comes from the factory's medium
     * width. The activity precondition is the same as for seasonAdapter.
     */
    private val relatedContentsAdapter: RelatedCoverAdapter by lazy {
        RelatedCoverAdapter(activity?.applicationContext!!,
                cardFactory.getMediumWidth(),
                Breadcrumb(arguments?.getString("trackID"),
                        arguments?.getString("uxReference"),
                        PlayerEventType.BROWSE_DETAIL_RECOMMENDATION).withSectionName(getString(R.string.related_content_title)))
    }

    /**
     * Inflated with attachToRoot false; the fragment machinery adds the returned view to the
     * container.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_detail_vod, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Cover gets the screen width and video height before any data arrives, so the header
        // keeps its size while loading.
        requireView().findViewById<VoDDetailCoverLayout>(cover).setSize(screenWidth, videoHeight)

        // Forces the info column to screen width. Existing LayoutParams are edited in place; if
        // there are none, a new set with WRAP_CONTENT height is installed.
        requireView().findViewById<LinearLayout>(containerInfo).let {
            it.layoutParams?.let {
                it.width = screenWidth
            } ?: run {
                ViewGroup.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT).also {
                    requireView().findViewById<LinearLayout>(containerInfo).layoutParams = it
                }
            }
        }

        // All six label rows share the screen width; updateLabels, the cast-label methods and the
        // download-error methods fill them later.
        requireView().findViewById<LabelDetailLayout>(warningLabel).setSize(screenWidth)
        requireView().findViewById<LabelDetailLayout>(expirationDateLabel).setSize(screenWidth)
        requireView().findViewById<LabelDetailLayout>(d2pErrorLabel).setSize(screenWidth)
        requireView().findViewById<LabelDetailLayout>(chromecastLabel).setSize(screenWidth)
        requireView().findViewById<LabelDetailLayout>(upsellingLabel).setSize(screenWidth)
        requireView().findViewById<LabelDetailLayout>(upsellingLabelSecond).setSize(screenWidth)

        // Base spacing in pixels. Episode rows are spaced by a third of it using integer division,
        // so 48 px gives 16 px, and on tablets the button bar is inset by it.
        val padding = resources.getDimensionPixelSize(R.dimen.padding_detail)


        requireView().findViewById<RecyclerView>(episodesRecyclerView).let {
            // With nested scrolling off, the episode list does not dispatch nested scrolls; it
            // moves with the enclosing scroll container instead.
            it.isNestedScrollingEnabled = false
            it.layoutManager = LinearLayoutManager(activity)
            it.addItemDecoration(SpaceItemDecoration(padding / 3))
            it.adapter = episodesAdapter
            // No item animator, so per-row download updates from updateItem and updateList redraw
            // without change animations.
            it.itemAnimator = null
        }

        requireView().findViewById<ButtonsRecyclerView>(buttonsRecyclerView).let {
            // On tablets the bar loses twice the padding in width and gains bottom padding: a 1200
            // px screen with 48 px padding gives 1104 px.
            if (isTablet) {
                it.setWidth(screenWidth - padding * 2)
                it.setPadding(0, 0, 0, padding)
            }

            it.adapter = buttonsRecyclerAdapter
            it.itemAnimator = null
        }

        // The related card gets the related adapter plus a swipe breadcrumb, then goes into the
        // frame that setRelatedContent later shows or hides.
        cardFactory.createCard(CardType.RELATED_CONTENT).let {
            cardFactory.setScrollAdapter(it, relatedContentsAdapter,
                    Breadcrumb(eventType = PlayerEventType.BROWSE_DETAIL_RECOMMENDATION_SWIPE))
            requireView().findViewById<FrameLayout>(relatedContentsFrameLayout).addView(it)
        }

        // Both retry listeners hold this fragment rather than a lambda.
        requireView().findViewById<DecoratorTextView>(retrySeriesTextView).setOnClickListener(SeriesRetryClickListener(this))
        requireView().findViewById<DecoratorTextView>(retryTextView).setOnClickListener(ErrorRetryClickListener(this))

        // Hidden until setSeasonSpinner receives a non-empty season list.
        requireView().findViewById<Spinner>(seasonSpinner).let {
            it.adapter = seasonAdapter
            it.viewVisible(false)
        }

        // -1 only when the fragment has no arguments at all; with arguments but no "id", getLong
        // returns 0.
        val itemId = arguments?.getLong("id") ?: -1L

        // The same server timestamp goes to trackLoadStart and into requestId, so the later end or
        // error event can be paired with this start.
        requestId = GvpConfiguration.getServerTimeMillis().also {
            AnalyticsTracker.trackLoadStart(context,
                    true, itemId, it)
        }

        // Bound to viewLifecycleOwner, so the observers stop with the view and are added again if
        // the view is recreated. Each observer holds this fragment and itemId.
        viewModel.detailStateLiveData.observe(viewLifecycleOwner, ItemStateObserver(this, itemId))
        viewModel.actionStateLiveData.observe(viewLifecycleOwner, HeaderStateObserver(this, itemId))
        viewModel.downloadEventsLiveData.observe(viewLifecycleOwner, FirstStateObserver(this, itemId))
        viewModel.d2pListStateLiveData.observe(viewLifecycleOwner, SecondStateObserver(this, itemId))
        viewModel.purchaseEventsLiveData.observe(viewLifecycleOwner, EntryStateObserver(this, itemId))
        viewModel.send2TVStateLiveData.observe(viewLifecycleOwner, FooterStateObserver(this, itemId))
    }

    /**
     * Resetting the flag before sending makes every hide/show toggle emit a fresh DETAIL event,
     * provided currentItem is already set.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        analyticsSent = false

        sendDetailEvent()
    }

    /**
     * Sends DETAIL for currentItem with the activity attached. analyticsSent becomes true whether
     * or not there was an item to report, so a call before data arrives also closes the gate until
     * the next reset.
     */
    private fun sendDetailEvent() {
        if(!analyticsSent) {
            currentItem?.let { item ->
                val preview = AnalyticsGlobalBuilder()
                        .setEvent(AnalyticsGlobalEvent.DETAIL)
                        .setActivity(requireActivity())
                        .setVodItem(item)
                        .build()

                analyticsGlobal.onEvent(preview)
            }

            analyticsSent = true
        }
    }

    override fun onHide() {
        "[$TAG.prepareForPause]"
    }

    override fun onShow() {
        "[$TAG.prepareForResume]"
    }

    /**
     * [DetailButtonsCallbacks]
     */
    override fun onShareClick() {
        "[$TAG.onShareClicked]"
        val vm = viewModel
        "[${VodDetailViewModel.TAG}.onShare]"
        // Only success states yield an item: a movie state shares the current movie and a series
        // state the current series. Any other state leaves item null and nothing happens.
        // Otherwise the Share action is posted first, then saveVoDItem runs in the view model's
        // coroutine scope.
        val item = when (vm.detailState.value) {
            is DataState.SuccessMovieDataState -> {
                "[${VodDetailViewModel.TAG}.onShare] Movie..."
                vm.currentMovieItem()
            }
            is DataState.SuccessSeriesDataState -> {
                "[${VodDetailViewModel.TAG}.onShare] Series..."
                vm.currentSeriesItem()
            }
            else -> null
        }
        "[${VodDetailViewModel.TAG}.onShare] item: [$item]"
        if (item != null) {
            vm.actionState.postValue(ActionState.Share(item))
            vm.launch { vm.saveVoDItem(item) }
        }
    }

    override fun onPlayVodClick() {
        "[$TAG.onPlayClicked]"
        val vm = viewModel
        // A movie plays its own download item and a series its relevant episode's item. Both start
        // as MediaType.MOVIE; only onPlayTrailerClick uses TRAILER.
        val playableItem = when (vm.detailState.value) {
            is DataState.SuccessMovieDataState -> {
                "[${VodDetailViewModel.TAG}.onPlay] Movie..."
                vm.currentMovieDownloadItem()
            }
            is DataState.SuccessSeriesDataState -> {
                "[${VodDetailViewModel.TAG}.onPlay] Relevant episode..."
                vm.getRelevantDownloadItem()
            }
            else -> null
        }
        if (playableItem != null) {
            vm.startPlayback(MediaType.MOVIE, playableItem)
        }
    }

    override fun onPlayTrailerClick() {
        "[$TAG.onPlayTrailerClicked]"
        val vm = viewModel
        val state = vm.detailState.value
        // For a series the trailer comes from the relevant season's playable item, not from an
        // episode. A missing item, or any non-success state, starts nothing.
        var playableItem: ContentItem? = null
        if (state is DataState.SuccessMovieDataState) {
            "[${VodDetailViewModel.TAG}.onPlayTrailer] Movie..."
            playableItem = vm.currentMovieDownloadItem()
        } else if (state is DataState.SuccessSeriesDataState) {
            "[${VodDetailViewModel.TAG}.onPlayTrailer] Relevant season..."
            playableItem = (vm.detailState.value as? DataState.SuccessSeriesDataState)?.relevantSeasonPlayableItem
        }
        if (playableItem != null) {
            vm.startPlayback(MediaType.TRAILER, playableItem)
        }
    }

    override fun onExternalCatchupClick() {
        "[$TAG.onExternalCatchupClicked]"
        val vm = viewModel
        "[${VodDetailViewModel.TAG}.onExternalCatchup]"
        // Series catch-up uses the relevant episode, whereas share and subscribe use the series
        // item.
        val item = when (vm.detailState.value) {
            is DataState.SuccessMovieDataState -> {
                "[${VodDetailViewModel.TAG}.onExternalCatchup] Movie..."
                vm.currentMovieItem()
            }
            is DataState.SuccessSeriesDataState -> {
                "[${VodDetailViewModel.TAG}.onExternalCatchup] Relevant episode..."
                vm.getSeriesRelevantEpisode()
            }
            else -> null
        }
        if (item != null) {
            vm.openExternalCatchup(item)
        }
    }

    override fun onAddToMyListClick() {
        "[$TAG.onAddToMyListClicked]"
        // The flag passed to tagProduct is false when adding and true when removing; the follow
        // handlers below use the same convention with TagType.FOLLOW.
        viewModel.tagProduct(TagType.FAVORITE, false)
    }

    override fun onRemoveFromMyListClick() {
        "[$TAG.onRemoveToMyListClicked]"
        viewModel.tagProduct(TagType.FAVORITE, true)
    }

    override fun onFollowClick() {
        "[$TAG.onFollowClicked]"
        viewModel.tagProduct(TagType.FOLLOW, false)
    }

    override fun onUnfollowClick() {
        "[$TAG.onUnfollowClicked]"
        viewModel.tagProduct(TagType.FOLLOW, true)
    }

    override fun onAmazonClick() {
        "[$TAG.onAmazonClicked]"
        val vm = viewModel
        "[${VodDetailViewModel.TAG}.onAmazon]"
        // Same item choice as share: movie or series item. The save runs as saveStreamSuspend
        // inside the view model's coroutine scope, and nothing happens before a success state.
        val item = when (vm.detailState.value) {
            is DataState.SuccessMovieDataState -> {
                "[${VodDetailViewModel.TAG}.onAmazon] Movie..."
                vm.currentMovieItem()
            }
            is DataState.SuccessSeriesDataState -> {
                "[${VodDetailViewModel.TAG}.onAmazon] Series..."
                vm.currentSeriesItem()
            }
            else -> null
        }
        if (item != null) {
            vm.launch { saveStreamSuspend(vm, item) }
        }
    }

    override fun onSpinnerTouched() {
        "[$TAG.onPurchaseSelectionClicked]"
        val vm = viewModel
        "[${VodDetailViewModel.TAG}.sendPurchaseTVODInitGlobalEvent]"
        // Always looks up the current movie. For a series that lookup gives null and no
        // PURCHASE_TVOD_INIT event is sent.
        val item = vm.currentMovieItem()
        if (item != null) {
            vm.analyticsGlobal.onEvent(AnalyticsGlobalBuilder()
                    .setEvent(AnalyticsGlobalEvent.PURCHASE_TVOD_INIT)
                    .setVodItem(item)
                    .build())
        } else {
            "[${VodDetailViewModel.TAG}.sendPurchaseTVODPaymentGlobalEvent] There is no movie!!"
        }
    }

    override fun onRentEpisodeClick() {
        "[$TAG.onPurchaseSeriesClicked]"
        val vm = viewModel
        "[${VodDetailViewModel.TAG}.onPurchaseSeries]"
        // With a series loaded, a relevant season that has pricings goes to onPurchaseEpisode with
        // the series, that season and the relevant episode. With no pricings or no relevant
        // season, the relevant episode is bought by id. A missing series or episode ends the call
        // with no state posted.
        val series = vm.currentSeriesItem()
        if (series != null) {
            val season = vm.getRelevantSeason()
            if (season?.pricings != null) {
                vm.onPurchaseEpisode(series, vm.getRelevantSeason(), vm.getSeriesRelevantEpisode())
            } else {
                val episode = vm.getSeriesRelevantEpisode()
                if (episode != null) {
                    vm.onPurchaseEpisodeById(episode.id)
                } else {
                    "[${VodDetailViewModel.TAG}.onPurchaseSeries] There is no relevant episode!!"
                }
            }
        } else {
            "[${VodDetailViewModel.TAG}.onPurchaseSeries] There is no series!!"
        }
    }

    override fun onRentMovieClick(item: PriceItem) {
        "[$TAG.onPurchaseMovieClicked]"
        // The chosen price goes straight to the view model; which price was chosen is decided by
        // the buttons adapter.
        viewModel.onPurchaseMovie(item)
    }

    override fun onSecondaryRentClick() {
        "[$TAG.onShowD2PActionsClicked]"
        val vm = viewModel
        "[${VodDetailViewModel.TAG}.onShowD2PActions]"
        // Picks the movie item or the relevant episode item. If a stored download with the same id
        // exists, it is sent to the dialog instead of the catalog item. No item posts
        // GeneralErrorState.
        val playableItem = when (vm.detailState.value) {
            is DataState.SuccessMovieDataState -> {
                "[${VodDetailViewModel.TAG}.onShowD2PActions] Movie..."
                vm.currentMovieDownloadItem()
            }
            is DataState.SuccessSeriesDataState -> {
                "[${VodDetailViewModel.TAG}.onShowD2PActions] Relevant episode..."
                vm.getRelevantDownloadItem()
            }
            else -> null
        }
        if (playableItem != null) {
            val downloadedItem = vm.findDownloadedItemById(playableItem.id)
            vm.downloadEvents.postValue(D2PState.GoToD2PActionDialogState(downloadedItem ?: playableItem))
        } else {
            vm.downloadEvents.postValue(D2PState.GeneralErrorState)
        }
    }

    override fun onSecondaryClick() {
        "[$TAG.onDownloadClicked]"
        val vm = viewModel
        "[${VodDetailViewModel.TAG}.onDownload]"
        // Starts a download of the movie or of the relevant episode; a non-success state or a
        // missing item posts GeneralErrorState instead.
        val playableItem = when (vm.detailState.value) {
            is DataState.SuccessMovieDataState -> {
                "[${VodDetailViewModel.TAG}.onDownload] Movie..."
                vm.currentMovieDownloadItem()
            }
            is DataState.SuccessSeriesDataState -> {
                "[${VodDetailViewModel.TAG}.onDownload] Relevant episode..."
                vm.getRelevantDownloadItem()
            }
            else -> null
        }
        if (playableItem != null) {
            "[${VodDetailViewModel.TAG}.onDownload] Trying to download $playableItem.pid"
            vm.onDownload(playableItem)
        } else {
            "[${VodDetailViewModel.TAG}.onDownload] GeneralErrorState!"
            vm.downloadEvents.postValue(D2PState.GeneralErrorState)
        }
    }

    override fun onSubscriptionClick() {
        "[$TAG.onSubscribeClicked]"
        val vm = viewModel
        "[${VodDetailViewModel.TAG}.onSubscribe] "
        val item = when (vm.detailState.value) {
            is DataState.SuccessMovieDataState -> {
                "[${VodDetailViewModel.TAG}.onSubscribe] Movie..."
                vm.currentMovieItem()
            }
            is DataState.SuccessSeriesDataState -> {
                "[${VodDetailViewModel.TAG}.onSubscribe] Series..."
                vm.currentSeriesItem()
            }
            else -> null
        }
        // Only an item whose subscriptions list is non-null posts the SubscribeActionState that
        // processActionState handles. A null item or null list returns without posting anything.
        if (item != null) {
            val subscriptions = item.subscriptions
            if (subscriptions != null) {
                "[${VodDetailViewModel.TAG}.setStateSubscription]"
                vm.actionState.postValue(ActionState.SubscribeActionState(subscriptions))
                return
            }
        }
        "[${VodDetailViewModel.TAG}.onSubscribe] There aren't subscriptions!"
    }

    /**
     * [CoverCallbacks]
     */
    override fun onSelected(pid: String) {
        "[$TAG.onExternalCatchupEpisode] pid[$pid]"
        val vm = viewModel
        "[${VodDetailViewModel.TAG}.onExternalCatchup]: $pid"
        // Finds the episode by pid; a null result opens nothing.
        val item = vm.findEpisodeByPid(pid)
        if (item != null) {
            vm.openExternalCatchup(item)
        }
    }

    override fun onRemoved(pid: String) {
        "[$TAG.onPurchaseEpisode] pid[$pid]"
        val vm = viewModel
        "[${VodDetailViewModel.TAG}.onPurchaseEpisode] $pid"
        // Purchase for an episode row. Only the priced-season branch uses the row's pid. The
        // fallback buys the relevant episode by id whatever pid was passed.
        val series = vm.currentSeriesItem()
        if (series != null) {
            val season = vm.getRelevantSeason()
            if (season?.pricings != null) {
                vm.onPurchaseEpisode(series, vm.getRelevantSeason(), vm.findEpisodeByPid(pid))
            } else {
                val episode = vm.getSeriesRelevantEpisode()
                if (episode != null) {
                    vm.onPurchaseEpisodeById(episode.id)
                } else {
                    "[${VodDetailViewModel.TAG}.onPurchaseEpisode] There is no relevant episode!!"
                }
            }
        } else {
            "[${VodDetailViewModel.TAG}.onPurchaseEpisode] There is no series!!"
        }
    }

    override fun onUpdated(pid: String) {
        "[$TAG.onPlayEpisode] pid[$pid]"
        // The pid is turned into a numeric id with ChannelIdParser and played directly, with no
        // episode lookup first.
        viewModel.playEpisode(ChannelIdParser.parseId(pid))
    }

    override fun onLoaded(pid: String) {
        "[$TAG.onDownload] pid[$pid]"
        val vm = viewModel
        // Unlike onSecondaryClick, the item is looked up by pid among download items, so a row can
        // download an episode other than the relevant one. An unknown pid posts GeneralErrorState.
        val playableItem = vm.findDownloadItemByPid(pid)
        if (playableItem != null) {
            "[${VodDetailViewModel.TAG}.onDownload] Trying to download $pid"
            vm.onDownload(playableItem)
        } else {
            "[${VodDetailViewModel.TAG}.onDownload] The episode $pid doesn't exists => GeneralErrorState!"
            vm.downloadEvents.postValue(D2PState.GeneralErrorState)
        }
    }

    override fun onError(pid: String) {
        "[$TAG.onShowD2PActions] pid[$pid]"
        val vm = viewModel
        "[${VodDetailViewModel.TAG}.onShowD2PActions] $pid"
        // Row version of onSecondaryRentClick: the pid lookup replaces the state-based choice, and
        // a stored download with the same id is still preferred.
        val playableItem = vm.findDownloadItemByPid(pid)
        if (playableItem != null) {
            val downloadedItem = vm.findDownloadedItemById(playableItem.id)
            vm.downloadEvents.postValue(D2PState.GoToD2PActionDialogState(downloadedItem ?: playableItem))
        } else {
            vm.downloadEvents.postValue(D2PState.GeneralErrorState)
        }
    }

    /**
     * [CoverCallback]
     */
    override fun onItemAction(id: Long, choice: TrackChoice) {
        // Cleared before acting, so the next GoToD2PActionDialogState can open a dialog whatever
        // the choice was.
        d2pActionDialog = null
        val vm = viewModel
        "[${VodDetailViewModel.TAG}.selectD2PAction] Item:$id Action: $choice"
        // Each choice maps to exactly one call. DefaultChoice calls stop(), HighestChoice calls
        // onStop(), and LowestChoice plays the id. HiddenChoice, EnabledChoice and ForcedChoice
        // select, remove and deselect the id in the download manager. Any other choice is ignored.
        when (choice) {
            TrackChoice.DefaultChoice -> vm.downloadManager.stop()
            TrackChoice.HighestChoice -> vm.downloadManager.onStop()
            TrackChoice.LowestChoice -> vm.playEpisode(id)
            TrackChoice.HiddenChoice -> vm.downloadManager.select(id)
            TrackChoice.EnabledChoice -> vm.downloadManager.remove(id)
            TrackChoice.ForcedChoice -> vm.downloadManager.deselect(id)
            // Going to the downloads does not act directly. EmptyD2PState is handled in
            // processCurrentD2PItemState by opening the downloads on a BaseActivity.
            TrackChoice.AutoChoice -> vm.downloadEvents.postValue(D2PState.EmptyD2PState)
            else -> {
                "[${VodDetailViewModel.TAG}.selectD2PAction] Missing $choice"
            }
        }
    }

    override fun onClosed() {
        // Dismisses the tracked dialog if there is one and forgets it, reopening the way for
        // GoToD2PActionDialogState.
        d2pActionDialog?.dismiss()
        d2pActionDialog = null
    }

    private fun updateCover(item: BFFVoDItem) {
        requireView().findViewById<VoDDetailCoverLayout>(cover).let {
            // Null rights or a null canWatch draw the cover as not watchable.
            it.setView(item, (item.rights?.canWatch) ?: false, screenWidth, true)
        }
    }

    private fun updateLabels(item: BFFVoDItem) {
        // Requires bars to be non-null. Both expiration flags write expirationDateLabel; when both
        // are set, the purchase end date, written second, replaces the catalog date. Missing dates
        // become 0L. The warning flags also share warningLabel, so the last applied of block,
        // purchase error and playback error is what shows.
        if (item.bars!!.isBlockTvodVisible) requireView().findViewById<LabelDetailLayout>(warningLabel).setBlockTVOD()
        if (item.bars!!.isCatalogExpirationVisible) requireView().findViewById<LabelDetailLayout>(expirationDateLabel).setTimeInfo(item.availableUntil ?: 0L, false)
        if (item.bars!!.isPurchaseExpirationVisible) requireView().findViewById<LabelDetailLayout>(expirationDateLabel).setTimeInfo(item.rights?.endDate?.toLong() ?: 0L, false)
        if (item.bars!!.isPurchaseErrorVisible) requireView().findViewById<LabelDetailLayout>(warningLabel).setPurchaseNotAvailable()
        if (item.bars!!.isPlaybackErrorVisible) requireView().findViewById<LabelDetailLayout>(warningLabel).setPlaybackNotAvailable()
        if (item.bars!!.isSubscribeOnlyVisible) requireView().findViewById<LabelDetailLayout>(upsellingLabel).setUpsellingUnderSubscriptionLabel()
        if (item.bars!!.isSubscribeErrorVisible) requireView().findViewById<LabelDetailLayout>(upsellingLabelSecond).setSubscribeErrorVisible()
    }

    private fun updateChromeCastLabel(playableItem: ContentItem, send2tvInfo: Send2TVInfo) {
        "[$TAG.updateChromeCastLabel] ${playableItem.id} $send2tvInfo"
        // The first matching case wins. First comes this movie playing on the cast device, then
        // its trailer playing there, then a connected device this item does not match. Otherwise
        // the label hides. For example, a connected device with nothing of this item playing and
        // no device match gives the not-available notice.
        when {
            Send2TvMatches.isPlaying(send2tvInfo, playableItem, MediaType.MOVIE) -> {
                requireView().findViewById<LabelDetailLayout>(chromecastLabel).setChromeCastInfo(playableItem, false)
            }
            Send2TvMatches.isPlaying(send2tvInfo, playableItem, MediaType.TRAILER) -> {
                requireView().findViewById<LabelDetailLayout>(chromecastLabel).setChromeCastInfo(playableItem, true)
            }
            (send2tvInfo.isConnected && !Send2TvMatches.matchesDevice(send2tvInfo, playableItem)) -> {
                requireView().findViewById<LabelDetailLayout>(chromecastLabel).setContentNotAvailableForCC()
            }
            else -> {
                requireView().findViewById<LabelDetailLayout>(chromecastLabel).hide()
            }
        }
    }

    private fun updateChromeCastLabelForSeries(relevantPlayableEpisode: ContentItem?,
                                               playableEpisodes: List<ContentItem>,
                                               send2tvInfo: Send2TVInfo) {
        "[$TAG.updateChromeCastLabel] ${relevantPlayableEpisode?.id} $send2tvInfo"
        // If the relevant episode is playing, its info is shown and the method returns. Otherwise,
        // when connected, the first playing episode in the list is shown. Every other case hides
        // the label, including a relevant episode that is not playing while disconnected.
        var handled = false
        if (relevantPlayableEpisode != null &&
                Send2TvMatches.isPlaying(send2tvInfo, relevantPlayableEpisode, MediaType.MOVIE)) {
            requireView().findViewById<LabelDetailLayout>(chromecastLabel).setChromeCastInfo(relevantPlayableEpisode, false)
            return
        } else if (send2tvInfo.isConnected) {
            for (e in playableEpisodes) {
                if (Send2TvMatches.isPlaying(send2tvInfo, e, MediaType.MOVIE)) {
                    requireView().findViewById<LabelDetailLayout>(chromecastLabel).setChromeCastInfo(e, false)
                    handled = true
                    break
                }
            }
        }
        if (!handled) {
            requireView().findViewById<LabelDetailLayout>(chromecastLabel).hide()
        }
    }

    private fun updateD2PLabel(item: BFFVoDItem, downloadInfo: DownloadItemInfo?) {
        var movie = false
        // Movies keep -1. Series take the first relevant season's number, or keep -1 if none is
        // relevant; the number only appears in the series error text.
        var seasonNumber: Int = -1

        if (item.isMovieType) {
            movie = true
        } else {
            item.seasons?.firstOrNull { it.isRelevant }?.let {
                seasonNumber = it.seasonNumber
            }
        }

        updateD2PErrorLabel(downloadInfo, movie, seasonNumber)
    }

    private fun clearD2PErrorLabel() {
        requireView().findViewById<LabelDetailLayout>(d2pErrorLabel).setWarningText(null)
    }

    private fun updateD2PErrorLabel(downloadInfo: DownloadItemInfo?,
                                    movie: Boolean,
                                    seasonNumber: Int) {
        // For movies an expired licence takes precedence over a failed state, and a failure shows
        // the item's own errorMessage. For series either condition gives the season error with
        // seasonNumber, e.g. season 2 for an expired episode licence. Null info or no error leaves
        // error null, the same value clearD2PErrorLabel passes.
        var error: String? = null
        downloadInfo?.let {
            if (movie && it.licenceDate.isBeforeNow()) {
                error = getString(R.string.downloads_expirence_licence)
            } else if (movie && isFailed(it.state)) {
                error = it.errorMessage
            } else if (!movie) {
                if (it.licenceDate.isBeforeNow() || isFailed(it.state)) {
                    error = getString(R.string.downloads_error_season, seasonNumber)
                }
            }
        }

        requireView().findViewById<LabelDetailLayout>(d2pErrorLabel).let {
            it.setWarningText(error)
        }
    }

    private fun setSeasonSpinner(seasons: List<BFFSeason>, title: String) {
        if (seasons.isNotEmpty()) {
            // -1 when no season is flagged relevant; that value goes to both the adapter and
            // setSelection.
            val selectedPosition = seasons.indexOfFirst { it.isRelevant }

            "[$TAG.setSeasonSpinner] SelectedPosition is $selectedPosition"

            seasonAdapter.let {
                it.setSeasons(seasons)
                it.selectedPosition = selectedPosition
            }

            requireView().findViewById<Spinner>(seasonSpinner).let {
                it.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                            adapterView: AdapterView<*>?,
                            view: View?,
                            position: Int,
                            id: Long
                    ) {
                        // The equality guard keeps a re-report of the current position from
                        // sending SEASON_CHANGE or starting a lookup, including the programmatic
                        // selection made below.
                        if (seasonAdapter.selectedPosition != position) {
                            "[$TAG.setSeasonSpinner.onItemSelected] position=$position"

                            seasonAdapter.selectedPosition = position
                            seasonAdapter.getSeason(position).let { season ->
                                analyticsGlobal.let { analytics ->
                                    val builder = AnalyticsGlobalBuilder()
                                            .setEvent(AnalyticsGlobalEvent.SEASON_CHANGE)

                                    analytics.onEvent(builder.setSeason(season, title).build())
                                }

                                val vm = viewModel
                                "[${VodDetailViewModel.TAG}.updateSeasonInfo] SeasonInfo: $season "
                                // The season lookup runs inside the view model's coroutine scope
                                // after the analytics event is sent.
                                vm.launch { vm.seasonLookup(season) }
                            }
                        }
                    }

                    override fun onNothingSelected(adapterView: AdapterView<*>?) {
                        "[$TAG.setSeasonSpinner.onNothingSelected] "
                    }
                }
                // Applied after the listener is installed and without animation; the guard above
                // absorbs any callback it causes.
                it.setSelection(selectedPosition, false)
                it.show()
            }
        } else {
            // A series with no seasons, or any later state with an empty list, hides the spinner;
            // the adapter keeps its old seasons.
            requireView().findViewById<Spinner>(seasonSpinner).hide()
        }
    }

    private fun setMovieButtons(item: BFFVoDItem, playableItem: ContentItem, send2tvInfo: Send2TVInfo) {
        // Rebuilds the movie button list from scratch on every data or cast update. The fixed
        // order is play, external catch-up, rent, subscription, stream, trailer, list toggle,
        // share. buttons must be non-null.
        val buttonActions = ArrayList<ButtonAction>()

        item.buttons!!.let {
            if (it.isPlayVisible) {
                val isPlaying = Send2TvMatches.isPlaying(send2tvInfo, playableItem, MediaType.MOVIE)
                val match = Send2TvMatches.matchesDevice(send2tvInfo, playableItem)

                // PLAY appears when this movie is not already playing on the cast device and
                // either no device is connected or the device matches. For example, connected with
                // a non-matching device gives no PLAY, while disconnected always gives PLAY.
                if (!isPlaying && (!send2tvInfo.isConnected || match)) {
                    buttonActions.add(ButtonAction.PLAY_VOD)

                    // Only downloadable items hand their download info to the adapter.
                    if (CatalogUtils.isBffDownloadable(item)) {
                        playableItem.getDownloadInfo()?.let { d -> buttonsRecyclerAdapter.setContent(d) }
                    }
                } else {
                    "[$TAG.setMovieButtons] Do not add PLAY button!"
                }
            }

            if (it.isExternalCatchupVisible) {
                buttonActions.add(ButtonAction.EXTERNAL_CATCHUP)
            }

            if (it.isPurchaseVisible) {
                // More than one price gives the spinner and otherwise plain RENT. This includes an
                // empty but non-null list: 2 prices give RENT_SPINNER, while 1 or 0 give RENT. A
                // null pricings list adds neither.
                item.pricings?.let { pricings ->
                    if (pricings.size > 1) {
                        buttonActions.add(ButtonAction.RENT_SPINNER)
                    } else {
                        buttonActions.add(ButtonAction.RENT)
                    }

                    // The adapter's price list is replaced, not appended to, whenever purchase is
                    // visible with non-null pricings.
                    buttonsRecyclerAdapter.priceItems.let { prices ->
                        prices.clear()
                        prices.addAll(pricings)
                    }
                }
            }

            if (it.isSubscribeVisible) {
                buttonActions.add(ButtonAction.SUBSCRIPTION)

                // Subscription titles go to the adapter in list order, with a null title becoming
                // an empty string.
                val subscriptions = ArrayList<String>()
                item.subscriptions?.forEach { sub ->
                    subscriptions.add(sub.title.orEmpty())
                }
                buttonsRecyclerAdapter.setSubscriptionNames(subscriptions)
            }

            if (it.isAmazonVisible) {
                buttonActions.add(ButtonAction.AMAZON)
            }

            if (it.isTrailerVisible) {
                val isPlaying = Send2TvMatches.isPlaying(send2tvInfo, playableItem, MediaType.TRAILER)
                // The trailer checks isPlayableOn for the device type, while PLAY above uses
                // matchesDevice.
                val availableInDevice = playableItem.isPlayableOn(send2tvInfo.deviceType)

                if (!isPlaying && (!send2tvInfo.isConnected || availableInDevice)) {
                    buttonActions.add(ButtonAction.PLAY_TRAILER)
                } else {
                    "[$TAG.setMovieButtons] Do not add TRAILER button!"
                }
            }
        }

        // The list toggle appears only when tags exist. SHARE is appended last in every case, so
        // the list is never empty.
        item.tags?.let {
            if (it.favorite) {
                buttonActions.add(ButtonAction.REMOVE_FROM_MY_LIST)
            } else {
                buttonActions.add(ButtonAction.ADD_TO_MY_LIST)
            }
        }

        buttonActions.add(ButtonAction.SHARE)

        // onUpdate receives an item count that, with isTablet, picks the button bar's layout
        // manager.
        buttonsRecyclerAdapter.updateActions(buttonActions, send2tvInfo, object : UpdateListener {
            override fun onUpdate(items: Int) {
                requireView().findViewById<ButtonsRecyclerView>(buttonsRecyclerView).setLayoutManager(isTablet, items)
            }
        })
    }

    private fun setSeriesButtons(item: BFFVoDItem,
                                 relevantEpisode: BFFVoDItem?,
                                 relevantEpisodePlayableItem: ContentItem?,
                                 relevantSeasonPlayableItem: ContentItem?,
                                 relevantSeason: Int,
                                 relevantEpisodeNumber: Int,
                                 send2tvInfo: Send2TVInfo) {
        val buttonActions = ArrayList<ButtonAction>()

        // Only a relevant episode, whose buttons must be non-null, can bring PLAY and RENT;
        // without one the series shows neither.
        when {
            (relevantEpisode != null) -> {
                relevantEpisode.buttons!!.let {
                    if (it.isPlayVisible) {
                        // If the relevant episode has no playable item, PLAY is added without any
                        // cast check.
                        when (relevantEpisodePlayableItem != null) {
                            true -> {
                                val isPlaying = Send2TvMatches.isPlaying(send2tvInfo, relevantEpisodePlayableItem, MediaType.MOVIE)
                                val match = Send2TvMatches.matchesDevice(send2tvInfo, relevantEpisodePlayableItem)

                                if (!isPlaying && (!send2tvInfo.isConnected || match)) {
                                    buttonActions.add(ButtonAction.PLAY_VOD)

                                    if (CatalogUtils.isBffDownloadable(relevantEpisode)) {
                                        relevantEpisodePlayableItem.getDownloadInfo()?.let { d -> buttonsRecyclerAdapter.setContent(d) }
                                    }
                                } else {
                                    "[$TAG.setSeriesButtons] Do not add PLAY button!"
                                }
                            }
                            else -> {
                                buttonActions.add(ButtonAction.PLAY_VOD)
                            }
                        }
                    }

                    // A single RENT button covers both season and episode purchase;
                    // onRentEpisodeClick decides which happens.
                    if (it.isPurchaseSeasonVisible || it.isPurchaseEpisodeVisible) {
                        buttonActions.add(ButtonAction.RENT)
                    }
                }
            }
        }

        // The subscription, stream and trailer buttons come from the series item, which requires
        // its buttons to be non-null.
        if (item.buttons!!.isSubscribeVisible) {
            buttonActions.add(ButtonAction.SUBSCRIPTION)

            val subscriptions = ArrayList<String>()
            item.subscriptions?.forEach { sub ->
                subscriptions.add(sub.title.orEmpty())
            }
            buttonsRecyclerAdapter.setSubscriptionNames(subscriptions)
        }

        if (item.buttons!!.isAmazonVisible) {
            buttonActions.add(ButtonAction.AMAZON)
        }

        if (item.buttons!!.isTrailerVisible) {
            // Same cast rule as PLAY but with TRAILER. A missing season playable item adds
            // PLAY_TRAILER unconditionally.
            when (relevantSeasonPlayableItem != null) {
                true -> {
                    val isPlaying = Send2TvMatches.isPlaying(send2tvInfo, relevantSeasonPlayableItem, MediaType.TRAILER)
                    val match = Send2TvMatches.matchesDevice(send2tvInfo, relevantSeasonPlayableItem)

                    if (!isPlaying && (!send2tvInfo.isConnected || match)) {
                        buttonActions.add(ButtonAction.PLAY_TRAILER)
                    } else {
                        "[$TAG.setSeriesButtons] Do not add TRAILER button!"
                    }
                }
                else -> {
                    buttonActions.add(ButtonAction.PLAY_TRAILER)
                }
            }
        }

        item.tags?.let {
            if (it.follow) {
                buttonActions.add(ButtonAction.UNFOLLOW)
            } else {
                buttonActions.add(ButtonAction.FOLLOW)
            }
        }

        buttonsRecyclerAdapter.let {
            // Switches the adapter to series mode and gives it the relevant season and episode
            // numbers.
            it.isMovie = false
            it.seasonNumber = relevantSeason
            it.episodeNumber = relevantEpisodeNumber
        }

        buttonActions.add(ButtonAction.SHARE)

        buttonsRecyclerAdapter.updateActions(buttonActions, send2tvInfo, object : UpdateListener {
            override fun onUpdate(items: Int) {
                requireView().findViewById<ButtonsRecyclerView>(buttonsRecyclerView).setLayoutManager(isTablet, items)
            }
        })
    }

    /**
     * An empty list hides the frame but leaves the adapter's previous items in place.
     */
    private fun setRelatedContent(list: List<BFFRelated>) {
        if (list.isNotEmpty()) {
            requireView().findViewById<FrameLayout>(relatedContentsFrameLayout).viewVisible(true)
            relatedContentsAdapter.setItems(list)
        } else {
            requireView().findViewById<FrameLayout>(relatedContentsFrameLayout).viewVisible(false)
        }
    }

    /**
     * Dialogs.
     */
    private fun updateD2PActionDialog(id: Long, downloadItemInfo: DownloadItemInfo?) {
        // Updates only a dialog whose cover tag parses to this id. Null info shows the state
        // "UNKNOWN" with 0 progress, and the last argument is always false here.
        d2pActionDialog?.let {
            if (it.getCoverTag().toLong() == id) {
                it.updateState(downloadItemInfo?.state ?: "UNKNOWN",
                        downloadItemInfo?.progressUpdating ?: 0,
                        false)
            } else {
                "[$TAG.updateD2PActionDialog] D2PActionDialog is open for another item"
            }
        } ?: "[$TAG.updateD2PActionDialog] D2PActionDialog is not open!"
    }

    private fun updateD2PActionDialogFromList(list: List<ContentItem>) {
        d2pActionDialog?.let {
            // Matches the dialog's item in the refreshed list by id. With no match, or no dialog,
            // nothing changes.
            val contentItem = list.firstOrNull {item ->
                item.id == it.getCoverTag().toLong()
            }

            if (contentItem != null) {
                it.updateState(contentItem.getDownloadInfo()?.state ?: "UNKNOWN",
                        contentItem.getDownloadInfo()?.progressUpdating ?: 0,
                        false)
            } else {
                "[$TAG.updateD2PActionDialog] D2PActionDialog is open for other item which is not in the list??"
            }
        } ?: "[$TAG.updateD2PActionDialog] D2PActionDialog is not open!"
    }

    private fun showPurchaseDialog(itemId: Long, title: String, catalogItemType: CatalogItemType, priceItem: PriceItem) {
        // Builds the purchase confirmation dialog with a PIN field. Confirming, cancelling and
        // backing out each end in exactly one price-model analytics event.
        val dialog = AlertDialog.Builder(activity)

        dialog.setTitle(R.string.dialog_title_purchase)

        // Needs an attached activity; the array is indexed by the recurrence type's value().
        val recurrenceTypeArray = activity?.resources?.getStringArray(R.array.recurrence_type_array)!!

        var recurrenceString = recurrenceTypeArray[priceItem.recurrenceType.value()]
        // CUSTOM entries are formatted with the day count. For example, recurrenceDays 30 goes
        // with the CUSTOM entry into StringUtils2.formatWithNumber.
        if (priceItem.recurrenceType == RecurrenceType.CUSTOM) {
            recurrenceString = StringUtils2.formatWithNumber(recurrenceTypeArray[priceItem.recurrenceType.value()], priceItem.recurrenceDays)
        }

        // Format arguments in order: title, recurrence text, quality name, formatted price. A
        // missing context gives an empty format string.
        val message = String.format(context?.getString(R.string.dialog_message_create_purchase) ?: "",
                title,
                recurrenceString,
                priceItem.quality.name,
                PriceFormatter.formatPrice(priceItem))

        dialog.setMessage(message)

        val inputView = PayTVEditText(activity)

        inputView.let {
            // Numeric password input, capped at four characters by the length filter.
            it.inputType = InputType.TYPE_NUMBER_VARIATION_PASSWORD or InputType.TYPE_CLASS_NUMBER
            it.filters = arrayOf(InputFilter.LengthFilter(4))
        }

        dialog.setView(inputView)

        dialog.setPositiveButton(R.string.dialog_button_purchase, DialogInterface.OnClickListener { _, _ ->
            dialog.setCancelable(false)
            val pin = inputView.text.toString()
            val vm = viewModel
            "[${VodDetailViewModel.TAG}.onPurchaseCreatePositive]"
            // The pending purchase is read from the view model when confirming, not from the
            // priceItem this dialog showed. With None, nothing is bought, but confirm is still
            // tracked below.
            when (val pending = vm.purchaseItem) {
                is None -> {
                    "[${VodDetailViewModel.TAG}.onPurchaseMovie] There is no valid BFFItem"
                }
                is Some<PurchaseItem> -> {
                    val purchase = pending.t
                    val price = purchase.priceItem
                    "[${VodDetailViewModel.TAG}.sendAnalyticsPurchasePaymentEvent]"
                    val movie = vm.currentMovieItem()
                    if (movie != null) {
                        vm.analyticsGlobal.onEvent(AnalyticsGlobalBuilder()
                                .setEvent(AnalyticsGlobalEvent.PURCHASE_TVOD_PAYMENT)
                                .setVodItem(movie, price)
                                .build())
                    } else {
                        "[${VodDetailViewModel.TAG}.sendPurchaseTVODPaymentGlobalEvent] There is no movie!!"
                    }
                    // The purchase and the typed PIN run through loadMovieSuspend in the view
                    // model's coroutine scope. The payment event before it is sent only when a
                    // movie is loaded.
                    vm.launch { loadMovieSuspend(vm, purchase, pin) }
                }
            }
            AnalyticsTracker.trackPriceModelEvent(context, itemId, catalogItemType, null, PlayerEventType.BROWSE_PURCHASE_CONFIRM)
        })

        // Shared by the cancel button and the cancel listener. Each of them also posts
        // PurchaseIdleState, so backing out and pressing cancel end in the same state.
        val cancelAction = {
            AnalyticsTracker.trackPriceModelEvent(context, itemId, catalogItemType, null, PlayerEventType.BROWSE_PURCHASE_CANCEL)
        }

        dialog.setNegativeButton(R.string.dialog_button_cancel, DialogInterface.OnClickListener { _, _ ->
            viewModel.purchaseEvents.postValue(PurchaseViewState.PurchaseIdleState)
            cancelAction()
        })

        dialog.setCancelable(true)
        dialog.setOnCancelListener {
            viewModel.purchaseEvents.postValue(PurchaseViewState.PurchaseIdleState)
            cancelAction()
        }

        dialog.create().also {
            // Autofill is disabled on the created dialog before it is shown.
            AlertDialogHelper.disableAutofill(it)
            it.show()
        }
    }

    private fun showPriceSelectionDialog(message: String, pricings: List<PriceItem>?) {
        val dialog = AlertDialog.Builder(context)
        // Nothing is preselected (index -1), so pressing select without tapping a row passes null
        // to onPurchaseSeriesItemPositive. Rows follow the order of pricings, so which indexes
        // that list directly.
        var priceSelected: PriceItem? = null
        dialog.setTitle(message)
        val prices = pricings?.map {
            return@map PriceFormatter.describePrice(requireContext(), it)
        }
        val onChange = DialogInterface.OnClickListener { _, which ->
            priceSelected = pricings?.get(which)
        }
        dialog.setSingleChoiceItems(prices?.toTypedArray(), -1, onChange)
        dialog.setPositiveButton(R.string.purchase_select_button, DialogInterface.OnClickListener { _, _ ->
            viewModel.onPurchaseSeriesItemPositive(priceSelected)
        })
        dialog.setNegativeButton(R.string.purchase_cancel_button, DialogInterface.OnClickListener { _, _ ->
            viewModel.purchaseEvents.postValue(PurchaseViewState.PurchaseIdleState)
        })
        dialog.setCancelable(true)
        dialog.setOnCancelListener {
            viewModel.purchaseEvents.postValue(PurchaseViewState.PurchaseIdleState)
        }
        dialog.create().show()
    }

    private fun sendContentAction(sourceType: SettingsSection, item: BFFVoDItem) {
        // Emits CONTENT_ACTIONS for the item, tagged with the given section as source type.
        AnalyticsGlobalBuilder()
                .setEvent(AnalyticsGlobalEvent.CONTENT_ACTIONS)
                .setActivity(requireActivity())
                .setVodItem(item)
                .setSourceType(sourceType)
                .build().let {
                    analyticsGlobal.onEvent(it)
                }
    }

    private fun goToSubscriptionDetail(id: Long) {
        "[goToSubscriptionDetailFragment]: subscriptionId[$id]"

        // The SVOD purchase init is sent for the subscription id before ContentActions opens it.
        viewModel.sendPurchaseSvodInit(id)

        ContentActions.openRecording(id)
    }

    private fun processDataState(state: DataState?, s: Long) {
        "[$TAG.processDataState] $state"
        // s is the item id used in load analytics. Error states track the failure and show the
        // error view. Success states redraw the whole screen for a movie or a series. Any other
        // state is ignored.
        when(state) {
            is DataState.ErrorDataState -> {
                "[$TAG.observe] Error! ${state.error}"
                // Only ErrorFetchingData contributes its errorDetail. After the reset, a later
                // success reports 0 as its start stamp.
                AnalyticsTracker.trackLoadError(context,
                        true,
                        s,
                        if (state.error is ErrorFetchingData) state.error.errorDetail else "",
                        requestId,
                        GvpConfiguration.getServerTimeMillis())
                requestId = 0L

                requireView().findViewById<View>(errorView).show()
            }
            is DataState.SuccessMovieDataState -> {
                "[$TAG.observe] MOVIE -> id[${state.movieItem!!.id}] title[${state.movieItem!!.title}]"
                // Lite states only redraw. Load end, currentItem and the DETAIL event come from
                // full states only.
                if(!state.fromLite) {
                    AnalyticsTracker.trackLoadEnd(context,
                            true,
                            s,
                            MovieType.MOVIE,
                            state.movieItem!!.requestId, requestId,
                            GvpConfiguration.getServerTimeMillis())
                    currentItem = state.movieItem!!
                    sendDetailEvent()
                    requestId = 0L
                }

                "[$TAG.observe] MOVIE -> setCover..."
                updateCover(state.movieItem!!)

                "[$TAG.observe] MOVIE -> setMovieButtons..."
                // A movie success state must carry playableItem and send2tvInfo; both are
                // dereferenced with !!.
                setMovieButtons(state.movieItem!!, state.playableItem!!, state.send2tvInfo!!)

                "[$TAG.observe] MOVIE -> setLabels..."
                updateLabels(state.movieItem!!)

                "[$TAG.observe] MOVIE -> updateChromeCastLabel..."
                updateChromeCastLabel(state.playableItem!!, state.send2tvInfo!!)

                // With download info, the error label is recomputed as a movie label; without it,
                // the label is cleared.
                state.playableItem!!.getDownloadInfo()?.let {
                    updateD2PLabel(state.movieItem!!, it)
                } ?: clearD2PErrorLabel()

                "[$TAG.observe] MOVIE -> setPlaybackInfo..."
                // Playback info and the progress bar come from the movie item, and the block is
                // made visible.
                requireView().findViewById<PlaybackInfoLayout>(playbackInfoLayout).let {
                    it.setMovieView(state.movieItem!!, state.playableItem!!)
                    it.setProgressBar(state.movieItem!!)
                    it.viewVisible(true)
                }

                "[$TAG.observe] MOVIE -> setRelatedContent..."
                setRelatedContent(state.movieItem!!.related.orEmpty())
            }
            is DataState.SuccessSeriesDataState -> {
                "[$TAG.observe] SERIES -> id[${state.seriesItem!!.id}] title[${state.seriesItem!!.title}]"
                if(!state.fromLite) {
                    // Load end, currentItem and DETAIL need a relevant episode, and currentItem
                    // becomes that episode. requestId is reset even without one, so the next full
                    // state reports 0 as its start.
                    state.relevantEpisodeItem?.let {
                        AnalyticsTracker.trackLoadEnd(context,
                                true,
                                s,
                                MovieType.SERIES,
                                state.seriesItem!!.requestId, requestId,
                                GvpConfiguration.getServerTimeMillis())
                        currentItem = it
                        sendDetailEvent()
                    }
                    requestId = 0L
                }

                "[$TAG.observe] SERIES -> setCover..."
                updateCover(state.seriesItem!!)

                "[$TAG.observe] SERIES -> setSeriesButtons..."
                setSeriesButtons(state.seriesItem!!,
                        state.relevantEpisodeItem,
                        state.relevantEpisodePlayableItem,
                        state.relevantSeasonPlayableItem,
                        state.relevantSeasonNumber,
                        state.relevantEpisodeNumber,
                        state.send2tvInfo!!)

                "[$TAG.observe] SERIES -> setLabels..."
                updateLabels(state.seriesItem!!)

                "[$TAG.observe] SERIES -> updateChromeCastLabel..."
                // Only episodes that have a playable item take part in the cast-label search.
                updateChromeCastLabelForSeries(state.relevantEpisodePlayableItem, state.episodes!!.mapNotNull { it.playableItem }, state.send2tvInfo!!)

                "[$TAG.observe] SERIES -> setLinkMoreDetails..."
                state.seriesItem!!.let { item ->
                    requireView().findViewById<DecoratorCheckedTextView>(seriePlaybackInfoLink).let {
                        it.text = TextViewHelper.underlineResource(activity, R.string.serie_more_details)
                        it.isChecked = false
                        it.viewVisible(true)
                        // Each series state installs a fresh toggle listener bound to this item
                        // and resets the link to unchecked.
                        it.setOnClickListener(PlaybackInfoToggleListener(this, item))
                    }
                }

                "[$TAG.observe] SERIES -> setSeasonSpinner..."
                // seasons must be non-null. The series title, empty if null, goes into
                // SEASON_CHANGE analytics.
                setSeasonSpinner(state.seasons!!, state.seriesItem!!.title.orEmpty())

                "[$TAG.observe] SERIES -> setEpisodes..."
                "[$TAG.setEpisodes] Episodes: ${state.episodes!!.size}"
                // An empty episode list leaves the adapter and the list's visibility as they were.
                if (state.episodes!!.isNotEmpty()) {
                    episodesAdapter.setEpisodes(state.episodes!!, state.send2tvInfo!!)
                    requireView().findViewById<RecyclerView>(episodesRecyclerView).show()
                }

                "[$TAG.observe] SERIES -> setRelatedContent..."
                setRelatedContent(state.seriesItem!!.related.orEmpty())
            }
            else -> {
                "[$TAG.state.observe] $state not controlled"
            }
        }
    }

    private fun processActionState(state: ActionState?) {
        "[$TAG.processActionState] $state"
        when(state) {
            is ActionState.ExternalCatchupActionState -> {
                val pid = state.pid.orEmpty()

                val listedAddress = state.url
                // The URL opens in a new task through ACTION_VIEW when some activity can handle
                // it; otherwise the URL itself is shown as a message.
                val externalIntent = Intent(Intent.ACTION_VIEW, Uri.parse(listedAddress))
                externalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                if(context != null && context!!.canResolveIntent(externalIntent)) {
                    context?.startActivity(externalIntent)
                } else {
                    BaseActions.showMessage(listedAddress)
                }

                // Catch-up play is tracked with the id parsed from pid and the type derived from
                // pid, whether or not the intent opened.
                AnalyticsTracker.trackCatchupPlayById(context, ChannelIdParser.parseId(pid), MovieType.fromPid(pid))
            }
            is ActionState.SubscribeActionState -> {
                val compatibleSubscriptions = state.compatibleSubscriptions.orEmpty()

                "[showAvailableSubscriptionsPopUp]: compatibleSubscriptions.size[$compatibleSubscriptions.size]"

                // Exactly one compatible subscription skips the picker. Zero or several show the
                // dialog, whose positive button gets a listener holding the dialog and this
                // fragment.
                when {
                    (compatibleSubscriptions.size == 1) -> goToSubscriptionDetail(compatibleSubscriptions[0].id)
                    else -> {
                        val dialog = AlertDialogHelper.createSubscriptionsDialog(requireActivity(), compatibleSubscriptions)
                        dialog.create()
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(SubscriptionDialogConfirmListener(dialog, this))
                        dialog.show()
                    }
                }
            }
            is ActionState.AddToList -> {
                // List add, list removal and share each emit CONTENT_ACTIONS, with ToggleSection,
                // ListSection and PinSection respectively.
                sendContentAction(SettingsSection.ToggleSection, state.bffVoDItem!!)
            }
            is ActionState.RemoveFromList -> {
                sendContentAction(SettingsSection.ListSection, state.bffVoDItem!!)
            }
            is ActionState.Share -> {
                sendContentAction(SettingsSection.PinSection, state.bffVoDItem!!)
            }
            else -> {
                "[$TAG.d2pState.observe] $state not controlled"
            }
        }
    }

    private fun processCurrentD2PItemState(state: D2PState?) {
        "[$TAG.processCurrentD2PItemState] $state"
        // Movie and relevant-episode updates refresh the play button with the new download info.
        // Every update also recomputes the error label, using season -1 for movies and the state's
        // season for episodes, or clears it when there is no info. The info is then forwarded to
        // the open dialog.
        when(state) {
            is D2PState.UpdateD2PMovieState -> {
                state.playableItem!!.getDownloadInfo().let {
                    it?.let(buttonsRecyclerAdapter::refreshPlayItem)
                    it?.let {
                        updateD2PErrorLabel(it, true, -1)
                    } ?: clearD2PErrorLabel()
                    updateD2PActionDialog(state.playableItem!!.id, it)
                }
            }
            is D2PState.UpdateD2PRelevantEpisodeState -> {
                // Episode updates also redraw that episode's row. Only the relevant episode
                // additionally refreshes the play button.
                episodesAdapter.updateItem(state.playableItem!!)

                state.playableItem!!.getDownloadInfo().let {
                    it?.let(buttonsRecyclerAdapter::refreshPlayItem)
                    it?.let {
                        updateD2PErrorLabel(it, false, state.seasonNumber)
                    } ?: clearD2PErrorLabel()
                    updateD2PActionDialog(state.playableItem!!.id, it)
                }
            }
            is D2PState.UpdateD2PEpisodeState -> {
                episodesAdapter.updateItem(state.playableItem!!)

                state.playableItem!!.getDownloadInfo().let {
                    it?.let {
                        updateD2PErrorLabel(it, false, state.seasonNumber)
                    } ?: clearD2PErrorLabel()
                    updateD2PActionDialog(state.playableItem!!.id, it)
                }
            }
            is D2PState.RootErrorState -> {
                activity?.let {
                    // drmCheck must be non-null; nothing is shown while detached.
                    AlertDialogHelper.showDrmIncompatible(it, state.drmCheck!!)
                }
            }
            is D2PState.EmptyD2PState -> {
                (activity as? BaseActivity)?.also {
                    it.openD2PDrawerItem()
                }
            }
            is D2PState.GoToD2PActionDialogState -> {
                val playableItem = state.playableItem!!
                // At most one dialog: while one is tracked, further requests are ignored. The new
                // dialog is stored before it is shown, with the item id as tag and the id narrowed
                // to Int as the request code against this fragment.
                if (d2pActionDialog == null) {
                    val transaction = fragmentManager?.beginTransaction()
                    val dialogFragment = CoverDialogFragment.newInstance(playableItem, false)
                    dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogFullScreenWithAnimation)
                    dialogFragment.setTargetFragment(this, playableItem.id.toInt())
                    d2pActionDialog = dialogFragment
                    (d2pActionDialog as? CoverDialogFragment)?.show(transaction!!, playableItem.id.toString())
                } else {
                    "[$TAG.showD2PActionDialog] D2PActionDialog is open!"
                }
            }
            is D2PState.ReadyD2PState -> {
                activity?.let {
                    // ReadyD2PState shows the no-connection error while attached.
                    AlertDialogHelper.showNoConnectionError(it)
                }
            }
            else -> {
                "[$TAG.d2pState.observe] $state not controlled"
            }
        }
    }

    private fun processD2PItemsState(state: D2PState?) {
        "[$TAG.processD2PItemsState] $state"
        // List-level download updates. A movie is handled as in processCurrentD2PItemState. An
        // episode list refreshes the play button from the relevant episode, then all rows, then
        // the dialog, all from the same non-null list.
        when(state) {
            is D2PState.UpdateD2PMovieState -> {
                state.playableItem!!.getDownloadInfo().let {
                    it?.let(buttonsRecyclerAdapter::refreshPlayItem)
                    it?.let {
                        updateD2PErrorLabel(it, true, -1)
                    } ?: clearD2PErrorLabel()
                    updateD2PActionDialog(state.playableItem!!.id, it)
                }
            }
            is D2PState.UpdateD2PEpisodeListState -> {
                state.relevantEpisodePlayableItem?.let {
                    it.getDownloadInfo()?.let(buttonsRecyclerAdapter::refreshPlayItem)
                }
                episodesAdapter.updateList(state.playableItemList!!)
                updateD2PActionDialogFromList(state.playableItemList!!)
            }
            else -> {
                "[$TAG.episodeState.observe] $state not controlled"
            }
        }
    }

    private fun processPurchaseState(state: PurchaseViewState?) {
        "[$TAG.processPurchaseState] $state"
        // Each purchase step maps to a dialog. Confirmation dialogs go through showPurchaseDialog,
        // price choice through showPriceSelectionDialog, and results and errors through
        // AlertDialogHelper with listener actions bound to this fragment.
        when(state) {
            is PurchaseViewState.MoviePurchaseViewState -> {
                showPurchaseDialog(state.id, state.title.orEmpty(), state.catalogItemType!!, state.priceItem!!)
            }
            is PurchaseViewState.EpisodePurchaseViewState -> {
                // The title is the series name, a space, then purchase_episode filled with the
                // episode order and season number, e.g. episode 3 of season 2 passes "3" and "2".
                showPurchaseDialog(state.id, state.seriesName + " " + context?.getString(R.string.purchase_episode, state.orderEpisode.toString(), state.seasonNumber.toString()),
                        state.catalogItemType!!,
                        state.priceItem!!)
            }
            is PurchaseViewState.SeasonPurchaseViewState -> {
                showPurchaseDialog(state.id, state.seriesName + " " + context?.getString(R.string.purchase_season, state.seasonNumber.toString()),
                        state.catalogItemType!!,
                        state.priceItem!!)
            }
            is PurchaseViewState.SuccessPurchaseState -> {
                state.message.let {
                    AlertDialogHelper.showMessageDialogWithListeners(activity, context?.getString(R.string.dialog_title_confirm_purchase) ?: "",
                            it,
                            clickListener {
                                PurchaseSuccessAction(this).invoke()
                            },
                            cancelListener {
                                PostDefaultStateActionAa(this).invoke()
                            })
                }
            }
            is PurchaseViewState.PurchaseStartState -> {
                AlertDialogHelper.showOkDialog(activity,
                        R.string.dialog_title_purchase,
                        get<Context>().getString(R.string.dialog_message_configure_pin),
                        clickListener {
                            PostDefaultStateActionAb(this).invoke()
                        },
                        cancelListener {
                            // Nothing to do on cancel
                        })
            }
            is PurchaseViewState.SelectSeasonOrEpisodeViewState -> {
                state.let {
                    val episodeId = it.episodeId
                    val seriesName = it.seriesName
                    val episode = it.orderEpisode
                    val season = it.seasonNumber
                    // Offers episode or season. The episode button runs PurchaseSubscriptionAction
                    // with episodeId, and the season button runs PurchaseSeasonOrEpisodeAction.
                    AlertDialogHelper.showCustomDialog(context,
                            context?.getString(R.string.rent_series, seriesName),
                            context?.getString(R.string.purchase_episode_or_season),
                            context?.getString(R.string.purchase_episode, episode.toString(),season.toString()),
                            clickListener {
                                PurchaseSubscriptionAction(this, episodeId).invoke()
                            },
                            context?.getString(R.string.purchase_season, season.toString()),
                            clickListener {
                                PurchaseSeasonOrEpisodeAction(this).invoke()
                            },
                            cancelListener {
                                PostDefaultStateActionAa(this).invoke()
                            })
                }
            }
            is PurchaseViewState.SelectPriceForSeasonViewState -> {
                // Both select-price states build their title like the purchase dialogs and pass
                // the state's pricings, which may be null.
                showPriceSelectionDialog("${state.seriesName} ${context?.getString(R.string.purchase_season, state.seasonNumber.toString())}", state.pricings)
            }
            is PurchaseViewState.SelectPriceForEpisodeViewState -> {
                showPriceSelectionDialog("${state.seriesName} ${context?.getString(R.string.purchase_episode, state.orderEpisode.toString(), state.seasonNumber.toString())}", state.pricings)
            }
            is PurchaseViewState.ErrorPurchaseState -> {
                AlertDialogHelper.showOkDialog(activity,
                        R.string.dialog_error_title_purchase,
                        state.message,
                        clickListener {
                            PurchaseSuccessCoroutineAction(this).invoke()
                        },
                        cancelListener {
                            PostDefaultStateActionAa(this).invoke()
                        })
            }
            is PurchaseViewState.PurchaseCancelState -> {
                AlertDialogHelper.showOkDialog(activity,
                        R.string.dialog_error_title_purchase,
                        context?.getString(R.string.dialog_message_sia_error_purchase) ?: "",
                        clickListener {
                            PostDefaultStateActionAb(this).invoke()
                        },
                        cancelListener {
                            PostDefaultStateActionAa(this).invoke()
                        })
            }
            is PurchaseViewState.ErrorRetryPurchaseState -> {
                // This retry dialog has separate actions for retry, the second button and cancel.
                AlertDialogHelper.showDialogWithCancel(requireContext(),
                        context?.getString(R.string.dialog_error_title_purchase) ?: "",
                        state.message,
                        R.string.dialog_button_retry,
                        clickListener {
                            PurchaseErrorRetryAction(this).invoke()
                        },
                        clickListener {
                            PostDefaultStateActionAc(this).invoke()
                        },
                        true,
                        cancelListener {
                            PostDefaultStateActionAe(this).invoke()
                        })
            }
            else -> {
                "[$TAG.purchaseStateState.observe] $state not controlled"
            }
        }
    }

    private fun processSend2TVState(state: Send2TVState?) {
        "[$TAG.processSend2TVState] $state"
        // Cast changes rebuild the buttons and the cast label using the same methods as a data
        // state, without redrawing cover, labels or episodes.
        when(state) {
            is Send2TVState.MovieSend2TVState -> {
                setMovieButtons(state.movieItem!!, state.playableItem!!, state.send2tvInfo!!)
                updateChromeCastLabel(state.playableItem!!, state.send2tvInfo!!)
            }
            is Send2TVState.SeriesSend2TVState -> {
                setSeriesButtons(state.seriesItem!!,
                        state.relevantEpisodeItem,
                        state.relevantEpisodePlayableItem,
                        state.relevantSeasonPlayableItem,
                        state.relevantSeasonNumber,
                        state.relevantEpisodeNumber,
                        state.send2tvInfo!!)
                updateChromeCastLabelForSeries(state.relevantEpisodePlayableItem, state.episodes!!.mapNotNull { it.playableItem }, state.send2tvInfo!!)
                episodesAdapter.let {
                    it.send2tvInfo = state.send2tvInfo!!
                    "[${EpisodesRecyclerAdapter.TAG}.updateSend2TVInfo] updateSend2TVInfo..."
                    // The new cast info affects every row, so the whole list is rebound.
                    it.notifyDataSetChanged()
                }
            }
            else -> {
                "[$TAG.send2tvState.observe] $state not controlled"
            }
        }
    }

    /**
     * Looks up a view in this fragment's layout; requireView throws IllegalStateException when
     * there is no view.
     */
    fun findCachedViewById(id: Int): View = requireView().findViewById(id)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        val TAG: String = VoDDetailFragment::class.java.simpleName

        /**
         * These wrap plain lambdas as dialog listeners and drop the dialog and button-index
         * arguments.
         */
        private fun clickListener(action: () -> Unit): DialogInterface.OnClickListener =
                DialogInterface.OnClickListener { _, _ -> action() }

        private fun cancelListener(action: () -> Unit): DialogInterface.OnCancelListener =
                DialogInterface.OnCancelListener { action() }

        /** What the fragment's observer, listener and action classes reach it through. */
        fun viewModelOf(fragment: VoDDetailFragment) = fragment.viewModel

        /**
         * The id passed here becomes the s argument that processDataState uses for load analytics.
         */
        fun processDataState(fragment: VoDDetailFragment, state: DataState?, id: Long) = fragment.processDataState(state, id)

        fun processActionState(fragment: VoDDetailFragment, state: ActionState?) = fragment.processActionState(state)

        fun processCurrentD2PItemState(fragment: VoDDetailFragment, state: D2PState?) = fragment.processCurrentD2PItemState(state)

        fun processD2PItemsState(fragment: VoDDetailFragment, state: D2PState?) = fragment.processD2PItemsState(state)

        fun processPurchaseState(fragment: VoDDetailFragment, state: PurchaseViewState?) = fragment.processPurchaseState(state)

        fun processSend2TVState(fragment: VoDDetailFragment, state: Send2TVState?) = fragment.processSend2TVState(state)

        /**
         * Reaches the private subscription navigation, which sends the SVOD init first.
         */
        fun goToSubscriptionDetailOf(fragment: VoDDetailFragment, id: Long) = fragment.goToSubscriptionDetail(id)
    }
}
