/*
 * Shows a live program's details. It treats the catalog item as a LiveSchedule and picks actions
 * from the channel kind and the schedule's airing state. It fills the adapter and the emitted
 * time, title and duration texts, then runs the staggered animation. The schedule and channel are
 * kept in fields so onAction can play the channel, open the schedule or share it. Only a featured
 * channel that is on now offers Play2; NoChannel offers no actions, and every other channel kind
 * offers Detail and Share.
 */
package com.melvero.mca.go.aura.detail

import android.view.View
import com.melvero.mca.go.aura.results.Action
import com.melvero.mca.go.aura.state.ChannelContent
import com.melvero.mca.go.aura.state.ContentState
import com.melvero.mca.go.aura.state.FeaturedChannel
import com.melvero.mca.go.aura.state.LiveState
import com.melvero.mca.go.aura.state.NoChannel
import com.melvero.mca.go.aura.state.NoContent
import com.melvero.mca.go.aura.state.PopularChannel
import com.melvero.mca.go.aura.state.RecentChannel
import com.melvero.mca.go.common.widgets.layouts.AuraLabelDetailLayout
import com.melvero.mca.go.share.ShareHelper
import com.melvero.mca.go.utils.hide
import com.melvero.mca.go.utils.show
import com.melvero.mca.gvpclient.model.LiveChannel
import com.melvero.mca.gvpclient.model.LiveSchedule
import com.melvero.mca.gvpclient.model.itaas.ItaasGenericCatalogItem
import kotlinx.android.synthetic.main.fragment_aura_details.*
import org.koin.ext.getFullName

class AuraLiveDetailFragment : AuraDetailFragment() {

    override fun handleState(stateFlow: Pair<ItaasGenericCatalogItem, ContentState>) {
        super.handleState(stateFlow)
        v(AuraActionsDialog.TAG) { "[handleState] $stateFlow" }

        // Stored for onAction and the text setters below.
        liveSchedule = stateFlow.first as LiveSchedule
        // NoContent only shows the loading view, and any state other than ChannelContent fills
        // nothing; all of them still reach animateViews.
        when (val result = stateFlow.second) {
            is NoContent -> loading_view.show()
            is ChannelContent -> {
                val channel = result.channel
                // Duration comes from the catalog item, not from the schedule.
                val duration = stateFlow.first.duration
                liveChannel = channel.channel

                // Each branch yields the actions plus the flag passed to setEmittedText; only an
                // UPCOMING featured program sets it true. A FeaturedChannel that is ON_NOW gives
                // Play2, Detail, Share with false.
                val (actions, addLabel) = when (channel) {
                    is FeaturedChannel -> {
                        // A null airing state falls back to Detail and Share without the flag.
                        LiveSchedule.getAiringState(liveSchedule)?.let { airingState ->
                            when (airingState) {
                                LiveSchedule.LiveProgramAiringState.ON_NOW -> listOf(Action.Play2, Action.Detail, Action.Share) to false
                                LiveSchedule.LiveProgramAiringState.UPCOMING -> listOf(Action.Detail, Action.Share) to true
                                LiveSchedule.LiveProgramAiringState.JUST_AIRED -> listOf(Action.Detail, Action.Share) to false
                                else -> listOf(Action.Detail, Action.Share) to false
                            }
                        } ?: listOf(Action.Detail, Action.Share) to false
                    }
                    is RecentChannel, is PopularChannel -> listOf(Action.Detail, Action.Share) to false
                    is LiveState -> {
                        // Puts the SVOD label at the front of actionViews so it animates first.
                        showLabel(AuraLabelDetailLayout.LabelType.SVOD)
                        listOf(Action.Detail, Action.Share) to false
                    }
                    is NoChannel -> {
                        // Hides the loading view and leaves the list empty, though the text fields
                        // below are still filled.
                        loading_view.hide()
                        emptyList<Action>() to false
                    }
                }

                mAdapter.setItems(actions)
                // Emitted time and title are filled and animated only when a schedule exists;
                // duration is added in every case.
                liveSchedule?.let {
                    textview_emitted_time.apply {
                        actionViews += this
                        setEmittedText(it, liveChannel, addLabel)
                    }
                    textView_title.apply {
                        actionViews += this
                        setTitleText(it)
                    }

                }
                textview_duration.apply {
                    actionViews += this
                    setMinutesTextWithVisibility(duration, View.INVISIBLE)
                }

            }
            else -> {}
        }
        // Runs for every state, including NoContent.
        animateViews()
    }

    override fun onAction(action: Action) {
        v { "[onActionClicked] $action" }
        when (action) {
            // Playback is requested from the activity-scoped view model, which outlives the
            // dialog, so dismissing first is fine.
            Action.Play2 -> {
                val channel = liveChannel
                dismiss()
                mActivityViewModel.playLiveChannel(channel, liveSchedule, trackId, uxReference)
            }
            Action.Detail -> {
                dismiss()
                // With a null schedule, Detail only closes the dialog.
                liveSchedule?.let { mActivityViewModel.playLiveSchedule(it, trackId, uxReference) }
            }
            // Sharing leaves the dialog open and passes the schedule and channel name even when
            // null.
            Action.Share -> ShareHelper.shareSchedule(activity, liveSchedule, liveChannel?.name)
            else -> {}
        }
    }

    companion object {
        private val TAG = AuraLiveDetailFragment::class.getFullName()

        fun getTag(): String = TAG
    }

    /**
     * Both stay null until a ChannelContent state is handled.
     */
    private var liveSchedule: LiveSchedule? = null
    private var liveChannel: LiveChannel? = null

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
