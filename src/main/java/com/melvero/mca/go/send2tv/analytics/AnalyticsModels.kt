/*
 * Converts TV devices into analytics records of manufacturer, model and id, taking those fields
 * from the discoverer's matching current device when one exists.
 */
package com.melvero.mca.go.send2tv.analytics

import com.melvero.mca.go.send2tv.api.discover.Send2TVDevice
import com.melvero.mca.go.send2tv.listeners.Send2TVDiscovering
import org.koin.core.context.GlobalContext

fun List<Send2TVDevice>.toAnalyticsSend2TVDeviceList() : List<AnalyticsSend2TVDevice> = map { device -> device.toAnaliticsSend2TVDevice() }

fun Send2TVDevice.toAnaliticsSend2TVDevice() : AnalyticsSend2TVDevice {

    // Looked up in the global Koin context on every call, so once per item when a whole list is
    // mapped.
    val discoverer = GlobalContext.get().koin.get<Send2TVDiscovering>()

    // Prefer the discovered device with the same id, it carries the full device data
    val extraDevice = discoverer.let {
        it.currentDiscoveredDevices.find { discoveredDevice -> discoveredDevice.id == id }
    }

    val correctDevice = extraDevice?: this

    return AnalyticsSend2TVDevice(correctDevice.manufacturer,correctDevice.model, correctDevice.id)
}
