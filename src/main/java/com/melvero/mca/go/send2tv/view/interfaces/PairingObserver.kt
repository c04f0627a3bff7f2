/*
 * Turns the pairing-state stream into callbacks, giving either the raw state or just the device
 * involved. Each observe call opens its own subscription to getPairingState.
 */
package com.melvero.mca.go.send2tv.view.interfaces

import arrow.core.Option
import arrow.core.toOption
import com.melvero.mca.go.send2tv.api.discover.Send2TVDevice
import com.melvero.mca.go.send2tv.api.pair.Paired
import com.melvero.mca.go.send2tv.api.pair.Pairing
import com.melvero.mca.go.send2tv.api.pair.PairingState
import com.melvero.mca.go.send2tv.listeners.Send2TVPairing
import com.melvero.mca.go.utils.rx.subscribeOnIo
import io.reactivex.Observable

interface PairingObserver : CompositeObservableContainer {

    val send2TVPairing: Send2TVPairing

    fun observePairingDevice(block: (Option<Send2TVDevice>) -> Unit) {
        pairingState().subscribeOnIo(disposables) {
            // Paired and Pairing both yield their device, and every other state yields an empty
            // Option, so block can clear any device it shows.
            when (it) {
                is Paired -> block(it.device.toOption())
                is Pairing -> block(it.device.toOption())
                else -> block(Option.empty())
            }
        }
    }

    fun observePairingState(block: (PairingState<Send2TVDevice>) -> Unit) {
        pairingState().subscribeOnIo(disposables, block)
    }

    private fun pairingState(): Observable<PairingState<Send2TVDevice>> =
            send2TVPairing.getPairingState()

}
