/*
 * Entry points for a chat session. AuraManager expects init before sendMessage, and close ends the
 * session.
 */
package com.melvero.mca.aura.chat

import com.melvero.mca.aura.model.ui.UIDataRequest

interface ChatClient {

    fun init(clientId: String, userId: String)

    fun close(request: UIDataRequest)

    fun sendMessage(message: String = "", request: UIDataRequest)

    fun setListener(listener: ChatListener)

}
