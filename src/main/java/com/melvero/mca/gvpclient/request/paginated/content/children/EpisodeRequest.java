/*
 * Requests the episodes under a season id, with a wide field list, relations such as cast, media
 * and subtitles, and device-type and descriptor attributes. The constructor prefixes the id with
 * "SEA" and recomputes cacheKey after the last param. On delivery, the list goes to
 * super.deliverResult before each episode is compacted in place.
 */
package com.melvero.mca.gvpclient.request.paginated.content.children;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.itaas.ItaasEpisode;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

public class EpisodeRequest extends ChildrenBaseRequest<GVPPaginatedList<ItaasEpisode>> {

	private static final String logTag = "a";

	public EpisodeRequest() {
		super();
	}

	/**
	 * The superclass receives the same list object first, and the episodes are compacted only
	 * after that call returns. A null object, null list or empty list skips compaction.
	 */
	@Override
	public final void deliverResult(Object object) {
		@SuppressWarnings("unchecked")
		GVPPaginatedList<ItaasEpisode> castedObject = (GVPPaginatedList<ItaasEpisode>)object;
		super.deliverResult(castedObject);
		if (castedObject != null && castedObject.list != null
				&& castedObject.list.size()>0) {
			for (ItaasEpisode item : castedObject.list) {
				ItaasEpisode.compact(item);
			}
		}
	}

	public EpisodeRequest(GvpConfiguration config, long parentId,
			int limit) {
		// A parentId of 7 gives the id "SEA7" and the URL "content/SEA7/children".
		super(config, "SEA" + parentId, limit);

		String[] fields = {"AgeRatingPid",
				"availableuntil", "CommercializationType", 
				"DefaultLanguageOrders", "description", "distributor", 
				"DistributorId", "duration", "episodenumber", "pid", "publicurl", 
				"SeasonId", "seasonnumber", "SeriesId", "SeriesName", "title", 
				"TransparentProvider", "year" , "isDtp",
				"images.Banner", "images.Cover", "images.LandscapeCover", 
				"images.PortraitArt", "ClosingCreditsStartTime"};
		// This request sets no contentTypes param, so only the id selects which children come
		// back.
		params.put("fields", ChannelIdParser.join(fields));
		
		String[] relations = { "Actor", "Director", "media", "Genre", 
		        "ProductDependencies", "subtitle", "provider"};
		params.put("includeRelations", ChannelIdParser.join(relations));
		
        String[] includeAttributes = { 
            "ca_devicetypes", "CA_DeviceTypes_Qualities", 
            "ca_descriptors"
        };
        
        params.put("includeAttributes", ChannelIdParser.join(includeAttributes));

        // Overwrites the base key, which was taken before fields, relations and attributes were
        // added.
        cacheKey = getDescription();
	}

	@Override
	public final Type getResponseType() {
		return new TypeReference<GvpResponse<GVPPaginatedList<ItaasEpisode>>>(){}.getType();
	}
}
