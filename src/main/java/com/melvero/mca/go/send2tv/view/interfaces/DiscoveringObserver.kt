/*
 * Subscribes to discovered devices and keeps the filterValid result in devicesMap, keyed by id. It
 * then passes the same list to the caller's block.
 */
package com.melvero.mca.go.send2tv.view.interfaces

import com.melvero.mca.go.send2tv.api.discover.Send2TVDevice
import com.melvero.mca.go.send2tv.filterValid
import com.melvero.mca.go.send2tv.listeners.Send2TVDiscovering
import com.melvero.mca.go.utils.rx.subscribeOnIo

interface DiscoveringObserver : CompositeObservableContainer {

    val send2TVDiscovering: Send2TVDiscovering
    var devicesMap: Map<String, Send2TVDevice>

    fun observeDiscovering(block: (List<Send2TVDevice>) -> Unit) {
        send2TVDiscovering.discoveredDevices.subscribeOnIo(disposables) {
            val devices = it.filterValid()
            // This is set before block runs, so block can look devices up by id; with duplicate
            // ids, the last device wins.
            devicesMap = devices.associateBy { it.id }
            block(devices)
        }
    }
}
