/*
 * Lists the outcomes a login attempt posts to the UI. States that carry data are new instances on
 * each post. SuccessState and GeoblockedState have private constructors, so the shared Instance is
 * the only object of each and can be compared by identity.
 */
package com.melvero.mca.go.login.auth

import cl.movistarplay.R

sealed class LoginState2 {
    class ErrorDialogState(val message: String) : LoginState2() {
        val titleRes: Int = R.string.login_error_dialog_title
    }

    class MessageState(val message: String) : LoginState2()
    class ExternalAuthState(val message: String) : LoginState2() {
        val titleRes: Int = R.string.login_external_auth_dialog_title
        val messageRes: Int = R.string.login_external_auth_dialog_message
    }
    /**
     * message may be null, because LoginViewModel passes the server exception message through
     * unchanged.
     */
    class ErrorTextState(val message: String?) : LoginState2()
    class PanicModeState(val panicMode: Boolean) : LoginState2()
    class SuccessState private constructor() : LoginState2() {
        companion object {
            val Instance: SuccessState = SuccessState()
        }
    }
    class GeoblockedState private constructor() : LoginState2() {
        companion object {
            val Instance: GeoblockedState = GeoblockedState()
        }
    }
}
