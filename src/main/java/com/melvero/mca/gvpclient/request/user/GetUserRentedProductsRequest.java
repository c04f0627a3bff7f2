/*
 * Builds a paginated UserService.svc/GetUserRentedProducts call for the session's rented products,
 * filtered to non-adult movies and sorted by rental expiration date. The constructor fixes every
 * query parameter, so callers supply only the session, and getResponseType makes the reply
 * deserialize as a GvpResponse holding a GVPPaginatedList of Product.
 */
package com.melvero.mca.gvpclient.request.user;

import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.model.Product;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.model.type.AdultFilterType;
import com.melvero.mca.gvpclient.model.type.MovieSortType;
import com.melvero.mca.gvpclient.model.type.ProductType;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.base.PaginatedRequest;
import com.melvero.mca.gvpclient.request.retry.DelayedRetryPolicy;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

@Deprecated
public final class GetUserRentedProductsRequest extends PaginatedRequest<Product> {

	/**
	 * Instantiates a new gets the user rented products request.
	 */
	public GetUserRentedProductsRequest() {
		/* Intentionally blank */
	}

	/**
	 * Returns the user's rented non-adult movies, sorted by rental expiration date.
	 *
	 * @param session
	 *            the GVP session
	 */
	public GetUserRentedProductsRequest(final GvpSession session) {
		// Offset 0 and count 100 are fixed, so only the first page of up to 100 items is
		// requested, and no constructor accepts another window.
		super(session, 0, 100);
		path = "UserService.svc/";
		url = "GetUserRentedProducts";
		params.put("adultFilter", String.valueOf(AdultFilterType.NONADULTONLY.value()));
		params.put("sort", String.valueOf(MovieSortType.EXPIRATION_DATE_RENTAL_ONLY.value()));
		params.put("typeFilter", String.valueOf(ProductType.MOVIE.value()));
		setPriority(0);
		// Uses DelayedRetryPolicy with the inherited maxRetries and 250L instead of
		// DefaultRetryPolicy.
		setRetryPolicy(new DelayedRetryPolicy(maxRetries, 250L));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Type getResponseType() {
		return new TypeReference<GvpResponse<GVPPaginatedList<Product>>>() {}.getType();
	}
}
