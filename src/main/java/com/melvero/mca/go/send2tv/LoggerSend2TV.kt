/*
 * Gives implementers default logging methods, of which two forward to ErrorLogger under the
 * "send2tv" tag.
 */
package com.melvero.mca.go.send2tv

import arrow.core.Option
import com.melvero.mca.go.utils.ErrorLogger

interface LoggerSend2TV {

    fun log(pObj: Any) {
        ErrorLogger.describe(pObj)
    }
    fun log(pMessage: String, pException: Option<Throwable>) {
        // An empty Option becomes null, so the message is logged without an exception.
        ErrorLogger.log("send2tv", pMessage, pException.orNull())
    }
    fun log(pMessage: String) {

    }
    fun log(pException: Throwable) {

    }
    fun logInfo(pMessage: String) {

    }
    fun logWarning(pMessage: String) {

    }
}
