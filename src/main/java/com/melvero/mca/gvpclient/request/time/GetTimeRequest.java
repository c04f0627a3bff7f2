package com.melvero.mca.gvpclient.request.time;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.base.TokenRequest;
import com.melvero.mca.gvpclient.request.retry.DefaultRetryPolicy;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

/**
 * Fetches the server time as a Long. Unlike the other requests shown, it is built from a
 * GvpConfiguration rather than a GvpSession.
 */
public final class GetTimeRequest extends TokenRequest<Long> {

	/**
	 * Instantiates a new gets the time request.
	 */
	public GetTimeRequest() {
		/* Intentionally blank */
	}

	/**
	 * Gets the server time.
	 *
	 * @param configuration
	 *            the {@link GvpConfiguration}
	 */
	public GetTimeRequest(final GvpConfiguration configuration) {
		super(configuration);
		path = "TimeService.svc/";
		url = "GetTime";
		// This is the only parameter sent. deviceType is read from parentClient after
		// super(configuration) has run.
		params.put("deviceType", String.valueOf(parentClient.deviceType));
		setRetryPolicy(new DefaultRetryPolicy());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Type getResponseType() {
		return new TypeReference<GvpResponse<Long>>() {}.getType();
	}

}
