/*
 * Turns a pairing state whose device is a pair of a Send2TV device and extra data into the same
 * kind of state holding only the device.
 */
package com.melvero.mca.go.send2tv.repository.utils

import com.melvero.mca.go.send2tv.api.discover.Send2TVDevice
import com.melvero.mca.go.send2tv.api.pair.NotPaired
import com.melvero.mca.go.send2tv.api.pair.Paired
import com.melvero.mca.go.send2tv.api.pair.Pairing
import com.melvero.mca.go.send2tv.api.pair.PairingState
import com.melvero.mca.go.send2tv.repository.pair.send2TV

/**
 * Pairing and Paired are rebuilt around the device mapped through send2TV(). NotPaired carries no
 * device, so a new empty one is made.
 */
fun PairingState<out Pair<Send2TVDevice, Any>>.toPairingStateSend2TVDevice(): PairingState<Send2TVDevice> = when(this){
    is Pairing -> Pairing(this.device.send2TV())
    is Paired -> Paired(this.device.send2TV())
    is NotPaired -> NotPaired()
}
