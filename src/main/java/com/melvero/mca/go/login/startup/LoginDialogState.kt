/*
 * Defines the closed set of login dialog and navigation states. Objects carry no data and are
 * meant to be compared by identity. Classes carry texts, string resource ids, URLs or web
 * operations. Because the class is sealed, a Kotlin when over these states can be checked for
 * exhaustiveness.
 */
package com.melvero.mca.go.login.startup

import androidx.annotation.StringRes
import cl.movistarplay.R
import com.melvero.mca.go.login.activities.LoginInAppWebActivity

sealed class LoginDialogState {
    object Retry : LoginDialogState()
    object Dismiss : LoginDialogState()
    object Cancelled : LoginDialogState()
    object Close : LoginDialogState()
    object Navigate : LoginDialogState()
    object Back : LoginDialogState()
    class OpenUrl(val url: String) : LoginDialogState()
    class WebAction(val webClient: LoginInAppWebActivity.Operation) : LoginDialogState()
    class WebActionWithUrl(
        val webClient: LoginInAppWebActivity.Operation,
        val url: String
    ) : LoginDialogState()

    object Idle : LoginDialogState()
    object Success : LoginDialogState()
    class LinkMethod(val useLinkMethod: Boolean) : LoginDialogState()
    object Finish : LoginDialogState()
    /**
     * Initial is final, so the protected constructor only allows it to be built from inside
     * Initial. Both resource ids stay 0 until they are assigned.
     */
    class Initial protected constructor() : LoginDialogState() {
        @StringRes
        var titleRes: Int = 0

        @StringRes
        var messageRes: Int = 0
    }

    class ConfirmDialog @JvmOverloads constructor(
        val title: Int,
        val message: String,
        val needToCheck: Boolean = false
    ) : LoginDialogState()
    class EmptyPasswordError : LoginDialogState() {
        /**
         * These resource ids are fixed for every instance, so callers cannot change them.
         */
        @StringRes val messageRes = R.string.login_empty_pass_dialog_message
    }
    /**
     * The message string is passed separately from the fixed title and message resource ids.
     */
    class RecoverPasswordDialog(val message: String) : LoginDialogState() {
        @StringRes val titleRes = R.string.login_recover_pass_dialog_title
        @StringRes val messageRes = R.string.login_recover_pass_dialog_message
    }
    class EmptyUsernameError : LoginDialogState() {
        @StringRes val messageRes = R.string.login_empty_username_dialog_message
    }
    class ErrorMessage(val message: String) : LoginDialogState()
    class ErrorWithUsername(
        @StringRes val titleRes: Int,
        @StringRes val errorRes: Int,
        val username: String
    ) : LoginDialogState()
    class ErrorDetails @JvmOverloads constructor(
        @StringRes val messageRes: Int,
        val text1: String,
        val text2: String,
        val text3: String? = null
    ) : LoginDialogState() {
        @StringRes val titleRes = R.string.login_error_dialog_title
    }

    class PlainError(val message: String) : LoginDialogState()
    object Reset : LoginDialogState()
    class WarningDialog(@StringRes val titleRes: Int, @StringRes val messageRes: Int) : LoginDialogState()
    class OpenUrls(val urls: Array<String>) : LoginDialogState()
}
