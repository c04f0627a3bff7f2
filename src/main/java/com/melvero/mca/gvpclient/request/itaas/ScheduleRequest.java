/*
 * Requests schedule entries by pid with genre relations and programme fields such as start, end
 * and channel ids. It also asks for attributes for programme type, cPVR, channel maps, blackout
 * and descriptors. Each decoded entry is then passed to compactProgramInfo.
 */
package com.melvero.mca.gvpclient.request.itaas;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.itaas.ItaasSchedule;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.lang.reflect.Type;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class ScheduleRequest extends ItaasRequest<List<ItaasSchedule>> {

    @SuppressWarnings("unused")
    private static final String TAG = "e";

    public ScheduleRequest() {
        super();
    }

    public ScheduleRequest(final GvpConfiguration configuration, List<String> pids) {
        super(configuration, pids);

        params.put("includeRelations", "Genre");
        // The field names are passed inline to join; editing this list changes which fields the
        // query names.
        params.put("fields", ChannelIdParser.join("AgeRatingPid", "ChannelName", "description", "End", "EpgNetworkDvr", "EpgSerieId", "liveChannelPid", "LiveProgramPid", "pid", "shortdescription", "Start", "title", "images.VideoFrame", "images.Banner", "AgeRatingPid", "seasonnumber", "ForbiddenTechnology"));
        params.put("includeAttributes", ChannelIdParser.join("CA_ProgramTypeId", "CA_CpvrDisable", "CA_ChannelMaps", "ca_blackout_target", "ca_blackout_areas", "ca_descriptors"));

        cacheKey = getDescription();
    }

    @Override
    public final Type getResponseType() {
        return new TypeReference<GvpResponse<List<ItaasSchedule>>>(){}.getType();
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void deliverResult(Object result) {
        // The unchecked cast only checks for a List. A null or empty list is skipped, and each
        // remaining entry goes through compactProgramInfo, whose return value is ignored.
        List<ItaasSchedule> data = (List<ItaasSchedule>) result;

        if(data != null && data.size() > 0) {
            for (ItaasSchedule schedule : data) {
                ItaasSchedule.compactProgramInfo(schedule);
            }
        }
    }
}
