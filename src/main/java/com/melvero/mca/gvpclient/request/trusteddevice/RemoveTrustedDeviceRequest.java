package com.melvero.mca.gvpclient.request.trusteddevice;

import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.base.TokenRequest;
import com.melvero.mca.gvpclient.request.retry.DefaultRetryPolicy;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

/**
 * Removes one trusted device, identified by both its type ID and its device ID. The answer is read
 * as GvpResponse<Boolean>.
 */
public final class RemoveTrustedDeviceRequest extends TokenRequest<Boolean> {

	/**
	 * Instantiates a new remove trusted device request.
	 */
	public RemoveTrustedDeviceRequest() {
		/* Intentionally blank */
	}

	/**
	 * Remove the trusted device.
	 *
	 * @param session
	 *            the GVP session
	 * @param trustedDeviceTypeId
	 *            the trusted device type ID
	 * @param trustedDeviceId
	 *            the trusted device ID
	 */
	public RemoveTrustedDeviceRequest(final GvpSession session, final String trustedDeviceTypeId, final String trustedDeviceId) {
		super(session);
		path = "RegistrationService.svc/";
		url = "RemoveTrustedDevice";
		// Both identifiers are passed on unchanged as strings; neither is checked here.
		params.put("trustedDeviceTypeId", trustedDeviceTypeId);
		params.put("trustedDeviceId", trustedDeviceId);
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
