package com.melvero.mca.go.common.pin

/**
 *  An abstraction which can asynchronously fetch a "PinResult"
 */
interface PinStatusSource {
    /**
     * Suspends until a PinResult is available.
     */
    suspend fun getPinStatus(): PinResult

    /**
     * The signature allows a null listener.
     */
    fun  setPinListener(listener: PinCallback?)
}
