/*
 * Shared base for live-player modes that ties a LivePlayerSession, the EPG database and a
 * LivePlayerFragment view, which may be null, together. Subclasses supply canAutoPlay,
 * isLiveActive, onPlayRequested, onPauseRequested and onScheduleRefreshed, and the base calls them
 * from its PIN, seek and permission flows. A seek looks up the program and writes it into the
 * shared session, then checks permissions; a playable result reaches onScheduleRefreshed, and
 * anything else stops playback and shows an error. The parental PIN check runs on the main
 * dispatcher, and each dialog it opens re-enters checkParentalPin until the PIN is accepted or
 * fails. Collaborators are injected lazily through Koin's global context.
 */
package com.melvero.mca.go.player.fragments.live.cast

import android.app.Activity
import arrow.core.None
import arrow.core.Some
import cl.movistarplay.R
import com.melvero.mca.go.analytics.EventListener
import com.melvero.mca.go.settings.PlayerEventType
import com.melvero.mca.go.analytics3.AnalyticsGlobalBuilder
import com.melvero.mca.go.analytics3.AnalyticsGlobalEvent
import com.melvero.mca.go.analytics2.AnalyticsTracker
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.common.dialog2.AlertDialogHelper
import com.melvero.mca.go.common.widgets.popup.action.PopoverAction
import com.melvero.mca.go.analytics.Analytics
import com.melvero.mca.go.di2.AppModule2
import com.melvero.mca.go.actions.BaseActions
import com.melvero.mca.go.player.fragments.live.LivePlayerFragment
import com.melvero.mca.go.player.fragments.live.tracking.LivePlayerTracker
import com.melvero.mca.go.player.parental.ParentalPinStore
import com.melvero.mca.go.player.live.session.LivePlayerSession
import com.melvero.mca.go.player.ui.model.PlayerMode
import com.melvero.mca.go.player.parental2.ParentalPinState
import com.melvero.mca.go.player.parental2.ParentalPinChecker
import com.melvero.mca.go.send2tv.api.discover.isSTB
import com.melvero.mca.go.send2tv.listeners.play.Send2TVPlay
import com.melvero.mca.go.send2tv.usecases.IsAdvanceTVServiceEnabledUseCase
import com.melvero.mca.go.liveplayback.LiveChannelSource
import com.melvero.mca.go.utils.playback.PlayStatus
import com.melvero.mca.go.utils.playback.isBlackoutError
import com.melvero.mca.go.utils.playback.isMNError
import com.melvero.mca.go.utils.playback.isPlayable
import com.melvero.mca.gvpclient.database.EpgDatabase
import com.melvero.mca.gvpclient.model.LiveSchedule
import com.melvero.mca.gvpclient.model.interfaces.Video
import com.melvero.mca.gvpclient.model.type.EventType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.Koin
import org.koin.core.KoinComponent
import org.koin.core.context.GlobalContext
import org.koin.core.get
import org.koin.core.inject
import kotlin.coroutines.CoroutineContext

/**
 * General functions implemented in common across modes.
 */
abstract class LivePlayerModeBase(
        @JvmField protected val coroutineScope: CoroutineScope,
        @JvmField protected val view: LivePlayerFragment?,
        @JvmField protected val liveState: LivePlayerSession,
        private val epgRepository: EpgDatabase,
        @JvmField protected val controller: LivePlayerTracker) : LivePlayerCallbacks, KoinComponent {

    /**
     * Once true, trackPlayStart sends no further PLAYER_PLAY events, so repeated starts on the
     * same mode are reported a single time.
     */
    @JvmField protected var playStarted: Boolean = false
    /**
     * Last mode pushed to the view by setCurrentScreen; it is either LIVE or LIVE_ADVANCED_TV.
     */
    private var currentScreen: PlayerMode? = null
    /**
     * Mirrors the lock state last sent to the view through setControlsLocked.
     */
    private var controlsLocked: Boolean = false

    /**
     * Each `by inject()` delegate resolves on first access through the getKoin override, so the
     * global Koin context must be started before any of these is read.
     */
    private val mIsAdvanceTVServiceEnabledUseCase: IsAdvanceTVServiceEnabledUseCase by inject()
    /**
     * The named qualifier selects the change-live binding of LiveChannelSource, which
     * checkPermissions uses to fetch the play status.
     */
    private val changeLiveUseCase: LiveChannelSource by inject(AppModule2.namedChangeLive)
    private val pinParentalUseCase: ParentalPinChecker by inject()
    private val send2TVPlay: Send2TVPlay by inject()
    private val analyticsGlobal: EventListener by inject()

    // Propiedades necesarias para las modalidades

    protected abstract fun canAutoPlay(): Boolean
    /**
     * Drives whether loading is shown and whether the go-to-live control is enabled in showPlayer,
     * showLoading and hideLoading.
     */
    protected abstract fun isLiveActive(): Boolean

    // Funciones auxiliares necesarias

    protected fun getActivity(): Activity? = view?.activity
    protected fun isSurfaceReady(): Boolean = view?.controlsLayout != null
    /**
     * Negates the view's onPrepared result; with no view attached it yields true.
     */
    protected fun isPlaybackAllowed(): Boolean = view?.onPrepared()?.not() ?: true
    protected fun setControlsLocked(locked: Boolean) {
        controlsLocked = locked
        view?.setControlsLocked(locked)
    }

    protected fun setSelectedLiveChannelId(channelId: Long) {
        // An unknown id sets the session channel to null. A found channel gets its streams loaded
        // and attached before it is stored, so readers of liveState.channel see the streams too.
        liveState.channel = epgRepository.getChannelById(channelId)?.also { it.streams = epgRepository.getStreams(channelId) }
        // With a null channel this does nothing, so the current screen mode stays as it was.
        updateAdvancedTvLive()
    }

    /**
     * Checks the parental PIN for the schedule of the session and plays when it is allowed.
     */
    fun checkParentalPin(source: LivePlayerSession, needToShowPin: Boolean) {
        // Plays only when the session's channel differs from the current position or send-to-TV
        // asks for a PIN. For example, channelId 5 with current position 5 and no PIN request
        // leaves playback untouched.
        fun playAfterPinChecked() {
            val play = source.channelId != getCurrentPosition() || send2TVPlay.isRequeringPin

            if (play) play()
        }

        // A session without a schedule has no rating to check, so it skips straight to the play
        // decision.
        source.schedule?.let {
            val ageRating = GvpConfigManager.getAgeRating(it.ageRating)
            // Runs on the main dispatcher because every branch below opens a dialog or touches the
            // view.
            coroutineScope.launch(get<CoroutineContext>(AppModule2.mainDispatcher)) {
                val checked = pinParentalUseCase.checkPin(source.parentalPin, ageRating, needToShowPin)
                // PinUnlocked asks the user to configure a PIN, an attempt shows the rating
                // overlay with its attempt count, a checked PIN plays, and a failure shows the
                // generic retry error.
                when (checked) {
                    ParentalPinState.PinUnlocked -> {
                        showParentalPinDialog(source)
                    }
                    is ParentalPinState.ParentalPinAttempt -> {
                        showAgeRatingOverlay(source, checked.numAttempts)
                    }
                    is ParentalPinState.ParentalPinChecked -> {
                        playAfterPinChecked()
                    }
                    is ParentalPinState.ParentalPinFailed -> {
                        showGenericErrorRetry(R.string.player_error_playback)
                    }
                }
            }
        } ?: playAfterPinChecked()
    }

    protected fun isPlayable(): Boolean {
        return view?.isAdded ?: false
    }

    /**
     * Shows the rating lock based on current selected advanced tv service.
     */
    protected fun showAgeRatingOverlay(source: LivePlayerSession, def: Int) {
        // Nothing is shown when the fragment is absent or hidden.
        if (view != null && view.isVisible) {
            // The label stays empty when there is no schedule or its rating id has no configured
            // entry.
            var label = ""

            source.schedule?.let {
                // Provide default if could not be found a rating for the schedule
                val ratingId = it.ageRating
                val rating = GvpConfigManager.getAgeRatingById(ratingId)
                label = rating?.name ?: ""
            }

            val remoteType = send2TVPlay.remoteType

            // None means no remote target, so the PIN dialog appears locally. With a remote
            // target, only a set top box gets the rating name on screen; any other target gets the
            // dialog. The remote branch reads liveState.schedule rather than source.schedule and
            // shows nothing when it is null.
            when (remoteType) {
                is None -> showRatingDialog(source, def, label)

                is Some -> {
                    val t = remoteType.t
                    liveState.schedule?.let {
                        // A connected set top box shows the rating on screen instead of the PIN dialog
                        if (t.isSTB()) {
                            liveState.schedule?.let display@{
                                val ratingId = it.ageRating
                                val rating = GvpConfigManager.getAgeRatingById(ratingId) ?: return@display // Si no está el age rating, no puedo consultar el nombre para mostrar
                                view.showParentalPinError(rating.name)
                            }
                        }
                        else {
                            showRatingDialog(source, def, label)
                        }
                    }
                }
            }
        }
    }

    /**
     * Controls and schedule are hidden before the dialog opens. An entered PIN is stored on the
     * session and checked again without forcing the prompt, and dismissing the dialog stops
     * playback and posts a refresh. getActivity()!! throws if the fragment has no activity.
     */
    private fun showRatingDialog(source: LivePlayerSession, def: Int, label: String) {
        hideControlsAndSchedule()

        AlertDialogHelper.showParentalPinDialog(
            getActivity()!!, def, label, object : AlertDialogHelper.PinEntryListener {
            override fun onPinEntered(pin: String) {
                source.parentalPin = pin
                checkParentalPin(source, false)
            }

            override fun onPinDismissed() {
                stop()
                BaseActions.postRefresh()
            }
        })
    }

    private fun updateAdvancedTvLive(){
        liveState.channel?.let {
            // setLiveChannel returns a function that takes the result callback, which picks the
            // advanced-TV or plain live mode for the view.
            mIsAdvanceTVServiceEnabledUseCase.setLiveChannel(it)({ isAdvancedTv ->
                val newScreen = if (isAdvancedTv) PlayerMode.LIVE_ADVANCED_TV else PlayerMode.LIVE
                setCurrentScreen(newScreen)
            })
        }
    }

    private fun setCurrentScreen(newScreen: PlayerMode) {
        currentScreen = newScreen
        view?.setPlayerMode(newScreen)
    }

    protected fun trackEvent(event: PlayerEventType) {
        AnalyticsTracker.trackSimpleEvent(getActivity()?.applicationContext, event as EventType)
    }

    protected fun setLoading(show: Boolean) {
        // This and the following helpers each forward to a single view call and do nothing while
        // the view is null.
        view?.releasePlayer(show)
    }

    protected fun showSpinner() {
        view?.clearPlayer()
    }

    protected fun hideSpinner() {
        view?.resetControls()
    }

    protected fun setPlaybackState(isPlaying: Boolean, isLoading: Boolean) {
        view?.setPlayingState(isPlaying, isLoading)
    }

    override fun showOverlay() {
        view?.showPlayerOverlay()
    }

    protected fun showLiveLabel() {
        view?.setGoToLiveEnabled(false)
    }

    protected fun hideLiveLabel() {
        view?.setGoToLiveEnabled(true)
    }

    protected fun showLiveInfo(state: LivePlayerSession) {
        view?.switchToRemotePlayer(state)
    }

    protected fun showChannelTransition(state: LivePlayerSession, isLive: Boolean) {
        view?.switchToLocalPlayer(
            state,
            isLive
        )
    }

    protected fun showTitle(title: String) {
        view?.setQualityText(title)
    }

    protected fun showVideos(videos: List<Video>, selectedVideoId: Int) {
        view?.setVideoList(videos, selectedVideoId)
    }

    protected fun showSelectorMenus(
        mediaSelectorSubtitle: String,
        subtitleActions: List<PopoverAction>,
        mediaSelectorAudio: String,
        audioActions: List<PopoverAction>
    ) {
        view?.setTrackOptions(mediaSelectorSubtitle, subtitleActions, mediaSelectorAudio, audioActions)
    }

    override fun showPlayer() {
        // Sets the loading state from isLiveActive before asking the view to refresh the player.
        setLoading(isLiveActive())
        view?.updatePlayer()
    }

    override fun showLoading() {
        setLoading(isLiveActive())
    }

    override fun hideLoading() {
        val active = isLiveActive()
        // The go-to-live control is enabled exactly while isLiveActive is true.
        view?.setGoToLiveEnabled(active)
    }

    override fun showPinPrompt() {
        // Chooses between play and pause according to canAutoPlay.
        if (canAutoPlay()) {
            onPlayRequested()
        } else {
            onPauseRequested()
        }
    }

    /**
     * Pedir actualización de emision correcta para el canal.
     */
    override fun seekToWithPlay(seekTo: Long, playOnForce: Boolean) {
        val currentProgram = getSchedule(liveState.positionSeconds, seekTo)
        // Same program requires both schedules to be non-null with equal ids, so a null lookup
        // always counts as a change.
        val sameProgram = currentProgram != null && liveState.schedule != null && currentProgram.id == liveState.schedule?.id

        // Only update the schedule when forcing it or when the program has changed
        if (playOnForce || !sameProgram) {
            // When the lookup finds nothing, this clears the session schedule, and the permission
            // check then runs with a null schedule.
            liveState.schedule = currentProgram

            // always check permission on the current program; if it is not playable
            // the player is stopped and the error shown
            checkPermissions(currentProgram) {
                onScheduleRefreshed()
            }
        }
    }

    fun getSchedule(position: Long, channelId: Long): LiveSchedule? {
        // Takes the first schedule of the range and returns null when the range is empty.
        return epgRepository.getScheduleRange(channelId, position).firstOrNull()
    }

    override fun updatePlayStatus(playStatus: PlayStatus) {
        // A blackout asks the user to connect to data, an MN error asks for Wi-Fi, and every other
        // status shows the not-available text. All three use the network error type, so the
        // overlay is hidden rather than the player reset.
        if (playStatus.isBlackoutError()) {
            showErrorWithRetry(
                LivePlayerError.LivePlayerNetworkError,
                R.string.tech_blocking_title,
                R.string.tech_blocking_message_connect_to_data
            )
        }
        else if (playStatus.isMNError()) {
            showErrorWithRetry(
                LivePlayerError.LivePlayerNetworkError,
                R.string.tech_blocking_title,
                R.string.tech_blocking_message_connect_to_wifi
            )
        }
        else {
            showErrorWithRetry(
                LivePlayerError.LivePlayerNetworkError,
                R.string.tech_blocking_title_not_available,
                R.string.tech_blocking_message_not_available
            )
        }
    }

    protected fun trackPlayStart() {
        if (!playStarted) {
            sendAnalyticsEvent(AnalyticsGlobalEvent.PLAYER_PLAY, null, null)
        }

        playStarted = true
    }

    protected fun trackPlayStop() {
        sendAnalyticsEvent(AnalyticsGlobalEvent.PLAYER_STOP, null, null)
    }

    protected fun sendAnalyticsEvent(event: AnalyticsGlobalEvent, modality: String?, quality: String?) {
        // No event is sent unless both channel and schedule are set, so the !! below cannot fail
        // at this point.
        if (liveState.channel != null && liveState.schedule != null) {
            analyticsGlobal.onEvent(
                AnalyticsGlobalBuilder()
                    .setEvent(event)
                    .setLiveContent(liveState.schedule!!, liveState.channel!!, modality, quality)
                    .build()
            )
        }
    }

    override fun getKoin(): Koin {
        // Koin lookups in this class go to the application-wide context rather than a scoped one.
        return GlobalContext.get().koin
    }

    protected open fun showErrorWithRetry(playerError: LivePlayerError, title: Int, body: Int) {
        // Network errors only hide the overlay and keep the player, while any other error resets
        // the player before the dialog appears.
        if (playerError == LivePlayerError.LivePlayerNetworkError) {
            view?.hidePlayerOverlay()
        }
        else {
            view?.resetPlayer()
        }

        view?.showErrorDialog(title, body)
    }

    protected fun showPlayerMessage(playerMessage: PlayerMessage) {
        view?.showErrorDialog(playerMessage.title, playerMessage.body)
    }

    protected open fun showGenericErrorRetry(body: Int) {
        // The given string id is used as the dialog title, and the retry question as its body.
        showErrorWithRetry(LivePlayerError.LivePlayerGenericError, body, R.string.player_error_retry_question)
    }

    protected fun hideControlsAndSchedule() {
        view?.hideControlsAndSchedule(true)
    }

    /**
     * Checks in a coroutine whether the given schedule can be played on the current channel
     */
    protected fun checkPermissions(schedule: LiveSchedule?, callback: (PlayStatus) -> Unit) {
        // The fetch runs on the scope's own context, and only the result handling moves to the
        // main dispatcher.
        coroutineScope.launch {
            // A null fetch result becomes NoDataPlayError, so the code below always has a status
            // to act on. An unplayable status pauses and stops playback, shows the matching error
            // through updatePlayStatus and never invokes the callback.
            val it = changeLiveUseCase.fetchLiveInfo(schedule, liveState.channel) ?: PlayStatus.NoDataPlayError
            val mainDispatcher = get<CoroutineContext>(AppModule2.mainDispatcher)
            withContext(mainDispatcher) {
                if (it.isPlayable()) {
                    callback(it)
                }
                else {
                    pause()
                    stop()
                    updatePlayStatus(it)
                }
            }
        }
    }

    protected abstract fun onPlayRequested()

    protected abstract fun onPauseRequested()

    abstract fun onScheduleRefreshed()

    /**
     * Shown only while the fragment is visible. Confirming records that the never-configured
     * question was asked and re-runs the PIN check without forcing the prompt; cancelling posts a
     * refresh.
     */
    private fun showParentalPinDialog(source: LivePlayerSession) {
        if (view != null && view.isVisible) {
            AlertDialogHelper.showPinNotConfigured(getActivity()!!, object : AlertDialogHelper.PinNotConfiguredListener {
                override fun onPinConfirmed() {
                    ParentalPinStore.setPinNeverConfiguredAsked(Analytics.get(), true)
                    checkParentalPin(source, false)
                }

                override fun onPinCancel() {
                    BaseActions.postRefresh()
                }
            })
        }
    }

    companion object {
        private val TAG = LivePlayerModeBase::class.java.simpleName
    }
}
