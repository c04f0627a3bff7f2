/*
 * PIN check states: an attempt counted with an optional error, unlocked, checked with an optional
 * user, or failed with an optional result.
 */
package com.melvero.mca.go.player.parental2

import com.melvero.mca.gvpclient.model.User

sealed class ParentalPinState {
    data class ParentalPinAttempt(val numAttempts: Int, val errorType: ParentalPinResult? = null) : ParentalPinState()
    object PinUnlocked : ParentalPinState()
    data class ParentalPinChecked(val user: User?): ParentalPinState()
    data class ParentalPinFailed(val errorType: ParentalPinResult?): ParentalPinState()
}
