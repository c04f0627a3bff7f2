/*
 * Contract for landing preload: start begins work, state reports LandingState.
 */
package com.melvero.mca.go.login.auth

import androidx.lifecycle.LiveData

interface LandingUsecase {
    val state: LiveData<LandingState>
    fun start()
}
