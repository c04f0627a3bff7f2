/*
 * Combines the device lists from a DIAL discoverer and a Chromecast discoverer and publishes the
 * result through an injected subject. Entries from both sources that share an IP address become a
 * single merged device. Each emission regroups the combined list by type, and
 * updateDiscoveredDevices rebuilds it under a lock. It cancels any filtering job still running
 * before launching a new one on the IO dispatcher. That job keeps STB entries only when their
 * connectable device has the Graphene capability and an acceptable state. Losing connectivity
 * posts an error and pushes an empty list, and discover() starts both discoverers in the caller's
 * scope.
 */
package com.melvero.mca.go.send2tv.repository.discover

import androidx.annotation.VisibleForTesting
import androidx.mediarouter.media.MediaRouter
import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.Try
import arrow.core.getOrElse
import arrow.core.toOption
import com.connectsdk.device.ConnectableDevice
import com.melvero.mca.go.send2tv.api.discover.RemoteType
import com.melvero.mca.go.send2tv.api.discover.Send2TVDevice
import com.melvero.mca.go.send2tv.api.discover.Send2TVDiscoverer
import com.melvero.mca.go.send2tv.data.utils.getDialService
import com.melvero.mca.go.send2tv.data.utils.getGrapheneStateSync
import com.melvero.mca.go.send2tv.di.ChromecastModule
import com.melvero.mca.go.send2tv.di.DispatcherIO
import com.melvero.mca.go.send2tv.di.ObservableModule
import com.melvero.mca.go.send2tv.di.STBModule
import com.melvero.mca.go.send2tv.di.UtilsModule
import com.melvero.mca.go.send2tv.error.ErrorPoster
import com.melvero.mca.go.send2tv.error.NoConectivity
import com.melvero.mca.go.send2tv.error.errorPoster
import com.melvero.mca.go.send2tv.log.Logger
import com.melvero.mca.go.send2tv.network.ConnectivityReceiver
import com.melvero.mca.go.send2tv.utils.getLogger
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.subjects.Subject
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Discovers the available DIAL and Chromecast devices and publishes them, merging the ones that share an IP address.
 */
internal class Send2TVDiscovererImpl :Send2TVDiscoverer,
    ErrorPoster by errorPoster,
    CoroutineScope by CoroutineScope(DispatcherIO()),
    Logger by getLogger(),
    KoinComponent {

    companion object {
        private val TAG = Send2TVDiscovererImpl::class.java.simpleName

        // Capability a set-top box has to expose to be listed
        @VisibleForTesting
        const val GRAPHENE_PROPERTY_NAME = "Launcher.Graphene"
    }

    /**
     * Besides its device stream, this discoverer supplies mapDevices, which the filter job uses to
     * find the ConnectableDevice behind each STB entry.
     */
    private val dialDiscoverer: Discoverer<ConnectableDevice> by inject(STBModule.NAMED_DISCOVERER_DIAL)
    private val ccDiscoverer: Discoverer<MediaRouter.RouteInfo> by inject(ChromecastModule.NAMED_DISCOVERER_CC)
    private val discoverers by lazy { listOf<Discoverer<*>>(dialDiscoverer, ccDiscoverer) }
    private val dialDiscoveredDevices by lazy { dialDiscoverer.discoveredDevices }
    private val ccDiscoveredDevices by lazy { ccDiscoverer.discoveredDevices }
    private val subjectDiscoveredDevices: Subject<List<Send2TVDevice>>
            by inject(ObservableModule.NAMED_SUBJECT_ITERABLE_SEND2TVDEVICE)
    override val discoveredDevices: Observable<List<Send2TVDevice>> by lazy { subjectDiscoveredDevices }

    private val connectivityReceiver: ConnectivityReceiver by inject(UtilsModule.NAMED_CONNECTIVITY_RECEIVER)

    /**
     * Holds the only filter job that may still publish; each update replaces it, so only the
     * newest list reaches subscribers.
     */
    private var filterDevicesJob: Option<Job> = Option.empty()

    /**
     * Only a lost connection is handled here; after reconnecting, a list appears again only when a
     * discoverer emits and updateDiscoveredDevices runs.
     */
    init {
        connectivityReceiver.connectivityObservable.subscribeBy { res ->
            if(!res) {
                postError(NoConectivity("The network connection has been lost"))
                subjectDiscoveredDevices.onNext(emptyList())
            }
        }
    }

    /**
     * Subscribed while the instance is constructed, after the connectivity subscription above;
     * errors from the combined stream go to postError.
     */
    private val deviceObserverDisposable = getDeviceObservable().subscribeBy(::postError) { devices ->
        debug(TAG, "[getDeviceObservable().onNext] $devices")
        updateDiscoveredDevices(devices)
    }

    /**
     * Returns one job per discoverer so the caller can cancel them; a failed discovery is posted
     * as an error and a successful value is discarded.
     */
    override fun discover(coroutineScope: CoroutineScope): List<Job> =
        discoverers.map { discoverer ->
            coroutineScope.launch {
                when (val result = discoverer.discover(coroutineScope)) {
                    is Try.Failure -> postError(result.exception)
                    is Try.Success -> result.value
                }
            }
        }

    /**
     * combineLatest emits only after both sources have emitted once. For example, DIAL [A] and
     * Chromecast [B] give {STB: [A], CHROMECAST: [B]}.
     */
    private fun getDeviceObservable(): Observable<Map<RemoteType, List<Send2TVDevice>>> =
        Observable.combineLatest(dialDiscoveredDevices, ccDiscoveredDevices,
            BiFunction<Iterable<Send2TVDevice>, Iterable<Send2TVDevice>, List<Send2TVDevice>> { a, b -> a + b })
            .map { devices ->
                devices.groupBy { it.type }
            }

    /**
     * Serializes updates so that reading, cancelling and replacing filterDevicesJob cannot
     * interleave between two emissions.
     */
    @Synchronized
    private fun updateDiscoveredDevices(devices: Map<RemoteType, List<Send2TVDevice>>) {
        // A type missing from the map means that source currently reports no devices.
        val dialDevices = devices[RemoteType.STB] ?: emptyList()
        val ccDevices = devices[RemoteType.CHROMECAST] ?: emptyList()
        if (connectivityReceiver.isConnected()) {
            debug(TAG, "[updateDiscoveredDevices] dialDiscoveredDevices $dialDevices")
            debug(TAG, "[updateDiscoveredDevices] ccDiscoveredDevices $ccDevices")

            val duplicatedIps = getDuplicatedIps(dialDevices, ccDevices)
            debug(TAG, "[updateDiscoveredDevices] duplicatedIps $duplicatedIps")
            // first() takes the first match, so when one side has several devices with the same
            // IP, the rest are dropped by the filter below.
            val devicePairs = duplicatedIps.associate { ip ->
                val dialDevice = dialDevices.first { it.ipAddress == ip }
                val ccDevice = ccDevices.first { it.ipAddress == ip }
                dialDevice to ccDevice
            }
            val mergedDevices = mergeDialAndChromecast(devicePairs)
            debug(TAG, "[updateDiscoveredDevices] mergedDevices $mergedDevices")

            val newList = (dialDevices + ccDevices).filter { it.ipAddress !in duplicatedIps } + mergedDevices
            debug(TAG, "[updateDiscoveredDevices] newList $newList")
            // Cancelling the earlier job keeps a slower, older check from publishing a stale list
            // after a newer one.
            when (val currentJob = filterDevicesJob) {
                is None -> filterDevicesJob = getFilterDevicesJob(newList)
                is Some -> {
                    val cause = CancellationException("Start a new process")
                    currentJob.t.cancel(cause)
                    filterDevicesJob = getFilterDevicesJob(newList)
                }
            }
        } else {
            // Nothing is published on this branch; the connectivity subscription already emitted
            // the empty list.
            filterDevicesJob.map { it.cancel(CancellationException("Connectivity lost")) }
            filterDevicesJob = Option.empty()
        }
    }

    /**
     * intersect returns a set, so an IP repeated on one side appears only once.
     */
    private fun getDuplicatedIps(dialDevices: Iterable<Send2TVDevice>, ccDevices: Iterable<Send2TVDevice>): Set<String> {
        val dialIps = dialDevices.map { it.ipAddress }
        val ccIps = ccDevices.map { it.ipAddress }
        return dialIps.intersect(ccIps)
    }

    /**
     * Identity and type come from the Chromecast entry and hardware details from the DIAL one, so
     * a merged device is not of type STB and passes the filter without a state check.
     */
    private fun mergeDialAndChromecast(devicePairs: Map<Send2TVDevice, Send2TVDevice>): List<Send2TVDevice> =
        devicePairs.map { (dialDevice, ccDevice) ->
            Send2TVDevice(
                id = ccDevice.id,
                name = ccDevice.name,
                type = ccDevice.type,
                ipAddress = dialDevice.ipAddress,
                manufacturer = dialDevice.manufacturer,
                model = dialDevice.model
            )
        }

    /**
     * Runs in this class's own IO scope rather than the scope given to discover(), and checks the
     * devices one after another.
     */
    private fun getFilterDevicesJob(devices: List<Send2TVDevice>): Option<Job> =
        launch {
            val filteredList = devices.filter { device ->
                when (device.type) {
                    RemoteType.STB -> {
                        // An STB entry with no matching ConnectableDevice is dropped.
                        val dialDevice = dialDiscoverer.mapDevices[device]
                        dialDevice?.let { it.isValid() } == true
                    }
                    else -> true
                }
            }
            debug(TAG, "[getFilterDevicesJob] filteredList $filteredList")
            // The state checks don't stop on cancel, so a cancelled job publishes nothing.
            if (isActive) subjectDiscoveredDevices.onNext(filteredList)
        }.toOption()

    /**
     * && short-circuits, so the state request is made only for devices that have the capability.
     */
    @VisibleForTesting
    suspend fun ConnectableDevice.isValid(): Boolean =
        hasCapability(GRAPHENE_PROPERTY_NAME) && checkState()

    /**
     * No DIAL service or a failed state request means invalid; a successful response without an
     * enabled value counts as enabled.
     */
    @VisibleForTesting
    suspend fun ConnectableDevice.checkState(): Boolean =
        when (val dialService = getDialService()) {
            is None -> false
            is Some -> when (val grapheneState = dialService.t.getGrapheneStateSync()) {
                is Try.Failure -> false
                is Try.Success -> grapheneState.value.enabled.getOrElse { true }
            }
        }
}
