/*
 * Adapts a Chromecast session to the Send2TVCustomPlayer contract. Control calls are forwarded to
 * CastManager, and the info getters read from it, with an empty list or empty string standing in
 * for null. On construction it subscribes to three streams on the main scheduler: the cast
 * session, the media listener's player state and cast message events. Those streams feed
 * checkCastPlayerState, which writes content and play state into two BehaviorSubjects shared
 * through Koin keys. While the needToRequestPin flag is set, every published state is replaced by
 * PIN_REQUEST. launchPlayer asks a use case whether the remote content may be controlled, then
 * opens a local live or VoD player or reports the refusal through onError.
 */
package com.melvero.mca.go.send2tv.listeners.play

import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.getOrElse
import arrow.core.toOption

import cl.movistarplay.R

import com.google.android.gms.cast.MediaStatus
import com.melvero.mca.go.cast.CastManager
import com.melvero.mca.go.cast.config.CastConfigurationItem
import com.melvero.mca.go.cast.message.CastMessageType
import com.melvero.mca.go.di2.CoreModule2
import com.melvero.mca.go.send2tv.LoggerSend2TV
import com.melvero.mca.go.send2tv.api.discover.RemoteType
import com.melvero.mca.go.send2tv.api.playerState.PlayState
import com.melvero.mca.go.send2tv.api.playerState.Send2TVContent
import com.melvero.mca.go.send2tv.listeners.Send2TVCastRemoteMediaClientListener
import com.melvero.mca.go.send2tv.player.Send2TVPlayerContent
import com.melvero.mca.go.send2tv.player.toSend2TVContentMode
import com.melvero.mca.go.send2tv.usecases.GetContentByIDUseCase
import com.melvero.mca.go.send2tv.usecases.canControlRemoteContent.CanControlRemoteLiveContentUseCase
import com.melvero.mca.go.send2tv.usecases.canControlRemoteContent.CanControlRemoteVoDContentUseCase
import com.melvero.mca.go.send2tv.utils.PlayLiveLauncher
import com.melvero.mca.go.send2tv.utils.PlayVoDLauncher
import com.melvero.mca.go.send2tv.utils.getMediaType
import com.melvero.mca.go.send2tv.utils.getMovieType
import com.melvero.mca.go.send2tv.utils.isAtv
import com.melvero.mca.go.send2tv.utils.isLive
import com.melvero.mca.go.send2tv.utils.toSend2TVPlayerContent
import com.melvero.mca.go.send2tv.view.error.LaunchPlayerError
import com.melvero.mca.gvpclient.model.type.MediaType

import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.subjects.BehaviorSubject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.koin.core.KoinComponent
import org.koin.core.get
import org.koin.core.inject

/**
 * A KoinComponent, so the delegated fields below resolve from the Koin container on first access,
 * and the use cases in launchPlayer are fetched with get at call time.
 */
class Send2TVPlayImplChromeCast : LoggerSend2TV, Send2TVCustomPlayer, KoinComponent {

    /* ---------------------- VARIABLES ---------------------- */
    private var needToRequestPin: Boolean = false

    private val TAG: String = javaClass.simpleName

    /**
     * Play state shared with other holders of the same key; None means there is no remote playback
     * to show, and while the PIN flag is set it holds PIN_REQUEST.
     */
    private val behaviorPlayerState: BehaviorSubject<Option<PlayState>> by inject(CoreModule2.behaviourPlayStateKey)
    /**
     * Content subject written only by checkCastPlayerState, always just before the matching play
     * state is pushed.
     */
    private val behaviorPlayerContent: BehaviorSubject<Option<Send2TVPlayerContent>> by inject(CoreModule2.behaviourContentKey)
    private val castManager: CastManager by inject()
    /**
     * Registered as a callback on the session's remote media client in observeCastSession; its
     * playerState stream drives checkCastPlayerState, and its currentState backs isPlaying.
     */
    private val castMediaListener: Send2TVCastRemoteMediaClientListener by inject()


    /* ---------------------- LIFECYCLE ---------------------- */
    init {
        // Runs on each construction, before the three subscriptions below begin observing the
        // manager's streams.
        castManager.addListeners()
        /* SUBSCRIPTIONS */
        observeCastSession()
        // Every raw player state from the media listener goes through checkCastPlayerState, so the
        // PIN override applies to it too.
        observeCastMediaListenerPlayerState()
        observeCastEvents()
    }

    /* ---------------------- CAST CONTROLS ---------------------- */
    override fun pause(coroutineScope: CoroutineScope) {
        castManager.pause()
    }

    override fun play(coroutineScope: CoroutineScope) {
        castManager.play()
    }

    override fun stop(coroutineScope: CoroutineScope) {
        castManager.stop()

        // The flag must be cleared before publishing None, or checkCastPlayerState would turn that
        // None into PIN_REQUEST.
        needToRequestPin = false

        checkCastPlayerState(None)

    }

    override fun seek(coroutineScope: CoroutineScope, position: Long) {
        castManager.seek(position)
    }

    override fun sendSeekLive(coroutineScope: CoroutineScope, position: Long) {
        castManager.seekLive(position)
    }

    override fun startOver(coroutineScope: CoroutineScope, assetId: String) {
        castManager.startOver()
    }

    override fun launchLive(coroutineScope: CoroutineScope, assetId: String, lastLiveChannel: Long?) {
        castManager.goLive()
    }


    override fun setSelectedAudio(coroutineScope: CoroutineScope, language: String) {
        castManager.setAudioLanguage(language)
    }

    override fun setSelectedSubtitle(coroutineScope: CoroutineScope, language: String) {
        castManager.setSubtitleLanguage(language)
    }

    override fun updateVolume(volume: Int, coroutineScope: CoroutineScope) {}


    /* ---------------------- MEDIA PLAYER INFO ---------------------- */

    override val audios: List<CastConfigurationItem> get() {

        // A null result from the manager becomes an empty list; only a real list is logged.
        val audios = castManager.getAudios()

        return if (audios != null) {
            log("[$TAG.getAudios] $audios")
            audios
        } else {
            emptyList()
        }
    }

    override val audioSelected: String get() {

        // No selected track yields an empty string, so callers must treat "" as nothing selected.
        val selectedAudio = castManager.getSelectedAudio()

        return if (selectedAudio != null) {
            selectedAudio
        } else {
            log("[$TAG.getAudioSelected] ")
            ""
        }
    }

    override val deviceName: String get() {
        val deviceName = castManager.getDeviceName()
        log("[$TAG.getDeviceName]")
        return deviceName
    }

    override val deviceType: String get() {
        // Reports the static CastManager.appId rather than anything read from the connected
        // device.
        val deviceType = CastManager.appId
        log("[$TAG.getDeviceType] $deviceType")
        return deviceType
    }

    override val mediaDuration: Long get() {
        val duration = castManager.getStreamDuration()
        log("[$TAG.getMediaDuration] $duration")
        return duration
    }

    /**
     * Always CHROMECAST, whatever the session state.
     */
    override val remoteType: Option<RemoteType> get() = RemoteType.CHROMECAST.toOption()

    override val send2TVContent: Option<Send2TVPlayerContent> get() {

        // Content is read only when the shared play state holds Some. Both null (the subject has
        // never emitted) and None give None. Otherwise the content is rebuilt from the remote
        // media client, not taken from the content subject.
        return when (behaviorPlayerState.value) {
            null -> None
            None -> None
            is Some -> castManager.getRemoteMediaClient().toSend2TVPlayerContent()
        }
    }

    override val subtitleSelected: String get() {
        val selectedSubtitle = castManager.getSelectedSubtitle()

        return if (selectedSubtitle != null) {
            selectedSubtitle
        } else {
            log("[$TAG.getSubtitleSelected] ")
            ""
        }
    }

    override val subtitles: List<CastConfigurationItem> get() {

        val subtitles = castManager.getSubtitles()

        return if (subtitles != null) {
            log("[$TAG.getSubtitles] $subtitles")
            subtitles
        } else {
            emptyList()
        }
    }

    override val isMuted: Boolean get() {
        val isMuted = castManager.isMuted()
        log("[$TAG.isMuted] $isMuted")
        return isMuted
    }

    override val isPlaybackActive: Boolean get() {
        val isCastActive = castManager.isActive()
        log("[$TAG.isPlaybackActive] $isCastActive")
        return isCastActive
    }

    override fun isPlayingNow(id: Long, mediaType: MediaType): Boolean {

        val isPlaying = castManager.isPlayingNow(id, mediaType)
        log("[$TAG.isPlayingNow] $isPlaying")
        return isPlaying
    }

    override val isReadyToCast: Boolean get() {
        val isConnected = castManager.isCastConnected()
        log("[$TAG.isReadyToCast] $isConnected")

        return isConnected
    }

    override val isPaused: Boolean get() {
        val isCastPaused = castManager.isPaused()
        log("[$TAG.isPaused] $isCastPaused")
        return isCastPaused
    }
    override val isPlaying: Boolean get() {
        // Uses the listener's last raw MediaStatus state, unlike isPaused, which asks CastManager.
        // The two getters can disagree briefly.
        val isCastPlaying = castMediaListener.currentState == MediaStatus.PLAYER_STATE_PLAYING
        log("[$TAG.isPlaying] $isCastPlaying")
        return isCastPlaying
    }

    override fun launchPlayer(scope: CoroutineScope, isFromMiniplayer: Boolean, onError: ((LaunchPlayerError) -> Unit)?) {

        // Wrapping the nullable client lets the None branch only log a warning, without calling
        // onError.
        val optRemoteMediaClient = castManager.getRemoteMediaClient().toOption()

        when (optRemoteMediaClient) {
            None -> {
                logWarning("[$TAG.launchPlayer] There is no information available")
            }
            is Some -> {

                val mediaClient = optRemoteMediaClient.t

                val content = mediaClient.toSend2TVPlayerContent()
                val mediaInfo = mediaClient.mediaInfo

                // Live and ATV media take the channel path; everything else is treated as VoD and
                // needs a catalogue lookup first.
                if (mediaInfo.isLive() || mediaInfo.isAtv()) {

                    // Falls back to NONE when there is no content or it has no mode. For example,
                    // a client whose content maps to no mode gives ContentMode.NONE.
                    val initialMode = content.flatMap { it.toSend2TVContentMode() }.getOrElse { Send2TVContent.ContentMode.NONE }


                    val canControlRemoteLiveUseCase = get<CanControlRemoteLiveContentUseCase>()

                    // contentId must be numeric text, because toLong throws otherwise. The
                    // callback's Option is an error: None allows the launch, and Some reports the
                    // generic cannot-play message.
                    canControlRemoteLiveUseCase
                            .setContentType(initialMode)
                            .setChannelId(mediaInfo.contentId.toLong())
                            .invoke(scope) { optionError ->
                                when (optionError) {
                                    is None -> {

                                        // Opens the local live player on the channel currently
                                        // shown by the receiver.
                                        PlayLiveLauncher(mediaInfo.contentId.toLong())
                                                .isFromMiniplayer(isFromMiniplayer)
                                                .invoke()

                                    }
                                    is Some -> {
                                        onError?.invoke(LaunchPlayerError(R.string.s2tv_error_miniplayer_cannotplay_message))
                                    }
                                }
                            }


                } else {

                    // The lookup below is awaited inside this coroutine, so the VoD path completes
                    // asynchronously on the caller's scope.
                    scope.launch {

                        val getContentByIDUseCase = get<GetContentByIDUseCase>()

                        // Resolves the receiver's content id and movie type to a playable item
                        // from the catalogue.
                        val playableItem = getContentByIDUseCase
                                .setContentId(mediaInfo.contentId.toLong())
                                .setMovieType(mediaInfo.getMovieType())
                                .invoke()

                        when (playableItem) {
                            // A missing item is only logged; onError is not invoked in this case.
                            None -> log(" $TAG The content can't be played")


                            is Some -> {
                                val vodPlayableItem = playableItem.t

                                val canControlRemoteVoDUseCase = get<CanControlRemoteVoDContentUseCase>()

                                // Same permission pattern as the live branch: no error launches
                                // PlayVoDLauncher with the fetched item and the receiver's media
                                // type, and an error calls onError.
                                canControlRemoteVoDUseCase
                                        .setVoDPlayableItem(vodPlayableItem)
                                        .invoke(scope) { optError ->
                                            when(optError) {
                                                None -> {
                                                    PlayVoDLauncher(vodPlayableItem, mediaInfo.getMediaType())
                                                            .isFromMiniplayer(isFromMiniplayer)
                                                            .invoke()
                                                }
                                                is Some -> {
                                                    onError?.invoke(LaunchPlayerError(R.string.s2tv_error_miniplayer_cannotplay_message))

                                                }

                                            }
                                        }
                            }
                        }
                    }

                }

            }
        }

    }

    override fun sendShowMiniguide() {
        castManager.showMiniguide()
    }

    override val isRequeringPin: Boolean get() = needToRequestPin

    /**
     * Clears the flag and tells the receiver the PIN succeeded. No state is republished here, so
     * the PIN_REQUEST override ends with the next player state emission.
     */
    override fun setPinRequested() {
        needToRequestPin = false
        castManager.requestPinSuccess()
    }

    /* ---------------------- SUBSCRIPTIONS ---------------------- */
    private fun observeCastSession(): Disposable = castManager.getCastSessionObservable()
            .observeOn(get<Scheduler>(CoreModule2.schedulerMainKey))
            .subscribeBy(
                    onNext = { castSessionOption ->

                        log("[$TAG.observeCastSession] onNext $castSessionOption")

                        when (castSessionOption) {
                            // With no session, nothing is unregistered from the previous client.
                            None -> log("[$TAG.observeCastSession] No cast session")
                            is Some -> {
                                // Re-register the listener so it is attached only once
                                castSessionOption.t.remoteMediaClient?.run {
                                    unregisterCallback(castMediaListener)
                                    registerCallback(castMediaListener)
                                }

                            }
                        }
                    },
                    onError = { error ->
                        log("[$TAG] onError", error.toOption())
                    })

    /**
     * Message events arrive as Option; only Some values are dispatched, and None is just logged.
     */
    private fun observeCastEvents(): Disposable {

        return castManager
                .getCastStateObservable()
                .observeOn(get<Scheduler>(CoreModule2.schedulerMainKey))
                .subscribeBy(
                        onNext = { castEventTypeOption ->

                            log("[$TAG.observeCasEventType] onNext $castEventTypeOption")

                            when (castEventTypeOption) {
                                None -> log("[$TAG.observeCastEventType] No cast event")
                                is Some -> checkCastEventType(castEventTypeOption.t)
                            }

                        },
                        onError = { error ->
                            log("[$TAG] onError", error.toOption())
                        })
    }

    /**
     * Only the two PIN messages change state; any other message type, or null, is ignored.
     */
    private fun checkCastEventType(event: CastMessageType?) {

        log("[$TAG.checkCastEventType] event $event")

        when(event) {
            // When the PIN request expires, the flag is dropped and None is published, which
            // clears both shared subjects.
            CastMessageType.EXPIRED_PIN_REQUEST -> {
                needToRequestPin = false
                checkCastPlayerState(None)
            }

            // The flag is set first so that later listener states keep being overridden. The Some
            // argument also makes the content be re-read from the remote client.
            CastMessageType.REQUEST_PIN -> {
                needToRequestPin = true
                checkCastPlayerState(PlayState.PIN_REQUEST.toOption())
            }

            else -> {}
        }
    }

    /**
     * Errors on this stream are only logged, and the subscription ends there.
     */
    private fun observeCastMediaListenerPlayerState(): Disposable = castMediaListener.playerState
            .observeOn(get<Scheduler>(CoreModule2.schedulerMainKey))
            .subscribeBy(
                    onNext = { checkCastPlayerState(it) },
                    onError = { log(it) })

    /**
     * The single writer of both shared subjects. For example, with the flag set and Some(PLAYING)
     * arriving, content is refreshed from the client and state becomes PIN_REQUEST. With the flag
     * clear and None arriving, both subjects receive None.
     */
    private fun checkCastPlayerState(playerState: Option<PlayState>) {
        log("[$TAG.checkCastPlayerState] $playerState")


        when (playerState) {
            // Content is pushed before state, so a synchronous observer of the state subject
            // already finds the matching content.
            None -> behaviorPlayerContent.onNext(None)
            is Some -> behaviorPlayerContent.onNext(castManager.getRemoteMediaClient().toSend2TVPlayerContent())
        }

        if (needToRequestPin) {
            behaviorPlayerState.onNext(PlayState.PIN_REQUEST.toOption())
        } else {
            behaviorPlayerState.onNext(playerState)
        }
    }
}
