/*
 * Turns Cast remote media client callbacks into a play-state stream. Each status update reads the
 * current session's client, maps its player state to an optional PlayState emitted on a behavior
 * subject and fires a cast event. Metadata updates can emit a PIN request. The stream starts at
 * empty, and empty also marks idle or no session. The remaining callbacks only log.
 */
package com.melvero.mca.go.send2tv.listeners

import arrow.core.Option
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.melvero.mca.go.cast.CastManager
import com.melvero.mca.go.player.events.CastEvents
import com.melvero.mca.go.send2tv.LoggerSend2TV
import com.melvero.mca.go.send2tv.api.playerState.PlayState
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import org.koin.core.KoinComponent
import org.koin.core.inject

class Send2TVCastRemoteMediaClientListener : 
        RemoteMediaClient.Callback(),
        LoggerSend2TV,
        KoinComponent {

    private val TAG = javaClass.simpleName

    private val castManager : CastManager by inject()

    /**
     * Last raw MediaStatus player state seen; starts at 0 and is set after every status, including
     * unknown ones.
     */
    var currentState: Int? = 0
        private set
    /**
     * Seeded with empty so a new subscriber gets a value at once; only the latest state is
     * replayed.
     */
    private val behaviorPlayState = BehaviorSubject.create<Option<PlayState>>().apply { onNext(Option.empty()) }

    val playerState: Observable<Option<PlayState>> = behaviorPlayState

    /**
     * Content id of the last media info, parsed as an integer; -1 until a status with media info
     * arrives.
     */
    private var currentContentId: Int = -1

    override fun onStatusUpdated() {
        log("[$TAG.onStatusUpdated]")
        // With no session or no remote media client, the elvis branch below emits empty.
        castManager.getCastSession()?.remoteMediaClient?.run {
            this.mediaInfo?.let { data ->
                val customData = data.customData

                log("[$TAG.onStatusUpdated] mediaInfo: $customData")

                // toInt throws NumberFormatException when the content id is not a decimal integer,
                // ending the callback before the status is handled.
                currentContentId = data.contentId.toInt()
            }
            this.mediaStatus?.let { status ->
                val customData = status.customData

                log("[$TAG.onStatusUpdated] mediaStatus: $customData")

                when (status.playerState) {
                    MediaStatus.PLAYER_STATE_UNKNOWN -> {
                        log("[$TAG.onStatusUpdated]: PLAYER_STATE_UNKNOWN")
                    }
                    MediaStatus.PLAYER_STATE_IDLE -> {
                        log("[$TAG.onStatusUpdated]: PLAYER_STATE_IDLE")
                        behaviorPlayState.onNext(Option.empty())
                        CastEvents.onCastIdle(mediaStatus.idleReason)
                    }
                    MediaStatus.PLAYER_STATE_PLAYING -> {
                        log("[$TAG.onStatusUpdated]: PLAYER_STATE_PLAYING")
                        behaviorPlayState.onNext(Option.just(PlayState.PLAYING))
                        CastEvents.onCastConnecting()
                    }
                    MediaStatus.PLAYER_STATE_PAUSED -> {
                        log("[$TAG.onStatusUpdated]: PLAYER_STATE_PAUSED")
                        behaviorPlayState.onNext(Option.just(PlayState.PAUSED))
                        CastEvents.onCastBuffering()
                    }
                    // Buffering and loading both map to LOADING.
                    MediaStatus.PLAYER_STATE_BUFFERING, MediaStatus.PLAYER_STATE_LOADING -> {
                        log("[$TAG.onStatusUpdated]: PLAYER_STATE_BUFFERING")
                        behaviorPlayState.onNext(Option.just(PlayState.LOADING))
                        CastEvents.onCastStopped()
                    }
                    else -> {
                    }
                }
                currentState = status.playerState
            }
        } ?: kotlin.run {
            log("[$TAG.onStatusUpdated] null")
            behaviorPlayState.onNext(Option.empty())
        }
    }

    override fun onMetadataUpdated() {
        castManager.getCastSession()?.remoteMediaClient?.run {

            this.mediaStatus?.run {

                // optBoolean gives false for a missing key, and null custom data also gives false.
                // For example {"requestingPin":true} emits PIN_REQUEST, while adding
                // "pinRequested":true emits nothing.
                val pinRequested = customData?.optBoolean("pinRequested") ?: false
                val isPinRequested = customData?.optBoolean("requestingPin") ?: false

                log("[$TAG.onMetadataUpdated] mediaStatus: $customData")

                if (isPinRequested && !pinRequested) {
                    log("[$TAG.onMetadataUpdated] REQUEST PIN")
                    behaviorPlayState.onNext(Option.just(PlayState.PIN_REQUEST))
                }

            }

        }
    }

    override fun onQueueStatusUpdated() {
        log("[$TAG.onQueueStatusUpdated]")
    }

    override fun onPreloadStatusUpdated() {
        log("[$TAG.onPreloadStatusUpdated]")
    }

    override fun onSendingRemoteMediaRequest() {
        log("[$TAG.onSendingRemoteMediaRequest]")
    }

    override fun onAdBreakStatusUpdated() {
        log("[$TAG.onAdBreakStatusUpdated]")
    }

}
