/*
 * Builds the purchase-service call that cancels a product and decodes the reply as a
 * CancelProduct. The product id and the product type's value() are always sent, and the PIN only
 * when present. A DefaultRetryPolicy is attached.
 */
package com.melvero.mca.gvpclient.request.purchase;

import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.model.CancelProduct;
import com.melvero.mca.gvpclient.model.type.ProductType;
import com.melvero.mca.gvpclient.request.base.TokenRequest;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.retry.DefaultRetryPolicy;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

public final class CancelProductRequest extends TokenRequest<CancelProduct> {

	public CancelProductRequest() {
		super();
	}

	public CancelProductRequest(GvpSession session, long productId, ProductType productTypeId, String pin) {

		super(session);
		url = "CancelProduct";
		path = "PurchaseService.svc/";

		params.put("productId", String.valueOf(productId));
		// productTypeId is dereferenced here, so passing null throws NullPointerException before
		// the request is complete.
		params.put("productTypeId", String.valueOf(productTypeId.value()));

		// A null or empty pin is left out of params rather than sent.
		if (pin != null && !pin.equals("")) {
			params.put("pin", pin);
		}

		setRetryPolicy(new DefaultRetryPolicy());
	}

	@Override
	public Type getResponseType() {
		return new TypeReference<GvpResponse<CancelProduct>>() {}.getType();
	}
}
