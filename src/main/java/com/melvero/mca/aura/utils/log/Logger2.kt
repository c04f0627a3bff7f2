/*
 * Builds log lines that begin with an optional tag and the id and name of the current thread. The
 * enabled flag gates log and logError, while logForced builds its line whatever the flag holds.
 */
package com.melvero.mca.aura.utils.log

/**
 * Logger
 */
object Logger2 {

    private val TAG = "PayTVLib"
    private val DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"

    private var enabled = true

    /**
     * For tag "Net" on thread 12 named "main", the prefix is "[Net] [12, main] ", and an empty tag
     * leaves out the first bracket pair.
     */
    fun buildPrefix(tag: String): StringBuilder {
        val sb = StringBuilder()
        if (tag != "") sb.append("[").append(tag).append("]")
        sb.append(" [").append(Thread.currentThread().id).append(", ").append(Thread.currentThread().name).append("] ")
        return sb
    }

    fun log(tag: String, msg: String) {
        if (enabled) buildPrefix(tag).append(msg).toString()
    }

    fun logError(tag: String, msg: String) {
        // Error lines put "[ERROR] " between the prefix and the message.
        if (enabled) buildPrefix(tag).append("[ERROR] ").append(msg).toString()
    }

    fun logForced(tag: String, msg: String) {
        buildPrefix(tag).append(msg).toString()
    }
}
