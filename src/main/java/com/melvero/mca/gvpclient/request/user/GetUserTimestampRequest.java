package com.melvero.mca.gvpclient.request.user;

import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.base.TokenRequest;
import com.melvero.mca.gvpclient.request.retry.DelayedRetryPolicy;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

/**
 * Fetches the user timestamp as a Long, retrying with a delayed policy.
 */
public final class GetUserTimestampRequest extends TokenRequest<Long> {

	/**
	 * Instantiates a new gets the user timestamp request.
	 */
	public GetUserTimestampRequest() {
		/* Intentionally blank */
	}

	/**
	 * Gets the user timestamp.
	 * 
	 * @param session
	 *            the GVP session
	 */
	public GetUserTimestampRequest(final GvpSession session) {
		super(session);
		path = "UserService.svc/";
		url = "GetUserTimestamp";
		// Assigned once, after path and url are set. Moving it above them would call
		// getDescription before they hold their values.
		cacheKey = getDescription();
		setPriority(0);
		setRetryPolicy(new DelayedRetryPolicy(maxRetries, 250L));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Type getResponseType() {
		return new TypeReference<GvpResponse<Long>>() {}.getType();
	}

}
