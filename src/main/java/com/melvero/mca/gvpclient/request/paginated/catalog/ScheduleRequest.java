/*
 * Requests one page of live schedule entries under a channel node. The constructor fixes the
 * content type to LIVESCHEDULE, then adds cachetime, the Genre relation, a field list, the
 * blackout attributes and the channel map filter, and recomputes cacheKey last. When a result is
 * delivered, each schedule entry has its program info compacted in place.
 */
package com.melvero.mca.gvpclient.request.paginated.catalog;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.itaas.ItaasContentType;
import com.melvero.mca.gvpclient.model.itaas.ItaasSchedule;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

public class ScheduleRequest extends CatalogBaseRequest<GVPPaginatedList<ItaasSchedule>> {

	protected static final String defaultCommercialOffer = null;
	protected static final String defaultSubscriptions = null;
	private static final String logTag = "c";

	public ScheduleRequest() {
		super();
	}

	/**
	 * Runs ItaasSchedule.compactProgramInfo on each entry in place and skips a null object, null
	 * list or empty list. The object is not passed to super.deliverResult.
	 */
	@Override
	public final void deliverResult(Object object) {
		@SuppressWarnings("unchecked")
		GVPPaginatedList<ItaasSchedule> castedObject = ((GVPPaginatedList<ItaasSchedule>)object); 
		if (castedObject != null && castedObject.list != null && castedObject.list.size()>0) {
			for (ItaasSchedule item : castedObject.list) {
				ItaasSchedule.compactProgramInfo(item);
			}
		}
	}

	public ScheduleRequest(GvpConfiguration config, long parentId, String sortBy, String commercialOffer) {
	    // Defaults: no subscriptions filter, first page 0, and a page size of 100.
	    this(config, parentId, sortBy, commercialOffer, defaultSubscriptions, 0, 100);
	}
	
	public ScheduleRequest(GvpConfiguration config, long parentId, String sortBy,
			String commercialOffer, String subscriptions, int pageNum, int limit) {
		// Unlike the catalog requests, callers cannot choose the content types, because the array
		// is built inline with LIVESCHEDULE alone.
		super(config, parentId, 
				new ItaasContentType[]{ItaasContentType.LIVESCHEDULE}, 
				sortBy, commercialOffer, subscriptions, pageNum, limit);

		// Runs before the other params so that cachetime is part of the key computed at the end.
		copyInternal();

		params.put("includeRelations","Genre");
		String[] fields = {
		        "pid", 
		        "title",
	            "Start",
	            "End", 
	            "LiveProgramPid",
	            "liveChannelPid",
	            "ChannelName",
		        "images.Cover",
		        "images.VideoFrame",
		        "images.Banner",
		        "AgeRatingPid",
		        "description",
		        "ForbiddenTechnology",
		        "EpgNetworkDvr",
		        "EpgSerieId",
		        "shortdescription",
		        "title",
		};
		// Replaces any earlier fields value with this list.
		params.put("fields",ChannelIdParser.join(fields));
		
        //include extra attributes
        String[] includedAttributes = { 
            "ca_blackout_target", "ca_blackout_areas"
        };
        params.put("includeAttributes", ChannelIdParser.join(includedAttributes));
        
		// The channel map filter is added after the other params, right before cacheKey is
		// recomputed.
		addChannelMapFilter();
		// Overwrites the base key, which was taken before any schedule-specific params existed.
		this.cacheKey = getDescription();
	}

	@Override
	public final Type getResponseType() {
		return new TypeReference<GvpResponse<GVPPaginatedList<ItaasSchedule>>>(){}.getType();
	}	
}
