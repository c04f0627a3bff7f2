/*
 * Builds the call that lists the payment methods for one product and attaches a
 * DefaultRetryPolicy. Its only parameter is the product id, and the reply is decoded as a List of
 * PaymentMethod.
 */
package com.melvero.mca.gvpclient.request.purchase;

import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.model.PaymentMethod;
import com.melvero.mca.gvpclient.request.base.TokenRequest;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.retry.DefaultRetryPolicy;

import java.lang.reflect.Type;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public final class GetAvailablePaymentMethodsRequest extends TokenRequest<List<PaymentMethod>> {

	public GetAvailablePaymentMethodsRequest() {
		super();
	}

	public GetAvailablePaymentMethodsRequest(GvpSession session, long productId) {
		super(session);
		url = "GetAvailablePaymentMethods";
		path = "PurchaseService.svc/";

		params.put("productId", String.valueOf(productId));

		setRetryPolicy(new DefaultRetryPolicy());
	}

	@Override
	public Type getResponseType() {
		// The TypeReference keeps List<PaymentMethod> inside GvpResponse, so Jackson decodes each
		// list element as a PaymentMethod instead of a generic map.
		return new TypeReference<GvpResponse<List<PaymentMethod>>>() {}.getType();
	}
}
