package com.melvero.mca.go.login.auth

import android.util.Log

/**
 * Logs a debug message under this tag; the login use cases log through it.
 */
internal fun String.printMsg(message: String) {
    Log.d(this, message)
}
