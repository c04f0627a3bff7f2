/*
 * Defines the conversation operations an app calls: start and send report through a
 * ConversationCallback, end and remove report nothing, and isConversationActive tells whether a
 * conversation is held.
 */
package com.melvero.mca.aura.conversation

import com.melvero.mca.aura.model.ChannelDataRequest
import com.melvero.mca.aura.model.Conversation
import com.melvero.mca.aura.model.From

interface ConversationManager {
    fun startConversation(callBack: ConversationCallback<Conversation>)
    fun endConversation(channelData: ChannelDataRequest)
    fun sendMessage(message: String, channelData: ChannelDataRequest,callBack: ConversationCallback<From>)
    fun isConversationActive(): Boolean
    fun removeConversation()
}
