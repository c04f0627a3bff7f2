/*
 * Result reported when the GVP session could not be obtained.
 */
package com.melvero.mca.go.common.pin

object ErrorResult : PinResult()
