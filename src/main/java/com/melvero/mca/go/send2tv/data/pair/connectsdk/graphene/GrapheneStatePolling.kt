/*
 * Polls a paired TV's DIAL service for Graphene player state and republishes it on shared Rx
 * subjects for play state, content, volume, audio language, subtitle and position. Pairing events
 * drive the lifecycle: a Paired state finds the DIAL service and starts a repeating state request
 * at the configured interval, while any other state or a pairing error tears everything down
 * through clear. Each received state resets the error count, is checked against the configured
 * account and then sent to the subjects. A separate command observer holds back play-state updates
 * after a launch command until the TV reports the launched content or a timer ends.
 */
package com.melvero.mca.go.send2tv.data.pair.connectsdk.graphene

import androidx.annotation.VisibleForTesting
import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.getOrElse
import arrow.core.toOption
import com.connectsdk.device.ConnectableDevice
import com.connectsdk.service.DIALService
import com.melvero.mca.go.send2tv.api.builder.CommandBuilder
import com.melvero.mca.go.send2tv.api.discover.Send2TVDevice
import com.melvero.mca.go.send2tv.api.pair.Paired
import com.melvero.mca.go.send2tv.api.playerState.PlayState
import com.melvero.mca.go.send2tv.data.configuration.graphene.GrapheneConfiguration
import com.melvero.mca.go.send2tv.data.launcher.connectsdk.graphene.toPlayState
import com.melvero.mca.go.send2tv.data.launcher.connectsdk.graphene.toPlayableContent
import com.melvero.mca.go.send2tv.data.playerState.connectsdk.graphene.GrapheneState
import com.melvero.mca.go.send2tv.data.playerState.connectsdk.graphene.isError
import com.melvero.mca.go.send2tv.data.utils.getDialService
import com.melvero.mca.go.send2tv.data.utils.getGrapheneStateObservable
import com.melvero.mca.go.send2tv.data.utils.toLaunchCommandContent
import com.melvero.mca.go.send2tv.di.ObservableModule.NAMED_SCHEDULERS_IO
import com.melvero.mca.go.send2tv.di.ObservableModule.NAMED_SUBJECT_AUDIO_LANGUAGE
import com.melvero.mca.go.send2tv.di.ObservableModule.NAMED_SUBJECT_AUDIO_VOLUME
import com.melvero.mca.go.send2tv.di.ObservableModule.NAMED_SUBJECT_COMMANDBUILDER
import com.melvero.mca.go.send2tv.di.ObservableModule.NAMED_SUBJECT_PLAYABLECONTENT
import com.melvero.mca.go.send2tv.di.ObservableModule.NAMED_SUBJECT_PLAYSTATE
import com.melvero.mca.go.send2tv.di.ObservableModule.NAMED_SUBJECT_POSITION
import com.melvero.mca.go.send2tv.di.ObservableModule.NAMED_SUBJECT_SUBTITLE
import com.melvero.mca.go.send2tv.di.STBModule.NAMED_CONFIGURATOR_GRAPHENE
import com.melvero.mca.go.send2tv.di.STBModule.NAMED_PAIRER_GRAPHENE
import com.melvero.mca.go.send2tv.error.ErrorPoster
import com.melvero.mca.go.send2tv.error.GrapheneDataError
import com.melvero.mca.go.send2tv.error.GrapheneError
import com.melvero.mca.go.send2tv.error.GrapheneStateError
import com.melvero.mca.go.send2tv.error.LauncherError
import com.melvero.mca.go.send2tv.error.PairingFailed
import com.melvero.mca.go.send2tv.error.errorPoster
import com.melvero.mca.go.send2tv.log.Logger
import com.melvero.mca.go.send2tv.repository.pair.Pairer
import com.melvero.mca.go.send2tv.repository.pair.device
import com.melvero.mca.go.send2tv.repository.playerState.PlayableContent
import com.melvero.mca.go.send2tv.utils.getLogger
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import java.util.concurrent.TimeUnit
import org.koin.core.KoinComponent
import org.koin.core.get

/**
 * Creating an instance is enough to begin: init subscribes to pairing changes, and every later
 * step is triggered from that subscription.
 */
internal class GrapheneStatePolling : ErrorPoster by errorPoster, Logger by getLogger(), KoinComponent {

    private val TAG = GrapheneStatePolling::class.java.simpleName

    /**
     * Fallback polling delay when the Graphene configuration gives no interval; with
     * DEFAULT_POLLING_TIME_UNIT it means one second.
     */
    private val DEFAULT_POLLING_TIME = 1L

    /**
     * Default wait for applyCommandLauncher; the command observer passes the polling delay
     * instead, so this value applies only when a caller omits the interval.
     */
    private val WAITING_LAUNCHER_INTERVAL = 5L

    internal val DEFAULT_POLLING_TIME_UNIT = TimeUnit.SECONDS

    /**
     * Set true once a DIAL service is found and false by clear; the polling filter reads it on
     * each emission.
     */
    internal var shouldPoll = false
    /**
     * Subjects are resolved from Koin on first use, not at construction.
     */
    private val subjectPlayState by lazy { get<Subject<PlayState>>(NAMED_SUBJECT_PLAYSTATE) }
    private val subjectContent by lazy { get<Subject<PlayableContent>>(NAMED_SUBJECT_PLAYABLECONTENT) }
    private val subjectPosition by lazy { get<BehaviorSubject<Long>>(NAMED_SUBJECT_POSITION) }
    private val subjectAudioLanguage by lazy { get<BehaviorSubject<String>>(NAMED_SUBJECT_AUDIO_LANGUAGE) }
    private val subjectAudioVolume by lazy { get<BehaviorSubject<Int>>(NAMED_SUBJECT_AUDIO_VOLUME) }
    private val subjectSubtitle by lazy { get<BehaviorSubject<String>>(NAMED_SUBJECT_SUBTITLE) }

    /**
     * Kept so startPolling and its retries can read it; emptied by clear.
     */
    private var dialService: Option<DIALService> = Option.empty()
    /**
     * Timer that ends the launcher gate; disposed and replaced on each new command.
     */
    private var waitingLauncher: Option<Disposable> = Option.empty()
    /**
     * Lets startCommandLauncherObserver skip subscribing again while an earlier subscription is
     * live, since startPolling runs again on every retried error.
     */
    private var commandLauncherDisposable: Option<Disposable> = Option.empty()
    /**
     * Content id of the latest launch command; while set, applyPlayerState forwards play state
     * only for matching content.
     */
    private var currentLauncherContent: Option<String> = Option.empty()
    private val pairerDisposable: Disposable
    /**
     * Holds the pairing, polling and command subscriptions so clear can stop them together.
     */
    private var compositeDisposable: CompositeDisposable

    /**
     * Consecutive polling failures; reset by any delivered state and by clear.
     */
    private var errorcounter = 0

    init {
        val pairer = get<Pairer<ConnectableDevice>>(NAMED_PAIRER_GRAPHENE)

        // Pairing updates are handled on the IO scheduler.
        pairerDisposable = pairer.pairingState
                .observeOn(get<Scheduler>(NAMED_SCHEDULERS_IO))
                .subscribeBy(
                        onError = {
                            debug(TAG, "[pairerDisposable.onError]")
                            error(TAG, it)

                            clear()
                        },
                        onNext = { state ->
                            debug(TAG, "[pairerDisposable.onNext]")

                            if (state is Paired) {
                                launchPolling(state)
                            } else {
                                clear()
                            }
                        }
                )

        // The pairing subscription joins the composite, so clear ends it too.
        compositeDisposable = CompositeDisposable().apply { add(pairerDisposable) }
    }

    private fun launchPolling(paired: Paired<Pair<Send2TVDevice, ConnectableDevice>>) {
        // A device without a DIAL service cannot be polled and is reported as a pairing failure.
        val dialService = paired.device.device().getDialService()

        when (dialService) {
            is Some -> {
                this.dialService = Option.just(dialService.t)
                shouldPoll = true

                val configuration = get<GrapheneConfiguration>(NAMED_CONFIGURATOR_GRAPHENE)

                // Interval and unit are Options; startPolling fills a missing one with
                // DEFAULT_POLLING_TIME or DEFAULT_POLLING_TIME_UNIT.
                startPolling(configuration.pollingInterval, configuration.pollingIntervalTimeUnit)
            }
            else -> {
                clear()
                postError(PairingFailed("No DIAL service for this device"))
            }
        }
    }

    private fun startPolling(
        intervalDelay: Option<Long>,
        timeUnit: Option<TimeUnit>
    ) {
        val delay = intervalDelay.getOrElse { DEFAULT_POLLING_TIME }
        val unit = timeUnit.getOrElse { DEFAULT_POLLING_TIME_UNIT }

        // Reads the field, not a parameter, so a retry after clear finds None and posts a
        // LauncherError.
        when (val service = dialService) {
            is Some -> {
                val dial = service.t
                // repeatWhen resubscribes after each completion once the delay passes, so with a
                // 2-second interval a request completing at t=0 is sent again at about t=2; the
                // filter drops states while polling is off or the service is disconnected, but the
                // loop keeps running.
                compositeDisposable.add(dial
                    .getGrapheneStateObservable()
                    // Re-subscribe after each completion to poll the state periodically
                    .repeatWhen { it.delay(delay, unit) }
                    .filter { shouldPoll && dial.isConnected }
                    .subscribeBy(
                        onError = {
                            error(TAG, "[setGrapheneError] " + errorcounter, it.toOption())

                            errorcounter++
                            if (errorcounter >= MAX_ALLOWED_ERRORS) {
                                // With MAX_ALLOWED_ERRORS at 5, the counter reaches 5 on the fifth
                                // failure without a delivered state in between, and pairing is
                                // forced off.
                                setGrapheneError(GrapheneStateError("There was an error getting Graphene state", Some(it)))
                            } else {
                                // An error ends the Rx chain, so polling restarts with the
                                // original Option arguments; the command observer call that
                                // follows returns early while it is still active.
                                startPolling(intervalDelay, timeUnit)
                            }
                        },
                        onNext = { state -> setGrapheneState(state) }
                    ))
            }
            is None -> postError(LauncherError("No paired device"))
        }

        // Runs on both branches, even when no DIAL service is stored.
        startCommandLauncherObserver(delay, unit)
    }

    private fun startCommandLauncherObserver(delay: Long, timeUnit: TimeUnit) {
        // Returns when a live subscription exists; an absent or disposed one is replaced.
        if (commandLauncherDisposable.fold({ false }, { !it.isDisposed })) return
        // Each command sets the launcher gate for one polling interval (delay, timeUnit); a stream
        // error lifts the gate.
        val commandBuilderDisposable = get<Subject<CommandBuilder>>(NAMED_SUBJECT_COMMANDBUILDER)
            .observeOn(get<Scheduler>(NAMED_SCHEDULERS_IO))
            .subscribeBy(
                onError = {
                    debug(TAG, "[commandBuilderDisposable.onError]")
                    applyCommandLauncher(Option.empty())
                },
                onNext = { commandBuilder ->
                    debug(TAG, "[commandBuilderDisposable.onNext]")
                    applyCommandLauncher(commandBuilder.toLaunchCommandContent(), delay, timeUnit)
                }
            )
        compositeDisposable.add(commandBuilderDisposable)
        commandLauncherDisposable = Some(commandBuilderDisposable)
    }

    private fun applyCommandLauncher(
        currentLauncherContent: Option<String>,
        waitingInterval: Long = WAITING_LAUNCHER_INTERVAL,
        waitingTimeUnit: TimeUnit = DEFAULT_POLLING_TIME_UNIT
    ) {
        // Stored before the old timer is disposed, so a new command replaces the gate at once.
        this.currentLauncherContent = currentLauncherContent

        // Cancels the previous timer so an earlier command cannot empty the new content early.
        waitingLauncher.fold({}, { it.dispose() })

        // With content, a timer empties the gate after the interval; for example, a command for A
        // with a 1-second interval blocks play state for any other content until the timer fires.
        when (currentLauncherContent) {
            is Some -> waitingLauncher =
                    getWaitingLauncher(waitingInterval, waitingTimeUnit)
                        .subscribeBy(onNext = { this.currentLauncherContent = Option.empty() })
                        .toOption()
            else -> waitingLauncher = Option.empty()
        }
    }

    private fun setGrapheneState(grapheneState: GrapheneState) {
        debug(TAG, "[setGrapheneState]")
        // Any delivered state, even an error state, resets the failure count.
        errorcounter = 0
        if (grapheneState.isError()) {
            val errorMessage = grapheneState.error.getOrElse { "No error message" }
            setGrapheneError(GrapheneDataError(errorMessage))
        } else {
            refreshItems(grapheneState)
        }
    }

    /**
     * Besides posting the error, forces the pairer to unpaired and stops all local subscriptions.
     */
    private fun setGrapheneError(grapheneError: GrapheneError) {
        postError(grapheneError)
        get<Pairer<ConnectableDevice>>(NAMED_PAIRER_GRAPHENE).forceUnpaired()
        clear()
    }

    private fun refreshItems(grapheneState: GrapheneState) {
        // Nothing is published unless the account check passes.
        checkAccount(grapheneState.accountId) {
            // Only the play state goes through the launcher gate; the subjects below are updated
            // for every state that passes the account check.
            grapheneState.sendPlayerState()

            subjectContent.onNext(grapheneState.toPlayableContent())

            // Missing values publish defaults: volume 0, empty audio language and subtitle,
            // position 0.
            subjectAudioVolume.onNext(
                    grapheneState.volume.getOrElse { 0 }
            )

            subjectAudioLanguage.onNext(
                    grapheneState.currentAudio
                            .getOrElse { "" }
            )

            subjectSubtitle.onNext(
                grapheneState.currentSubtitle
                    .getOrElse { "" }
            )

            subjectPosition.onNext(
                    grapheneState.currentPosition.getOrElse { 0L }
            )
        }
    }

    /**
     * checkValidUser returns a two-sided result; the failure side is logged, posted and stops
     * polling.
     */
    private fun checkAccount(accountId: Option<String>, ifSameAccount: () -> Unit) {
        get<GrapheneConfiguration>(NAMED_CONFIGURATOR_GRAPHENE)
            .checkValidUser(accountId).fold(
                {
                    error(TAG, "[checkAccount.onFailure] ${it.message}")
                    postError(it)
                    clear()
                },
                { ifSameAccount() }
            )
    }

    /**
     * Declared as an extension so toPlayState and currentContent read from the polled state.
     */
    internal fun GrapheneState.sendPlayerState() {
        debug(TAG, "[GrapheneState.sendPlayerState] $this")
        val appState = toPlayState()

        applyPlayerState(currentContent) {
            subjectPlayState.onNext(appState)
        }
    }

    private fun applyPlayerState(grapheneState: Option<String>, block: () -> Unit) {
        // An empty gate lets every state through; otherwise the state's content must equal the
        // launched content, with missing content compared as an empty string.
        when (val launcherContent = currentLauncherContent) {
            is None -> block.invoke()
            is Some -> {
                val currentContent = launcherContent.t
                val launchingContent = grapheneState.getOrElse { "" }

                if (launchingContent == currentContent) {
                    block.invoke()
                }
            }
        }
    }

    private fun getWaitingLauncher(interval: Long, timeUnit: TimeUnit): Observable<Long>
            = Observable.timer(interval, timeUnit)

    /**
     * Disposing the composite also ends the pairing subscription and the command observer;
     * waitingLauncher is not part of the composite.
     */
    private fun clear() {
        debug(TAG, "[clear]")
        shouldPoll = false
        errorcounter = 0
        dialService = Option.empty()
        compositeDisposable.dispose()
        currentLauncherContent = Option.empty()
    }

    companion object {

        /**
         * Number of consecutive polling errors that triggers setGrapheneError.
         */
        @VisibleForTesting
        const val MAX_ALLOWED_ERRORS = 5
    }

}
