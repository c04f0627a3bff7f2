/*
 * Sends playback heartbeats to the GVP service. checkHeartbeat first signs in as a trusted device,
 * and only a ready session leads to a request. If the content is an item, sendHeartbeat builds a
 * PlaybackHeartBeatRequest. Otherwise checkRecordingHeartbeat builds a PlaybackHeartBeatVodRequest
 * for one media entry. Both add the X-PlaySessionId header and pass the heartbeat interval from
 * instance settings plus the given position. Results and errors, including sign-in failure, reach
 * the caller through ResultCallback2.
 */
package com.melvero.mca.go.player.resume

import android.content.Context
import com.melvero.mca.go.analytics2.AnalyticsTracker
import com.melvero.mca.go.common.media.ContentItem
import com.melvero.mca.gvpclient.GVPClient
import com.melvero.mca.gvpclient.GvpConfiguration
import com.melvero.mca.gvpclient.GvpSession
import com.melvero.mca.gvpclient.GvpSessionListener
import com.melvero.mca.gvpclient.model.Playback
import com.melvero.mca.gvpclient.model.type.MediaType
import com.melvero.mca.gvpclient.model.type.ProductType
import com.melvero.mca.gvpclient.request.GvpRequest
import com.melvero.mca.gvpclient.request.GvpRequestListener
import com.melvero.mca.gvpclient.request.GvpResponse
import com.melvero.mca.gvpclient.request.base.TokenRequest
import com.melvero.mca.gvpclient.request.playback2.PlaybackHeartBeatRequest
import com.melvero.mca.gvpclient.request.playback2.PlaybackHeartBeatVodRequest
import com.melvero.mca.gvpclient.throwables.gvp.GvpException
import com.octo.android.robospice.request.listener.RequestListener
import timber.log.Timber

internal object HeartbeatManager {
    private val tag = HeartbeatManager::class.java.simpleName

    /**
     * index and mediaType are read only on the non-item path. position goes into the request
     * unchanged.
     */
    @JvmStatic
    fun checkHeartbeat(context: Context, contentItem: ContentItem, index: Int,
                       mediaType: MediaType, position: Int, callback: ResultCallback2) {
        GVPClient.signInTrustedDevice(context, object : GvpSessionListener {
            override fun onSessionError(error: GvpException) {
                Timber.tag(tag).w("onSessionError")
                // Sign-in failure is reported through the same onError path as request failures.
                callback.onError(error)
            }

            override fun onSessionReady(session: GvpSession) {
                Timber.tag(tag).d("GvpSessionListener.onSessionReady")

                // Items use the plain heartbeat; everything else needs a media entry picked by
                // index.
                if (contentItem.isItem) {
                    sendHeartbeat(session, contentItem, position, callback)
                } else {
                    checkRecordingHeartbeat(session, contentItem, index, mediaType, position, callback)
                }
            }
        })
    }

    private fun sendHeartbeat(session: GvpSession, contentItem: ContentItem, position: Int,
                              callback: ResultCallback2) {
        val id = contentItem.id.toString()
        // fails fast when the session has no configuration
        val configuration: GvpConfiguration = session.gvpConfiguration
        // The interval comes from the shared instance settings and is sent as text.
        val interval = GvpConfiguration.getInstanceSettings().playbackHeartbeatInterval.toString()
        val request = PlaybackHeartBeatRequest(session, id, interval, position)
        // Ties the heartbeat to the current analytics play session.
        request.addHeader("X-PlaySessionId", AnalyticsTracker.getPlaySessionId().toString())
        GVPClient.executeWithListener(request, object : GvpRequestListener<Playback?>() {
            override fun onGvpRequestSuccess(result: Playback?) {
                Timber.tag(tag).i("[checkRecordingHeartbeat.onGvpRequestSuccess]: result[ $result ]")
                // Forwards the playback flag of the response, or null when the response itself is
                // null.
                callback.onResult(result?.playback)
            }

            override fun onGvpRequestFailure(error: GvpException?) {
                Timber.tag(tag).e("[checkRecordingHeartbeat.onGvpRequestFailure]: error[ %s ]", error)
                callback.onError(error)
            }
        } as RequestListener<GvpResponse<Playback>>)
    }

    private fun checkRecordingHeartbeat(session: GvpSession, contentItem: ContentItem, index: Int,
                                        mediaType: MediaType, position: Int, callback: ResultCallback2) {
        // For a negative index no request is built. Nothing is sent and the callback receives no
        // call at all.
        val request: TokenRequest<*>? = when {
            index < 0 -> {
                null
            }
            else -> {
                val id = contentItem.id.toString()
                // Precondition: the media list for mediaType must exist and hold index. A null
                // list throws on the !! and an index past the end throws. Either exception is
                // raised inside onSessionReady, before any callback.
                val mediaId = contentItem.getMediaList(mediaType)!![index].id.toString()
                // Only subscription and playlist products send their own productId. For example, a
                // product type equal to ProductType.PLAYLIST.value() sends contentItem.productId
                // as text. Any other type sends "0".
                val productId = when {
                    contentItem.productType == ProductType.SUBSCRIPTION.value() ||
                    contentItem.productType == ProductType.PLAYLIST.value() -> {
                        contentItem.productId.toString()
                    }
                    else -> {
                        "0"
                    }
                }
                // fails fast when the session has no configuration
                val configuration: GvpConfiguration = session.gvpConfiguration
                val interval = GvpConfiguration.getInstanceSettings().playbackHeartbeatInterval.toString()

                // As the last expression of the branch, this request becomes the value of request.
                PlaybackHeartBeatVodRequest(session, id, mediaId, productId, interval, position)
            }
        }

        request?.let {
            it.addHeader("X-PlaySessionId", AnalyticsTracker.getPlaySessionId().toString())
            // The request is typed TokenRequest<*>, so it is cast to GvpRequest<Boolean> to match
            // the Boolean listener below.
            @Suppress("UNCHECKED_CAST")
            GVPClient.executeWithListener(it as GvpRequest<Boolean>, object : GvpRequestListener<Boolean>() {
                override fun onGvpRequestSuccess(result: Boolean?) {
                    Timber.tag(tag).i("[checkHeartbeat.onGvpRequestSuccess]: result[ $result ]")
                    // Passes the Boolean result on unchanged, including null.
                    callback.onResult(result)
                }

                override fun onGvpRequestFailure(error: GvpException?) {
                    Timber.tag(tag).e("[checkHeartbeat.onGvpRequestFailure]: error[ %s ]", error)
                    callback.onError(error)
                }
            } as RequestListener<GvpResponse<Boolean>>)
        }
    }
}
