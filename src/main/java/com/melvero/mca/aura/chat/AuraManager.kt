/*
 * Runs a chat session: it builds a conversation manager for the configured auth type, starts a
 * conversation on demand, and passes replies from a web socket to a ChatListener. setListener
 * should come before init so that init failures reach the listener, and init must come before
 * sendMessage. When no conversation is active, sendMessage starts one, opens its stream and only
 * then sends the text. Incoming activity sets are filtered by a watermark, and terminate tears
 * everything down and reports the closure.
 */
package com.melvero.mca.aura.chat

import com.melvero.mca.aura.conversation.ConversationCallback
import com.melvero.mca.aura.conversation.ConversationManager
import com.melvero.mca.aura.conversation.ConversationManagerImpl
import com.melvero.mca.aura.conversation.ConversationManagerWs
import com.melvero.mca.aura.model.Activity
import com.melvero.mca.aura.model.ActivitySet
import com.melvero.mca.aura.model.ChannelDataResponse
import com.melvero.mca.aura.model.Conversation
import com.melvero.mca.aura.model.From
import com.melvero.mca.aura.model.builder.ChannelDataRequestBuilder
import com.melvero.mca.aura.model.configuration.AuraConfiguration
import com.melvero.mca.aura.model.type.ActivityType
import com.melvero.mca.aura.model.ui.UIDataRequest
import com.melvero.mca.aura.socket.SocketCallback
import com.melvero.mca.aura.socket.SocketController
import com.melvero.mca.aura.socket.WebSocketReceiver
import com.melvero.mca.aura.utils.HttpStatusCodes
import com.melvero.mca.aura.utils.log.Logger2 as Logger
import okhttp3.Response
import okio.ByteString

class AuraManager(private val configuration: AuraConfiguration) : ChatClient {

    private var connection: ConversationManager? = null
    /**
     * Highest activity-set watermark already handled. It is reset to 0 for each new conversation
     * so older or repeated sets are skipped.
     */
    private var watermark = 0

    /**
     * Set to null when startStreaming fails, which StartConversationCallback checks right after
     * calling it.
     */
    private var webSocketReceiver: SocketController? = null

    private var listener: ChatListener? = null

    /**
     * Finishes startConversation. With a streamUrl it opens the socket and runs onReady only if
     * the receiver was created. A missing URL or a failed stream is routed through onError, so
     * onFailed runs for those cases as well as for a failed start.
     */
    inner class StartConversationCallback(private val onReady: () -> Unit, private val onFailed: () -> Unit) : ConversationCallback<Any> {
        override fun onResult(result: Any) {
            val conversation = result as Conversation?
            Logger.log(TAG, "[sendMessage.onSuccess] " + conversation?.conversationId)
            watermark = 0
            conversation?.streamUrl?.let {
                startStreaming(it)
                if (webSocketReceiver == null) {
                    // Dropped so the next message starts a conversation with a stream again.
                    connection?.removeConversation()
                    onError("The stream couldn't be started")
                } else {
                    onReady()
                }
                return
            }
            onError("The conversation doesn\u00b4t have any streamUrl")

        }

        override fun onError(error: String) {
            Logger.log(TAG, "[sendMessage.onFailure] $error")
            onFailed.invoke()
        }
    }

    companion object {
        private const val TAG = "AuraManager"
    }

    override fun init(clientId: String, userId: String) {
        Logger.log(TAG, "[init] $clientId")
        try {
            // APIKEY uses the API key and token endpoint, and the only other type, SECRET, uses
            // the secret.
            connection = if (configuration.type == AuthType.APIKEY) {
                ConversationManagerImpl(
                    clientId,
                    userId,
                    configuration.apiKeyValue,
                    configuration.endPointToken
                )
            } else {
                ConversationManagerWs(
                    clientId,
                    userId,
                    configuration.secret
                )
            }
        } catch (e: Exception) {
            Logger.logError(TAG, "[init] ${e.message}")
            // Creation errors are reported with the 401 code, and a listener set after init never
            // receives them.
            listener?.onError(e.message ?: "Initialization Error", HttpStatusCodes.current401)
        }
    }

    override fun setListener(listener: ChatListener) {
        this.listener = listener
    }

    override fun sendMessage(message: String, request: UIDataRequest) {
        if (connection == null) {
            listener?.onError("There is no Conversation Manager", HttpStatusCodes.current401)
            return
        }
        Logger.log(TAG, "[sendMessage] ${connection?.isConversationActive()}")
        // Built once from the configuration and the UI request, then reused if the send waits for
        // the conversation to start.
        val channelDataRequest = ChannelDataRequestBuilder(configuration)
            .setDataRequest(request)
            .build()

        var callback = object : ConversationCallback<Any> {
            override fun onResult(result: Any) {
                val from: From? = result as From?
                Logger.log(TAG, "[sendMessage.onSuccess] $from")
            }

            override fun onError(error: String) {
                Logger.log(TAG, "[sendMessage.onError] $error")
                // A failed send is reported with the 400 code, while a failed start uses 402.
                listener?.onError("No Conversation", HttpStatusCodes.current400)
            }
        }

        if (connection?.isConversationActive() == true) {
            connection?.sendMessage(message, channelDataRequest, callback)
        } else {
            // The message is sent from onReady, so it goes out only after the conversation exists
            // and its socket receiver was created.
            connection?.startConversation(StartConversationCallback(onReady = { connection?.sendMessage(message, channelDataRequest, callback)}, onFailed = { listener?.onError("No Conversation", HttpStatusCodes.current402) }))
        }
    }

    override fun close(request: UIDataRequest) {
        Logger.log(TAG, "[close]")
        if (connection != null) {
            val channelDataRequest = ChannelDataRequestBuilder(configuration)
                .setDataRequest(request)
                .build()
            // The server is told to end the conversation only when a manager exists. Local
            // teardown and onClosed happen in every case.
            connection?.endConversation(channelDataRequest)
        }
        terminate(HttpStatusCodes.normalClosure)
    }

    /**
     * Shared teardown for close, end-of-conversation activities and socket failures. Dropping the
     * conversation makes the next sendMessage start a new one.
     */
    private fun terminate(code: Int) {
        stopStreaming()
        connection?.removeConversation()
        listener?.onClosed(code)
    }


    private val socketListener = object : SocketCallback {
        override fun onActivities(activities: ActivitySet) {
            Logger.log(TAG, "messageReceived: $activities")
            // A missing watermark becomes -1, so such a set is never processed. For example, with
            // 3 stored, a set with watermark 5 passes and one with 3 is skipped.
            val receivedWatermark = activities?.watermark?.toInt() ?: -1
            if (watermark < receivedWatermark) {
                // Only the last activity in the set is inspected.
                val activity: Activity<ChannelDataResponse>? = activities?.activities?.last()
                if (activity?.type == ActivityType.MESSAGE.value) {
                    val response = activity.channelData as ChannelDataResponse
                    // A reply without a status code counts as 200.
                    val status = response.intentResult?.status?.code ?: HttpStatusCodes.code200
                    // Any code outside 200–299 goes to onError with the server message, or an
                    // empty string if there is none.
                    if (status < HttpStatusCodes.code200 || status >= HttpStatusCodes.code300) {
                        listener?.let { it.onError(response.intentResult?.status?.message ?: "", response.intentResult?.status?.code ?: HttpStatusCodes.current400) }
                    } else {
                        // A 204 status is passed on as noContent = true.
                        listener?.onMessage(activity.text, activity.attachments ?: emptyList(), status == HttpStatusCodes.code204)
                    }
                    // Only message activities advance the watermark.
                    watermark = receivedWatermark
                } else if (activity?.type == ActivityType.END_CONVERSATION.value) {
                    terminate(HttpStatusCodes.normalClosure)
                } else if (activity?.type == ActivityType.TYPING.value) {
                    // Typing notifications are not forwarded to the listener
                } else {
                    Logger.log(TAG, "Unknown type $activity ")
                }
            }
        }

        override fun onBinaryMessage(bytes: ByteString) {
            Logger.log(TAG, "messageReceived: $bytes")
        }

        override fun onClosed(code: Int, reason: String) {
            Logger.log(TAG, "onClosed: $code $reason")
            // Forwards the socket's close code without dropping the conversation, unlike
            // terminate.
            listener?.onClosed(code)
        }

        override fun onFailure(cause: Throwable?, response: Response?, code: Int) {
            Logger.log(TAG, "onFailure: $cause $response $code")
            listener?.onError(response?.message().toString(), code)
            // For the 404 code the error is reported but the stream and conversation are kept. Any
            // other code also tears down, so onClosed follows onError.
            if (code != HttpStatusCodes.current404) {
                terminate(code)
            }
        }
    }

    private fun stopStreaming() {
        Logger.log(TAG, "[stopStreaming] ")
        webSocketReceiver?.stop()
    }

    /**
     * Replaces the receiver with one bound to socketListener. An exception during creation or
     * start leaves it null for the caller to detect.
     */
    private fun startStreaming(url: String) {
        try {
            Logger.log(TAG, "[startStreaming]")
            webSocketReceiver =
                WebSocketReceiver(
                    url,
                    socketListener
                )
            webSocketReceiver?.start()
        } catch (e: Exception) {
            Logger.logError(TAG, "[startStreaming] Error: ${e.message}")
            webSocketReceiver = null
        }
    }

}
