/*
 * Connects to a Chromecast by selecting the MediaRouter route that discovery recorded for a
 * device, and turns the cast session's state stream into pairing states on a shared subject. pair
 * and unpair only ask the router to select or unselect a route. The resulting Pairing, Paired or
 * NotPaired updates come back through the session subscription on the main scheduler. That
 * subscription updates the current device and router, then republishes each state with the
 * matching Send2TVDevice.
 */
package com.melvero.mca.go.send2tv.data.pair.chromecast

import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter

import arrow.core.None
import arrow.core.Option
import arrow.core.Try
import arrow.core.toOption

import com.google.android.gms.cast.CastDevice
import com.melvero.mca.go.send2tv.api.discover.Send2TVDevice
import com.melvero.mca.go.send2tv.api.pair.NotPaired
import com.melvero.mca.go.send2tv.api.pair.Paired
import com.melvero.mca.go.send2tv.api.pair.Pairing
import com.melvero.mca.go.send2tv.api.pair.PairingState
import com.melvero.mca.go.send2tv.data.discover.chromecast.ChromeCastDiscoverer
import com.melvero.mca.go.send2tv.data.utils.toSend2TVDevice
import com.melvero.mca.go.send2tv.di.ChromecastModule
import com.melvero.mca.go.send2tv.di.ObservableModule
import com.melvero.mca.go.send2tv.error.ErrorPoster
import com.melvero.mca.go.send2tv.error.errorPoster
import com.melvero.mca.go.send2tv.log.Logger
import com.melvero.mca.go.send2tv.repository.discover.Discoverer
import com.melvero.mca.go.send2tv.repository.pair.Pairer
import com.melvero.mca.go.send2tv.utils.getLogger

import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.subjects.Subject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

import org.koin.core.KoinComponent
import org.koin.core.get
import org.koin.core.inject

class ChromeCastPairer : ErrorPoster by errorPoster, Logger by getLogger(),
        Pairer<CastDevice>, KoinComponent {
    private val TAG = javaClass.simpleName

    /**
     * Its mapDevices map is the only place pair looks up routes, so a device must have been
     * discovered first.
     */
    private val chromeCastDiscoverer by inject<Discoverer<MediaRouter.RouteInfo>>(
            ChromecastModule.NAMED_DISCOVERER_CC)

    private val subjectPairingState by inject<Subject<PairingState<Pair<Send2TVDevice, CastDevice>>>>(
            ChromecastModule.NAMED_SUBJECT_PAIRING_STATE_CHROMECAST)

    private val mediaRouterCallback by inject<ChromeCastDiscoverer.MediaRouterCallback>()

    /**
     * Exposes the injected subject as read-only, so subscribers see every state pushed by the
     * session callbacks below.
     */
    override val pairingState: Observable<PairingState<Pair<Send2TVDevice, CastDevice>>> by lazy {
        subjectPairingState
    }

    private var mediaRouter: Option<MediaRouter> = None
    private var currentPairingDevice: Option<Send2TVDevice> = None

    /**
     * Subscribes as soon as the pairer is built: each session state goes to setPairedState on the
     * main scheduler, and stream errors go to postError.
     */
    private val chromeSessionDisposable = get<ChromeCastSession>().sessionState
            .observeOn(get<Scheduler>(ObservableModule.NAMED_SCHEDULERS_MAIN))
            .subscribeBy(
                    onError = { postError(it) },
                    onNext = { setPairedState(it) }
            )

    /**
     * A Success here only means the route was selected; the Paired state arrives later through the
     * session subscription. An undiscovered device makes getValue throw, which Try turns into a
     * Failure.
     */
    override suspend fun pair(device: Send2TVDevice): Try<Unit> {
        return Try {

            debug(TAG, "[pair] Chromecast pairing...")

            val routeInfo = getRouteInfo(device)

            debug(TAG, "[pair] RouteInfo $routeInfo selected")
            // MediaRouter calls are made on the main thread, hence the switch.
            withContext(Dispatchers.Main) {
                routeInfo.select()
            }

        }
    }

    override suspend fun unpair(): Try<Unit> {
        return Try {
            currentPairingDevice = None

            withContext(Dispatchers.Main) {
                // The router exists only after a Paired state, so unpairing earlier just logs a
                // warning and still returns Success.
                mediaRouter.fold({
                    warning(TAG, "[unpair] No media router created, ignoring unpairing")
                }, {
                    it.unselect(MediaRouter.UNSELECT_REASON_DISCONNECTED)
                })
            }
        }
    }

    override fun forceUnpaired() {
        // Blocks the caller until unpair finishes and drops its Try result.
        runBlocking {
            unpair()
        }
    }

    private fun getRouteInfo(device: Send2TVDevice): MediaRouter.RouteInfo =
            chromeCastDiscoverer.mapDevices.getValue(device)

    private fun setPairedState(sessionState: PairingState<CastDevice>) {
        // Any other PairingState subtype is logged and not republished.
        when (sessionState) {
            is Pairing<CastDevice> -> onPairingDevice(sessionState.device)
            is Paired<CastDevice> -> onPairedDevice(sessionState.device)
            is NotPaired<CastDevice> -> onNotPairedDevice()
            else -> error(TAG, "[setPairedState] Unknown state $sessionState")
        }
    }

    private fun onPairingDevice(castDevice: CastDevice) {
        currentPairingDevice = Option.just(castDevice.toSend2TVDevice())
        currentPairingDevice.map {
            subjectPairingState.onNext(Pairing(it to castDevice))
        }
    }

    /**
     * Clearing the router here means a later unpair only warns until the next Paired state.
     */
    private fun onNotPairedDevice() {
        debug(TAG, "[onNotPairedDevice] NotPaired()")
        currentPairingDevice = None
        mediaRouter = None
        subjectPairingState.onNext(NotPaired())
    }

    private fun onPairedDevice(castDevice: CastDevice) {
        currentPairingDevice = Option.just(castDevice.toSend2TVDevice())
        // The router is stored before Paired is emitted, so a subscriber reacting to Paired can
        // already unpair.
        initializeMediaRouter()
        currentPairingDevice.map {
            debug(TAG, "[onPairedDevice] ${Paired(it to castDevice)}")
            subjectPairingState.onNext(Paired(it to castDevice))
        }
    }

    private fun initializeMediaRouter() {
        val router = get<MediaRouter>()
        debug(TAG, "[initializeMediaRouter] MediaRouter created")
        val selector = get<MediaRouteSelector>()
        // Removing first keeps repeated Paired states from registering the same callback twice.
        router.removeCallback(mediaRouterCallback)
        router.addCallback(selector, mediaRouterCallback, 4)
        mediaRouter = router.toOption()
    }
}
