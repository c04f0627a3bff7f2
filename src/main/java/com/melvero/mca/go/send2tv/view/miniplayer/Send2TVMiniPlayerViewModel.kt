/*
 * Decides whether the Send2TV miniplayer is shown and with which state, and forwards miniplayer
 * clicks to the play listener. Play-state, pairing and content callbacks, plus changes to
 * canShowMiniplayer, all rerun checkMiniplayerState. That method chains checks in an Either
 * binding: the first Left is logged and an empty Option is posted, which hides the miniplayer.
 * Otherwise the built MiniPlayerPlayerState is posted. Errors are only logged, except a
 * GrapheneDataError, which also hides the miniplayer.
 */
package com.melvero.mca.go.send2tv.view.miniplayer

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import arrow.core.Either
import arrow.core.Option
import arrow.core.flatMap
import arrow.core.left
import arrow.core.right
import arrow.core.toOption
import arrow.core.extensions.either.monad.binding
import com.melvero.mca.go.send2tv.LoggerSend2TV
import com.melvero.mca.go.send2tv.api.pair.Paired
import com.melvero.mca.go.send2tv.api.pair.NotPaired
import com.melvero.mca.go.send2tv.api.pair.PairingState
import com.melvero.mca.go.send2tv.api.discover.Send2TVDevice
import com.melvero.mca.go.send2tv.api.playerState.PlayState
import com.melvero.mca.go.send2tv.error.GrapheneDataError
import com.melvero.mca.go.send2tv.listeners.Send2TVError
import com.melvero.mca.go.send2tv.listeners.Send2TVPairing
import com.melvero.mca.go.send2tv.listeners.play.Send2TVPlay
import com.melvero.mca.go.send2tv.player.Send2TVPlayerContent
import com.melvero.mca.go.send2tv.player.Send2TVPlayerManager
import com.melvero.mca.go.send2tv.player.isAtv
import com.melvero.mca.go.send2tv.player.isLive
import com.melvero.mca.go.send2tv.usecases.IsAdvanceTVServiceEnabledUseCase
import com.melvero.mca.go.send2tv.view.toMiniplayerContent
import com.melvero.mca.go.send2tv.view.toSend2MiniplayerState
import com.melvero.mca.go.send2tv.view.error.ErrorState
import com.melvero.mca.go.send2tv.view.error.NoError
import com.melvero.mca.go.send2tv.view.interfaces.ErrorObserver
import com.melvero.mca.go.send2tv.view.interfaces.PairingObserver
import com.melvero.mca.go.send2tv.view.interfaces.PlayObserver
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.koin.core.KoinComponent
import org.koin.core.inject

class Send2TVMiniPlayerViewModel : ViewModel(), LoggerSend2TV, ErrorObserver, PairingObserver,
    PlayObserver, CoroutineScope by CoroutineScope(Dispatchers.Default), KoinComponent {

    private val TAG = javaClass.simpleName

    override val send2TVPlay: Send2TVPlay by inject()
    override val send2TVPairing: Send2TVPairing by inject()
    override val disposables: CompositeDisposable by inject()
    override val send2TVError: Send2TVError by inject()

    override var content: Option<Send2TVPlayerContent> = Option.empty()
    override var playState: Option<PlayState> = Option.empty()
    /**
     * Starts as NotPaired, so checkPaired fails until the pairing callback delivers a Paired
     * state.
     */
    private var pairingState: PairingState<Send2TVDevice> = NotPaired()

    private val isAdvanceTVServiceEnabledUseCase: IsAdvanceTVServiceEnabledUseCase by inject()

    /**
     * The initial NoError is posted rather than set, so it reaches observers asynchronously.
     */
    private val errorMutable = MutableLiveData<ErrorState>().apply { postValue(NoError) }
    private val send2TVPlayerManager: Send2TVPlayerManager by inject()

    //Set from outside; while false the miniplayer is hidden
    var canShowMiniplayer = true
        set(value) {
            // Skipping unchanged values avoids rerunning every check when the same flag is set
            // again.
            if (field != value) {
                field = value
                checkMiniplayerState()
            }
        }

    //Live Data communication variables
    val errorLiveData: LiveData<ErrorState> = errorMutable
    /**
     * An empty Option means the miniplayer is hidden; a present value means it is shown with that
     * state.
     */
    private val mutableMiniPlayerPlayerState = MutableLiveData<Option<MiniPlayerPlayerState>>()
    val miniPlayerPlayerState: LiveData<Option<MiniPlayerPlayerState>> =
        mutableMiniPlayerPlayerState

    init {
        observePlayerState { checkMiniplayerState() }
        // The field must be assigned before the check runs, because checkPaired reads pairingState
        // rather than the callback argument.
        observePairingState {
            pairingState = it
            checkMiniplayerState()
        }
        observePlayerContent { checkMiniplayerState() }
        observeError {
            log("[$TAG.errorStateObserver]:", it.toOption())
            //Hide miniplayer on a graphene error
            if (it is GrapheneDataError) mutableMiniPlayerPlayerState.postValue(Option.empty())
        }

    }

    override fun onCleared() {
        super.onCleared()
        // The injected disposables are disposed when the ViewModel is cleared.
        disposables.dispose()
    }

    fun onClickMiniplayerButton(miniplayerState: MiniPlayerPlayerState) {
        when (miniplayerState) {
            is Play -> send2TVPlay.play(this)
            is Pause -> send2TVPlay.pause(this)
            else -> logWarning("[$TAG] [onClickMiniplayerButton]: case without response!")
        }
    }

    fun onClickMiniplayerTitle(
        miniplayerState: MiniPlayerPlayerState,
    ) {
        // Clicks are ignored while Loading. Otherwise the player manager is force-updated before
        // launchPlayer, and any error from the launch is posted to errorLiveData.
        if (miniplayerState !is Loading) {
            send2TVPlayerManager.forceUpdate()
            send2TVPlay.launchPlayer(this, true) {
                errorMutable.postValue(it)
            }
        }
    }

    @Synchronized
    private fun checkMiniplayerState() {
        // Each bind stops at the first Left. For example, with canShowMiniplayer false, no later
        // check runs and mapLeft logs "Should not show miniplayer if canShowMiniplayer is false"
        // and posts empty. With all checks passing, the mapped state is posted wrapped in an
        // Option.
        binding<String, Unit> {
            checkCanShowMiniplayerPlayer().bind()
            val deviceName = checkPaired().bind()
            val content = checkContent().bind()
            val isAdvanceTV = checkAdvanceTV(content).bind()
            val state = checkPlayState(deviceName, content, isAdvanceTV).bind()
            log("Miniplayer state $state")
            mutableMiniPlayerPlayerState.postValue(state.toOption())
        }.mapLeft {
            log("[$TAG] $it")
            mutableMiniPlayerPlayerState.postValue(Option.empty())
        }
    }

    private fun checkContent(): Either<String, Send2TVPlayerContent> =
        content.toEither { "Should not show miniplayer if there is no content" }

    /**
     * ATV content mode always yields true. Live mode needs a channel id in content, otherwise it
     * returns a Left and the miniplayer hides. The id is passed to the use case, which runBlocking
     * executes on the calling thread. Every other mode yields false.
     */
    private fun checkAdvanceTV(send2TVContent: Send2TVPlayerContent): Either<String, Boolean> = when {
        send2TVContent.contentMode.isAtv() -> true.right()
        send2TVContent.contentMode.isLive() -> send2TVContent.content.toEither { "Live content should have a channel id" }
            .map {
                runBlocking {
                    isAdvanceTVServiceEnabledUseCase.setChannelPid(it).invoke()
                }
            }
        else -> false.right()

    }

    /**
     * Checked first, so a hidden miniplayer skips all other checks, including the blocking use
     * case call.
     */
    private fun checkCanShowMiniplayerPlayer(): Either<String, Unit> = if (canShowMiniplayer) Unit.right()
    else "Should not show miniplayer if canShowMiniPlayer is false".left()

    /**
     * Only the Paired case supplies a value: the device name, which is later shown in the
     * miniplayer content.
     */
    private fun checkPaired(): Either<String, String> = when (val paire = pairingState) {
        is Paired -> paire.device.name.right()
        else -> "Should not show miniplayer if not paired".left()
    }

    /**
     * An empty playState or STOPPED gives a Left. Any other state is converted using the current
     * remote type, and an empty remoteType also gives a Left, so the miniplayer is hidden in all
     * three cases.
     */
    private fun checkPlayState(
        deviceName: String,
        content: Send2TVPlayerContent,
        isAdvanceTV: Boolean
    ): Either<String, MiniPlayerPlayerState> =
        playState.toEither { "Should not show miniplayer if there is no play state" }.flatMap { state ->
        when (state) {
            PlayState.STOPPED -> "Should not show miniplayer if state stopped".left()
            else -> {
                //Build the content shown by the miniplayer
                val miniplayerContent = content.toMiniplayerContent(isAdvanceTV, deviceName)
                //Map the play state to a miniplayer state for the current remote type
                send2TVPlay.remoteType.map { type ->
                    state.toSend2MiniplayerState(
                        miniplayerContent, type
                    )
                } //Without a remote type there is no miniplayer state. Error
                    .toEither { "Remote type should not be null" }
            }
        }
    }


}
