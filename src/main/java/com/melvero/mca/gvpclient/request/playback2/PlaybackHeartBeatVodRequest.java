/*
 * Builds the VOD counterpart of the live heartbeat and decodes a Boolean answer. It sends the
 * movie, media and subscription ids, the heartbeat value and an optional playback position. It
 * also tags the call with mediaType "movie".
 */
package com.melvero.mca.gvpclient.request.playback2;

import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.base.TokenRequest;
import com.melvero.mca.gvpclient.request.retry.DelayedRetryPolicy;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

public final class PlaybackHeartBeatVodRequest extends TokenRequest<Boolean> {

    public PlaybackHeartBeatVodRequest() {
	super();
    }

    public PlaybackHeartBeatVodRequest(GvpSession session, String movieId, String mediaId, String subscriptionId, String playbackHeartBeat, int playbackTime) {
	super(session);
	path = "PlaybackService.svc/";
	url = "PlaybackHeartBeatVod";

	params.put("movieId", movieId);
	params.put("mediaId", mediaId);
	params.put("subscriptionId", subscriptionId);
	params.put("playbackHeartBeat", playbackHeartBeat);
	// Only non-negative positions are sent. playbackTime 0 adds "0", while -1 or any lower value
	// leaves the key out entirely.
	if (playbackTime > -1)
	    params.put("playbackTime", String.valueOf(playbackTime));
	params.put("mediaType", "movie");

	// Same retry setup as the live heartbeat: the inherited maxRetries with a 250L delay argument.
	DelayedRetryPolicy policy = new DelayedRetryPolicy(maxRetries, 250L);
	setRetryPolicy(policy);

    }

    @Override
    public Type getResponseType() {
	return new TypeReference<GvpResponse<Boolean>>() {
	}.getType();
    }
}
