package com.melvero.mca.go.send2tv.repository.pair

import arrow.core.Try
import com.melvero.mca.go.send2tv.api.discover.Send2TVDevice
import com.melvero.mca.go.send2tv.api.pair.PairingState
import io.reactivex.Observable

interface Pairer<T> {

    /**
     * Returns all the state's of the pairer.
     */
    val pairingState : Observable<PairingState<Pair<Send2TVDevice,T>>>

    /**
     * Force unpairing
     */
    fun forceUnpaired()
    /**
     * Performs a Pair action.
     */
    suspend fun pair(device: Send2TVDevice): Try<Unit>

    /**
     * Performs and UnPair action.
     */
    suspend fun unpair(): Try<Unit>
}

/**
 * Names the first element of the pair, the Send2TV device that a Pairer's states carry.
 */
fun <T> Pair<Send2TVDevice, T>.send2TV(): Send2TVDevice = first
/**
 * Names the second element, the pairer-specific device value of type T.
 */
fun <T> Pair<Send2TVDevice, T>.device(): T = second
