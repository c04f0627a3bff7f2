/*
 * Builds a paged request for the user's resume entries. The offset and limit go to the paginated
 * base. The response type nests ResumeData inside GVPPaginatedList inside GvpResponse, so the page
 * wrapper is decoded together with its items.
 */
package com.melvero.mca.gvpclient.request.playback2;

import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.model.ResumeData;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.base.PaginatedRequest;
import com.melvero.mca.gvpclient.request.retry.DelayedRetryPolicy;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

public final class GetUserResumeDataRequest extends PaginatedRequest<ResumeData> {

	public GetUserResumeDataRequest(GvpSession session, int offset, int limit) {
		super(session, offset, limit);

		url = "GetUserResumeData";
		path = "PlaybackService.svc/";

		// Priority 0 and a DelayedRetryPolicy with its no-argument settings are set here. The
		// per-movie request instead passes maxRetries and 250L.
		setPriority(0);
		setRetryPolicy(new DelayedRetryPolicy());
	}

	@Override
	public Type getResponseType() {
		return new TypeReference<GvpResponse<GVPPaginatedList<ResumeData>>>() {}.getType();
	}
}
