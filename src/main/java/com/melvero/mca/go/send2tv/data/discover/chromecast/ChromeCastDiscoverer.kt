/*
 * Discovers Chromecast TV routes through the AndroidX MediaRouter and publishes them as Send2TV
 * devices. A call to discover launches initializeMediaRouter on the main dispatcher, which
 * registers MediaRouterCallback with an active discovery request. Each route added, changed or
 * removed event then calls refreshDevices. That method rebuilds mapDevices from the router's
 * current routes and pushes the device set into the shared subject behind discoveredDevices.
 */
package com.melvero.mca.go.send2tv.data.discover.chromecast

import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter

import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.Try
import arrow.core.toOption

import com.melvero.mca.go.send2tv.api.discover.Send2TVDevice
import com.melvero.mca.go.send2tv.data.utils.toSend2TVDevice
import com.melvero.mca.go.send2tv.di.ObservableModule
import com.melvero.mca.go.send2tv.log.Logger
import com.melvero.mca.go.send2tv.repository.discover.Discoverer
import com.melvero.mca.go.send2tv.utils.emptyJob
import com.melvero.mca.go.send2tv.utils.getLogger

import io.reactivex.Observable
import io.reactivex.subjects.Subject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.koin.core.Koin
import org.koin.core.KoinComponent
import org.koin.core.context.GlobalContext
import org.koin.core.get
import org.koin.core.inject

/**
 * Send2TV discoverer Chromecast device implementation.
 */
internal class ChromeCastDiscoverer : Discoverer<MediaRouter.RouteInfo>, Logger by getLogger(), KoinComponent {
    /**
     * Tag passed to every debug call in this class.
     */
    private val TAG = javaClass.simpleName

    /**
     * Variable that contains the Chromecast MediaRouter.
     * If it's empty it means that discovery process has not been started yet.
     */
    private var mediaRouter: Option<MediaRouter> = Option.empty()

    /**
     * Koin is resolved from the global context, so the inject and get calls below read the
     * app-wide container.
     */
    override fun getKoin(): Koin = GlobalContext.get().koin

    /**
     * The subject comes from the named definition in ObservableModule, so any other holder of that
     * definition sees the same emissions.
     */
    private val subjectDiscoveredDevices: Subject<Iterable<Send2TVDevice>> by inject(
        ObservableModule.NAMED_SUBJECT_ITERABLE_SEND2TVDEVICE
    )


    /**
     * The first read of this property pushes an empty list into the subject; later reads return
     * the same subject without emitting again.
     */
    override val discoveredDevices: Observable<Iterable<Send2TVDevice>> by lazy {
        subjectDiscoveredDevices
            .apply {
                onNext(emptyList())
            }
    }

    /**
     * Replaced with a new map on each refresh rather than edited in place.
     */
    override var mapDevices: Map<Send2TVDevice, MediaRouter.RouteInfo> = mutableMapOf()

    /**
     * When a router is already set, this returns coroutineScope.emptyJob() and starts nothing new;
     * otherwise the returned Job is the launched initialization.
     */
    override fun discover(coroutineScope : CoroutineScope): Try<Job> {
        return Try {
            debug(TAG, "[discover]")
            // 1 if Chromecast discovery has NEVER been started, we start it
            // 2 otherwise, nothing to do
            when (mediaRouter) {
                is Some -> (mediaRouter as Some<MediaRouter>).t.let { coroutineScope.emptyJob() }
                is None -> coroutineScope.launch(Dispatchers.Main) {
                    // Runs on Dispatchers.Main.
                    initializeMediaRouter()
                }
            }
        }
    }

    private fun initializeMediaRouter() {
        // mediaRouter becomes Some only after addCallback has returned, which is what makes later
        // discover calls do nothing.
        this.mediaRouter = get<MediaRouter>()
            .apply {
                // CALLBACK_FLAG_REQUEST_DISCOVERY asks the router to actively scan, so the
                // callback receives events for matching routes.
                addCallback(
                    get<MediaRouteSelector>(),
                    get<MediaRouterCallback>(),
                    MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY
                )
            }
            .toOption()
    }

    /**
     * Rebuilds from all current routes instead of applying only the changed one. Routes whose
     * toSend2TVDevice result is empty are dropped, and when two routes give equal devices, toMap
     * keeps the later route.
     */
    private fun refreshDevices(router: MediaRouter) {
        mapDevices = router
            .tvRouteInfos()
            .toSend2TVDeviceMap()

        // Emits only the devices; callers look up the RouteInfo in mapDevices.
        subjectDiscoveredDevices.onNext(mapDevices.keys)
    }

    /**
     * @return a list of TV discovered Chromecast
     */
    private fun MediaRouter?.tvRouteInfos() =
        this
            ?.routes
            ?.filter {
                // Skips the default route and any route whose type is not TV.
                !it.isDefault && it.deviceType == MediaRouter.RouteInfo.DEVICE_TYPE_TV
            }
            ?: emptyList()

    /**
     * @return a Map from each Send2TVDevice to its Chromecast MediaRouter.RouteInfo
     */
    private fun List<MediaRouter.RouteInfo>.toSend2TVDeviceMap(): MutableMap<Send2TVDevice, MediaRouter.RouteInfo> =
        this.mapNotNull { routeInfo ->
            routeInfo
                .toSend2TVDevice()
                .orNull()
                ?.let { device -> device to routeInfo }
        }
            .toMap()
            .toMutableMap()


    /**
     * [MediaRouter.Callback] inner class for Send2TV
     */
    @Suppress("MemberVisibilityCanBePrivate")
    inner class MediaRouterCallback : MediaRouter.Callback() {

        // Each callback calls super first and then refreshes from the whole router, so the route
        // argument is used only for logging.
        override fun onRouteChanged(router: MediaRouter, route: MediaRouter.RouteInfo) {
            debug(TAG, "[onRouteChanged] $route")
            super.onRouteChanged(router, route)
            refreshDevices(router)
        }

        override fun onRouteRemoved(router: MediaRouter, route: MediaRouter.RouteInfo) {
            debug(TAG, "[onRouteRemoved] $route")
            super.onRouteRemoved(router, route)
            refreshDevices(router)
        }

        override fun onRouteAdded(router: MediaRouter, route: MediaRouter.RouteInfo) {
            debug(TAG, "[onRouteAdded] $route")
            super.onRouteAdded(router, route)
            refreshDevices(router)
        }

    }

}
