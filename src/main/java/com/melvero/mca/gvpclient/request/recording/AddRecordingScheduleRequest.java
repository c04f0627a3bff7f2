/*
 * Builds the network-PVR call that adds a recording schedule from eight numeric and boolean
 * values, and decodes a list of PVRRecordingSchedule entries. The constructor clears cacheKey and
 * passes null to setRetryPolicy instead of a policy object.
 */
package com.melvero.mca.gvpclient.request.recording;

import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.model.PVRRecordingSchedule;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.base.TokenRequest;

import java.lang.reflect.Type;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public final class AddRecordingScheduleRequest extends TokenRequest<List<PVRRecordingSchedule>> {

    public AddRecordingScheduleRequest() {
	super();
    }

    public AddRecordingScheduleRequest(GvpSession session, long sceduleId, long programId, long channelId, long channelNumber, long seriesId, boolean entireSeries, long liveChannelId, long seasonNumber) {
	super(session);
	path = "NetworkPvrService.svc/";
	url = "AddRecordingSchedule";

	// The argument sceduleId is sent under the key "scheduleId". Every value goes through
	// String.valueOf, so all eight keys are always present. There is no sentinel test like the -1
	// check on seasonNumber in CancelRecordingScheduleRequest.
	params.put("scheduleId", String.valueOf(sceduleId));
	params.put("programId", String.valueOf(programId));
	params.put("channelId", String.valueOf(channelId));
	params.put("channelNumber", String.valueOf(channelNumber));
	params.put("seriesId", String.valueOf(seriesId));
	// The boolean becomes the text "true" or "false".
	params.put("entireSeries", String.valueOf(entireSeries));
	params.put("liveChannelId", String.valueOf(liveChannelId));
	params.put("seasonNumber", String.valueOf(seasonNumber));

	// The playback and purchase requests leave cacheKey untouched and attach a real retry policy;
	// this request clears the key and gives null to setRetryPolicy.
	cacheKey = null;
	setRetryPolicy(null);
    }

    @Override
    public Type getResponseType() {
	return new TypeReference<GvpResponse<List<PVRRecordingSchedule>>>() {
	}.getType();
    }
}
