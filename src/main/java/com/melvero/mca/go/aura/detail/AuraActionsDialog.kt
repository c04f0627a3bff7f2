/*
 * Shows a dialog of actions for a catalog item, filling its header views (title, subtitle,
 * duration, release date) and building the list of actions it offers. handleState receives the
 * item paired with a ContentState. It fills the views and registers each one in actionViews. For
 * EpisodeContent it also picks a primary action from the episode's subtype and calls showActions,
 * which stores the media source and passes the final list to mAdapter. onAction later reads the
 * item, episode and mediaSource saved by those calls, so handleState must run first. Playback and
 * navigation go through mActivityViewModel, usually right after dismiss closes the dialog.
 */
package com.melvero.mca.go.aura.detail

import android.view.View
import cl.movistarplay.R
import com.melvero.mca.go.AppResources
import com.melvero.mca.go.actions.ContentActions
import com.melvero.mca.go.aura.results.Action
import com.melvero.mca.go.aura.state.ContentState
import com.melvero.mca.go.aura.state.EpisodeContent
import com.melvero.mca.go.aura.state.CachedEpisode
import com.melvero.mca.go.aura.state.LinkedEpisode
import com.melvero.mca.go.aura.state.NoContent
import com.melvero.mca.go.aura.state.PlainEpisode
import com.melvero.mca.go.aura.state.RemoteEpisode
import com.melvero.mca.go.aura.state.StoredEpisode
import com.melvero.mca.go.aura.state.TitledEpisode
import com.melvero.mca.go.aura.state.ViewEvent
import com.melvero.mca.go.aura.viewmodels.AuraViewModel
import com.melvero.mca.go.common.media.ContentItem
import com.melvero.mca.go.common.widgets.images.LoadingView
import com.melvero.mca.go.common.widgets.layouts.AuraLabelDetailLayout
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView
import com.melvero.mca.go.settings.PlayerEventType
import com.melvero.mca.go.share.ShareHelper
import com.melvero.mca.go.utils.ViewUtils
import com.melvero.mca.gvpclient.model.interfaces.L7DItem
import com.melvero.mca.gvpclient.model.interfaces.SharedItem
import com.melvero.mca.gvpclient.model.interfaces.VoDItem
import com.melvero.mca.gvpclient.model.itaas.ItaasEpisode
import com.melvero.mca.gvpclient.model.itaas.ItaasGenericCatalogItem
import com.melvero.mca.gvpclient.model.type.CommercializationType
import com.melvero.mca.gvpclient.model.type.MediaType
import com.melvero.mca.gvpclient.model.type.MovieType
import org.koin.ext.getFullName

class AuraActionsDialog : AuraDetailFragment() {

    companion object {
        @JvmStatic
        val TAG: String = AuraActionsDialog::class.getFullName()
    }

    /**
     * Assigned on every handleState call; reading it before the first state arrives throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var item: ItaasGenericCatalogItem
    /**
     * Replaced on each showActions call and may be null, in which case Play2 and Trailer do
     * nothing.
     */
    private var mediaSource: ContentItem? = null
    /**
     * Set only when an EpisodeContent carries a non-null episode and never cleared, so a later
     * state without one keeps the earlier value.
     */
    private var episode: ItaasEpisode? = null

    override fun handleState(pair: Pair<ItaasGenericCatalogItem,ContentState>) {
        super.handleState(pair)
        "[handleState] $pair".logVerbose()
        with (pair) {
            // Non-series items fill the header straight from the catalog item; series headers wait
            // for episode data below.
            if (first.movieType != MovieType.SERIES) {
                if (first.isL7D()) {
                    with(requireView().findViewById<DecoratorTextView>(AppResources.ViewIds.textview_emitted_time)) {
                        // The membership check keeps actionViews free of duplicates, because
                        // handleState can run many times for the same views.
                        if (this !in actionViews) actionViews.add(this)
                        setReleaseDate(first.releaseDate,View.INVISIBLE)
                    }
                    with (requireView().findViewById<DecoratorTextView>(AppResources.ViewIds.textView_title)) {
                        if (this !in actionViews) actionViews.add(this)
                        // The cast to L7DItem is guarded by the isL7D check just above.
                        setTitleText(first as L7DItem)
                    }
                } else {
                    with (requireView().findViewById<DecoratorTextView>(AppResources.ViewIds.textView_title)) {
                        if (this !in actionViews) actionViews.add(this)
                        setTitleText(first as VoDItem)
                    }
                }
                with (requireView().findViewById<DecoratorTextView>(AppResources.ViewIds.textview_duration)) {
                    if (this !in actionViews) actionViews.add(this)
                    setMinutesTextWithVisibility(first.duration,View.INVISIBLE)
                }
            }
            // Stored after the header is set so that onAction can use the item for detail,
            // catch-up and share.
            item = first

            when (second) {
                is NoContent -> {
                    // NoContent means the data is still pending, so only the loading spinner is
                    // shown.
                    ViewUtils.show(view?.findViewById<LoadingView>(AppResources.ViewIds.loading_view))
                }
                is EpisodeContent -> {
                    val content = second as EpisodeContent
                    // When the state carries an episode, its data overwrites the header values
                    // taken from the item above and hides the spinner.
                    content.episode.episode?.let {
                        episode = it
                        ViewUtils.hide(view?.findViewById<LoadingView>(AppResources.ViewIds.loading_view))
                        episode?.let {
                            // Only network catch-up episodes get a release date line.
                            if (it.commercializationType == CommercializationType.NETWORK_CATCHUP) {
                                requireView().findViewById<DecoratorTextView>(AppResources.ViewIds.textview_emitted_time).apply {
                                    if (this !in actionViews) actionViews.add(this)
                                    setReleaseDate(it as L7DItem)
                                }
                            }
                            requireView().findViewById<DecoratorTextView>(AppResources.ViewIds.textView_title).apply {
                                if (this !in actionViews) actionViews.add(this)
                                setTitleText(it.seriesName)
                            }
                            view?.findViewById<DecoratorTextView>(AppResources.ViewIds.textView_subtitle)?.apply {
                                if (this !in actionViews) actionViews.add(this)
                                // With season 2, episode 5 and title T, the subtitle is the
                                // downloads_serie_title string formatted with "2", "5" and T; if
                                // either number is zero or negative, the subtitle is just T.
                                text = if (it.seasonNumber > 0 && it.episodeNumber > 0) {
                                    getString(R.string.downloads_serie_title,
                                            it.seasonNumber.toString(),
                                            it.episodeNumber.toString(),
                                            it.title)
                                } else {
                                    it.title
                                }
                            }
                            requireView().findViewById<DecoratorTextView>(AppResources.ViewIds.textview_duration).apply {
                                if (this !in actionViews) actionViews.add(this)
                                setMinutesTextWithVisibility(it.duration, View.INVISIBLE)
                            }
                        }
                    }
                    // The episode subtype decides the primary action: StoredEpisode offers Play2
                    // and LinkedEpisode offers ExternalCatchup. RemoteEpisode and CachedEpisode
                    // only add a TVOD or SVOD label, and PlainEpisode and TitledEpisode add
                    // nothing.
                    when (content.episode) {
                        is StoredEpisode -> showActions(content.episode.handle, Action.Play2)
                        is LinkedEpisode -> showActions(content.episode.handle, Action.ExternalCatchup)
                        is RemoteEpisode -> {
                            showLabel(AuraLabelDetailLayout.LabelType.TVOD)
                            showActions(content.episode.handle, null)
                        }
                        is CachedEpisode -> {
                            showLabel(AuraLabelDetailLayout.LabelType.SVOD)
                            showActions(content.episode.handle, null)
                        }
                        is PlainEpisode -> showActions(content.episode.handle, null)
                        is TitledEpisode -> {

                            val episodexx = content.episode

                            ViewUtils.hide(view?.findViewById<LoadingView>(AppResources.ViewIds.loading_view))
                            // A TitledEpisode may lack a title, in which case the title view keeps
                            // its earlier text.
                            episodexx.title?.let { titlex ->
                                view?.findViewById<DecoratorTextView>(AppResources.ViewIds.textView_title)?.let { dtv ->
                                    if (dtv !in actionViews) actionViews.add(dtv)
                                    dtv.setTitleText(titlex)
                                }

                            }
                            // With no media source there can be no trailer, so the list is only
                            // Detail and Share.
                            showActions(null, null)
                        }
                    }
                    // Runs once the views and actions for the episode are in place.
                    animateViews()
                }
                else -> {}
            }
        }
    }

    /**
     * Builds the list in a fixed order: the primary action, then Trailer, Detail and Share. For
     * example, a StoredEpisode whose source has trailers yields [Play2, Trailer, Detail, Share],
     * and a null source with a null action yields [Detail, Share].
     */
    private fun showActions(mediaSource: ContentItem?, action: Action?) {
        val actions: MutableList<Action> = arrayListOf()
        if (action != null) {
            actions += action
        }
        this.mediaSource = mediaSource
        this.mediaSource?.let { item ->
            item.getMediaList(MediaType.TRAILER)?.let {
                // A null or empty trailer list both leave Trailer out.
                if (it.isNotEmpty()) {
                    actions += Action.Trailer
                }
            }
        }
        actions += Action.Detail
        actions += Action.Share
        mAdapter.setItems(actions)
    }

    override fun onAction(action: Action) {
        "[onActionClicked] $action".logVerbose()

        // Each branch reads the fields saved by handleState and showActions.
        when (action) {
            Action.ExternalCatchup -> {
                dismiss()
                // Plays the whole catalog item, not the episode.
                mActivityViewModel.playCatalogItem(item)
            }
            Action.Play2 -> playMedia(mediaSource, MediaType.MOVIE)
            Action.Trailer -> playMedia(mediaSource, MediaType.TRAILER)
            Action.Detail -> {
                dismiss() //close the modal
                // Takes the L7D detail route when the episode is network catch-up or the item
                // itself is L7D, preferring the episode over the item in either route.
                if (episode?.commercializationType == CommercializationType.NETWORK_CATCHUP || item.isL7D()) {
                    mActivityViewModel.run {
                        val l7dItem = episode ?: item
                        // The index is read before Back is posted, so the analytics event records
                        // the state being left.
                        val stateIndex = AuraViewModel.getStateIndex(state.value)
                        postState(ViewEvent.Back)
                        ContentActions.showL7DItem(l7dItem,
                                createAnalyticsEvent(PlayerEventType.BROWSE_DETAIL_AURA, trackId, uxReference, stateIndex))
                    }
                } else {
                    mActivityViewModel.playVoDItem(movie = episode ?: item, catalogId = trackId, uxReference = uxReference)
                }

            }
            Action.Share -> {
                // The cast assumes every item shown here implements SharedItem.
                ShareHelper.shareItem(activity, item as SharedItem)
            }
        }
    }

    private fun playMedia(mediaSource: ContentItem?, type: MediaType) {

        // A null source leaves the dialog open and plays nothing.
        mediaSource?.let {item ->
            "[play] ${item.title}".logVerbose()

            dismiss()
            mActivityViewModel.playAura(item, type, trackId, uxReference)
        }
    }

    override fun onDestroyView() {
        // Only delegates to the superclass.
        super.onDestroyView()
    }
}
