/*
 * Builds the purchase-service call that buys a product under a chosen pricing model and payment
 * type, decoding a PurchaseResponse. The four identifying values are always sent as text, the PIN
 * is optional, and a DefaultRetryPolicy is attached.
 */
package com.melvero.mca.gvpclient.request.purchase;

import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.model.PurchaseResponse;
import com.melvero.mca.gvpclient.model.type.PaymentType;
import com.melvero.mca.gvpclient.model.type.ProductType;
import com.melvero.mca.gvpclient.request.base.TokenRequest;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.retry.DefaultRetryPolicy;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

public final class CreatePurchaseRequest extends TokenRequest<PurchaseResponse> {

	public CreatePurchaseRequest() {
		super();
	}

	public CreatePurchaseRequest(GvpSession session, long productId, long pricingModelId, PaymentType paymentType, ProductType productType, String pin) {

		super(session);
		url = "CreatePurchase";
		path = "PurchaseService.svc/";

		params.put("productId", String.valueOf(productId));
		params.put("pricingModelId", String.valueOf(pricingModelId));
		// Both enums are sent through their value() results, so a null paymentType or productType
		// throws NullPointerException here.
		params.put("paymentType", String.valueOf(paymentType.value()));
		params.put("productType", String.valueOf(productType.value()));

		// Same PIN rule as cancelling: with null or "" the pin key is absent.
		if (pin != null && !pin.equals("")) {
			params.put("pin", pin);
		}

		setRetryPolicy(new DefaultRetryPolicy());
	}

	@Override
	public Type getResponseType() {
		return new TypeReference<GvpResponse<PurchaseResponse>>() {
		}.getType();
	}
}
