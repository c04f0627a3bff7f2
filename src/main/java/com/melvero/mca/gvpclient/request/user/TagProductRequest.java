package com.melvero.mca.gvpclient.request.user;

import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.model.SimpleItem;
import com.melvero.mca.gvpclient.model.type.ProductType;
import com.melvero.mca.gvpclient.model.type.TagType;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.base.TokenRequest;
import com.melvero.mca.gvpclient.request.retry.DelayedRetryPolicy;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

/**
 * Tags a product and returns the resulting SimpleItem. Retries use a 250L delay.
 */
public final class TagProductRequest extends TokenRequest<SimpleItem> {

	/**
	 * Instantiates a new tag product request.
	 */
	public TagProductRequest() {
		/* Intentionally blank */
	}
	
	/**
	 * Tags a product.
	 * 
	 * @param session
	 *            the GVP session
	 * @param productType
	 *            the product type
	 * @param productId
	 *            the product ID
	 * @param tagType
	 *            the tag
	 * @param tagValue
	 *            the tag value
	 */
	public TagProductRequest(final GvpSession session, final ProductType productType, long productId, final TagType tagType, final Object tagValue) {
		super(session);
		path = "UserService.svc/";
		url = "TagProduct";
		// productType and tagType are dereferenced, so a null in either one throws
		// NullPointerException during construction.
		params.put("productType", String.valueOf(productType.value()));
		params.put("productId", String.valueOf(productId));
		params.put("tagType", String.valueOf(tagType.value()));
		// tagValue may be any Object. String.valueOf turns null into the text "null" and otherwise
		// uses toString; for example, Boolean.TRUE becomes "true".
		params.put("tagValue", String.valueOf(tagValue));
		setPriority(0);
		setRetryPolicy(new DelayedRetryPolicy(maxRetries, 250L));
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Type getResponseType() {
		return new TypeReference<GvpResponse<SimpleItem>>() {}.getType();
	}
	
}
