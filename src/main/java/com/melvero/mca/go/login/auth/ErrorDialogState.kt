/*
 * Carries an error message as an AuthResult, with the login error dialog title.
 */
package com.melvero.mca.go.login.auth

import androidx.annotation.StringRes
import cl.movistarplay.R

class ErrorDialogState(val message: String) : AuthResult() {
    @StringRes val titleRes = R.string.login_error_dialog_title
}
