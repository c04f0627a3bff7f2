package com.melvero.mca.gvpclient.request.trusteddevice;

import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.base.TokenRequest;
import com.melvero.mca.gvpclient.request.retry.DefaultRetryPolicy;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

/**
 * Changes the user's password. Both the current and the new password are added as request
 * parameters, and the response is read as GvpResponse<Boolean>.
 */
public final class ChangePasswordRequest extends TokenRequest<Boolean> {

	/**
	 * Instantiates a new change password request.
	 */
	public ChangePasswordRequest() {
		/* Intentionally blank */
	}

	/**
	 * Changes the user's password.
	 *
	 * @param session
	 *            the GVP session
	 * @param currentPassword
	 *            the current password
	 * @param newPassword
	 *            the new password
	 */
	public ChangePasswordRequest(final GvpSession session, final String currentPassword, final String newPassword) {
		super(session);
		path = "RegistrationService.svc/";
		url = "ChangePassword";
		// Only request in this package that sets method itself; the others leave it as the base
		// class has it.
		method = "POST";
		params.put("currentPassword", currentPassword);
		params.put("newPassword", newPassword);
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
