/*
 * Builds the call that lists the pricing models for a product and decodes the reply as a List of
 * PricingModel. Unlike CancelProductRequest, it takes the product type as a raw long and sends it
 * as decimal text, with no enum involved.
 */
package com.melvero.mca.gvpclient.request.purchase;

import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.model.PricingModel;
import com.melvero.mca.gvpclient.request.base.TokenRequest;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.retry.DefaultRetryPolicy;

import java.lang.reflect.Type;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public final class GetAvailablePricingModelsRequest extends TokenRequest<List<PricingModel>> {

	public GetAvailablePricingModelsRequest() {
		super();
	}

	public GetAvailablePricingModelsRequest(GvpSession session, long productId, long productTypeId) {

		super(session);
		url = "GetAvailablePricingModels";
		path = "PurchaseService.svc/";

		// Both ids go out as decimal text, for example productId 15 and productTypeId 2 become
		// "15" and "2".
		params.put("productId", String.valueOf(productId));
		params.put("productTypeId", String.valueOf(productTypeId));

		setRetryPolicy(new DefaultRetryPolicy());
	}

	@Override
	public Type getResponseType() {
		return new TypeReference<GvpResponse<List<PricingModel>>>() {}.getType();
	}
}
