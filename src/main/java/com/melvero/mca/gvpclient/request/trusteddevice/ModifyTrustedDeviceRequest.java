package com.melvero.mca.gvpclient.request.trusteddevice;

import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.base.TokenRequest;
import com.melvero.mca.gvpclient.request.retry.DefaultRetryPolicy;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

/**
 * Updates a trusted device's type ID, device ID, friendly name and enabled flag. The overload that
 * takes a notification token always sends the flag as true.
 */
public final class ModifyTrustedDeviceRequest extends TokenRequest<Boolean> {

	/**
	 * Instantiates a new modify trusted device request.
	 */
	public ModifyTrustedDeviceRequest() {
		/* Intentionally blank */
	}

	/**
	 * Modifies a trusted device, enables it and sets its notification token.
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
	 *            the notification token
	 */
	public ModifyTrustedDeviceRequest(final GvpSession session, final String trustedDeviceTypeId, final String trustedDeviceId, final String friendlyName, final String notificationToken) {
		// Delegates with enabled set to true, so a device given a notification token is always
		// sent as enabled.
		this(session, trustedDeviceTypeId, trustedDeviceId, friendlyName, true);
		// Added after the delegated constructor has filled in the other parameters. No empty check
		// is made here, unlike in RegisterTrustedDeviceRequest.
		params.put("notificationToken", notificationToken);
	}

	/**
	 * Modifies a trusted device.
	 *
	 * @param session
	 *            the GVP session
	 * @param trustedDeviceTypeId
	 *            the trusted device type ID
	 * @param trustedDeviceId
	 *            the trusted device ID
	 * @param friendlyName
	 *            the device friendly name
	 * @param isEnabledForPushNotifications
	 *            the value sent as the enabled flag
	 */
	public ModifyTrustedDeviceRequest(final GvpSession session, final String trustedDeviceTypeId, final String trustedDeviceId, final String friendlyName, final boolean isEnabledForPushNotifications) {
		super(session);
		path = "RegistrationService.svc/";
		url = "ModifyTrustedDevice";
		params.put("trustedDeviceTypeId", trustedDeviceTypeId);
		params.put("trustedDeviceId", trustedDeviceId);
		params.put("friendlyName", friendlyName);
		// The boolean is sent as its text form, "true" or "false".
		params.put("enabled", String.valueOf(isEnabledForPushNotifications));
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
