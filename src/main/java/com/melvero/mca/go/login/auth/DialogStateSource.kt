/*
 * Lets a caller request a dialog and observe the resulting DialogState through LiveData.
 */
package com.melvero.mca.go.login.auth

import androidx.lifecycle.LiveData

interface DialogStateSource {
    fun showDialog(message: String, titleCentered: Boolean)
    val state: LiveData<DialogState>
}
