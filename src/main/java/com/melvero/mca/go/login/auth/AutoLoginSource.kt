/*
 * Contract for starting an auto-login and observing the resulting LoginState.
 */
package com.melvero.mca.go.login.auth

import androidx.lifecycle.LiveData

interface AutoLoginSource {

    fun getState(): LiveData<LoginState>

    fun requestAutoLogin()
}
