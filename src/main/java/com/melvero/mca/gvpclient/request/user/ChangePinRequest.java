package com.melvero.mca.gvpclient.request.user;

import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.model.type.PinType;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.base.TokenRequest;
import com.melvero.mca.gvpclient.request.retry.DefaultRetryPolicy;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

/**
 * Replaces the PIN of the given type. The current PIN and the new PIN are both sent in the same
 * request.
 */
public final class ChangePinRequest extends TokenRequest<Boolean> {

	/**
	 * Instantiates a new change pin request.
	 */
	public ChangePinRequest() {
		/* Intentionally blank */
	}

	/**
	 * Change the user pin.
	 * 
	 * @param session
	 *            the GVP session
	 * @param pinType
	 *            the pin type
	 * @param pin
	 *            the pin
	 * @param newPin
	 *            the new pin
	 */
	public ChangePinRequest(final GvpSession session, final PinType pinType, final String pin, final String newPin) {
		super(session);
		path = "UserService.svc/";
		url = "ChangePin";
		// pinType is dereferenced here, so a null pinType throws NullPointerException during
		// construction.
		params.put("pinType", String.valueOf(pinType.value()));
		params.put("pin", pin);
		params.put("newPin", newPin);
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
