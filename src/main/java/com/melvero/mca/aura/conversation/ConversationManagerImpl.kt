/*
 * Keeps one conversation channel supplied with a valid token. On start, it fetches a token when
 * the cached one fails isValid, then asks ConversationHandler to open the conversation. Each
 * fetched token is cached in tokenInfo, and its bearer form is pushed into the handler's token
 * field. When the handler reports an invalid token during start or send, the token is dropped and
 * refetched, and the same call is repeated with its original arguments. removeConversation clears
 * both the handler's conversation and the cached token.
 */
package com.melvero.mca.aura.conversation

import com.melvero.mca.aura.model.ChannelDataRequest
import com.melvero.mca.aura.model.Conversation
import com.melvero.mca.aura.model.From
import com.melvero.mca.aura.model.TokenInfo
import com.melvero.mca.aura.model.isValid
import com.melvero.mca.aura.model.toTokenBearer
import com.melvero.mca.aura.utils.log.Logger2
import com.melvero.mca.aura.utils.exceptions.AuraInvalidInitException

class ConversationManagerImpl(
    userName: String,
    auraId: String?,
    apikey: String?,
    endPointToken: String?
) : ConversationManager {
    /**
     * This is null until the first successful fetch, and it becomes null again after refreshToken
     * or removeConversation.
     */
    private var tokenInfo: TokenInfo? = null
    private val tokenHandler: TokenFetcher
    private val channel: ConversationHandler

    /**
     * Construction throws AuraInvalidInitException when any of the three credentials is null or
     * empty; userName is not checked. auraId serves both as the token stream id and as the
     * handler's user id.
     */
    init {
        if (auraId.isNullOrEmpty() ||
            apikey.isNullOrEmpty() ||
            endPointToken.isNullOrEmpty()
        ) {
            throw AuraInvalidInitException()
        } else {
            tokenHandler = TokenFetcher(
                channelId = auraId,
                apiKey = apikey,
                endPointToken = endPointToken
            )
            channel = ConversationHandler(
                userName = userName,
                userId = auraId
            )
        }
    }

    override fun isConversationActive(): Boolean {
        return channel.hasConversation()
    }

    override fun startConversation(callback: ConversationCallback<Conversation>) {
        Logger2.log("ConversationManagerWT", "[startConversation]")
        // With a usable token, the request goes straight to the handler. Otherwise a token is
        // fetched first and startConversation calls itself again, which takes this branch if the
        // new token passes isValid.
        if (isValid(tokenInfo)) {
            channel.startConversationWithToken(
                onStarted = { callback.onResult(it) },
                onFailed = { callback.onError("Creation Conversation Failure") },
                onInvalidToken = { refreshToken(
                    this,
                    success = {
                        startConversation(
                            callback
                        )
                    },
                    failure = { callback.onError("Creation Conversation Failure") }
                )
                }
            )
        } else {
            generateValidToken(
                success = {
                    startConversation(
                        callback
                    )
                },
                failure = { callback.onError("Creation Conversation Failure") }
            )
        }
    }

    override fun sendMessage(
        message: String,
        request: ChannelDataRequest,
        callback: ConversationCallback<From>
    ) {
        Logger2.log("ConversationManagerWT", "[sendMessage] $message")
        // Sending never checks tokenInfo first. It relies on the handler reporting an invalid
        // token, after which the same message is resent with the newly fetched token.
        channel.sendMessage(
            message = message,
            channelData = request,
            onResponse = { callback.onResult(it) },
            onFailed = { callback.onError("Send Message Failure") },
            onInvalidToken = { refreshToken(
                this,
                success = {
                    sendMessage(
                        message,
                        request,
                        callback
                    )
                },
                failure = { callback.onError("Send Message Failure ") }
            )
            }
        )
    }

    /**
     * The outcome is ignored, and the cached token and the handler's conversation are left
     * untouched here.
     */
    override fun endConversation(request: ChannelDataRequest) {
        Logger2.log("ConversationManagerWT", "[endConversation]")
        channel.endConversation(
            request,
            onEnded = { /*nothing*/ },
            onFailed = { /*nothing*/ }
        )
    }

    override fun removeConversation() {
        Logger2.log("ConversationManagerWT", "[removeConversation]")
        channel.conversation = null
        tokenInfo = null
    }

    private fun generateValidToken(success: () -> Unit, failure: () -> Unit) {
        Logger2.log("ConversationManagerWT", "[generateValidToken]")
        tokenHandler.fetchToken(
            { info ->
                tokenInfo = info

                // The handler's token is replaced before success runs, so the retried call already
                // uses the new bearer value.
                channel.token = tokenInfo?.token?.toTokenBearer()
                success()
            },
            { failure() }
        )
    }

    companion object {
        // Drops the cached token and requests a new one.
        private fun refreshToken(
            ca: ConversationManagerImpl,
            success: () -> Unit,
            failure: () -> Unit
        ) {
            Logger2.log("ConversationManagerWT", "[refreshToken]")
            ca.tokenInfo = null
            ca.generateValidToken(
                success,
                failure
            )
        }
    }
}
