/*
 * Wraps a Direct Line service to start, message and end one bot conversation, keeping the started
 * Conversation as shared state. startConversationWithToken must succeed first, because sendMessage
 * and endConversation fail at once when conversation is null. Calls are enqueued asynchronously,
 * and their outcomes go to the caller's plain lambdas for success, failure or a rejected token.
 * When the stored conversation fails isConversationTokenValid, sendMessage reloads it with
 * getConversationInfo using token and then retries itself. A successful endConversation clears the
 * stored conversation.
 */
package com.melvero.mca.aura.conversation

import com.melvero.mca.aura.api.ApiCallback
import com.melvero.mca.aura.api.DirectLineApi
import com.melvero.mca.aura.model.ChannelDataRequest
import com.melvero.mca.aura.model.Conversation
import com.melvero.mca.aura.model.From
import com.melvero.mca.aura.model.isConversationTokenValid
import com.melvero.mca.aura.model.toTokenBearer
import com.melvero.mca.aura.model.builder.ActivityBuilder
import com.melvero.mca.aura.model.type.ActivityType
import com.melvero.mca.aura.utils.network.BotApiClient
import com.melvero.mca.aura.utils.log.Logger2
import retrofit2.Response

/**
 * Handler that manages how conversation works.
 * It has the API client, the user info and the current conversation.
 *
 * It manages the following operations for conversations:
 * - start
 * - sendMessage
 * - end
 *
 * Each operation has an error callback in case of a token or connection failure.
 */
internal class ConversationHandler(private val userName: String, private val userId: String) {

    /**
     * The token stored here is what startConversationWithToken and the reconnect path of
     * sendMessage authorize with.
     */
    constructor(userName: String, userId: String, token: String) : this(userName,userId) {
        this.token = token
    }

    /**
     * Created once per handler, and every request below goes through this service.
     */
    private val api = BotApiClient().createService(DirectLineApi::class.java)

    /**
     * Null until a start succeeds, and set back to null when endConversation succeeds or a caller
     * clears it. Its tokenInfo and conversationId authorize sendMessage and endConversation.
     */
    var conversation: Conversation? = null

    /**
     * Passed to the API as it is, unlike conversation.tokenInfo, which goes through toTokenBearer
     * on each call. ConversationManagerWs passes a value that has already been converted.
     */
    var token: String? = null

    fun hasConversation() = conversation != null

    /**
     * The created conversation is stored before onStarted runs, so hasConversation is already true
     * inside that callback. With no token, no request is made and onInvalidToken is called
     * directly.
     */
    fun startConversationWithToken(onStarted: (response: Conversation) -> Unit, onFailed: () -> Unit, onInvalidToken: () -> Unit) {
        if (token != null) {
            // token is a mutable property, so it is read again here instead of being smart-cast
            // after the check above.
            api.getConversationIdWithToken(token ?: "")
                    .enqueue(object : ApiCallback<Conversation>() {
                        override fun onSuccess(response: Response<Conversation>) {
                            // Kept so later sendMessage and endConversation calls can use its
                            // token and id.
                            conversation = response.body()
                            Logger2.log("ConversationHandler", "[startConversationWithToken.onSuccess] " +  conversation)
                            onStarted(conversation!!)
                        }

                        override fun onError(response: Response<Conversation>?) {
                            // The error body is only logged, and onFailed gets no detail about the
                            // cause.
                            Logger2.logError("ConversationHandler", "[startConversationWithToken.onError] "+ response?.errorBody()?.string())
                            onFailed()
                        }

                        // Kept separate from onError so callers can treat a rejected token
                        // differently from other failures.
                        override fun onUnauthorized() {
                            Logger2.logError("ConversationHandler", "[startConversationWithToken.onErrorInvalidToken] ")
                            onInvalidToken?.let { it() }
                        }
                    })
        } else {
            Logger2.logError("ConversationHandler", "[startConversationWithToken.onError] No token available")
            onInvalidToken?.let { it() }
        }
    }

    /**
     * Needs a started conversation, or onFailed is called at once. With a valid conversation
     * token, it posts a MESSAGE activity built from userId, userName, channelData and the text.
     * Otherwise it refreshes the conversation and calls itself again with the same arguments.
     */
    fun sendMessage(message: String, channelData: ChannelDataRequest, onResponse: (response: From) -> Unit, onFailed: () -> Unit, onInvalidToken: () -> Unit) {
        if (conversation != null) {
            // Read before the validity check, but used only on the valid branch.
            val tokenbearer = conversation!!.tokenInfo
            val conId = conversation!!.conversationId
            if (conversation!!.isConversationTokenValid()) {
                val activity = ActivityBuilder(userId, userName, channelData, ActivityType.MESSAGE).setText(message).build()
                Logger2.log("ConversationHandler", "[sendMessage] " + activity)
                // The conversation's own token authorizes the post, not the handler's token.
                api.sendMessage(tokenbearer.toTokenBearer(), conId, activity)
                        .enqueue(object : ApiCallback<From>() {
                            override fun onSuccess(response: Response<From>) {
                                Logger2.log("ConversationHandler", "[sendMessage.onSuccess] " + response.body())
                                // The reply body reaches the caller as a From.
                                onResponse(response.body()!!)
                            }

                            override fun onError(response: Response<From>?) {
                                Logger2.logError("ConversationHandler", "[sendMessage.onError] "+ response?.errorBody()?.string())
                                onFailed()
                            }

                            override fun onUnauthorized() {
                                Logger2.logError("ConversationHandler", "[sendMessage.onErrorInvalidToken] " )
                                onInvalidToken?.let { it() }
                            }
                        })
            } else {
                // These capture the original arguments so the asynchronous reconnect callbacks can
                // re-enter sendMessage. The retry runs the validity check again on the refreshed
                // conversation.
                val reconnect = { sendMessage(message, channelData, onResponse, onFailed, onInvalidToken) }
                val failed = { onFailed() }
                val invalidToken = { onInvalidToken?.let { it() } }

                // Copied into locals so both can be smart-cast to non-null for the request.
                val tokenauth = token
                val conversationId = conversation?.conversationId
                if (tokenauth != null && conversationId != null) {
                    //reconnect
                    api.getConversationInfo(tokenauth, conversationId)
                            .enqueue(object : ApiCallback<Conversation>() {
                                override fun onSuccess(response: Response<Conversation>) {
                                    // Replaces the stored conversation, including its token info,
                                    // before the retry reads it.
                                    conversation = response.body()
                                    Logger2.log("ConversationHandler", "[reconnectConversation.onResponse] "+ conversation)
                                    reconnect()
                                }

                                override fun onError(response: Response<Conversation>?) {
                                    Logger2.logError("ConversationHandler", "[reconnectConversation.onFailure]"+ response?.errorBody()?.string())
                                    failed()
                                }

                                override fun onUnauthorized() {
                                    Logger2.logError("ConversationHandler", "[reconnectConversation.onResponse] Invalid Token")
                                    invalidToken()
                                }
                            })
                } else {
                    // Without a handler token no reconnect is possible, so this is reported as a
                    // plain failure, not an invalid token.
                    failed()
                }
            }
        } else {
            onFailed()
        }

    }

    /**
     * Sends an END_CONVERSATION activity with no text, using the conversation's own token. Only
     * success clears conversation, so after a failure hasConversation stays true.
     */
    fun endConversation(channelData: ChannelDataRequest, onEnded: () -> Unit, onFailed: () -> Unit) {
        if (conversation != null) {
            val tokenbearer = conversation!!.tokenInfo
            val conId = conversation!!.conversationId
            val activity = ActivityBuilder(userId, userName, channelData, ActivityType.END_CONVERSATION).build()
            Logger2.log("ConversationHandler", "[sendMessageWithToken] " + activity)
            api.endConversation(tokenbearer.toTokenBearer(), conId, activity)
                    .enqueue(object : ApiCallback<From>() {
                        override fun onSuccess(response: Response<From>) {
                            Logger2.log("ConversationHandler", "[endConversationWithToken.onResponse] " +response.body())
                            conversation = null
                            onEnded()
                        }

                        // Overrides dispatchResponse rather than onError and onUnauthorized. Any
                        // response routed here is logged and reported through onFailed.
                        override fun dispatchResponse(response: Response<From>?) {
                            Logger2.logError("ConversationHandler", "[endConversationWithToken.onFailure] "+  response?.errorBody()?.string())
                            onFailed()
                        }
                    })
        } else {
            Logger2.logError("ConversationHandler", "[endConversationWithToken] Ends Conversation Failure  (There is no current conversation)")
            onFailed()
        }
    }

    /**
     * An empty companion object that gives extension members a Companion to attach to.
     */
    companion object

}
