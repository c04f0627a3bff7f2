package com.melvero.mca.go.player.parental2

import com.melvero.mca.gvpclient.model.AgeRating

/**
 * Handles parental PIN checks for age-rated content.
 */
interface ParentalPinChecker {
    fun requestPinCheck(pin: String?, ageRating: AgeRating?, listener: ParentalPinListener)
    /**
     * Suspending form that returns the resulting state instead of notifying a listener.
     */
    suspend fun checkPin(pin: String?, ageRating: AgeRating?, isPinChecked: Boolean): ParentalPinState
}
