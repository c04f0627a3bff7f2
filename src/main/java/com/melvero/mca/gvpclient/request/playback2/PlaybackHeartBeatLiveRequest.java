/*
 * Builds a heartbeat call for live playback that reports the channel, program and stream being
 * watched and expects a Boolean back. The constructor copies its eight string arguments into
 * params unchanged, adds a fixed mediaType of "live", and sets a delayed retry policy.
 * getResponseType supplies the generic type needed to decode the answer.
 */
package com.melvero.mca.gvpclient.request.playback2;

import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.base.TokenRequest;
import com.melvero.mca.gvpclient.request.retry.DelayedRetryPolicy;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

public final class PlaybackHeartBeatLiveRequest extends TokenRequest<Boolean> {

    /**
     * Creates an instance for which this class sets no session, path, url or parameters.
     */
    public PlaybackHeartBeatLiveRequest() {
    }

    public PlaybackHeartBeatLiveRequest(GvpSession session, String subscriptionId, String channelId, String programName, String programId, String channelCallLetter, String liveStreamId,
	    String liveStreamQualityName, String playbackHeartBeat) {

	super(session);
	path = "PlaybackService.svc/";
	url = "PlaybackHeartBeatLive";

	// Values are put exactly as given, with no null or empty check, unlike the VOD heartbeat's
	// test on playbackTime.
	params.put("subscriptionId", subscriptionId);
	params.put("channelId", channelId);
	params.put("programName", programName);
	params.put("programId", programId);
	params.put("channelCallLetter", channelCallLetter);
	params.put("liveStreamId", liveStreamId);
	params.put("liveStreamQualityName", liveStreamQualityName);
	params.put("playbackHeartBeat", playbackHeartBeat);
	params.put("mediaType", "live");

	DelayedRetryPolicy policy = new DelayedRetryPolicy(maxRetries, 250L);
	setRetryPolicy(policy);

    }

    /**
     * An anonymous TypeReference subclass keeps the GvpResponse<Boolean> type arguments that
     * erasure would otherwise drop.
     */
    @Override
    public Type getResponseType() {
	return new TypeReference<GvpResponse<Boolean>>() {
	}.getType();
    }
}
