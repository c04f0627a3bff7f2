/*
 * Builds a token-authenticated ProtectRecording call on the network PVR service that sets or
 * clears protection on one recording. The reply is expected as a GvpResponse of ProtectRecording.
 */
package com.melvero.mca.gvpclient.request.user

import com.melvero.mca.gvpclient.GvpSession
import com.melvero.mca.gvpclient.model.ProtectRecording
import com.melvero.mca.gvpclient.request.GvpResponse
import com.melvero.mca.gvpclient.request.base.TokenRequest
import com.melvero.mca.gvpclient.request.retry.DefaultRetryPolicy
import org.codehaus.jackson.type.TypeReference
import java.lang.reflect.Type

// ProtectRecording - NetPVR service

internal class ProtectRecordingRequest(session: GvpSession, recordingId: String, isProtected: Boolean): TokenRequest<ProtectRecording>(session) {

    init {
        path = "NetworkPvrService.svc/"

        url = "ProtectRecording"

        params.put("recordingId", recordingId)
        // The Boolean is sent as the string true or false under the key protected.
        params.put("protected", isProtected.toString())

        retryPolicy = DefaultRetryPolicy()
    }

    internal class ProtectRecordingResponseType: TypeReference<GvpResponse<ProtectRecording>>() {}

    override fun getResponseType(): Type = ProtectRecordingResponseType().type
}
