package com.melvero.mca.gvpclient.request.user;

import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.model.type.PinType;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.base.TokenRequest;
import com.melvero.mca.gvpclient.request.retry.DefaultRetryPolicy;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

/**
 * Enables the PIN of the given type. The PIN value is sent with the request, and the result is
 * read as a Boolean.
 */
public final class EnablePinRequest extends TokenRequest<Boolean> {

	/**
	 * Instantiates a new enable pin request.
	 */
	public EnablePinRequest() {
		/* Intentionally blank */
	}

	/**
	 * Enable the user pin.
	 * 
	 * @param session
	 *            the GVP session
	 * @param pinType
	 *            the pin type
	 * @param pin
	 *            the pin
	 */
	public EnablePinRequest(final GvpSession session, final PinType pinType, final String pin) {
		super(session);
		path = "UserService.svc/";
		url = "EnablePin";
		// Uses the same pinType and pin parameter names as CheckPinRequest and ChangePinRequest.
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
