/*
 * Pairs the app with a DIAL-discovered device through Connect SDK and publishes the pairing
 * progress as a stream of PairingState values. pair runs a chain of Try steps: performConnection
 * opens a ConnectSDKDeviceConnection and stores its DIALService, connect sends Connect,
 * checkUserAccount validates the account id reported by the device, and finishPairing publishes
 * the player, launcher and Paired state. The steps share the mutable dialService, deviceConnection
 * and grapheneStatePolling options, so connect, checkUserAccount and disconnect fail unless
 * performConnection has set dialService first. unpair reverses the chain based on the last state
 * seen on the subject, and a connectivity drop only clears local state and emits NotPaired.
 */
package com.melvero.mca.go.send2tv.data.pair.connectsdk.graphene

import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.Try
import arrow.core.toOption

import com.connectsdk.device.ConnectableDevice
import com.connectsdk.service.DIALService
import com.melvero.mca.go.send2tv.api.discover.Send2TVDevice
import com.melvero.mca.go.send2tv.api.pair.NotPaired
import com.melvero.mca.go.send2tv.api.pair.Paired
import com.melvero.mca.go.send2tv.api.pair.Pairing
import com.melvero.mca.go.send2tv.api.pair.PairingState
import com.melvero.mca.go.send2tv.data.configuration.graphene.GrapheneConfiguration
import com.melvero.mca.go.send2tv.data.player.connectsdk.graphene.Connect
import com.melvero.mca.go.send2tv.data.player.connectsdk.graphene.Disconnect
import com.melvero.mca.go.send2tv.data.player.connectsdk.graphene.Stop
import com.melvero.mca.go.send2tv.data.utils.checkAndSetDeviceAndAccount
import com.melvero.mca.go.send2tv.data.utils.executeCommandSync
import com.melvero.mca.go.send2tv.data.utils.getGrapheneStateSync
import com.melvero.mca.go.send2tv.di.ObservableModule.NAMED_SCHEDULERS_IO
import com.melvero.mca.go.send2tv.di.ObservableModule.NAMED_SUBJECT_OPTION_LAUNCHER
import com.melvero.mca.go.send2tv.di.ObservableModule.NAMED_SUBJECT_OPTION_PLAYER
import com.melvero.mca.go.send2tv.di.STBModule.NAMED_CONFIGURATOR_GRAPHENE
import com.melvero.mca.go.send2tv.di.STBModule.NAMED_DISCOVERER_DIAL
import com.melvero.mca.go.send2tv.di.STBModule.NAMED_LAUNCHER_STB
import com.melvero.mca.go.send2tv.di.STBModule.NAMED_PLAYER_GRAPHENE
import com.melvero.mca.go.send2tv.di.STBModule.NAMED_SUBJECT_PAIRING_STATE_CONNECTABLEDEVICE
import com.melvero.mca.go.send2tv.di.UtilsModule.NAMED_CONNECTIVITY_RECEIVER
import com.melvero.mca.go.send2tv.error.ErrorPoster
import com.melvero.mca.go.send2tv.error.PairingFailed
import com.melvero.mca.go.send2tv.error.UnpairingFailed
import com.melvero.mca.go.send2tv.error.errorPoster
import com.melvero.mca.go.send2tv.log.Logger
import com.melvero.mca.go.send2tv.network.ConnectivityReceiver
import com.melvero.mca.go.send2tv.repository.discover.Discoverer
import com.melvero.mca.go.send2tv.repository.launcher.Launcher
import com.melvero.mca.go.send2tv.repository.pair.Pairer
import com.melvero.mca.go.send2tv.repository.pair.send2TV
import com.melvero.mca.go.send2tv.repository.player.Player
import com.melvero.mca.go.send2tv.utils.getLogger

import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

import kotlinx.coroutines.runBlocking

import org.koin.core.KoinComponent
import org.koin.core.get
import org.koin.core.inject
import org.koin.core.parameter.parametersOf

/**
 * Collaborators come from Koin by qualifier; the get() calls inside methods resolve at call time,
 * so Koin's scoping decides whether repeated calls return the same instance.
 */
class GraphenePairer : ErrorPoster by errorPoster, Logger by getLogger(), Pairer<ConnectableDevice>, KoinComponent {
    companion object {
        private val TAG = GraphenePairer::class.java.simpleName
    }

    /**
     * Published as pairingState and also subscribed to in init, so every onNext in this class also
     * updates currentPairingDevice.
     */
    private val subjectPairingState: Subject<PairingState<Pair<Send2TVDevice, ConnectableDevice>>> by inject(
        NAMED_SUBJECT_PAIRING_STATE_CONNECTABLEDEVICE
    )

    private val connectivityReceiver: ConnectivityReceiver by inject(NAMED_CONNECTIVITY_RECEIVER)

    /**
     * Returns the same subject typed as Observable, so consumers can read states but not push
     * them.
     */
    override val pairingState: Observable<PairingState<Pair<Send2TVDevice, ConnectableDevice>>> by lazy {
        subjectPairingState
    }

    /**
     * None means there is no usable service; connect, checkUserAccount and disconnect then return
     * a Failure with "No dial service".
     */
    private var dialService: Option<DIALService> = Option.empty()
    private var grapheneStatePolling: Option<GrapheneStatePolling> = Option.empty()
    /**
     * clear resets dialService and grapheneStatePolling but not this field, which is reset only by
     * the UNPAIRING branch of performConnection.
     */
    private var deviceConnection: Option<ConnectSDKDeviceConnection> = Option.empty()

    /**
     * Starts as NotPaired; unpair does real work only when this holds a Paired value.
     */
    private var currentPairingDevice: PairingState<Pair<Send2TVDevice, ConnectableDevice>> = NotPaired()

    // Keeps currentPairingDevice in sync with the latest emitted pairing state
    private val pairingStateDisposable: Disposable
    init {
        pairingStateDisposable = subjectPairingState
            .subscribeBy(
                onError = ::postError,
                onNext = {
                    currentPairingDevice = it
                })
    }

    // Losing connectivity drops the pairing
    private val connectivityDisposable: Disposable = connectivityReceiver.connectivityObservable
            .subscribeBy(
                    onNext = {
                        if (!it) {
                            // clear runs before NotPaired is emitted, so observers of NotPaired
                            // already see the player and launcher emptied; no Stop or Disconnect
                            // command is sent to the device here.
                            clear()
                            subjectPairingState.onNext(NotPaired())
                        }
                    }
            )

    /**
     * Each step runs only if the one before it succeeded. For example, a device that is not a key
     * in the discoverer's map makes getValue throw, so performConnection fails before Pairing is
     * emitted and the later steps are skipped.
     */
    override suspend fun pair(device: Send2TVDevice) : Try<Unit> {
        debug(TAG, "[pair] $device")
        var pairResult =
            performConnection(device, PairingOperation.PAIRING)
                .flatMap {
                    connect()
                }
                .flatMap {
                    checkUserAccount()
                }
                .map {
                    finishPairing(device)
                }
        // On any failure the Pairing state emitted by performConnection is replaced with
        // NotPaired, and the same Failure is still returned to the caller.
        when (pairResult) {
            is Try.Failure -> {
                val exception = pairResult.exception
                debug(TAG, "[pair] NotPaired() $exception")
                // An exception with no message yields an empty text.
                postError(PairingFailed(exception.message ?: "", exception.toOption()))
                subjectPairingState.onNext(NotPaired())
            }
            is Try.Success -> pairResult.value
        }
        return pairResult
    }

    override suspend fun unpair() : Try<Unit> {
        // Copied into a local so the smart cast to Paired below still holds across the suspend
        // calls, even if the field changes.
        val unparingDevice = currentPairingDevice
        // Both NotPaired and Pairing end here with a Success after only logging; nothing is
        // disconnected.
        if (unparingDevice !is Paired) {
            return Try {
                info(TAG,"[unpair] Unparing but no paired device $unparingDevice")
            }
        }

        // The connection is torn down only if disconnect succeeds. A failure in that teardown is
        // posted, but it does not turn unpairResult into a Failure, because the lambda's value is
        // the Unit returned by clear().
        var unpairResult = disconnect()
            .map {
                val connectionResult = performConnection(
                    unparingDevice.device.send2TV(),
                    PairingOperation.UNPAIRING
                )
                when (connectionResult) {
                    is Try.Failure -> {
                        val exception = connectionResult.exception
                        error(TAG, exception)
                        postError(UnpairingFailed(exception.message ?: "", exception.toOption()))
                    }
                    is Try.Success -> connectionResult.value
                }
                // Runs whether the connection teardown succeeded or failed.
                clear()
            }
        // If disconnect itself fails, performConnection is skipped, so deviceConnection keeps its
        // value while local state is cleared and NotPaired is emitted.
        when (unpairResult) {
            is Try.Failure -> {
                val exception = unpairResult.exception
                debug(TAG, "[unpair] Not paired because there is a problem with connection")
                clear()
                postError(UnpairingFailed(exception.message ?: "", exception.toOption()))
                subjectPairingState.onNext(NotPaired())
            }
            is Try.Success -> unpairResult.value
        }
        return unpairResult
    }

    /**
     * Blocks the calling thread until unpair finishes; the returned Try is discarded.
     */
    override fun forceUnpaired() {
        runBlocking {
            unpair()
        }
    }

    /**
     * The whole body is wrapped in Try, so the getValue lookup and any Koin resolution error come
     * back as a Failure instead of throwing.
     */
    private fun performConnection(device: Send2TVDevice, pairingOperation: PairingOperation): Try<Unit> = Try {
        debug(TAG, "[performConnection] $device; $pairingOperation")
        val discoverer = get<Discoverer<ConnectableDevice>>(NAMED_DISCOVERER_DIAL)
        val connectableDevice: ConnectableDevice = discoverer.mapDevices.getValue(device)
        when (pairingOperation) {
            PairingOperation.PAIRING -> {
                debug(TAG, "[ConnectableDevice.performConnection] connect(), sets Pairing")
                // Emitted before connecting, so observers see progress; if a later step fails,
                // pair replaces this with NotPaired.
                subjectPairingState.onNext(Pairing(device to connectableDevice))
                // The operation is passed as a Koin parameter. The connection is kept so that
                // unpairing can disconnect the same instance.
                val connection = get<ConnectSDKDeviceConnection>(parameters = { parametersOf(pairingOperation) })
                deviceConnection = connection.toOption()
                // If connect returns null, toOption gives None, and the later steps fail with "No
                // dial service".
                dialService = connection.connect(connectableDevice).toOption()
            }
            PairingOperation.UNPAIRING -> {
                debug(TAG, "[ConnectableDevice.performConnection] disconnect(), sets NotPaired")
                // When no connection is stored, a new one is resolved just so disconnect can be
                // called on it.
                subjectPairingState.onNext(NotPaired())
                (deviceConnection.orNull() ?: get<ConnectSDKDeviceConnection>(parameters = { parametersOf(pairingOperation) })).disconnect()
                deviceConnection = Option.empty()
            }
        }
    }

    private suspend fun connect(): Try<Unit> {
        debug(TAG, "[connect]")
        // Shadowing the field with a local allows the smart cast to Some and protects against
        // concurrent reassignment.
        return when (val dialService = dialService) {
            is None -> Try { PairingFailed("No dial service").postAndThrow() }
            is Some -> {
                val service = dialService.t
                // The check runs before the Connect command. If either fails, the service is
                // disconnected and the Failure is still returned, which stops the pair chain.
                val connectResult = Connect.checkAndSetDeviceAndAccount()
                        .flatMap {
                            service.executeCommandSync(Connect)
                        }
                when (connectResult) {
                    is Try.Failure -> service.disconnect()
                    is Try.Success -> connectResult.value
                }
                connectResult
            }
        }
    }

    private suspend fun disconnect(): Try<Unit> {
        debug(TAG, "[disconnect]")
        return when (val dialService = dialService) {
            is None -> Try { UnpairingFailed("No dial service").postAndThrow() }
            is Some -> {
                val service = dialService.t
                // Results of the service disconnection and the stop command are ignored
                Try {
                    service.disconnect()
                }

                service.executeCommandSync(Stop)

                // Only this command's result becomes the method's result, so only its failure
                // fails unpair.
                service.executeCommandSync(Disconnect)
            }
        }
    }

    private suspend fun checkUserAccount(): Try<Unit> {
        debug(TAG, "[checkUserAccount]")
        return when (val dialService = dialService) {
            is None -> Try { PairingFailed("No dial service").postAndThrow() }
            is Some -> {
                val service = dialService.t
                // The account id reported by the device is checked by the Graphene configuration.
                // An invalid user disconnects the service and fails pairing.
                service.getGrapheneStateSync()
                        .flatMap { state ->
                            val validationResult = get<GrapheneConfiguration>(NAMED_CONFIGURATOR_GRAPHENE).checkValidUser(state.accountId)
                            when (validationResult) {
                                is Try.Failure -> service.disconnect()
                                is Try.Success -> validationResult.value
                            }
                            validationResult
                        }
            }
        }
    }

    /**
     * Reached only after every earlier step succeeded. The device is looked up again instead of
     * reusing the Pairing value.
     */
    private fun finishPairing(device: Send2TVDevice) {
        setStatePolling()
        setCurrentPlayer()
        setCurrentLauncher()

        val discoverer = get<Discoverer<ConnectableDevice>>(NAMED_DISCOVERER_DIAL)
        val connectableDevice: ConnectableDevice = discoverer.mapDevices.getValue(device)
        subjectPairingState.onNext(Paired(device to connectableDevice))
        debug(TAG, "[pair] Paired() $device; $connectableDevice")
    }

    private fun setStatePolling() {
        debug(TAG, "[setStatePolling]")
        // Only the reference is kept; clear drops it by setting the option to None.
        grapheneStatePolling =  get<GrapheneStatePolling>().toOption()
    }

    private fun setCurrentPlayer() {
        debug(TAG, "[setCurrentPlayer]")
        val player = get<Player>(NAMED_PLAYER_GRAPHENE).toOption()
        // A BehaviorSubject replays its latest value, so late subscribers also get the current
        // player; clear later replaces it with an empty option.
        get<BehaviorSubject<Option<Player>>>(NAMED_SUBJECT_OPTION_PLAYER).onNext(player)
    }

    private fun setCurrentLauncher() {
        debug(TAG, "[setCurrentLauncher]")
        val launcher = get<Launcher>(NAMED_LAUNCHER_STB).toOption()
        get<BehaviorSubject<Option<Launcher>>>(NAMED_SUBJECT_OPTION_LAUNCHER).onNext(launcher)
    }

    /**
     * The pairing state and deviceConnection are left as they are; each caller that needs it emits
     * NotPaired itself.
     */
    private fun clear() {
        debug(TAG, "[clear]")
        dialService = Option.empty()
        grapheneStatePolling = Option.empty()
        get<BehaviorSubject<Option<Player>>>(NAMED_SUBJECT_OPTION_PLAYER).onNext(Option.empty())
        get<BehaviorSubject<Option<Launcher>>>(NAMED_SUBJECT_OPTION_LAUNCHER).onNext(Option.empty())
    }
}
