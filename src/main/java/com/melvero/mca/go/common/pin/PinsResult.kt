/*
 * Successful outcome; either PIN may be null after its request failed.
 */
package com.melvero.mca.go.common.pin

class PinsResult(val parentalPin: String?, val purchasePin: String?) : PinResult()
