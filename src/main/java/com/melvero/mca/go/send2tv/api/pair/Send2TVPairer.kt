package com.melvero.mca.go.send2tv.api.pair

import arrow.core.Try

import com.melvero.mca.go.send2tv.api.discover.Send2TVDevice

import io.reactivex.Observable

/**
 * Pairer - pairs a [Send2TVDevice]
 */
interface Send2TVPairer {

    /**
     * Observable of a [PairingState] describing the pairer's state
     */
    val pairingState: Observable<PairingState<Send2TVDevice>>

    /**
     * Try to pair the given [device]
     */
    suspend fun pair(device: Send2TVDevice): Try<Unit>

    /**
     * If pairer has successfully paired unpair
     */
    suspend fun unpair(): Try<Unit>

}
