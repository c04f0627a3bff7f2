package com.melvero.mca.gvpclient.request.trusteddevice;

import android.text.TextUtils;

import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.base.TokenRequest;
import com.melvero.mca.gvpclient.request.retry.DefaultRetryPolicy;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

/**
 * Registers a device as trusted. The response is read as GvpResponse<Boolean>.
 */
public final class RegisterTrustedDeviceRequest extends TokenRequest<Boolean> {

	/**
	 * Instantiates a new register trusted device request.
	 */
	public RegisterTrustedDeviceRequest() {
		/* Intentionally blank */
	}

	/**
	 * Registers a trusted device, sending the notification token when one is given.
	 *
	 * @param session
	 *            the GVP session
	 * @param trustedDeviceTypeId
	 *            the trusted device type ID
	 * @param trustedDeviceId
	 *            the trusted device ID
	 * @param friendlyName
	 *            the device friendly name
	 * @param notificationToken
	 *            the notification token, skipped when empty
	 */
	public RegisterTrustedDeviceRequest(final GvpSession session, final String trustedDeviceTypeId, final String trustedDeviceId, final String friendlyName, final String notificationToken) {
		// The four-argument constructor runs first and sets path, url and the base parameters. The
		// token is then added on top.
		this(session, trustedDeviceTypeId, trustedDeviceId, friendlyName);
		// TextUtils.isEmpty is true for both null and "", so either one leaves notificationToken
		// out of the request entirely.
		if (!TextUtils.isEmpty(notificationToken)) {
			params.put("notificationToken", notificationToken);
		}
	}

	/**
	 * Registers a trusted device.
	 *
	 * @param session
	 *            the GVP session
	 * @param trustedDeviceTypeId
	 *            the trusted device type ID
	 * @param trustedDeviceId
	 *            the trusted device ID
	 * @param friendlyName
	 *            the device friendly name
	 */
	public RegisterTrustedDeviceRequest(final GvpSession session, final String trustedDeviceTypeId, final String trustedDeviceId, final String friendlyName) {
		super(session);
		path = "RegistrationService.svc/";
		url = "RegisterTrustedDevice";
		params.put("trustedDeviceTypeId", trustedDeviceTypeId);
		params.put("trustedDeviceId", trustedDeviceId);
		params.put("friendlyName", friendlyName);
		// There is no setPriority call here, unlike most requests in this package, so priority
		// stays as the base class sets it.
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
