/*
 * Connects the Connect SDK discovery manager to the app's stream of found TVs. discover builds and
 * starts a manager on the first call and restarts it on later calls. The manager then calls back
 * onDeviceAdded, onDeviceUpdated and onDeviceRemoved, which under one lock turn each
 * ConnectableDevice into a Send2TVDevice, change mapDevices and push the current key set to the
 * subject behind discoveredDevices. Before a device is stored, the service description found for
 * its IP address by the custom SSDP provider is copied onto it.
 */
package com.melvero.mca.go.send2tv.data.discover.connectsdk

import android.annotation.SuppressLint

import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.Try
import arrow.core.toOption

import com.connectsdk.device.ConnectableDevice
import com.connectsdk.discovery.DiscoveryManager
import com.connectsdk.discovery.DiscoveryManagerListener
import com.connectsdk.discovery.DiscoveryProvider
import com.connectsdk.service.DIALService
import com.connectsdk.service.DeviceService
import com.connectsdk.service.command.ServiceCommandError
import com.connectsdk.service.config.ServiceDescription
import com.melvero.mca.go.send2tv.api.discover.Send2TVDevice
import com.melvero.mca.go.send2tv.data.launcher.connectsdk.graphene.toSend2TVDevice
import com.melvero.mca.go.send2tv.di.ObservableModule
import com.melvero.mca.go.send2tv.error.DiscoveryFailed
import com.melvero.mca.go.send2tv.error.ErrorPoster
import com.melvero.mca.go.send2tv.error.errorPoster
import com.melvero.mca.go.send2tv.log.Logger
import com.melvero.mca.go.send2tv.repository.discover.Discoverer
import com.melvero.mca.go.send2tv.utils.fieldValue
import com.melvero.mca.go.send2tv.utils.getLogger

import io.reactivex.Observable
import io.reactivex.subjects.Subject

import java.util.concurrent.ConcurrentHashMap

import kotlin.reflect.KClass

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.koin.core.KoinComponent
import org.koin.core.get
import org.koin.core.inject

class ConnectSDKDiscoverer : DiscoveryManagerListener, ErrorPoster by errorPoster, Logger by getLogger(),
    Discoverer<ConnectableDevice>, KoinComponent {

    private val TAG: String = javaClass.simpleName
    /**
     * Stays None until discover has run its coroutine once; setServiceDescription reads it to find
     * the SSDP provider.
     */
    @SuppressLint("StaticFieldLeak")
    private var discoveryManager: Option<DiscoveryManager> = None

    private val subjectDiscoveredDevices: Subject<Iterable<Send2TVDevice>>
            by inject(ObservableModule.NAMED_SUBJECT_ITERABLE_SEND2TVDEVICE)
    /**
     * The first read of this property pushes an empty list onto the injected subject before
     * handing it out.
     */
    override val discoveredDevices: Observable<Iterable<Send2TVDevice>>
            by lazy { subjectDiscoveredDevices.apply { onNext(listOf()) } }

    /**
     * A plain map that the device callbacks write only while holding discoveryLock; the
     * Send2TVDevice key's equality decides which entry a device replaces or removes.
     */
    override val mapDevices: MutableMap<Send2TVDevice, ConnectableDevice> = mutableMapOf()

    // Serializes the device callbacks that update mapDevices
    private val discoveryLock = Any()

    /**
     * The Try wraps only the launch call; the manager work runs later inside the coroutine, and
     * its exceptions are not part of the returned result.
     */
    override fun discover(scope: CoroutineScope) = Try {
        debug(TAG, "[discover]")
        scope.launch {
            when (val manager = discoveryManager) {
                is None -> {
                    this@ConnectSDKDiscoverer
                        .initializeDiscoveryManager()
                        .apply {
                            start()
                            // The field is set after start(), so setServiceDescription sees None
                            // and only logs until this assignment runs.
                            discoveryManager = toOption()
                        }
                }
                is Some -> {
                    // A second discover call stops the existing manager and starts it again
                    // instead of building a new one.
                    manager.t.apply {
                        stop()
                        start()
                    }
                }
            }
        }
    }

    override fun onDeviceRemoved(manager: DiscoveryManager?, device: ConnectableDevice?) {
        synchronized(discoveryLock) {
            debug(TAG, "[onDeviceRemoved]")
            // Removing a key that is not in the map changes nothing, but the key set is still
            // emitted.
            device.updateDiscoveredDevices { sendDevice, _ -> mapDevices.removeDevice(sendDevice) }
        }
    }

    override fun onDeviceAdded(manager: DiscoveryManager?, device: ConnectableDevice?) {
        synchronized(discoveryLock) {
            debug(TAG, "[onDeviceAdded] ${device?.friendlyName}")
            device?.setServiceDescription()
            device.updateDiscoveredDevices { sendDevice, connectableDevice ->
                mapDevices.addDevice(
                    sendDevice,
                    connectableDevice
                )
            }
        }
    }

    override fun onDeviceUpdated(manager: DiscoveryManager?, device: ConnectableDevice?) {
        synchronized(discoveryLock) {
            debug(TAG, "[onDeviceUpdated] ${device?.friendlyName}")
            device?.setServiceDescription()
            device.updateDiscoveredDevices { sendDevice, connectableDevice ->
                mapDevices.removeDevice(sendDevice)
                mapDevices.addDevice(
                    sendDevice,
                    connectableDevice
                )
            }
        }
    }

    /**
     * No lock is taken because mapDevices is not touched; the optional ServiceCommandError goes
     * out with the posted DiscoveryFailed.
     */
    override fun onDiscoveryFailed(manager: DiscoveryManager?, error: ServiceCommandError?) {
        debug(TAG, "[onDiscoveryFailed]")
        postError(DiscoveryFailed("onDiscoveryFailed", error.toOption()))
    }

    /** Internals */

    // Device services registered on the discovery manager, each with the provider that finds it
    private val mapDeviceServices: Map<KClass<out DeviceService>, KClass<out DiscoveryProvider>> =
        mapOf(
            DIALService::class to CustomSSDPDiscoveryProvider::class
        )

    /**
     * Gets the manager from Koin and sets it up before discover starts it: the app name is
     * registered for DIAL, the services are registered, pairing is turned on and this object is
     * added as a listener.
     */
    internal fun initializeDiscoveryManager(): DiscoveryManager {
        val manager = get<DiscoveryManager>()
        DIALService.registerApp("Graphene")
        manager.registerDeviceServices()
        manager.setPairingLevel(DiscoveryManager.PairingLevel.ON)
        manager.addListener(this)
        return manager
    }

    private fun DiscoveryManager.registerDeviceServices() {
        mapDeviceServices.entries.forEach { (key, value) -> registerDeviceService(key.java, value.java) }
    }

    /**
     * Reads the "foundServices" map from the first CustomSSDPDiscoveryProvider through fieldValue
     * and takes the first description whose ipAddress matches this device. A Success whose value
     * is null, because no IP matched, still assigns null.
     */
    private fun ConnectableDevice.setServiceDescription() {
        discoveryManager
            .map { manager ->
                manager.discoveryProviders.filterIsInstance<CustomSSDPDiscoveryProvider>()
                    .firstOrNull()?.let { provider ->
                        provider.fieldValue<ConcurrentHashMap<Any, ServiceDescription>>("foundServices")
                            ?.map { services ->
                                services.values.firstOrNull { it.ipAddress == this@setServiceDescription.ipAddress }
                            }
                    }
            }
            .fold<Unit>(
                { debug(TAG, "[setServiceDescription] Discovery Manager is not initialized!") },
                { result ->
                    when (result) {
                        is Try.Failure -> error(TAG, "[setServiceDescription]", result.exception.toOption())
                        is Try.Success -> serviceDescription = result.value
                        // Null means the manager has no provider of that type, or fieldValue gave
                        // null; the device is left as it was.
                        null -> Unit
                    }
                }
            )
    }

    /**
     * A null device only logs a warning: the block does not run and nothing is emitted.
     */
    private fun ConnectableDevice?.updateDiscoveredDevices(block: (Send2TVDevice, ConnectableDevice) -> Unit) {
        this?.let { device ->
            block.invoke(device.toSend2TVDevice(), device)
            debug(TAG, "[updateDiscoveredDevices] ${mapDevices.keys.map { it.name }}")
            // A copy of the keys is emitted, so what subscribers hold does not change with later
            // updates.
            subjectDiscoveredDevices.onNext(mapDevices.keys.toSet())
        } ?: warning(TAG, "[updateDiscoveredDevices] device is null")
    }

    private fun MutableMap<Send2TVDevice, ConnectableDevice>.removeDevice(send2TVDevice: Send2TVDevice) {
        remove(send2TVDevice)
    }

    private fun MutableMap<Send2TVDevice, ConnectableDevice>.addDevice(
        send2TVDevice: Send2TVDevice,
        device: ConnectableDevice
    ) {
        put(send2TVDevice, device)
    }
}
