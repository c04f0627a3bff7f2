/*
 * Builds the call that stores a resume point for a movie, and the service answers with a Boolean.
 * The playback time, chosen subtitle and audio code are sent together with the movie id.
 */
package com.melvero.mca.gvpclient.request.playback2;

import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.base.TokenRequest;
import com.melvero.mca.gvpclient.request.retry.DelayedRetryPolicy;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

public final class SetMovieResumeDataRequest extends TokenRequest<Boolean> {

	public SetMovieResumeDataRequest(GvpSession session, String movieId, int time, long subtitleId, String audioCode) {
		super(session);
		url = "SetMovieResumeData";
		path = "PlaybackService.svc/";

		params.put("movieId", movieId);
		// Numbers are sent as decimal text, for example time 90 becomes "90" and subtitleId 7
		// becomes "7". audioCode goes through as given.
		params.put("time", String.valueOf(time));
		params.put("subtitleId", String.valueOf(subtitleId));
		params.put("audioCode", audioCode);

		setRetryPolicy(new DelayedRetryPolicy(maxRetries, 250L));
	}

	@Override
	public Type getResponseType() {
		return new TypeReference<GvpResponse<Boolean>>() {}.getType();
	}
}
