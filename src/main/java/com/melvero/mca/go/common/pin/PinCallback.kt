/*
 * Receives the outcome of a PIN fetch through exactly one method.
 */
package com.melvero.mca.go.common.pin

interface PinCallback {
    fun onPinsReceived(parentalPin: String?, purchasePin: String?)
    fun onError()
    fun onNoNetwork()
}
