package com.melvero.mca.go.common.pin

/**
 *  A tuple interface which decribes the possible results of a given PIN user interaction
 *   - successful entry (match)
 *   - cancellation by the user (dismissal)
 *   - error in execution
 *   - retry due to missing network connectivity
 */
interface PinUiListener {
    fun onPinSuccess()

    fun onPinCancel()

    fun onPinError()

    /**
     * Raised before any request when there is no usable network connection.
     */
    fun onPinRetry()
}
