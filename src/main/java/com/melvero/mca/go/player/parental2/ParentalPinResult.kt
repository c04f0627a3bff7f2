/*
 * Closed set of PIN check results: two stateless markers and two error cases carrying an optional
 * GvpException, one of which also names the request.
 */
package com.melvero.mca.go.player.parental2

import com.melvero.mca.gvpclient.throwables.gvp.GvpException

sealed class ParentalPinResult {
    object PinReady : ParentalPinResult()
    object PinIdle : ParentalPinResult()
    data class CheckPinError(@JvmField val exception: GvpException?, @JvmField val requestName: String?): ParentalPinResult()
    data class GVPSessionError(@JvmField val exception: GvpException?) : ParentalPinResult()
}
