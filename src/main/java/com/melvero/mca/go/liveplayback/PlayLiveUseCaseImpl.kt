/*
 * Decides whether a live channel may start playing. If it may, it posts a schedule event for the
 * player; if not, it shows a blocking dialog and records an analytics event. playLive runs the
 * checks in canPlay and passes postPlayLiveEvent as the callback to run on success, and
 * launchPlayLive does the same inside a coroutine started in the caller's scope. The checks go in
 * a fixed order: the paired-play policy first, then the blackout check when it applies, and the
 * network check otherwise. Dependencies come from the global Koin container, some injected lazily
 * as fields and others fetched at the moment they are needed.
 */
package com.melvero.mca.go.liveplayback

import android.content.Context
import android.content.DialogInterface
import androidx.annotation.StringRes
import arrow.core.None
import arrow.core.Some
import cl.movistarplay.R
import com.melvero.mca.go.analytics2.AnalyticsTracker
import com.melvero.mca.go.actions.BaseActions
import com.melvero.mca.go.events.ItaasScheduleEvent
import com.melvero.mca.go.common.user.UserProvider
import com.melvero.mca.go.di2.getPreferences
import com.melvero.mca.go.send2tv.player.Send2TVPlayerManager
import com.melvero.mca.go.liveplayable.LivePlayableItem
import com.melvero.mca.gvpclient.helpers.logging.Logger2
import com.melvero.mca.go.utils.playback.PlayStatus
import com.melvero.mca.go.utils.playback.check.PlaybackChecker
import com.melvero.mca.go.utils.pairing.PairedPlayPolicy
import com.melvero.mca.go.utils.playback.isMNError
import com.melvero.mca.go.utils.playback.isPlayable
import com.melvero.mca.go.utils.playback.isWifiError
import com.melvero.mca.go.utils.playcheck.NetworkPlayChecker
import com.melvero.mca.gvpclient.model.LiveChannel
import com.melvero.mca.gvpclient.model.LiveSchedule
import com.melvero.mca.gvpclient.model.User
import com.melvero.mca.gvpclient.model.type.isTotalBlocked
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.koin.core.Koin
import org.koin.core.KoinComponent
import org.koin.core.context.GlobalContext
import org.koin.core.get
import org.koin.core.inject

class PlayLiveUseCaseImpl: PlayLiveUseCase, Logger2 by getPreferences(), KoinComponent {

    private val tag = PlayLiveUseCaseImpl::class.java.simpleName

    private val send2tvPlayerManager: Send2TVPlayerManager by inject()
    private val networkValidator: NetworkPlayChecker by inject()
    private val send2tvValidator: PairedPlayPolicy by inject()

    /**
     * Returning the global container makes every inject() and get() in this class resolve from the
     * app-wide Koin setup.
     */
    override fun getKoin(): Koin {
        return GlobalContext.get().koin
    }

    override suspend fun playLive(liveItem: LivePlayableItem) {
        canPlay(
            liveChannel = liveItem.liveChannel,
            liveSchedule = liveItem.liveProgram,
            isFromMiniplayer = liveItem.isFromMiniplayer,
            checkBlackout = liveItem.checkBlackout
        ){ postPlayLiveEvent(liveItem) }
    }

    override fun launchPlayLive(scope: CoroutineScope, liveItem: LivePlayableItem) {
        scope.launch { playLive(liveItem) }
    }

    private suspend fun canPlay(
        liveChannel: LiveChannel?,
        liveSchedule: LiveSchedule?,
        isFromMiniplayer: Boolean,
        checkBlackout: Boolean,
        onPlay: () -> Unit
    ) {

        // A playable result here starts playback at once and skips both the network and the
        // blackout checks.
        val validSend2TvStatus = send2tvValidator.transform(isFromMiniplayer)
        if (validSend2TvStatus.isPlayable()){
            onPlay()
            return
        }

        // This status is computed before the branch, but it is only used when the blackout branch
        // is not taken.
        val validNetworkStatus = networkValidator.evaluateSchedule(liveSchedule)
        // The blackout branch runs only when the caller asked for it, the schedule is known and
        // its forbidden technology is totally blocked; in that case the network result above is
        // ignored.
        if (checkBlackout && liveSchedule != null && liveSchedule.forbiddenTechnology.isTotalBlocked()) {
            val blackoutPlaybackValidator = get<PlaybackChecker>()
            val validBlackoutStatus = blackoutPlaybackValidator.transform(liveSchedule)
            if (validBlackoutStatus.isPlayable()) {
                onPlay()
            } else {
                log(tag, "[canPlay] Can´t play Live because Blackout $validBlackoutStatus")
                showBlockingDialog(validBlackoutStatus)
                val userProvider = get<UserProvider>()
                // A missing user only skips the analytics call, because the dialog has already
                // been shown.
                when(val userOpt = userProvider()){
                    is None -> log(tag, "[canPlay] Can´t send analytics, because the user is empty")
                    is Some -> {
                        val user = userOpt.t
                        val context = get<Context>()
                        // When the user has no video service info, the blackout area is reported
                        // as 0.
                        val blackoutArea = user.videoServiceInfo?.blackoutArea ?: 0
                        AnalyticsTracker.trackBlackoutEvent(context, liveChannel, liveSchedule, blackoutArea)
                    }
                }
            }
        } else if (validNetworkStatus.isPlayable()) {
            onPlay()
        } else {
            // With a null schedule, the forbidden technology is logged as null.
            log(tag, "[canPlay] Can´t play Live because Forbidden Technology $validNetworkStatus with ${liveSchedule?.forbiddenTechnology}")
            showBlockingDialog(validNetworkStatus)
            val context = get<Context>()
            AnalyticsTracker.trackForbiddenEvent(context, true, liveChannel, liveSchedule)
        }
    }

    private fun postPlayLiveEvent(liveItem: LivePlayableItem) {
        // The send-to-TV manager is cleared before the event is posted, so local playback starts
        // from a cleared manager.
        send2tvPlayerManager.clear()
        EventBus.getDefault().post(
            ItaasScheduleEvent(
                liveItem.liveChannel?.id ?: 0L,
                liveItem.fullScreen,
                liveItem.startTime,
                liveItem.isFromMiniplayer,
                liveItem.breadcrumb
            )
        )
    }


    companion object {
        private fun showBlockingDialog(status: PlayStatus) {
            // Order matters: a status that is both a Wi-Fi error and an MN error gets the
            // connect-to-data message, and any other status gets the generic not-available dialog.
            when {
                status.isWifiError() -> {
                    showDialog(
                        R.string.tech_blocking_title,
                        R.string.tech_blocking_message_connect_to_data
                    )
                }
                status.isMNError() -> {
                    showDialog(
                        R.string.tech_blocking_title,
                        R.string.tech_blocking_message_connect_to_wifi
                    )
                }
                else -> {
                    showDialog(
                        R.string.tech_blocking_title_not_available,
                        R.string.tech_blocking_message_not_available
                    )
                }
            }
        }

        private fun showDialog(@StringRes titleResourceId: Int, @StringRes messageResourceId: Int) {
            BaseActions.showDialog(titleResourceId, messageResourceId, DismissOnClickListener)
        }

        /**
         * One listener instance is shared by every dialog shown here, and clicking any button only
         * dismisses the dialog.
         */
        private val DismissOnClickListener = object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, which: Int) {
                di.dismiss()
            }
        }
    }
}
