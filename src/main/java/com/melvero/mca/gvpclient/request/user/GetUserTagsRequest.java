/*
 * Builds a paginated UserService.svc/GetUserTags call for the first 100 of the user's tags,
 * restricted to non-adult items. The tag types and movie types arrive as arrays and are each
 * joined by ChannelIdParser into one parameter value. getResponseType makes the reply deserialize
 * as a GvpResponse holding a GVPPaginatedList of UserTag.
 */
package com.melvero.mca.gvpclient.request.user;

import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.model.UserTag;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.model.type.AdultFilterType;
import com.melvero.mca.gvpclient.model.type.MovieType;
import com.melvero.mca.gvpclient.model.type.TagType;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.base.PaginatedRequest;
import com.melvero.mca.gvpclient.request.retry.DelayedRetryPolicy;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

public final class GetUserTagsRequest extends PaginatedRequest<UserTag> {

	/**
	 * Instantiates a new gets the user tags request.
	 */
	public GetUserTagsRequest() {
		/* Intentionally blank */
	}

	/**
	 * Gets the user's non-adult tags.
	 *
	 * @param session
	 *            the GVP session
	 * @param tagType
	 *            the tag types
	 * @param movieType
	 *            the type filter
	 */
	public GetUserTagsRequest(final GvpSession session, final TagType[] tagType, final MovieType[] movieType) {
		// Offset 0 and count 100 are fixed, so callers cannot page past the first 100 tags with
		// this constructor.
		super(session, 0, 100);
		path = "UserService.svc/";
		url = "GetUserTags";
		setPriority(0);
		// Each array becomes a single string through ChannelIdParser.join, while adultFilter stays
		// fixed to the non-adult value whatever the arrays hold.
		params.put("tagType", ChannelIdParser.join(tagType));
		params.put("typeFilter", ChannelIdParser.join(movieType));
		params.put("adultFilter", String.valueOf(AdultFilterType.NONADULTONLY.value()));
		// Same retry setup as TagProductRequest and UntagProductRequest: the inherited maxRetries
		// with 250L.
		setRetryPolicy(new DelayedRetryPolicy(maxRetries, 250L));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Type getResponseType() {
		return new TypeReference<GvpResponse<GVPPaginatedList<UserTag>>>() {}.getType();
	}

}
