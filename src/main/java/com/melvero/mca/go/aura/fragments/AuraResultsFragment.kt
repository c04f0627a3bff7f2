/*
 * Shows the results of one assistant message exchange as a horizontal carousel of cards that snaps
 * to the center. onCreateView builds the adapter with two click callbacks and sets up the list;
 * onStateChanged then turns the raw data of each MessageExchange event into catalog items, chooses
 * a status section, fills the title and reply texts and hands the items to the adapter. Both click
 * callbacks send the card's one-based position to the shared view model, either as an event or as
 * a playback call. onStateChanged needs onCreateView to have run with an attached activity,
 * because it reads mAdapter and the view.
 */
package com.melvero.mca.go.aura.fragments

import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cl.movistarplay.R
import com.melvero.mca.go.R.id as ViewIds
import com.melvero.mca.go.analytics.Breadcrumb
import com.melvero.mca.go.analytics2.AnalyticsTracker
import com.melvero.mca.go.aura.detail.AuraDataMapper
import com.melvero.mca.go.aura.results.AuraResultsAdapter
import com.melvero.mca.go.aura.state.ViewEvent
import com.melvero.mca.go.aura.voice.AuraSection
import com.melvero.mca.go.common.util.DeviceUtils
import com.melvero.mca.go.common.widgets.layouts.LiveCoverLayout
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView
import com.melvero.mca.go.utils.ViewUtils
import com.melvero.mca.go.utils.adapters.SpacingItemDecoration
import com.melvero.mca.go.utils.ViewAnimationUtils2
import com.melvero.mca.go.utils.ViewAnimationUtils2.slideUpFadeIn
import com.melvero.mca.gvpclient.database.EpgDatabase
import com.melvero.mca.gvpclient.model.LiveChannel
import com.melvero.mca.gvpclient.model.LiveSchedule
import com.melvero.mca.gvpclient.model.interfaces.VoDItem
import com.melvero.mca.gvpclient.model.itaas.ItaasGenericCatalogItem
import com.melvero.mca.gvpclient.model.itaas.ItaasRelations
import com.melvero.mca.gvpclient.model.type.MovieType
import com.melvero.mca.gvpclient.util.ChannelIdParser
import com.melvero.mca.aura.model.type.CommercializationType
import kotlinx.coroutines.launch
import kotlin.math.roundToInt
import org.koin.core.get
import org.koin.ext.getFullName

/**
 * A fragment of the assistant screen that lists results; it shares the view model, status sections
 * and root-layout hiding of AuraBaseFragment.
 */
class AuraResultsFragment : AuraBaseFragment()
{
    companion object
    {
        val TAG : String = AuraResultsFragment::class.getFullName()
    }

    /**
     * Set only inside onCreateView when an activity is present; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mAdapter : AuraResultsAdapter

    override fun onCreateView(inflater : LayoutInflater, container : ViewGroup?, savedInstanceState : Bundle?) : View?
    {
        val mView = inflater.inflate(R.layout.fragment_aura_results, container, false)
        val activity = getActivity()

        if(activity != null)
        {
            // Each card takes 80% of the screen width, truncated to whole pixels; for example, a
            // 1080 px screen gives 864 px.
            val itemWidth = (DeviceUtils.getScreenWidth(activity) * 0.8).toInt()

            // The adapter gets a fresh Breadcrumb and two callbacks, each receiving the tapped
            // item and its zero-based adapter position.
            mAdapter = AuraResultsAdapter(
                context = activity,
                itemWidth = itemWidth,
                breadcrumb = Breadcrumb(),
                onClickOptions =
                { catalogItem, position ->
                    val auraViewModel = viewModel
                    auraViewModel.postState(
                        if(catalogItem.isLive)
                            ViewEvent.ItemClicked(catalogItem, position + 1)
                        else
                            ViewEvent.ItemSelected(catalogItem, position + 1)
                    )

                    // Context is resolved from the view model's Koin scope
                    AnalyticsTracker.trackAuraActionsDialog(auraViewModel.getKoin().get<Context>(), catalogItem)
                },
                onClickCover =
                { catalogItem, position ->
                    val auraViewModel = viewModel
                    val dbManager = EpgDatabase(activity)
                    //Aura action buttons for live contents
                    if (catalogItem.isLive) {
                        // The channel mode is read from the EPG database, which is opened anew on
                        // every cover tap.
                        val liveChannelMode = LiveCoverLayout.getChannelMode(catalogItem.channelId, dbManager)

                        // When no mode comes back, the outer else below opens the schedule
                        // instead.
                        if (liveChannelMode != null)
                            when (liveChannelMode) {
                                // Only a subscribed, playable channel can start live playback;
                                // every other mode opens the schedule.
                                LiveChannel.LiveChannelMode.SUBSCRIBED_PLAYABLE -> {
                                    // Playable, live channel
                                    val schedule = (catalogItem as LiveSchedule)
                                    // The airing state picks the action: a program on now plays
                                    // the channel itself, and every other state opens the
                                    // schedule.
                                    when (LiveSchedule.getAiringState(schedule)) {
                                        LiveSchedule.LiveProgramAiringState.ON_NOW -> {
                                            // The channel row is fetched by id from the same
                                            // database that gave the mode.
                                            auraViewModel.playLiveChannel(
                                                channel = dbManager.getChannelById(catalogItem.channelId),
                                                schedule = schedule,
                                                catalogId = catalogItem.trackID,
                                                uxReference = catalogItem.uxReference,
                                                position = position + 1
                                            )
                                        }
                                        LiveSchedule.LiveProgramAiringState.UPCOMING, LiveSchedule.LiveProgramAiringState.JUST_AIRED -> {
                                            auraViewModel.playLiveSchedule(
                                                liveSchedule = schedule,
                                                catalogId = catalogItem.trackID,
                                                uxReference = catalogItem.uxReference,
                                                position = position + 1
                                            )
                                        }
                                        else -> {
                                            auraViewModel.playLiveSchedule(
                                                liveSchedule = schedule,
                                                catalogId = catalogItem.trackID,
                                                uxReference = catalogItem.uxReference,
                                                position = position + 1
                                            )
                                        }
                                    }

                                }
                                else -> {
                                    auraViewModel.playLiveSchedule(
                                        liveSchedule = catalogItem as LiveSchedule,
                                        catalogId = catalogItem.trackID,
                                        uxReference = catalogItem.uxReference,
                                        position = position + 1
                                    )
                                }
                            }

                        else{ // Go to live schedule
                            auraViewModel.playLiveSchedule(
                                liveSchedule = catalogItem as LiveSchedule,
                                catalogId = catalogItem.trackID,
                                uxReference = catalogItem.uxReference,
                                position = position + 1
                            )
                        }
                    }
                    //Aura action buttons for On Demand TV Series - season selection
                    else if (catalogItem.movieType == MovieType.SERIES)
                    {
                        // Series go to playVoDItem with the same tracking id, UX reference and
                        // one-based position as live items.
                        auraViewModel.playVoDItem(
                            movie = catalogItem as VoDItem,
                            catalogId = catalogItem.trackID,
                            uxReference = catalogItem.uxReference,
                            position = position + 1
                        )
                    } //Aura action buttons for On Demand non-series content
                    else
                    {
                        // Other on-demand items take the catalog-item path, run inside a coroutine
                        // launched on the view model.
                        auraViewModel.launch {
                            auraViewModel.playCatalogItem(catalogItem)
                        }
                    }
                }
            )

            val recyclerView = mView.findViewById<RecyclerView>(ViewIds.recycler_results)
            recyclerView.adapter = mAdapter

            //First layout and then snap to center
            recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
            // The gap between cards comes from a dimension resource, in pixels.
            val recyclerSpacing = recyclerView.context.resources.getDimensionPixelSize(R.dimen.aura_results_spacing)
            val displayMetrics = DisplayMetrics()
            // Fills the metrics from the activity's default display; widthPixels is then used to
            // center a card.
            getActivity()?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)

            // Half the space left beside a centered card; with 1080 px and 864 px cards, that is
            // 540 - 432 = 108 px.
            val inset = ((displayMetrics.widthPixels / 2f) - (itemWidth / 2f)).roundToInt()
            recyclerView.addItemDecoration(SpacingItemDecoration(recyclerSpacing, inset))

            // Attached after the layout manager and spacing are set, so it snaps on the final
            // layout.
            ViewUtils.SnapPositionHelper().attachToRecyclerView(recyclerView)
        }

        return mView
    }

    /**
     * Receives every view event but acts only on a MessageExchange; any other event, or null,
     * leaves the screen as it is.
     */
    override fun onStateChanged(state : ViewEvent?)
    {
        if(state !is ViewEvent.MessageExchange) return

        val messageRequest = state.messageRequest
        val messageResponse = state.messageResponse
        val userRights = state.userRights
        val data = state.customData

        // A null customData or null data list gives an empty result list.
        val results = data
            ?.data
            ?.map {
                when
                {
                    // An id containing this text is treated as a live program and built field by
                    // field, not through toCatalogItem.
                    it.id.contains("LSC")                                         -> { // LIVE
                        val item = ItaasGenericCatalogItem()
                        item.pid = it.id
                        // The numeric id and channel id are parsed from the pid strings by
                        // ChannelIdParser.
                        item.id = ChannelIdParser.parseId(item.pid)
                        item.liveChannelPid = it.channel?.id
                        // The non-null assertion means a live entry with no channel fails with a
                        // NullPointerException; start and end below behave the same.
                        item.channelId = it.channel?.let { channel -> ChannelIdParser.parseId(channel.id) }!!
                        item.name = it.title
                        item.duration = it.duration
                        item.shortDescription = it.synopsis
                        item.detailDescription = it.synopsis
                        item.type = AuraDataMapper.mapContentType(it.content_type)
                        item.ageRating = AuraDataMapper.mapAgeRating(it.age_rating)
                        item.startTime = it.start?.let { start -> AuraDataMapper.parseDate(start) }!!
                        item.endTime = it.end?.let { end -> AuraDataMapper.parseDate(end) }!!
                        val relations = ItaasRelations()
                        // Media pids are left null when the entry has no video formats.
                        relations.mediaPids = it.video_formats?.let { formats -> AuraDataMapper.mapMediaPids(formats) }
                        item.relations = relations
                        item.images = AuraDataMapper.mapImages(it.images)
                        item.commercializationType = it.commercialization_type
                        item.staff = it.roles?.let { roles -> AuraDataMapper.mapStaff(roles) }
                        item.genres = it.genres?.let { genres -> AuraDataMapper.mapGenres(genres) }
                        item.subscriptions = it.packages?.let { packages -> AuraDataMapper.mapSubscriptions(packages) }
                        item.trackId = it.tracking_info?.id
                        item.uxReference = it.tracking_info?.type
                        item.epgSeriesName = it.series_title
                        val seriesId = it.series_id
                        // Series id and season number are set only when present, so absent values
                        // keep the item's defaults.
                        if (seriesId != null) item.epgSeriesId = seriesId.toLong()
                        val seasonNumber = it.season_number
                        if (seasonNumber != null) item.epgSeasonNumber = seasonNumber.toInt()
                        item
                    }

                    // The commercialization type is compared with the network catch-up value
                    // without regard to case.
                    CommercializationType.NETWORK_CATCHUP.value.equals(
                        it.commercialization_type,
                        true
                    ) -> { // Network Catchup
                        val item = AuraDataMapper.toCatalogItem(it)
                        item.releaseDate = AuraDataMapper.parseDate(it.release_date)
                        item.distributor = it.distributors?.firstOrNull()?.name
                        // Falls back to -1 only when the distributor list itself is null.
                        item.distributorId = it.distributors
                            ?.let { distributors -> ChannelIdParser.parseId(distributors.firstOrNull()?.id) }
                            ?: -1L
                        item
                    }

                    else                                                          -> { // VOD
                        val item = AuraDataMapper.toCatalogItem(it)
                        // Plain on-demand items keep the mapped item and add provider pids when
                        // providers are present.
                        item.relations.providerPids = it.providers?.let { providers -> AuraDataMapper.mapProviderPids(providers) }
                        item
                    }
                }
            }
            // Show at most ten results
            ?.take(10)
            ?: emptyList()

        // The natural-language flag wins over the count; a non-natural-language exchange with 3
        // results shows CONTENTS with 3, and one with none shows EMPTY.
        if (state.isNaturalLanguage)
            showStatusAt(AuraSection.LANGUAGE)
        else if (results.isNotEmpty())
            showStatusAt(AuraSection.CONTENTS, results.size)
        else
            showStatusAt(AuraSection.EMPTY)

        // A missing request or response text shows as an empty string.
        requireView().findViewById<DecoratorTextView>(ViewIds.textView_title).text = messageRequest ?: ""
        requireView().findViewById<DecoratorTextView>(ViewIds.textView_result).text = messageResponse ?: ""
        // The adapter gets the capped list together with the user rights from the same event.
        mAdapter.setItemsWithRights(results, userRights)

        // Title, separator and reply are listed in the order they are animated.
        val views = listOf<View>(requireView().findViewById<DecoratorTextView>(ViewIds.textView_title),
            requireView().findViewById(ViewIds.line_separator),
            requireView().findViewById<DecoratorTextView>(ViewIds.textView_result))

        // The carousel slides up and fades in only after the text sequence ends.
        ViewAnimationUtils2.animateSequence(views) { requireView().findViewById<RecyclerView>(ViewIds.recycler_results).slideUpFadeIn() }
    }

    override fun hideRootLayout()
    {
        // Uses the nullable view, so it can run when the view no longer exists.
        ViewUtils.hide(view?.findViewById<ConstraintLayout>(ViewIds.root_layout))
    }

    override fun getLayoutId() : Int = R.layout.fragment_aura_results

    override fun onDestroyView()
    {
        super.onDestroyView()
    }
}
