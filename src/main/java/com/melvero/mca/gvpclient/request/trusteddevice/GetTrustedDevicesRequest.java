package com.melvero.mca.gvpclient.request.trusteddevice;

import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.model.TrustedDevices;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.base.TokenRequest;
import com.melvero.mca.gvpclient.request.retry.DefaultRetryPolicy;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

/**
 * Lists the user's trusted devices. Adds no request parameters of its own.
 */
public final class GetTrustedDevicesRequest extends TokenRequest<TrustedDevices> {

	/**
	 * Instantiates a new gets the trusted devices request.
	 */
	public GetTrustedDevicesRequest() {
		/* Intentionally blank */
	}

	/**
	 * Returns all trusted devices associated with the user.
	 *
	 * @param session
	 *            the GVP session
	 */
	public GetTrustedDevicesRequest(final GvpSession session) {
		super(session);
		path = "RegistrationService.svc/";
		url = "GetAllTrustedDevices";
		setPriority(0);
		setRetryPolicy(new DefaultRetryPolicy());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Type getResponseType() {
		// The anonymous TypeReference subclass keeps the generic argument at runtime, which a
		// plain class literal would erase.
		return new TypeReference<GvpResponse<TrustedDevices>>() {}.getType();
	}
}
