package com.melvero.mca.gvpclient.request.user;

import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.model.type.ProductType;
import com.melvero.mca.gvpclient.model.type.TagType;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.base.TokenRequest;
import com.melvero.mca.gvpclient.request.retry.DelayedRetryPolicy;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

/**
 * Removes one tag type from a product. Unlike TagProductRequest, no tag value is sent, and the
 * result is a Boolean.
 */
public final class UntagProductRequest extends TokenRequest<Boolean> {

	/**
	 * Instantiates a new untag product request.
	 */
	public UntagProductRequest() {
		/* Intentionally blank */
	}

	/**
	 * Removes a tag from a product.
	 * 
	 * @param session
	 *            the GVP session
	 * @param productType
	 *            the product type
	 * @param productId
	 *            the product ID
	 * @param tagType
	 *            the tag
	 */
	public UntagProductRequest(final GvpSession session, final ProductType productType, long productId, final TagType tagType) {
		super(session);
		path = "UserService.svc/";
		url = "UntagProduct";
		params.put("productType", String.valueOf(productType.value()));
		// productId is a primitive long sent as decimal text, so 12345 becomes "12345"; it cannot
		// be null.
		params.put("productId", String.valueOf(productId));
		params.put("tagType", String.valueOf(tagType.value()));
		setPriority(0);
		setRetryPolicy(new DelayedRetryPolicy(maxRetries, 250L));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Type getResponseType() {
		return new TypeReference<GvpResponse<Boolean>>() {}.getType();
	}

}
