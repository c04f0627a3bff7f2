package com.melvero.mca.gvpclient.request.trusteddevice;

import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.base.TokenRequest;
import com.melvero.mca.gvpclient.request.retry.DefaultRetryPolicy;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

/**
 * Confirms a device registration by sending back a challenge together with the friendly name. The
 * result is read as GvpResponse<Boolean>.
 */
public final class ConfirmTrustedDeviceRequest extends TokenRequest<Boolean> {

	/**
	 * Instantiates a new confirm trusted device request.
	 */
	public ConfirmTrustedDeviceRequest() {
		/* Intentionally blank */
	}

	/**
	 * Confirms the registration of a trusted device with a challenge.
	 *
	 * @param session
	 *            the GVP session
	 * @param challenge
	 *            the challenge
	 * @param friendlyName
	 *            the device friendly name
	 */
	public ConfirmTrustedDeviceRequest(final GvpSession session, final String challenge, final String friendlyName) {
		super(session);
		// Targets WebOnlyRegistrationService.svc, not the RegistrationService.svc used by the
		// other requests in this package.
		path = "WebOnlyRegistrationService.svc/";
		url = "ConfirmRegisterTrustedDeviceChallenge";
		params.put("friendlyName", friendlyName);
		params.put("challenge", challenge);
		setPriority(0);
		setRetryPolicy(new DefaultRetryPolicy());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Type getResponseType() {
		return new TypeReference<GvpResponse<Boolean>>() {}.getType();
	}
}
