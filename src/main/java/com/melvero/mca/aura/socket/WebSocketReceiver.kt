/*
 * Opens an OkHttp WebSocket to url and passes its events to the callback. Text frames are parsed
 * with Gson into an ActivitySet, binary frames pass through unchanged, and close and failure
 * events are forwarded. start must run before stop, because stop cancels the lateinit socket that
 * start assigns. The volatile flag and socket reference let onFailure skip failures caused by stop
 * or raised by an older socket.
 */
package com.melvero.mca.aura.socket

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.melvero.mca.aura.model.ActivitySet
import com.melvero.mca.aura.utils.HttpStatusCodes
import com.melvero.mca.aura.utils.log.Logger2
import com.melvero.mca.aura.utils.network.ClientFactory
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString

internal class WebSocketReceiver(
    private val url: String,
    private val callback: SocketCallback
) : WebSocketListener(), SocketController {

    private val gson: Gson = ClientFactory.gson
    @Volatile
    private var stopped: Boolean = false
    @Volatile
    private lateinit var webSocket: WebSocket

    /**
     * Method to perform start
     */
    override fun start() {
        Logger2.log(TAG, "[start] ")
        // This is reset so that a restart after stop reports failures again.
        this.stopped = false
        val httpClient = ClientFactory.createClientBuilder().build()
        webSocket = httpClient.newWebSocket(Request.Builder().url(url).build(), this)
        // shutdown lets work already submitted, such as this socket's connect, finish but accepts
        // no new tasks; each start builds a fresh client.
        httpClient.dispatcher().executorService().shutdown()
    }

    /**
     * Method to perform stop
     */
    override fun stop() {
        Logger2.log(TAG, "[stop] ")
        this.stopped = true
        // stopped is set before cancel, so any onFailure that the cancel raises is ignored.
        webSocket.cancel()
    }

    /**
     * Web Socket Methods
     */

    override fun onMessage(webSocket: WebSocket?, text: String?) {
        Logger2.log(TAG, "[onMessage] ")
        try {
            text.also {
                with(callback) {
                    onActivities(gson.fromJson(it, ActivitySet::class.java))
                }
            }
        } catch (ex: JsonSyntaxException) {
            // A parse error is reported as HttpStatusCodes.current404, with no throwable or
            // response.
            Logger2.logError(TAG, "[onMessage.JsonSyntaxException] ${ex.message}")
            with(callback) {
                onFailure(null, null, HttpStatusCodes.current404)
            }
        }
    }

    /**
     * Method to deal with binary messages
     */
    override fun onMessage(webSocket: WebSocket?, bytes: ByteString?) {
        Logger2.log(TAG, "[onMessage] ")
        bytes.also {
            with(callback) {
                onBinaryMessage(it!!)
            }
        }
    }

    override fun onClosed(webSocket: WebSocket?, code: Int, reason: String?) {
        Logger2.log(TAG, "[onClosed]")
        with(callback) { onClosed(code, reason!!) }
    }

    override fun onFailure(webSocket: WebSocket?, throwable: Throwable?, response: Response?) {
        Logger2.logError(TAG, "[onFailure] ${throwable?.message}")

        // Only notify the failure if the websocket wasn't stopped on purpose and is the current one.
        if (!stopped && webSocket === this.webSocket) {
            with(callback) {
                // Every reported socket failure uses HttpStatusCodes.current403, whatever status
                // the response carries.
                onFailure(throwable, response, HttpStatusCodes.current403)
            }
        }
    }

    companion object {
        private const val TAG = "WebSocketReceiver"
    }
}
