/*
 * Defines the two states AutoLoginViewModel posts: an auto-login operation with its URL, or an
 * error message with the login error dialog title.
 */
package com.melvero.mca.go.login.auth

import androidx.annotation.StringRes
import cl.movistarplay.R
import com.melvero.mca.go.login.activities.LoginInAppWebActivity

sealed class LoginState {
    class AutoLoginState(val type: LoginInAppWebActivity.Operation, val url: String) : LoginState()
    class ErrorState2(val message: String) : LoginState() {
        @StringRes val titleRes = R.string.login_error_dialog_title
    }
}
