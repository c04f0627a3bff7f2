package com.melvero.mca.gvpclient.helpers.logging

/**
 * Discards every message, and the tag is never used.
 */
object DefaultLogger : Logger2 {
    override fun log(tag: String, message: String, cause: Throwable?) {
        // the message is built but not written anywhere
        "$message - ${cause?.message}"
    }
}
