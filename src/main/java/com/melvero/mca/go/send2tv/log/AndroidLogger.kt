/*
 * Maps each Logger level straight onto the matching android.util.Log call, passing the tag and
 * message unchanged.
 */
package com.melvero.mca.go.send2tv.log

import android.util.Log
import arrow.core.Option

/**
 * Writes the send-to-TV log to the Android log.
 */
object AndroidLogger : Logger {
    override fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }

    override fun info(tag: String, message: String) {
        Log.i(tag, message)
    }

    override fun warning(tag: String, message: String) {
        Log.w(tag, message)
    }

    /**
     * An empty Option logs the message without a stack trace.
     */
    override fun error(tag: String, message: String, error: Option<Throwable>) {
        Log.e(tag, message, error.orNull())
    }
}
