/*
 * Builds a search limited to live content over the shared search base. The static factory fixes
 * PX_FILTER_LIVE, a field list aimed at schedules, and a single Genre relation. deliverResult
 * passes each returned schedule to ItaasSchedule.compactProgramInfo, and getResponseType declares
 * ItaasSchedule as the item type.
 */
package com.melvero.mca.gvpclient.request.recsearch;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.itaas.ItaasSchedule;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.itaas2.PxFilter;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

public class LiveScheduleSearchRequest extends BaseSearchRequest<ItaasSchedule>
{
	private static final String LOG_TAG = "b";

	/**
	 * The cast is unchecked, so a payload of another class throws ClassCastException; null, a null
	 * list or an empty list is a no-op.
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

	public LiveScheduleSearchRequest()
	{
		super();
	}

	/**
	 * The constructor is private, so the factory decides the filter, fields and relations.
	 */
	private LiveScheduleSearchRequest(GvpConfiguration config, String searchTerm, PxFilter filter, String UXR, long userId, String[] fields, String[] relations, String commercialOffer, String subscriptions, int page)
	{
		super(config, searchTerm, filter, UXR, userId, fields, relations, commercialOffer, subscriptions, page);
	}

	public static LiveScheduleSearchRequest createLiveSchedule(GvpConfiguration config, String searchTerm, String UXR, long userId, String commercialOffer, String subscriptions, int page)
	{
		// This list includes ForbiddenTechnology, which the generic catalog field list does not
		// request.
		String[] fields =
		{ "pid", "title",
		  			"Start", "End", "LiveProgramPid",
		  			"liveChannelPid",
		  			"ChannelName",
		  			"images.Cover", "images.VideoFrame", "images.Banner",
		  	      	"AgeRatingPid", "ForbiddenTechnology" };
	
		String[] relations =
		{ "Genre" };
		// PX_FILTER_LIVE is not NONE, so the base constructor always sends px_filter for this
		// request.
		return new LiveScheduleSearchRequest(config, searchTerm, PxFilter.PX_FILTER_LIVE, UXR, userId, fields, relations, commercialOffer, subscriptions, page);
	}

	@Override
	public final Type getResponseType()
	{
		return new TypeReference<GvpResponse<GVPPaginatedList<ItaasSchedule>>>() {}.getType();
	}
}
