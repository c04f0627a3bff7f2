/*
 * Contract for device discovery: trigger a scan, then observe or read the discovered devices.
 */
package com.melvero.mca.go.send2tv.listeners

import com.melvero.mca.go.send2tv.api.discover.Send2TVDevice
import io.reactivex.Observable

interface Send2TVDiscovering {

    fun discover()

    val discoveredDevices : Observable<List<Send2TVDevice>>

    val currentDiscoveredDevices: List<Send2TVDevice>
}
