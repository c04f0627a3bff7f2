/*
 * Sends a playback heartbeat for a recording to the playback service and reads a Playback back.
 * Only the public constructor can be called from outside, and it passes null for both audio and
 * subtitle codes. As a result, those two parameters are never sent through it. Retries are
 * delayed, using the shared maxRetries count and a delay of 250.
 */
package com.melvero.mca.gvpclient.request.playback2

import com.melvero.mca.gvpclient.GvpSession
import com.melvero.mca.gvpclient.model.Playback
import com.melvero.mca.gvpclient.request.GvpRequest
import com.melvero.mca.gvpclient.request.GvpResponse
import com.melvero.mca.gvpclient.request.base.TokenRequest
import com.melvero.mca.gvpclient.request.retry.DelayedRetryPolicy
import java.lang.reflect.Type
import org.codehaus.jackson.type.TypeReference

class PlaybackHeartBeatRequest : TokenRequest<Playback> {

	private constructor(session: GvpSession, recordingId: String, playbackHeartBeat: String,
                        playbackTime: Int,
                        audioCode: String?,
                        subtitleCode: String?
    ) : super(session) {
		path = "PlaybackService.svc/"
		url = "PlaybackHeartBeatRecording"

		params["recordingId"] = recordingId
		params["playbackHeartBeat"] = playbackHeartBeat
		// A negative time, such as -1, leaves the parameter out; 0 and above are sent as given.
		if (playbackTime > -1) {
			params["playbackTime"] = playbackTime.toString()
		}
		if (subtitleCode != null) {
			params["subtitleCode"] = subtitleCode
		}
		if (audioCode != null) {
			params["audioCode"] = audioCode
		}
		// This retries up to maxRetries times with a delay of 250.
		retryPolicy = DelayedRetryPolicy(GvpRequest.maxRetries, 250)
	}

    constructor(session: GvpSession, recordingId: String, playbackHeartBeat: String,
                playbackTime: Int
    ) : this(session, recordingId, playbackHeartBeat, playbackTime, NO_CODE, NO_CODE)


    override fun getResponseType(): Type {
        return PlaybackHeartBeatTypeRef().type
    }


    class PlaybackHeartBeatTypeRef : TypeReference<GvpResponse<Playback>>()


    companion object {
        /**
         * The null that the public constructor passes for both the audio and subtitle codes.
         */
        private val NO_CODE: String? = null
    }

}
