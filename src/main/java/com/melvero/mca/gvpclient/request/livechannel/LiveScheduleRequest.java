/*
 * Builds a live-schedule request against the recommendation service chosen by recommType. The
 * constructor creates a PagedScheduleRequest over the same channels and time range, takes its URL
 * and query parameters, and then adds user, UXR and device parameters. Parsed pages come back
 * through deliverResult, which passes every schedule to ItaasSchedule.compactProgramInfo.
 */
package com.melvero.mca.gvpclient.request.livechannel;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.itaas.ItaasSchedule;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.paged.PagedScheduleRequest;
import com.melvero.mca.gvpclient.request.itaas2.RecommType;
import com.melvero.mca.gvpclient.request.itaas2.UrlPaginatedRequest;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class LiveScheduleRequest extends UrlPaginatedRequest<ItaasSchedule>
{
	private static final String LOG_TAG = "a";

	/**
	 * The cast is unchecked, so a payload that is not a GVPPaginatedList throws
	 * ClassCastException; a null response, a null list or an empty list does nothing.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public final void deliverResult(final Object data)
	{
		final GVPPaginatedList<ItaasSchedule> response = (GVPPaginatedList<ItaasSchedule>) data;
		if (response != null && response.list != null && response.list.size() > 0)
		{
			for (ItaasSchedule currItem : response.list)
			{
				ItaasSchedule.compactProgramInfo(currItem); // NOSONAR
			}
		}

	}

	public LiveScheduleRequest()
	{
		super();
	}

	public LiveScheduleRequest(GvpConfiguration config, RecommType recommType, String UXR, long userId, List<Long> channelIds, long fromTime, long toTime)
	{
		// The superclass gets the channel ids, joined with the "LCH" argument, under the parameter
		// name liveChannelPids.
		super(config, ChannelIdParser.joinIds(channelIds, false, "LCH"), "liveChannelPids");

		PagedScheduleRequest request = new PagedScheduleRequest(config, channelIds, fromTime, toTime);
		this.url = request.getUrl();
		this.serviceName = recommType.value;

		// The header is sent only for a positive userId, so 0 or a negative id sends none; for
		// example, 42 becomes the value "42".
		if (userId > 0)
		{
			this.addHeader("User_Id", userId + "");
		}

		Map<String, String> schedulesParams = request.getParams();
		// The schedule parameters are copied first, so the px_uxr and px_device_type puts below
		// overwrite any keys of the same name.
		params.putAll(schedulesParams);

		params.put("px_uxr", config.buildResourceKey(UXR));
		params.put("px_device_type", String.valueOf(config.deviceType));

		// The cache key is taken last, after the URL, service name, header and every parameter
		// have been set.
		this.cacheKey = getDescription();
	}

	@Override
	public final Type getResponseType()
	{
		// The anonymous TypeReference subclass keeps the full nested generic type at runtime,
		// which a plain class literal cannot do.
		return new TypeReference<GvpResponse<GVPPaginatedList<ItaasSchedule>>>() {}.getType();
	}
}
