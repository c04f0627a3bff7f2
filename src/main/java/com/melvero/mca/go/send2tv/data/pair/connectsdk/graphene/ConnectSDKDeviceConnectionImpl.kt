/*
 * Connects to a ConnectSDK device by registering itself as the device's listener, then blocks the
 * caller until a device callback resumes a stored continuation with the device's DIAL service or
 * with an error. connect stores the continuation in waitForConnectedDevice before calling
 * device.connect, and onDeviceReady in PAIRING mode or onConnectionFailed resume it and reset it
 * to empty. currentConnectedDevice holds the device that reported ready, and clear disconnects it
 * and removes the listener. disconnect, onDeviceDisconnected and both failure paths all go through
 * clear. The pairingOperation fixed at construction decides whether a ready device counts as
 * success or as an unpairing error.
 */
package com.melvero.mca.go.send2tv.data.pair.connectsdk.graphene

import arrow.core.Option
import arrow.core.Some
import arrow.core.Try

import com.connectsdk.device.ConnectableDevice
import com.connectsdk.device.ConnectableDeviceListener
import com.connectsdk.service.DIALService
import com.connectsdk.service.DeviceService
import com.connectsdk.service.command.ServiceCommandError
import com.melvero.mca.go.send2tv.data.utils.getDialService
import com.melvero.mca.go.send2tv.error.ErrorPoster
import com.melvero.mca.go.send2tv.error.errorPoster
import com.melvero.mca.go.send2tv.error.LauncherError
import com.melvero.mca.go.send2tv.error.PairingFailed
import com.melvero.mca.go.send2tv.error.Send2TVException
import com.melvero.mca.go.send2tv.error.UnpairingFailed
import com.melvero.mca.go.send2tv.log.Logger
import com.melvero.mca.go.send2tv.utils.getLogger

import kotlin.coroutines.Continuation
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.runBlocking

import org.koin.core.KoinComponent

internal class ConnectSDKDeviceConnectionImpl(
    private val pairingOperation: PairingOperation
) : ConnectableDeviceListener, ConnectSDKDeviceConnection, ErrorPoster by errorPoster, Logger by getLogger(), KoinComponent {

    companion object {
        private val TAG = ConnectSDKDeviceConnectionImpl::class.java.simpleName
    }

    /**
     * Set only by onDeviceReady and emptied by clear, so disconnect does nothing until some device
     * has reported ready.
     */
    private var currentConnectedDevice: Option<ConnectableDevice> = Option.empty()

    // Continuation resumed once the device is ready or the connection fails
    private var waitForConnectedDevice: Option<Continuation<DIALService>> = Option.empty()

    /**
     * Returns Success holding the DIAL service, or Failure holding whatever exception resumed the
     * continuation, such as PairingFailed or UnpairingFailed.
     */
    override fun connect(device: ConnectableDevice): Try<DIALService> {
        debug(TAG, "[connect] $device")
        // Removing first keeps this listener registered at most once on the device.
        device.removeListener(this)
        device.addListener(this)
        device.pairingType = null
        // Blocks until the device reports ready or the connection fails
        return runBlocking { connectAndWaitForDialService(device) }
    }

    override fun disconnect() {
        debug(TAG, "[disconnect] $currentConnectedDevice")
        currentConnectedDevice.fold({
            info(TAG, "[disconnect] Ignoring disconnect, no current connected device")
        }, {
            debug(TAG, "[disconnect] launchDisconnect")
            clear()
        })
    }

    override fun onDeviceReady(device: ConnectableDevice?) {
        debug(TAG, "[onDeviceReady] device: $device; pairing operation: $pairingOperation")
        // Stored before the mode check, so in UNPAIRING mode the following clear() still
        // disconnects this device and removes the listener.
        currentConnectedDevice = Option.fromNullable(device)
        when (pairingOperation) {
            PairingOperation.PAIRING -> whenPairingDeviceReady(device)
            PairingOperation.UNPAIRING -> {
                clear()
                val errorMessage = "Device $device ready when unpairing, ignoring"
                error(TAG, UnpairingFailed(errorMessage))
            }
        }
    }

    override fun onDeviceDisconnected(device: ConnectableDevice?) {
        debug(TAG, "[onDeviceDisconnected] $device")
        clear()
    }

    override fun onConnectionFailed(device: ConnectableDevice?, error: ServiceCommandError?) {
        debug(TAG, "[onConnectionFailed]")
        val errorMessage = "Connection failed for device $device"
        // The exception type follows the mode: a failure while UNPAIRING yields UnpairingFailed,
        // with the SDK error wrapped in an Option, or empty if it was null.
        val throwable: Send2TVException = when (pairingOperation) {
            PairingOperation.PAIRING -> PairingFailed(errorMessage, Option.fromNullable(error))
            PairingOperation.UNPAIRING -> UnpairingFailed(errorMessage, Option.fromNullable(error))
        }
        postError(throwable)
        waitForConnectedDevice.fold({}, {
            it.resumeWith(Result.failure(throwable))
        })
        // Emptied right after resuming, because a continuation may be resumed only once and a
        // later callback must not reach it again.
        waitForConnectedDevice = Option.empty()
        device?.removeListener(this)
        clear()
    }

    override fun onPairingRequired(device: ConnectableDevice?, service: DeviceService?, pairingType: DeviceService.PairingType?) {
        debug(TAG, "[onPairingRequired]")
    }

    override fun onCapabilityUpdated(device: ConnectableDevice?, added: MutableList<String>?, removed: MutableList<String>?) {
        debug(TAG, "[onCapabilityUpdated]")
    }

    private suspend fun connectAndWaitForDialService(device: ConnectableDevice): Try<DIALService> {
        return Try {
            debug(TAG, "[connectAndWaitForDialService]")
            // The continuation is stored before device.connect() is called, so a callback that
            // fires during connect already finds it.
            val connectable = suspendCoroutine<DIALService> {
                waitForConnectedDevice = Option.just(it)
                debug(TAG, "[connectAndWaitForDialService] device.connect()")
                device.connect()
            }
            connectable
        }
    }

    private fun whenPairingDeviceReady(device: ConnectableDevice?) {
        if (device != null) {
            debug(TAG, "[whenPairingDeviceReady] initialize STB launcher")
            setDialService(device)
            waitForConnectedDevice.fold({
                val message = "[whenPairingDeviceReady] No continuation onDeviceReady"
                warning(TAG, message)
            }, { connectionContinuation: Continuation<DIALService> ->
                val dial1 = device.getDialService()
                // An empty Option from getDialService becomes a PairingFailed, which the Try in
                // connectAndWaitForDialService turns into a Failure for connect's caller.
                val connection: Result<DIALService> = dial1.fold({
                    Result.failure(PairingFailed("Empty DIAL service"))
                }, {
                    Result.success(it)
                })
                connectionContinuation.resumeWith(connection)
            })
        } else {
            postError(PairingFailed("Connectable device is null"))
            clear()
        }
        // Runs on every branch, so a continuation handled here cannot be resumed a second time by
        // a later callback.
        waitForConnectedDevice = Option.empty()
    }

    private fun setDialService(connectableDevice: ConnectableDevice) {
        debug(TAG, "[setDialService] $connectableDevice")
        val dialService = connectableDevice.getDialService()
        // Only reports a missing DIAL service through postError; the service itself is fetched
        // again when the continuation is resumed.
        dialService.fold({ postError(LauncherError("Cast DIALService exception")) }, { it })
        debug(TAG, "[setDialService] dialServiceSubject.onNext $dialService")
    }

    /**
     * disconnect and removeListener run only for a device that reported ready, and
     * currentConnectedDevice ends up empty in every case.
     */
    private fun clear() {
        debug(TAG, "[clear]")
        currentConnectedDevice.fold({}, {
            it.disconnect()
            it.removeListener(this)
        })
        currentConnectedDevice = Option.empty()
    }
}
