/*
 * Declares a source that exposes InitializationState as LiveData and has a refresh trigger.
 */
package com.melvero.mca.go.login.auth

import androidx.lifecycle.LiveData

interface LoginStateSource {

    val state: LiveData<InitializationState>

    fun refresh()
}
