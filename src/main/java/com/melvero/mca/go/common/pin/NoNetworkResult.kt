/*
 * Result reported when the device had no network connection.
 */
package com.melvero.mca.go.common.pin

object NoNetworkResult : PinResult()
