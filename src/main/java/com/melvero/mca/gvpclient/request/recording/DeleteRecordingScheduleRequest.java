/*
 * Builds the call that deletes a recording schedule and returns a PVRRecordingSchedule list. It
 * sends the same identifying keys as the cancel request but takes no liveChannelId or
 * seasonNumber. It always sends entireSeries as "false". cacheKey is cleared and null is given to
 * setRetryPolicy.
 */
package com.melvero.mca.gvpclient.request.recording;

import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.model.PVRRecordingSchedule;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.base.TokenRequest;

import java.lang.reflect.Type;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public final class DeleteRecordingScheduleRequest extends TokenRequest<List<PVRRecordingSchedule>> {

	public DeleteRecordingScheduleRequest() {
		super();
	}

	public DeleteRecordingScheduleRequest(GvpSession session, long sceduleId, long programId, String channelId, String recordingScheduleId, long lastModified, long seriesId) {
		super(session);
		path = "NetworkPvrService.svc/";
		url = "DeleteRecordingSchedule";

		params.put("scheduleId", String.valueOf(sceduleId));
		params.put("programId", String.valueOf(programId));
		// As in the cancel request, a null channelId becomes the text "null", whereas a null
		// recordingScheduleId is put as is.
		params.put("channelId", String.valueOf(channelId));
		params.put("seriesId", String.valueOf(seriesId));
		// entireSeries is fixed here, since String.valueOf(false) always yields "false" and no
		// caller argument can change it.
		params.put("entireSeries", String.valueOf(false));
		params.put("recordingScheduleId", recordingScheduleId);
		params.put("lastModified", String.valueOf(lastModified));

		cacheKey = null;
		setRetryPolicy(null);
	}

	@Override
	public Type getResponseType() {
		return new TypeReference<GvpResponse<List<PVRRecordingSchedule>>>() {
		}.getType();
	}
}
