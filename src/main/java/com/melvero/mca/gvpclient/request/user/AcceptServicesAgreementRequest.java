package com.melvero.mca.gvpclient.request.user;

import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.model.UserService;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.base.TokenRequest;
import com.melvero.mca.gvpclient.request.retry.DefaultRetryPolicy;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.lang.reflect.Type;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * Accepts the terms and conditions for one or more services in a single call, with priority set to
 * 0.
 */
public final class AcceptServicesAgreementRequest extends TokenRequest<List<UserService>> {

	/**
	 * Instantiates a new accept services agreement request.
	 */
	public AcceptServicesAgreementRequest() {
		/* Intentionally blank */
	}

	/**
	 * Accept Terms and Conditions for one or more GVP services.
	 *
	 * @param session
	 *            the GVP session
	 * @param serviceIds
	 *            the GVP service IDs
	 */
	public AcceptServicesAgreementRequest(final GvpSession session, final long[] serviceIds) {
		super(session);
		path = "UserService.svc/";
		url = "AcceptServicesAgreement";
		// The whole long[] is joined into one serviceIds value, so every ID goes out in one
		// request rather than one request per service.
		params.put("serviceIds", ChannelIdParser.join(serviceIds));
		setPriority(0);
		setRetryPolicy(new DefaultRetryPolicy());
		}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Type getResponseType() {
		return new TypeReference<GvpResponse<List<UserService>>>() {}.getType();
	}
	
}
