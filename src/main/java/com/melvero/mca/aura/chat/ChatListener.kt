/*
 * Receives chat outcomes: replies with attachments, errors with a status code, and closure.
 */
package com.melvero.mca.aura.chat

import com.melvero.mca.aura.model.Attachment

interface ChatListener {

    fun onClosed(code: Int)

    fun onError(message: String, httpCode: Int)

    fun onMessage(message: String?, attachments: List<Attachment>, noContent: Boolean)

}
