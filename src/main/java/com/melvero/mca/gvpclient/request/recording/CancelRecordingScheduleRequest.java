/*
 * Builds the call that cancels a recording schedule and decodes the resulting PVRRecordingSchedule
 * list. The schedule is identified by schedule, program, channel and recording-schedule ids, plus
 * a lastModified value and series details. cacheKey is cleared and setRetryPolicy receives null.
 */
package com.melvero.mca.gvpclient.request.recording;

import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.model.PVRRecordingSchedule;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.base.TokenRequest;

import java.lang.reflect.Type;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public final class CancelRecordingScheduleRequest extends TokenRequest<List<PVRRecordingSchedule>> {

    public CancelRecordingScheduleRequest() {
	super();
    }

    public CancelRecordingScheduleRequest(GvpSession session, long sceduleId, long programId, String channelId, String recordingScheduleId, long lastModified, long seriesId, boolean entireSeries, long liveChannelId, long seasonNumber) {
	super(session);
	path = "NetworkPvrService.svc/";
	url = "CancelRecordingSchedule";

	params.put("scheduleId", String.valueOf(sceduleId));
	params.put("programId", String.valueOf(programId));
	// channelId is a String passed to String.valueOf(Object), so a null channelId is sent as the
	// text "null". recordingScheduleId below is put directly, without that conversion.
	params.put("channelId", String.valueOf(channelId));
	params.put("seriesId", String.valueOf(seriesId));
	params.put("entireSeries", String.valueOf(entireSeries));
	params.put("recordingScheduleId", recordingScheduleId);
	params.put("lastModified", String.valueOf(lastModified));
	params.put("liveChannelId", String.valueOf(liveChannelId));
	// Only exactly -1 leaves seasonNumber out. A value of 3 sends "3", and -2 still sends "-2".
	if (seasonNumber != -1)
	    params.put("seasonNumber", String.valueOf(seasonNumber));
	cacheKey = null;
	setRetryPolicy(null);
    }

    @Override
    public Type getResponseType() {
	return new TypeReference<GvpResponse<List<PVRRecordingSchedule>>>() {
	}.getType();
    }
}
