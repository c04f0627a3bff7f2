/*
 * Login entry point: start a sign-in with credentials, then observe LoginState2 updates.
 */
package com.melvero.mca.go.login.auth

import androidx.lifecycle.LiveData

interface LoginContract {
    fun login(user: String, pass: String)
    val state: LiveData<LoginState2>
}
