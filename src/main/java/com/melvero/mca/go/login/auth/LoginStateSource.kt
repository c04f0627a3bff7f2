package com.melvero.mca.go.login.auth

import androidx.lifecycle.LiveData

/**
 * Read-only LiveData of InitializationState, plus a refresh trigger.
 */
interface LoginStateSource {

    fun getState(): LiveData<InitializationState>

    fun refresh()
}
