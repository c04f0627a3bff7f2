/*
 * Builds a schedule search on REC_SEARCH from the URL and parameters of the search-package
 * LiveScheduleSearchRequest. After copying them, the constructor adds user, UXR and device values,
 * plus an optional personal order and an optional filter. deliverResult passes each schedule to
 * ItaasSchedule.compactProgramInfo.
 */
package com.melvero.mca.gvpclient.request.recsearch;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.itaas.ItaasSchedule;
import com.melvero.mca.gvpclient.model.itaas.ItaasSortType;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.search.LiveScheduleSearchRequest;
import com.melvero.mca.gvpclient.request.itaas2.PaginatedListRequest;
import com.melvero.mca.gvpclient.request.itaas2.PxFilter;
import com.melvero.mca.gvpclient.request.itaas2.RecommType;

import java.lang.reflect.Type;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class ScheduleSearchRequest extends PaginatedListRequest<ItaasSchedule>
{
	private static final String LOG_TAG = "g";

	@SuppressWarnings("unchecked")
	@Override
	public final void deliverResult(final Object data)
	{
		// The cast is unchecked, so a payload of another class throws ClassCastException; null or
		// empty lists are skipped.
		final GVPPaginatedList<ItaasSchedule> response = (GVPPaginatedList<ItaasSchedule>) data;
		if (response != null && response.list != null && response.list.size() > 0)
		{
			for (ItaasSchedule i : response.list)
			{
				ItaasSchedule.compactProgramInfo(i); // NOSONAR
			}
		}
	}

	public ScheduleSearchRequest()
	{
		super();
	}

	public ScheduleSearchRequest(GvpConfiguration config, String term, String sort, String[] fields, boolean reverse, PxFilter filter, String UXR, long userId, String commercialOffer, String subscriptions, int limit, int offset)
	{
		super(config);
		// The single-type import makes this the request.search class, not the
		// LiveScheduleSearchRequest in this package, which has only a private constructor.
		LiveScheduleSearchRequest liveScheduleSearchRequest = new LiveScheduleSearchRequest(config, term, sort, fields, reverse, commercialOffer, subscriptions, limit, offset);
		this.url = liveScheduleSearchRequest.getUrl();
		this.serviceName = RecommType.REC_SEARCH.value;

		if (userId > 0)
		{
			this.addHeader("User_Id", userId + "");
		}
		Map<String, String> genericParams = liveScheduleSearchRequest.getParams();
		// The helper parameters go in first, so every put below overwrites keys of the same name
		// from the helper.
		params.putAll(genericParams);

		params.put("px_uxr", config.buildResourceKey(UXR));
		params.put("px_device_type", String.valueOf(config.deviceType));

		// The sort value is passed on as px_order only when it equals the PERSONAL value ignoring
		// case, and it keeps the caller's casing.
		if (sort != null && sort.toLowerCase().equals(ItaasSortType.PERSONAL.value().toLowerCase()))
		{
			params.put("px_order", sort);
		}

		// A null filter or PX_FILTER_NONE adds no px_filter, so the search stays unfiltered at
		// this level.
		if (filter != null && filter != PxFilter.PX_FILTER_NONE)
		{
			params.put("px_filter", filter.value + "");
		}

		this.cacheKey = getDescription();
	}

	@Override
	public final Type getResponseType()
	{
		return new TypeReference<GvpResponse<GVPPaginatedList<ItaasSchedule>>>() {}.getType();
	}

}
