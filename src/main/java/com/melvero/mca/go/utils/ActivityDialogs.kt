package com.melvero.mca.go.utils

import android.app.Activity
import android.app.AlertDialog
import androidx.annotation.StringRes

/**
 * Shows a message with an OK button in the given AlertDialog theme, with a title when one is given.
 */
fun Activity.showDialog(@StringRes title: Int?, message: String, theme: Int) {
    AlertDialog.Builder(this, theme)
        .apply { title?.let { setTitle(it) } }
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, null)
        .show()
}
