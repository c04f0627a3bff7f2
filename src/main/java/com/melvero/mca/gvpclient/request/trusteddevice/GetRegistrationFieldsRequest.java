package com.melvero.mca.gvpclient.request.trusteddevice;

import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.model.Field;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.base.TokenRequest;
import com.melvero.mca.gvpclient.request.retry.DefaultRetryPolicy;

import java.lang.reflect.Type;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public final class GetRegistrationFieldsRequest extends TokenRequest<List<Field>> {

	/**
	 * Instantiates a new gets the registration fields request.
	 */
	public GetRegistrationFieldsRequest() {
		super();
	}

	/**
	 * Returns the registration fields for a new user registration.
	 *
	 * @param session
	 *            the GVP session
	 */
	public GetRegistrationFieldsRequest(final GvpSession session) {
		super(session);
		path = "RegistrationService.svc/";
		url = "GetRegistrationFields";
		// deviceType and instanceId are read from parentClient after super(session) has run,
		// so they hold what the base constructor left there.
		params.put("deviceType", String.valueOf(parentClient.deviceType));
		params.put("instanceId", String.valueOf(parentClient.instanceId));
		// Always false, so this request only asks for the fields of a new registration.
		params.put("forModifyUser", String.valueOf(false));
		setPriority(0);
		setRetryPolicy(new DefaultRetryPolicy());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Type getResponseType() {
		return new TypeReference<GvpResponse<List<Field>>>() {}.getType();
	}
}
