/*
 * Adapts ConversationHandler to ConversationManager by turning its lambdas into
 * ConversationCallback calls with fixed error messages. The handler is built once in init, using
 * auraId as the user id and secretKey converted with toTokenBearer as the start token. Starting
 * and sending report a rejected token as onError with "Invalid Token". Ending a conversation
 * reports nothing to the caller.
 */
package com.melvero.mca.aura.conversation

import com.melvero.mca.aura.model.ChannelDataRequest
import com.melvero.mca.aura.model.Conversation
import com.melvero.mca.aura.model.From
import com.melvero.mca.aura.model.toTokenBearer
import com.melvero.mca.aura.utils.log.Logger2
import com.melvero.mca.aura.utils.exceptions.AuraInvalidInitException
import java.security.InvalidParameterException

class ConversationManagerWs(userName: String, auraId: String, secretKey: String): ConversationManager {


    private val handler: ConversationHandler

    init {
        // auraId becomes the user id in every activity the handler builds, and an empty value
        // rejects construction.
        if(auraId.isNullOrEmpty()) throw AuraInvalidInitException()
        handler = ConversationHandler(userName, auraId, secretKey.toTokenBearer())
    }

    override fun isConversationActive()=  handler.hasConversation()

    override fun startConversation(callBack: ConversationCallback<Conversation>) {
        Logger2.log("ConversationManagerWS", "[startConversation]")

        // An unauthorized response is reported through callBack.onError.
        handler.startConversationWithToken(
                onStarted = { conversation -> callBack.onResult(conversation) },
                onFailed = { callBack.onError("Creation Conversation Failure") },
                onInvalidToken = { Logger2.logError("ConversationManagerWS", "[startConversation] It´s not possible!!! The secret is always valid")
                    callBack.onError("Invalid Token") })
    }

    override fun sendMessage(message: String, channelData: ChannelDataRequest,callBack: ConversationCallback<From>) {
        Logger2.log("ConversationManagerWS", "[sendMessage]")

        handler.sendMessage(
                message=message,
                channelData=channelData,
                onResponse =  {from -> callBack?.onResult(from) },
                onFailed = { callBack?.onError("Send Message Failure") },
                onInvalidToken = { Logger2.logError("ConversationManagerWS", "[sendMessage] It´s not possible!!! The secret is always valid")
                callBack?.onError("Invalid Token") })
    }

    override fun endConversation(channelData: ChannelDataRequest) {
        Logger2.log("ConversationManagerWS", "[endConversation]")
        // No callback is given for ending a conversation, so its result is not reported
        val callBack: ConversationCallback<Any?>? = null
        handler.endConversation(channelData, { callBack?.onResult(null) }, { callBack?.onError("Ends Conversation Failure ") })
    }

    override fun removeConversation() {
        Logger2.log("ConversationManagerWS", "[removeConversation]")
        // Drops only the local conversation without contacting the service, unlike
        // endConversation, so isConversationActive becomes false at once.
        handler.conversation = null
    }

    companion object
}
