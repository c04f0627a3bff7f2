/*
 * Builds a token-authenticated GetRecordingUrl call on the network PVR service for one recording
 * and stream type. The init block fills the inherited path, url, params and retry policy, and the
 * reply is read as a GvpResponse of RecordingUrl.
 */
package com.melvero.mca.gvpclient.request.user

import com.melvero.mca.gvpclient.GvpSession
import com.melvero.mca.gvpclient.model.RecordingUrl
import com.melvero.mca.gvpclient.model.type.StreamType
import com.melvero.mca.gvpclient.request.GvpResponse
import com.melvero.mca.gvpclient.request.base.TokenRequest
import com.melvero.mca.gvpclient.request.retry.DefaultRetryPolicy
import org.codehaus.jackson.type.TypeReference
import java.lang.reflect.Type

// GetRecordingUrl - NetPVR service

internal class GetRecordingUrlRequest(session: GvpSession, recordingId: String, type: StreamType): TokenRequest<RecordingUrl>(session) {

    init {
        path = "NetworkPvrService.svc/"

        url = "GetRecordingUrl"

        params.put("recordingId", recordingId)
        // The stream type is sent under the key streamingType, as the string form of its value().
        params.put("streamingType", type.value().toString())

        retryPolicy = DefaultRetryPolicy()
    }

    internal class RecordingUrlResponseType: TypeReference<GvpResponse<RecordingUrl>>() {}

    override fun getResponseType(): Type = RecordingUrlResponseType().type
}
