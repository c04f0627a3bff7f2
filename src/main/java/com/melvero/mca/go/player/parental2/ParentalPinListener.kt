/*
 * Receives PIN check outcomes: success with an optional user, failure with an attempt count, a
 * bare result, or dialog dismissal.
 */
package com.melvero.mca.go.player.parental2

import com.melvero.mca.gvpclient.model.User

/**
 * Listener for parental PIN check results.
 */
interface ParentalPinListener {
    fun onPinChecked(user: User?)
    fun onPinFailed(attempts: Int, result: ParentalPinResult?)
    fun onPinResult(result: ParentalPinResult?)
    fun onPinDialogDismissed()
}
