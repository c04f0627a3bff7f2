/*
 * Builds the network-PVR call that lists the recording schedules in one state, decoded as a
 * GVPPaginatedList of PVRRecordingSchedule inside GvpResponse. Paging is fixed rather than passed
 * in, and cacheKey is cleared with null given to setRetryPolicy.
 */
package com.melvero.mca.gvpclient.request.recording;

import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.model.PVRRecordingSchedule;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.model.type.PVRRecordingStateType;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.base.PaginatedRequest;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

public final class GetAllRecordingSchedulesRequest extends PaginatedRequest<PVRRecordingSchedule> {

	public GetAllRecordingSchedulesRequest() {
		super();
	}

	public GetAllRecordingSchedulesRequest(GvpSession session, PVRRecordingStateType status) {
		// Offset 0 and limit 100 are hard-coded, so each request built here asks for at most the
		// first 100 schedules.
		super(session, 0, 100);
		path = "NetworkPvrService.svc/";
		url = "GetAllRecordingSchedules";

		// status is dereferenced, so a null state throws NullPointerException. Its value() is sent
		// as text under the key "state".
		params.put("state", String.valueOf(status.value()));

		cacheKey = null;
		setRetryPolicy(null);
	}

	@Override
	public Type getResponseType() {
		return new TypeReference<GvpResponse<GVPPaginatedList<PVRRecordingSchedule>>>() {
		}.getType();
	}
}
