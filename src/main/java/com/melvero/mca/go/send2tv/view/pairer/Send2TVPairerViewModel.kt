/*
 * Keeps the state of the send-to-TV pairing screen. It turns pairing, discovery and error events
 * from injected listeners into LiveData that a view can observe. The observers are registered in
 * init, and then configuration runs on a background coroutine, which may go on to start discovery.
 * Pairing events update a private pairingState and record the device being paired; that device's
 * name is later put into device-specific error states. onCleared cancels the coroutine scope,
 * disposes the injected disposables and clears the error value.
 */
package com.melvero.mca.go.send2tv.view.pairer

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.toOption
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.actions.BaseActions
import com.melvero.mca.go.common.config.ChromeCastConfiguration
import com.melvero.mca.go.player.events.CastEvents
import com.melvero.mca.go.send2tv.LoggerSend2TV
import com.melvero.mca.go.send2tv.api.discover.Send2TVDevice
import com.melvero.mca.go.send2tv.api.pair.NotPaired
import com.melvero.mca.go.send2tv.api.pair.Paired
import com.melvero.mca.go.send2tv.api.pair.Pairing
import com.melvero.mca.go.send2tv.api.pair.PairingState
import com.melvero.mca.go.send2tv.error.AccountNotLoggedOnTV
import com.melvero.mca.go.send2tv.error.ConfigurationError
import com.melvero.mca.go.send2tv.error.DifferentUserLogged
import com.melvero.mca.go.send2tv.error.DiscoveryFailed
import com.melvero.mca.go.send2tv.error.GrapheneDataError
import com.melvero.mca.go.send2tv.error.GrapheneError
import com.melvero.mca.go.send2tv.error.GrapheneStateError
import com.melvero.mca.go.send2tv.error.LauncherError
import com.melvero.mca.go.send2tv.error.NoConectivity
import com.melvero.mca.go.send2tv.error.PairingFailed
import com.melvero.mca.go.send2tv.error.PlayerError
import com.melvero.mca.go.send2tv.error.UnpairingFailed
import com.melvero.mca.go.send2tv.filterValid
import com.melvero.mca.go.send2tv.listeners.Send2TVDiscovering
import com.melvero.mca.go.send2tv.listeners.Send2TVError
import com.melvero.mca.go.send2tv.listeners.Send2TVPair
import com.melvero.mca.go.send2tv.listeners.Send2TVPairing
import com.melvero.mca.go.send2tv.usecases.ConfigureUseCase
import com.melvero.mca.go.send2tv.view.error.ConnectionError
import com.melvero.mca.go.send2tv.view.error.ConnectivityError
import com.melvero.mca.go.send2tv.view.error.DifferentUserLoggedError
import com.melvero.mca.go.send2tv.view.error.ErrorState
import com.melvero.mca.go.send2tv.view.error.GenericError
import com.melvero.mca.go.send2tv.view.error.LogoutError
import com.melvero.mca.go.send2tv.view.error.NoError
import com.melvero.mca.go.send2tv.view.error.NoUserLoggedError
import com.melvero.mca.go.send2tv.view.error.PlayerSTBError
import com.melvero.mca.go.send2tv.view.interfaces.DiscoveringObserver
import com.melvero.mca.go.send2tv.view.interfaces.ErrorObserver
import com.melvero.mca.go.send2tv.view.interfaces.PairingObserver
import com.melvero.mca.go.send2tv.view.pairer.PairState.NOT_PAIRED
import com.melvero.mca.go.send2tv.view.pairer.PairState.PAIRED
import com.melvero.mca.go.send2tv.view.pairer.PairState.PAIRING
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.koin.core.KoinComponent
import org.koin.core.get
import org.koin.core.inject

/**
 * The class supplies the listeners and disposables that the observer interfaces use. Every
 * LiveData update in the callbacks uses postValue, which works from any thread, including the
 * Default dispatcher that backs this class's coroutine scope.
 */
class Send2TVPairerViewModel : ViewModel(),
    LoggerSend2TV,
    DiscoveringObserver,
    ErrorObserver,
    PairingObserver,
    CoroutineScope by CoroutineScope(Dispatchers.Default),
    KoinComponent {

    private val TAG: String = javaClass.simpleName

    private val configureUseCase: ConfigureUseCase by inject()
    override val send2TVDiscovering: Send2TVDiscovering by inject()
    override val send2TVError: Send2TVError by inject()
    override val send2TVPairing: Send2TVPairing by inject()
    private val send2TVPair: Send2TVPair by inject()

    override val disposables: CompositeDisposable by inject()

    /**
     * The setter ignores a value equal to the current one. So the cast event fires only on a real
     * change from Paired to NotPaired; repeated NotPaired events do nothing.
     */
    private var pairingState: PairingState<Send2TVDevice> = NotPaired()
        set(value) {
            if (value != field) {
                // Notify the player when a paired session ends
                if (field is Paired<*> && value is NotPaired<*>) {
                    CastEvents.onCastSessionResumed()
                }
                field = value
            }
        }
    override var devicesMap: Map<String, Send2TVDevice> = mapOf()

    /**
     * postValue sets the initial value later, on the main thread. A read of value straight after
     * construction can therefore still return null.
     */
    private val mutablePairState = MutableLiveData<PairState>().apply { postValue(NOT_PAIRED) }
    val pairState: LiveData<PairState> = mutablePairState

    private val mutableIsShown = MutableLiveData<Boolean>().apply { postValue(false) }
    val isShown: LiveData<Boolean> = mutableIsShown

    /**
     * Unlike the other LiveData, this one is public and mutable. onCleared resets it to null.
     */
    val mutableError = MutableLiveData<ErrorState>().apply { postValue(NoError) }


    /**
     * This is set only when a Pairing event arrives, and it is never cleared. Later errors
     * therefore name the last device that entered pairing, even after that device is unpaired or
     * has failed.
     */
    private var lastPairingDevice: Option<Send2TVDevice> = Option.empty()

    init {
        observePairingState {
            pairingState = it
            log("[$TAG.pairingStateObserver]: $it")
            when (it) {
                is NotPaired<*> -> {
                    mutablePairState.postValue(NOT_PAIRED)
                }
                is Pairing<*> -> {
                    // Only the Pairing branch records a device. Paired and NotPaired events leave
                    // lastPairingDevice as it was.
                    lastPairingDevice = Option.just((it as Pairing<Send2TVDevice>).device)
                    mutablePairState.postValue(PAIRING)
                }
                is Paired<*> -> {
                    mutablePairState.postValue(PAIRED)
                }
            }
        }
        observeDiscovering {
            // isShown is true only if at least one device passes filterValid. An empty list, or
            // one where every device is invalid, hides the view.
            val filterDevices = it.filterValid()
            mutableIsShown.postValue(filterDevices.isNotEmpty())
        }
        observeError {
            log("[$TAG.errorStateObserver]:", it.toOption())
            // Branches are checked in order, and the first match wins. Five kinds of
            // connection-related errors all become one ConnectionError carrying the device name.
            when (it) {
                is PlayerError -> {
                    mutableError.postValue(PlayerSTBError)
                }
                is LauncherError, is ConfigurationError, is DiscoveryFailed,
                is PairingFailed, is GrapheneError -> {
                    mutableError.postValue(ConnectionError(getDeviceName()))
                }
                is NoConectivity -> {
                    mutableError.postValue(ConnectivityError)
                }
                is GrapheneStateError -> {
                    // A GrapheneStateError shows the same PlayerSTBError as a GrapheneDataError,
                    // but it also posts a refresh first.
                    BaseActions.postRefresh()
                    mutableError.postValue(PlayerSTBError)
                }
                is GrapheneDataError -> {
                    mutableError.postValue(PlayerSTBError)
                }
                is AccountNotLoggedOnTV -> {
                    mutableError.postValue(NoUserLoggedError(getDeviceName()))
                }
                is DifferentUserLogged -> {
                    mutableError.postValue(DifferentUserLoggedError(getDeviceName()))
                }
                is UnpairingFailed -> {
                    mutableError.postValue(LogoutError(getDeviceName()))
                }
                else -> {
                    // Any error type not listed above posts a reload and shows the GenericError
                    // state.
                    BaseActions.postReload()
                    mutableError.postValue(GenericError)
                }
            }
        }

        // Runs on Dispatchers.Default. Discovery starts only after configureUseCase returns,
        // because the enabled flag is checked after configuration. A failed configuration is
        // logged and starts no discovery.
        launch(CoroutineExceptionHandler { _, error -> log("[$TAG.configure]", error.toOption()) }) {
            configureUseCase()
            // isActive skips discovery when the scope was cancelled during configuration, for
            // example by onCleared. Either Graphene or Chromecast being enabled is enough to start
            // discovery.
            if (isActive && (GvpConfigManager.isGrapheneEnabled() || get<ChromeCastConfiguration>().isChromecastEnabled())) {
                send2TVDiscovering.discover()
            }
        }
    }

    fun disconnect() {
        send2TVPair.unPair(this)
    }

    override fun onCleared() {
        super.onCleared()
        // This cancels the configuration coroutine, if it is still running. The disposables are
        // disposed next, which detaches the observers that init registered.
        cancel()
        disposables.dispose()
        // A direct assignment is used here, which relies on onCleared running on the main thread.
        mutableError.value = null
    }

    /**
     * Returns the name of the last device that entered pairing. It returns an empty string when no
     * Pairing event has arrived yet.
     */
    private fun getDeviceName(): String = lastPairingDevice.let {
        when (it) {
            is Some -> {
                it.t.name
            }
            is None -> {
                ""
            }
        }
    }

}
