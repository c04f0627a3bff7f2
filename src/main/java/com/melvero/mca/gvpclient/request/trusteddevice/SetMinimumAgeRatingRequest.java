package com.melvero.mca.gvpclient.request.trusteddevice;

import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.base.TokenRequest;
import com.melvero.mca.gvpclient.request.retry.DefaultRetryPolicy;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

/**
 * Sets the minimum age rating for this device type. The PIN is sent with the request, and no
 * setPriority call is made.
 */
public final class SetMinimumAgeRatingRequest extends TokenRequest<Boolean> {

	/**
	 * Instantiates a new sets the minimum age rating request.
	 */
	public SetMinimumAgeRatingRequest() {
		/* Intentionally blank */
	}

	/**
	 * Sets the minimum age rating; the PIN code is sent along.
	 *
	 * @param session
	 *            the GVP session
	 * @param ageRatingId
	 *            the age rating ID
	 * @param pin
	 *            the pin
	 */
	public SetMinimumAgeRatingRequest(final GvpSession session, final int ageRatingId, final String pin) {
		super(session);
		path = "RegistrationService.svc/";
		url = "SetMinimumAgeRating";
		params.put("deviceType", String.valueOf(parentClient.deviceType));
		// The int is sent as decimal text; for example, ageRatingId 18 becomes "18".
		params.put("ageRatingId", String.valueOf(ageRatingId));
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
