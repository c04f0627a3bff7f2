package com.melvero.mca.gvpclient.request.user;

import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.model.type.PinType;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.base.TokenRequest;
import com.melvero.mca.gvpclient.request.retry.DefaultRetryPolicy;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

/**
 * Asks whether a PIN of the given type matches. The result comes back as GvpResponse<Boolean>.
 */
public final class CheckPinRequest extends TokenRequest<Boolean> {

	/**
	 * Instantiates a new check pin request.
	 */
	public CheckPinRequest() {
		/* Intentionally blank */
	}

	/**
	 * Validate the user pin.
	 * 
	 * @param session
	 *            the GVP session
	 * @param pinType
	 *            the pin type
	 * @param pin
	 *            the pin value to be checked
	 */
	public CheckPinRequest(final GvpSession session, final PinType pinType, final String pin) {
		super(session);
		path = "UserService.svc/";
		url = "CheckPin";
		// pinType.value() is sent as decimal text. A null pinType throws NullPointerException
		// during construction.
		params.put("pinType", String.valueOf(pinType.value()));
		params.put("pin", pin);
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
