/*
 * Closed set of outcomes returned by getPinStatus.
 */
package com.melvero.mca.go.common.pin

sealed class PinResult
