package com.melvero.mca.gvpclient.request.user;

import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.model.type.PinType;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.base.TokenRequest;
import com.melvero.mca.gvpclient.request.retry.DefaultRetryPolicy;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

/**
 * Changes the PIN of the given type during first use. Only the type and a fixed flag are sent,
 * with no PIN values.
 */
public final class ChangePinFirstUseRequest extends TokenRequest<Boolean> {

	/**
	 * Instantiates a new change pin first use request.
	 */
	public ChangePinFirstUseRequest() {
		/* Intentionally blank */
	}

	/**
	 * Change the user pin during first use.
	 * 
	 * @param session
	 *            the GVP session
	 * @param pinType
	 *            the pin type
	 */
	public ChangePinFirstUseRequest(final GvpSession session, final PinType pinType) {
		super(session);
		path = "UserService.svc/";
		url = "ChangePinFirstUse";
		// pinType must not be null, because value() is called on it directly.
		params.put("pinType", String.valueOf(pinType.value()));
		// "value" is always sent as "false"; callers cannot change it.
		params.put("value", String.valueOf(false));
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
