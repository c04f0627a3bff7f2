package com.melvero.mca.gvpclient.request.user;

import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.model.UserService;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.base.TokenRequest;
import com.melvero.mca.gvpclient.request.retry.DefaultRetryPolicy;

import java.lang.reflect.Type;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * Lists the user's services as a plain List. No parameters are added, and priority is set to 0.
 */
public final class GetUserServicesRequest extends TokenRequest<List<UserService>> {

	/**
	 * Instantiates a new gets the user services request.
	 */
	public GetUserServicesRequest() {
		/* Intentionally blank */
	}

	/**
	 * Gets the services of the user.
	 *
	 * @param session
	 *            the GVP session
	 */
	public GetUserServicesRequest(final GvpSession session) {
		super(session);
		path = "UserService.svc/";
		url = "GetUserServices";
		setPriority(0);
		setRetryPolicy(new DefaultRetryPolicy());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Type getResponseType() {
		// The TypeReference subclass keeps List<UserService> at runtime for deserialization.
		return new TypeReference<GvpResponse<List<UserService>>>() {}.getType();
	}

}
