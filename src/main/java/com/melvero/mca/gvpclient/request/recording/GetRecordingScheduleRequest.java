/*
 * Builds the call that fetches one recording schedule by id and decodes a single
 * PVRRecordingSchedule. The id is accepted as any Object and turned into text, and cacheKey is
 * cleared. Unlike the other recording requests, which pass null, it attaches a DelayedRetryPolicy
 * with its no-argument settings.
 */
package com.melvero.mca.gvpclient.request.recording;

import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.model.PVRRecordingSchedule;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.base.TokenRequest;
import com.melvero.mca.gvpclient.request.retry.DelayedRetryPolicy;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

public final class GetRecordingScheduleRequest extends TokenRequest<PVRRecordingSchedule> {

    public GetRecordingScheduleRequest() {
	super();
    }

    public GetRecordingScheduleRequest(GvpSession session, Object recordingScheduleId) {
	super(session);
	path = "NetworkPvrService.svc/";
	url = "GetRecordingSchedule";

	// String.valueOf(Object) uses the id's toString, so a Long 12 becomes "12" and a null id
	// becomes "null".
	params.put("recordingScheduleId", String.valueOf(recordingScheduleId));

	cacheKey = null;
	setRetryPolicy(new DelayedRetryPolicy());
    }

    @Override
    public Type getResponseType() {
	return new TypeReference<GvpResponse<PVRRecordingSchedule>>() {
	}.getType();
    }
}
