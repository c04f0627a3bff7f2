package com.melvero.mca.gvpclient.helpers.logging

interface Logger2 {
    fun log(tag: String, message: String, cause: Throwable?)

    /**
     * Convenience overload, so implementers only write the three-argument form.
     */
    fun log(tag: String, message: String) =
        log(tag, message, cause = null)

    /**
     * Logs the text under the implementer's class name.
     */
    fun String.log() = log(this@Logger2.javaClass.simpleName, this)

    /**
     * Logs this text as a debug message under tag.
     */
    fun String.logd(tag: String) = log(tag, this)
}
