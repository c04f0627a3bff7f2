package com.melvero.mca.go.send2tv.log

import arrow.core.None
import arrow.core.Option

/**
 * The send-to-TV library's log, tagged by the class that writes.
 */
interface Logger {
    fun debug(tag: String, message: String)
    fun info(tag: String, message: String)
    fun warning(tag: String, message: String)
    fun error(tag: String, message: String, error: Option<Throwable> = None)
    fun error(tag: String, error: Throwable) = error(tag, error.message ?: error.toString(), Option.just(error))
}
