/*
 * Routes a media launch request to the launcher for the currently paired device's kind. The paired
 * device comes from the Koin-injected pairing service, and its RemoteType picks between the
 * ChromeCast and STB launchers, each receiving the same scope, builder and callback unchanged. The
 * lambda for the no-device case only logs.
 */
package com.melvero.mca.go.send2tv.listeners.launch

import com.melvero.mca.go.send2tv.LoggerSend2TV
import com.melvero.mca.go.send2tv.api.discover.RemoteType
import com.melvero.mca.go.send2tv.api.discover.Send2TVDevice
import com.melvero.mca.go.send2tv.launchCommand
import com.melvero.mca.go.send2tv.listeners.Send2TVPairing
import com.melvero.mca.go.send2tv.listeners.launch.builder.Send2TVLaunchParamsBuilder
import kotlinx.coroutines.CoroutineScope
import org.koin.core.KoinComponent
import org.koin.core.inject

internal class Send2TVLaunchImpl: LoggerSend2TV, Send2TVLaunch, KoinComponent {

    private val TAG = this::class.java.simpleName
    /**
     * Koin resolves this lazily on first use, so the pairing module must be registered before
     * launchRemoteMedia runs.
     */
    private val send2tvPairing: Send2TVPairing by inject()

    // Launchers
    private val launcherCC: Send2TVLaunch = Send2TVLaunchImplChromeCast()
    private val launcherSTB: Send2TVLaunch = Send2TVLaunchImplSTB()

    override fun launchRemoteMedia(scope: CoroutineScope, builder: Send2TVLaunchParamsBuilder, onLaunched: (Boolean) -> Unit) {
        log("[$TAG.launchRemoteMedia]")

        // Dispatch to the launcher matching the paired device type
        getDeviceType().launchCommand(
            ccCommand = { launcherCC.launchRemoteMedia(scope, builder, onLaunched) },
            stbCommand = { launcherSTB.launchRemoteMedia(scope, builder, onLaunched) },
            noCommand = {
                log("[$TAG.launchCommand] No paired device")
            })
    }

    private fun getDeviceType(): RemoteType? {
        // With no paired device, orNull gives null and the returned type is null too.
        val device: Send2TVDevice? = send2tvPairing.getCurrentPairedDevice().orNull()
        return device?.type
    }

    companion object {
        const val NO_CONTENT: Long = -1
    }
}
