/*
 * Decides whether live or start-over (ATV) content on a channel can be controlled remotely. It
 * checks the channel's subscription mode, the end time of its schedule and its start-over support
 * against the EPG database. Callers set the channel, mode and timestamp with the chaining setters
 * and then invoke it. The checks run in a launched coroutine and return an empty Option when
 * playback is allowed, or the first error found. The set fields persist between invocations, so
 * each call reuses whatever was last set.
 */
package com.melvero.mca.go.send2tv.usecases.canControlRemoteContent

import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.getOrElse
import arrow.core.or
import arrow.core.toOption

import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.send2tv.api.playerState.Send2TVContent.ContentMode
import com.melvero.mca.go.send2tv.view.error.CanNotPlay
import com.melvero.mca.go.send2tv.view.error.CanNotPlayATVStartOver
import com.melvero.mca.go.send2tv.view.error.CanNotPlayLiveChannelSubscribed
import com.melvero.mca.go.send2tv.view.error.CanNotPlayLiveEndTimeBeforeNow
import com.melvero.mca.go.send2tv.view.error.ErrorState
import com.melvero.mca.go.analytics.Analytics
import com.melvero.mca.gvpclient.GvpConfiguration
import com.melvero.mca.gvpclient.database.EpgDatabase
import com.melvero.mca.gvpclient.model.LiveChannel

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.koin.core.KoinComponent

class CanControlRemoteLiveContentUseCaseImpl : CanControlRemoteLiveContentUseCase, KoinComponent {
    private var channelId: Option<Long> = Option.empty()
    /**
     * Defaults to LIVE, so a caller that never sets a mode gets the live checks, and a missing
     * channel id still fails them.
     */
    private var contentType: Option<ContentMode> = ContentMode.LIVE.toOption()
    private var currentTimestampInMs: Option<Long> = Option.empty()

    override fun setContentType(contentMode: ContentMode) = apply {
        contentType = Option.just(contentMode)
    }

    override fun setChannelId(channelId: Long) = apply {
        this.channelId = Option.just(channelId)
    }

    override fun setCurrentTimestampInMs(currentTimestampInMs: Long) = apply {
        this.currentTimestampInMs = Option.just(currentTimestampInMs)
    }

    /**
     * Runs on the analytics default scope and maps the outcome onto the listener: an empty Option
     * calls success, and a present error calls error with it.
     */
    override fun invoke(listener: CanControlRemoteListener) {
        Analytics.getDefaultCoroutineScope().launch {
            invoke(this, { errorState -> errorState.fold({ listener.success() }, { listener.error(it) }) })
        }
    }

    /**
     * Each call launches a new coroutine in the given scope, so blockResult runs asynchronously.
     * Modes other than ATV and LIVE are rejected with CanNotPlay.
     */
    override fun invoke(scope: CoroutineScope, blockResult: (Option<ErrorState>) -> Unit) {
        scope.launch {
            val result = when (contentType) {
                is None -> CanNotPlay.toOption()
                is Some -> when ((contentType as Some).t) {
                    ContentMode.ATV -> canPlayATV()
                    ContentMode.LIVE -> canPlayLive()
                    else -> CanNotPlay.toOption()
                }
            }
            blockResult(result)
        }
    }

    /**
     * ATV must pass the live checks first. Arrow's or keeps the first present error, so a
     * start-over error is reported only when the live checks pass. The argument is evaluated
     * eagerly, so every lookup still runs.
     */
    private fun canPlayATV(): Option<ErrorState> =
        canPlayLive()
            .or(isStartOver())

    /**
     * A subscription error wins over an end-time error when both apply.
     */
    private fun canPlayLive(): Option<ErrorState> =
        isLiveChannelSubscribedPlayable()
            .or(isEndTimeBeforeNow())

    private fun isLiveChannelSubscribedPlayable(): Option<ErrorState> = when (channelId) {
        is None -> CanNotPlayLiveChannelSubscribed.toOption()
        is Some -> {
            val idChannel = (channelId as Some).t
            val liveChannel = getKoin().get<EpgDatabase>().getChannelById(idChannel)
            // An unknown channel gives a null mode, which never equals SUBSCRIBED_PLAYABLE, so it
            // fails the subscription check.
            liveChannel?.mode
                .let { liveChannelMode ->
                    liveChannelMode == LiveChannel.LiveChannelMode.SUBSCRIBED_PLAYABLE
                }
                .let { isSubscribed -> if (isSubscribed) Option.empty<ErrorState>() else CanNotPlayLiveChannelSubscribed.toOption() }
        }
    }

    private fun isEndTimeBeforeNow(): Option<ErrorState> {
        // Server time is in seconds, the same unit as the schedule end time and the converted
        // timestamp below.
        val currentTimeEpg = GvpConfiguration.getServerTimeSeconds()
        return when (channelId) {
            is None -> CanNotPlay.toOption()
            is Some -> {
                val idChannel = (channelId as Some).t
                // Without a timestamp the position is 0, which skips the end time check
                val currentTimePlayable = TimeUnit.MILLISECONDS.toSeconds(currentTimestampInMs.getOrElse { 0L })
                val liveSchedule = getKoin().get<EpgDatabase>().getLatestSchedule(idChannel, currentTimePlayable)
                // With no schedule found, the end time becomes 0, so once a timestamp is set any
                // non-negative server time fails the check.
                val endTimeSchedule = liveSchedule?.endTime ?: 0L

                // Example: a timestamp of 1,500,000 ms gives 1500 s. If the schedule ends at 1800
                // and the server time is 2000, this yields the end-time error. A server time of
                // 1700 passes.
                if (currentTimePlayable != 0L && currentTimeEpg >= endTimeSchedule) {
                    CanNotPlayLiveEndTimeBeforeNow.toOption()
                } else {
                    Option.empty()
                }
            }
        }
    }

    private fun isStartOver(): Option<ErrorState> = when (channelId) {
        is None -> CanNotPlayATVStartOver.toOption()
        is Some -> {
            val idChannel = (channelId as Some).t
            val liveChannel = getKoin().get<EpgDatabase>().getChannelById(idChannel)
            // An unknown channel yields no error here
            liveChannel.toOption()
                .flatMap { channel ->
                    (channel.isStartOver || (channel.isAdvancedCDNServices && GvpConfigManager.getBufferCdn() > 0L))
                        .let { isStartOver -> if (isStartOver) Option.empty<ErrorState>() else CanNotPlayATVStartOver.toOption() }
                }
        }
    }
}
