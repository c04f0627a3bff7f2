/*
 * Starts pairing with a chosen device, or unpairing, inside a scope the caller supplies.
 */
package com.melvero.mca.go.send2tv.listeners

import com.melvero.mca.go.send2tv.api.discover.Send2TVDevice
import kotlinx.coroutines.CoroutineScope

interface Send2TVPair {
    fun pair(scope: CoroutineScope, send2TVDevice: Send2TVDevice)
    fun unPair(scope: CoroutineScope)
}
