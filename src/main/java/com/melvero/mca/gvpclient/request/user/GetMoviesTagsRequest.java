package com.melvero.mca.gvpclient.request.user;

import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.model.MovieTag;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.model.type.TagType;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.base.PaginatedRequest;
import com.melvero.mca.gvpclient.request.retry.DefaultRetryPolicy;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

/**
 * Paged request for movie tags. offset and count are passed to PaginatedRequest, and the body is
 * read as GvpResponse<GVPPaginatedList<MovieTag>>.
 */
public final class GetMoviesTagsRequest extends PaginatedRequest<MovieTag> {

	/**
	 * Instantiates a new gets the movies tags request.
	 */
	public GetMoviesTagsRequest() {
		/* Intentionally blank */
	}

	/**
	 * Gets the movie tags.
	 *
	 * @param session
	 *            the GVP session
	 * @param tagType
	 *            the tag types
	 * @param offset
	 *            the offset
	 * @param count
	 *            the number of items to return
	 */
	public GetMoviesTagsRequest(final GvpSession session, final TagType[] tagType, final int offset, final int count) {
		super(session, offset, count);
		path = "UserService.svc/";
		url = "GetMoviesTags";
		// All tag types are joined into one tagType value, so a single call covers every type in
		// the array.
		params.put("tagType", ChannelIdParser.join(tagType));
		setRetryPolicy(new DefaultRetryPolicy());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Type getResponseType() {
		return new TypeReference<GvpResponse<GVPPaginatedList<MovieTag>>>() {}.getType();
	}

}
