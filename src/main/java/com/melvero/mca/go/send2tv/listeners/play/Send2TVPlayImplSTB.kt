/*
 * Mirrors the player of a set-top-box cast session into the app and sends it commands.
 * Construction starts four Rx subscriptions on the injected Send2TV's playerState streams: state,
 * content, volume and position. Each value is cached in a current* field, republished on a shared
 * BehaviorSubject injected by Koin key, and raises CastEvents when it changes. Commands such as
 * play, seek or volume run as coroutines on the caller's scope against the session player. When
 * the Send2TV Try is a failure, those commands only log. launchPlayer reads the cached content, so
 * it acts only after the content stream has delivered something.
 */
package com.melvero.mca.go.send2tv.listeners.play

import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.Try
import arrow.core.getOrElse
import arrow.core.toOption
import com.melvero.mca.go.cast.config.CastConfigurationItem
import com.melvero.mca.go.di2.CoreModule2
import com.melvero.mca.go.di2.Send2TVModule
import com.melvero.mca.go.player.events.CastEvents
import com.melvero.mca.go.player.playback.SeekBarHelper
import com.melvero.mca.go.send2tv.LoggerSend2TV
import com.melvero.mca.go.send2tv.api.Send2TV
import com.melvero.mca.go.send2tv.api.discover.RemoteType
import com.melvero.mca.go.send2tv.api.player.Send2TVPlayer
import com.melvero.mca.go.send2tv.api.playerState.PlayState
import com.melvero.mca.go.send2tv.api.playerState.Send2TVContent
import com.melvero.mca.go.send2tv.api.playerState.isLoading
import com.melvero.mca.go.send2tv.api.playerState.isPaused
import com.melvero.mca.go.send2tv.api.playerState.isPinRequest
import com.melvero.mca.go.send2tv.api.playerState.isPlaying
import com.melvero.mca.go.send2tv.listeners.Send2TVPairing
import com.melvero.mca.go.send2tv.player.Send2TVPlayerContent
import com.melvero.mca.go.send2tv.player.isAtv
import com.melvero.mca.go.send2tv.player.isLive
import com.melvero.mca.go.send2tv.player.isNone
import com.melvero.mca.go.send2tv.player.isVod
import com.melvero.mca.go.send2tv.toSend2TVPlayerContent
import com.melvero.mca.go.send2tv.view.error.LaunchPlayerError
import com.melvero.mca.go.send2tv.view.isAtv as isAtvContent
import com.melvero.mca.go.send2tv.view.isLive as isLiveContent
import com.melvero.mca.go.send2tv.view.isVoD
import com.melvero.mca.go.send2tv.view.toCastConfigurationItem
import com.melvero.mca.go.send2tv.view.toCastConfigurationItemWithVoidItem
import com.melvero.mca.go.send2tv.utils.onFailure
import com.melvero.mca.gvpclient.model.type.MediaType
import com.melvero.mca.gvpclient.util.ChannelIdParser
import com.melvero.mca.go.send2tv.listeners.launch.getTime
import io.reactivex.Observable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.subjects.BehaviorSubject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.koin.core.KoinComponent
import org.koin.core.inject

class Send2TVPlayImplSTB : LoggerSend2TV, Send2TVCustomPlayer, KoinComponent {

    /**
     * These subjects are looked up by key, so other components share them; this class only pushes
     * values into them through the send* helpers.
     */
    private val behaviorPlayerState: BehaviorSubject<Option<PlayState>> by inject(CoreModule2.behaviourPlayStateKey)
    private val behaviorPlayerContent: BehaviorSubject<Option<Send2TVPlayerContent>> by inject(CoreModule2.behaviourContentKey)
    private val behaviorPlayerVolume: BehaviorSubject<Option<Int>> by inject(CoreModule2.behaviourVolumeKey)
    private val behaviorPlayerPosition: BehaviorSubject<Option<Long>> by inject(CoreModule2.behaviourPositionKey)

    private val send2TVPairing: Send2TVPairing by inject()

    /**
     * Track lists are rebuilt from every content emission in setCurrentContent and stay empty
     * until the first content arrives.
     */
    private var subtitleItems: Option<List<CastConfigurationItem>> = Option.empty()
    private var audioItems: Option<List<CastConfigurationItem>> = Option.empty()
    /**
     * Written only by the content observer on the io scheduler; every content getter below reads
     * this cache rather than the session.
     */
    private var currentContent: Option<Send2TVPlayerContent> = Option.empty()
    private var currentVolume: Option<Int> = Option.empty()
    private var currentState: Option<PlayState> = Option.empty()

    /**
     * A failure here means there is no usable session: commands are skipped with a log, and each
     * stream falls back to a single default value.
     */
    private val send2TV: Try<Send2TV> by inject(Send2TVModule.SEND2TV_QUALIFIER)

    /**
     * Subscribing during construction fills the caches as soon as Koin creates the instance;
     * before the first emissions the getters see empty values, so isPlaying is false and isMuted
     * is true.
     */
    init {
        observeGetSend2TVPlayerState()
        observeGetSend2TVPlayerContent()
        observeGetSend2TVPlayerVolume()
        observeGetSend2TVPlayerPosition()
    }

    override val isPlaying: Boolean get() = currentState.orNull() == PlayState.PLAYING

    override val isPaused: Boolean get() = currentState.orNull() == PlayState.PAUSED

    /**
     * Constant true, whatever the cached state.
     */
    override val isPlaybackActive: Boolean get() = true

    override val isReadyToCast: Boolean get() = send2TVPairing.isConnected()

    override fun sendShowMiniguide() {
        // It doesn't apply
    }

    override fun pause(scope: CoroutineScope) {
        scope.launchSend2TV { it.pausePlayer() }
    }

    override fun play(scope: CoroutineScope) {
        scope.launchSend2TV { it.playPlayer() }
    }

    override fun setPinRequested() {
        // It doesn't apply
    }

    override val isRequeringPin: Boolean get() = false

    override fun stop(scope: CoroutineScope) {
        scope.launchSend2TV { it.stopPlayer() }
    }

    override fun seek(scope: CoroutineScope, position: Long) {
        scope.launchSend2TV { it.seekPlayer(position) }
    }

    override fun sendSeekLive(scope: CoroutineScope, position: Long) {
        scope.launchSend2TV { it.seekLivePlayer(position) }
    }

    override fun startOver(scope: CoroutineScope, contentId: String) {
        scope.launchSend2TV { it.startOverPlayer(contentId) }
    }

    override fun launchLive(scope: CoroutineScope, contentId: String, channelId: Long?) {
        scope.launchSend2TV { it.launchLive(channelId, contentId) }
    }

    /**
     * The id is parsed from the cached content string and compared with the given id; mediaType
     * does not affect the result.
     */
    override fun isPlayingNow(id: Long, mediaType: MediaType): Boolean {
        log("[$TAG.isPlayingNow] Content is ${currentContent.orNull()}")
        val pid = ChannelIdParser.parseId(currentContent.orNull()?.content?.orNull())
        log("[$TAG.isPlayingNow] $id == $pid")
        return pid == id
    }

    override fun setSelectedAudio(scope: CoroutineScope, audio: String) {
        scope.launchSend2TV { it.setSelectedAudioPlayer(audio) }
    }

    override fun setSelectedSubtitle(scope: CoroutineScope, subtitle: String) {
        scope.launchSend2TV { it.setSelectedSubtitlePlayer(subtitle) }
    }

    /**
     * Returns an empty list until content has arrived, and logs the size on every read.
     */
    override val audios: List<CastConfigurationItem> get() =
        audioItems.getOrElse { emptyList() }.also { list ->
            log("[$TAG.getAudios] ${list.size}")
        }

    override val subtitles: List<CastConfigurationItem> get() =
        subtitleItems.getOrElse { emptyList() }.also { list ->
            log("[$TAG.getSubtitles] ${list.size}")
        }

    /**
     * Falls back to "zxx" both when no content is cached and when the content carries no subtitle
     * language.
     */
    override val subtitleSelected: String get() =
        (currentContent.orNull()?.currentSubtitleLanguage?.getOrElse { "zxx" }
                ?: "zxx").also { subtitle ->
            log("[$TAG.getSubtitleSelected] $subtitle")
        }

    /**
     * Same pattern as subtitleSelected, but the fallback is an empty string.
     */
    override val audioSelected: String get() =
        (currentContent.orNull()?.currentAudioLanguage?.getOrElse { "" }
                ?: "").also { audio ->
            log("[$TAG.getAudioSelected] $audio")
        }

    override val send2TVContent: Option<Send2TVPlayerContent> get() {
        return currentContent
    }

    /**
     * Empty string when there is no content or the content has no remote type.
     */
    override val deviceType: String get() = currentContent.orNull()?.remoteType?.orNull().orEmpty().also { device ->
        log("[$TAG.getDeviceType] $device")
    }

    /**
     * Always STB for this implementation, independent of the session.
     */
    override val remoteType: Option<RemoteType> get() = RemoteType.STB.toOption()

    override val deviceName: String get() {
        TODO("not implemented")
    }

    /**
     * -1 signals an unknown duration, either with no content or with no totalDuration.
     */
    override val mediaDuration: Long get() = currentContent.orNull()?.totalDuration?.orNull() ?: -1L

    /**
     * An unknown volume counts as 0, so it reads as muted; for example, Some(5) gives false, while
     * None or Some(0) gives true.
     */
    override val isMuted: Boolean get() = currentVolume.getOrElse { 0 } <= 0

    /**
     * The cache is updated right after setVolume in the same coroutine, so onCastMuteChanged can
     * fire without waiting for the volume stream; a later stream echo of the same value then
     * counts as no change.
     */
    override fun updateVolume(volume: Int, scope: CoroutineScope) {
        scope.launchSend2TV {
            it.setVolume(volume)
            setCurrentVolume(Some(volume))
        }
    }

    override fun launchPlayer(scope: CoroutineScope, playWhenReady: Boolean, onError: ((LaunchPlayerError) -> Unit)?) {
        when (val content = currentContent) {
            is None -> log(" $TAG No Current Content")
            is Some -> {
                val send2TVContent = content.t
                // The id is needed only by the VoD path; the live path passes the whole content
                // instead.
                val id = ChannelIdParser.parseId(send2TVContent.content.getOrElse { "" })

                // VoD is tested first; live and Atv content share one launch path, and any other
                // mode is only logged.
                when {
                    send2TVContent.isVoD() -> launchPlayerVoD(
                        send2TVContent,
                        scope,
                        onError,
                        id,
                        playWhenReady
                    )
                    send2TVContent.isLiveContent() || send2TVContent.isAtvContent() -> launchPlayerLive(
                        scope,
                        onError,
                        send2TVContent,
                        playWhenReady
                    )
                    else -> logNoPlayer(send2TVContent)
                }
            }
        }
    }

    /**
     * Forwards to the overload that takes the content first; it runs on the caller's thread,
     * unlike the VoD path.
     */
    private fun launchPlayerLive(
        scope: CoroutineScope,
        onError: ((LaunchPlayerError) -> Unit)?,
        send2TVContent: Send2TVPlayerContent,
        playWhenReady: Boolean
    ) {
        launchPlayerLive(send2TVContent, scope, playWhenReady, onError)
    }

    private fun launchPlayerVoD(
        send2TVContent: Send2TVPlayerContent,
        scope: CoroutineScope,
        onError: ((LaunchPlayerError) -> Unit)?,
        id: Long,
        playWhenReady: Boolean
    ) {
        // Runs in a new coroutine of the given scope, so launchPlayer returns before the VoD
        // launch finishes.
        scope.launch {
            launchPlayerVoD(id, send2TVContent, scope, playWhenReady, onError)
        }
    }


    fun logNoPlayer(send2TVContent: Send2TVPlayerContent) {
        log("[$TAG] The content ${send2TVContent.contentMode} can't not be player")
    }

    // Runs the action on the player of the Send2TV session, logging when there is no session
    private fun CoroutineScope.launchSend2TV(action: suspend (Send2TVPlayer) -> Unit) {
        // On success, every command starts its own coroutine, so two quick commands are not
        // ordered against each other; on failure nothing is launched and only the error message is
        // logged.
        send2TV.map { send2TV ->
            launch { launchSend2TVBlock(send2TV, this) { action(this) } }
        }.onFailure { error ->
            log("[$TAG.launchSend2TV.onFail] ${error.message}")
        }
    }

    /**
     * Unwraps the session's player and throws IllegalStateException when player() is empty.
     */
    internal fun getPlayer(it: Send2TV) = it.player().fold({ throw IllegalStateException("There is no valid player") }, { it })

    /**
     * Like the three getters below, a failure of either the Send2TV Try or playerState() is logged
     * and replaced by a one-item Observable with a default.
     */
    private fun getSend2TVPlayerState() =
            send2TV.flatMap { it.playerState() }
                    .map { it.state }.fold(
                            { error ->
                                log(error)
                                // A missing session therefore looks like a stopped player to the
                                // state observer.
                                Observable.just(PlayState.STOPPED.toOption())
                            },
                            { it }
                    )


    private fun getSend2TVPlayerContent(): Observable<Option<Send2TVContent>> =
            send2TV.flatMap { it.playerState() }
                    .map { it.content }.fold(
                            { error ->
                                log(error)
                                // An empty content reaches the content observer, which clears the
                                // cached content and both track lists.
                                Observable.just(Option.empty())
                            },
                            { it }
                    )

    private fun getSend2TVPlayerVolume() =
            send2TV.flatMap { it.playerState() }
                    .map { it.audioVolume }.fold(
                            { error ->
                                log(error)
                                // Volume 0 reaches the observer as Some(0), so isMuted turns true;
                                // at startup no mute event fires, because setCurrentVolume ignores
                                // the first value.
                                Observable.just(0)
                            },
                            { it }
                    )

    private fun getSend2TVPlayerPosition() =
            send2TV.flatMap { it.playerState() }
                    .map { it.position }.fold(
                            { error ->
                                log(error)
                                Observable.just(0L)
                            },
                            { it }
                    )

    /**
     * Values are handled on the io scheduler taken from Koin's root scope; a stream error
     * publishes and caches an empty state.
     */
    private fun observeGetSend2TVPlayerState() =
            getSend2TVPlayerState()
                    .observeOn(getKoin().rootScope.get(CoreModule2.schedulerIoKey))
                    .subscribeBy(
                            onNext = { sendState(it); setCurrentState(it) },
                            onError = { throwable ->
                                log(throwable)
                                sendState(Option.empty())
                                setCurrentState(Option.empty())
                            }
                    )

    private fun observeGetSend2TVPlayerContent() =
            getSend2TVPlayerContent()
                    .observeOn(getKoin().rootScope.get(CoreModule2.schedulerIoKey))
                    .subscribeBy(
                            onNext = { it.toSend2TVPlayerContent().let { content -> sendContent(content); setCurrentContent(content) } },
                            onError = { throwable ->
                                log(throwable)
                                sendContent(Option.empty())
                                setCurrentContent(Option.empty())
                            }
                    )

    private fun observeGetSend2TVPlayerVolume() =
            getSend2TVPlayerVolume()
                    .observeOn(getKoin().rootScope.get(CoreModule2.schedulerIoKey))
                    .subscribeBy(
                            onNext = { sendVolume(Some(it)); setCurrentVolume(Some(it)) },
                            onError = { throwable ->
                                log(throwable)
                                sendVolume(Option.empty())
                                setCurrentVolume(Option.empty())
                            }
                    )

    /**
     * Progress events depend on the cached content mode, and live is checked before Atv. Live
     * ignores the stream value and reports SeekBarHelper.currentTimeSeconds() times 1000, in
     * milliseconds. Atv reports the raw position. VoD reports the position with the total
     * duration, using 0 when the duration is unknown. Every position is republished afterwards,
     * whatever the mode.
     */
    private fun observeGetSend2TVPlayerPosition() =
            getSend2TVPlayerPosition()
                    .observeOn(getKoin().rootScope.get(CoreModule2.schedulerIoKey))
                    .subscribeBy(
                            onNext = {
                                when {
                                    currentContent?.orNull()?.isLiveContent() == true -> CastEvents.onCastStreamProgress(SeekBarHelper.currentTimeSeconds() * 1_000)
                                    currentContent?.orNull()?.isAtvContent() == true -> CastEvents.onCastStreamProgress(it)
                                    currentContent?.orNull()?.isVoD() == true -> {
                                        val duration = currentContent.flatMap { content -> content.totalDuration }
                                            .getOrElse { 0L }
                                        CastEvents.onCastProgressUpdated(it, duration)
                                    }
                                    else -> log("[observeGetSend2TVPlayerPosition] ignoring position update")
                                }
                                sendPosition(Some(it))
                            },
                            onError = { throwable ->
                                log(throwable)
                                CastEvents.onCastProgressUpdated(-1, -1)
                                sendPosition(Option.empty())
                            }
                    )

    private fun sendState(state: Option<PlayState>) {
        log("[sendState] $state")
        behaviorPlayerState.onNext(state)
    }

    private fun sendContent(content: Option<Send2TVPlayerContent>) {
        // Content whose mode is none of Atv, live or VoD is published as empty.
        val sendContent = content.filter {
            it.contentMode.isAtv() || it.contentMode.isLive() || it.contentMode.isVod()
        }
        log("[sendContent] $sendContent")
        behaviorPlayerContent.onNext(sendContent)
    }

    private fun sendVolume(volume: Option<Int>) {
        log("[sendVolume] $volume")
        behaviorPlayerVolume.onNext(volume)
    }

    private fun sendPosition(position: Option<Long>) {
        log("[sendPosition] $position")
        behaviorPlayerPosition.onNext(position)
    }

    private fun setCurrentState(value: Option<PlayState>) {
        // Events fire only on a change; repeated equal states are ignored. An empty state updates
        // the cache without any event.
        if (currentState != value) {
            currentState = value
            log("[$TAG.currentState] is $currentState")
            value.orNull()?.let { state ->
                when {
                    state.isLoading() -> CastEvents.onCastStopped()
                    state.isPlaying() -> CastEvents.onCastConnecting()
                    state.isPaused() -> CastEvents.onCastBuffering()
                    state.isPinRequest() -> CastEvents.onCastSessionEnded()
                    else -> log("[$TAG.currentState] is $state. Doing nothing")
                }
            }
        }
    }

    private fun setSubtitles(value: Option<List<CastConfigurationItem>>) {
        CastEvents.onCastMediaEnded()
        subtitleItems = value
    }

    private fun setAudios(value: Option<List<CastConfigurationItem>>) {
        CastEvents.onCastSessionStarted()
        audioItems = value
    }

    /**
     * Every emission replaces the cache and rebuilds both track lists, even when the content id
     * stays the same.
     */
    private fun setCurrentContent(value: Option<Send2TVPlayerContent>) {
        val oldContent = currentContent
        currentContent = value
        log("[currentContent] old field $oldContent")
        log("[currentContent] new field $currentContent")
        log("[currentContent] new value $value")

        setSubtitles(value.map { it.availableSubtitleLanguages.toCastConfigurationItemWithVoidItem() })
        setAudios(value.map { it.availableAudioLanguages.toCastConfigurationItem() })
        val oldValue = oldContent.map { it.content }
        val newValue = value.map { it.content }

        // Only the content id strings are compared. First content after empty: onCastConnecting
        // fires alone. Channel A to B: updateContent runs first, then onCastConnecting. Content to
        // empty: only onCastConnecting fires.
        if (oldValue != newValue) {
            if (oldContent.isDefined() && value.isDefined()) { updateContent(value) }
            log("[currentContent] CastEventDispatcher.onCastPlaying")
            CastEvents.onCastConnecting()
        }
    }

    private fun updateContent(send2TVContent: Option<Send2TVPlayerContent>) {
        // ContentModeNoneProvider supplies the mode when the content has none, and that mode stops
        // the method before any event is sent.
        val mode = send2TVContent
                .flatMap { it.contentMode }
                .getOrElse(ContentModeNoneProvider)
        if (mode.isNone()) {
            log("[$TAG.updateContent] it´s not a type")
            return
        }
        val contentId = ChannelIdParser.parseId(send2TVContent
                .flatMap { it.content }
                .getOrElse { "" })
        // The listener receives the mode's enum name together with the parsed content id.
        CastEvents.onCastMediaLoaded(mode.name, contentId)
    }

    private fun setCurrentVolume(value: Option<Int>) {
        // The first cached volume never fires an event, because the cache is empty. With a cache
        // of Some(5), a new Some(0) counts as a change, and isMuted, read after the assignment,
        // reports true.
        val volumeChanged = currentVolume.nonEmpty() && currentVolume != value
        currentVolume = value
        if (volumeChanged) {
            CastEvents.onCastMuteChanged(isMuted)
        }
    }

    companion object {
        /**
         * Prefix used in the log lines of this class.
         */
        private val TAG = Send2TVPlayImplSTB::class.java.simpleName
    }
}
