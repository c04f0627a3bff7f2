/*
 * Describes a dialog to show: either a runtime message under the fixed login-error title, or both
 * title and message given as string resources.
 */
package com.melvero.mca.go.login.auth

import cl.movistarplay.R

sealed class DialogState {
    class MessageDialog(val message: String) : DialogState() {
        val titleRes: Int = R.string.login_error_dialog_title
    }

    class ResourceDialog(val titleRes: Int, val messageRes: Int) : DialogState()
}
