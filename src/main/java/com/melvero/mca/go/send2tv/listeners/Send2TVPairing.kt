/*
 * Declares access to the pairing state, the current paired device and its type, and a way to run a
 * command chosen by that state.
 */
package com.melvero.mca.go.send2tv.listeners

import arrow.core.Option
import com.melvero.mca.go.send2tv.api.discover.RemoteType
import com.melvero.mca.go.send2tv.api.discover.Send2TVDevice
import com.melvero.mca.go.send2tv.api.pair.PairingState
import io.reactivex.Observable

interface Send2TVPairing {
    fun getPairingState(): Observable<PairingState<Send2TVDevice>>
    fun getCurrentPairedDevice(): Option<Send2TVDevice>
    fun getCurrentPairedDeviceType(): Option<RemoteType>
    fun setCurrentPairedDeviceType(type: Option<RemoteType>)
    fun setCurrentPairedDevice(option: Option<Send2TVDevice>)
    fun isConnected(): Boolean
    /**
     * noCommand defaults to a no-op, so callers may pass only the first two lambdas.
     */
    fun launchCommand(ccCommand: () -> Any, stbCommand: () -> Any, noCommand: () -> Unit = { })
}
