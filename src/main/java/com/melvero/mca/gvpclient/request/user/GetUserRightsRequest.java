package com.melvero.mca.gvpclient.request.user;

import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.model.UserRight;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.base.PaginatedRequest;
import com.melvero.mca.gvpclient.request.retry.DefaultRetryPolicy;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

/**
 * Fetches the user's rights as a paginated list.
 */
public final class GetUserRightsRequest extends PaginatedRequest<UserRight> {
	
	/**
	 * Instantiates a new gets the user rights request.
	 */
	public GetUserRightsRequest() {
		/* Intentionally blank */
	}
	
	/**
	 * Returns the rights of the user.
	 *
	 * @param session
	 *            the GVP session
	 * @param count
	 *            the number of items to return
	 */
	public GetUserRightsRequest(final GvpSession session, final int count) {
		// Offset is fixed at 0, so only the first count rights are asked for. No constructor takes
		// a later offset.
		super(session, 0, count);
		path = "UserService.svc/";
		url = "GetUserRights";
		setRetryPolicy(new DefaultRetryPolicy());
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Type getResponseType() {
		return new TypeReference<GvpResponse<GVPPaginatedList<UserRight>>>() {}.getType();
	}
	
}
