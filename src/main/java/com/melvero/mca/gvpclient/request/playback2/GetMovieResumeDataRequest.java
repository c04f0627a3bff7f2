/*
 * Builds the service call that fetches the saved resume point for one movie and decodes it as a
 * ResumeData. The constructor sets the endpoint, the movieId parameter and a delayed retry policy.
 * getResponseType gives the deserializer the full generic response shape. The two timeout getters
 * are final and return the inherited timeout fields.
 */
package com.melvero.mca.gvpclient.request.playback2;

import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.model.ResumeData;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.base.TokenRequest;
import com.melvero.mca.gvpclient.request.retry.DelayedRetryPolicy;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

public class GetMovieResumeDataRequest extends TokenRequest<ResumeData> {

	private static int retryDelay;
	private static int retryCount;
	private static final String TAG = "a";

	public GetMovieResumeDataRequest(GvpSession session, long movieId) {
		super(session);
		url = "GetMovieResumeData";
		path = "PlaybackService.svc/";

		// The long id is sent as decimal text, so movieId 42 becomes "42".
		params.put("movieId", String.valueOf(movieId));

		// Retries use the inherited maxRetries count with a fixed 250L delay argument.
		DelayedRetryPolicy policy = new DelayedRetryPolicy(maxRetries, 250L);
		setRetryPolicy(policy);
	}

	@Override
	public final Type getResponseType() {
		return new TypeReference<GvpResponse<ResumeData>>() {}.getType();
	}

	@Override
	public final int getConnectTimeout() {
		return connectTimeoutMs;
	}

	@Override
	public final int getReadTimeout() {
		return readTimeoutMs;
	}
}
