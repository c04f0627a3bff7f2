package com.melvero.mca.gvpclient.request.user;

import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.model.CurrentEpisode;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.base.TokenRequest;
import com.melvero.mca.gvpclient.request.retry.DefaultRetryPolicy;

import java.lang.reflect.Type;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * Fetches the user's current episodes as a plain List rather than a paginated one, with no offset
 * or count parameters.
 */
public final class GetCurrentEpisodesForUsersRequest extends TokenRequest<List<CurrentEpisode>> {
	
	/**
	 * Instantiates a new gets the current episodes for users request.
	 */
	public GetCurrentEpisodesForUsersRequest() {
		/* Intentionally blank */
	}
	
	/**
	 * Fetches the user's current episodes.
	 * 
	 * @param session
	 *            the GVP session
	 */
	public GetCurrentEpisodesForUsersRequest(final GvpSession session) {
		super(session);
		path = "UserService.svc/";
		url = "GetCurrentEpisodesForUsers";
		// Sends no parameters of its own and does not set a priority.
		setRetryPolicy(new DefaultRetryPolicy());
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Type getResponseType() {
		return new TypeReference<GvpResponse<List<CurrentEpisode>>>() {}.getType();
	}
	
}
