/*
 * Requests the live channels under a subscription id. The constructor prefixes the id with "SUB",
 * restricts content to "LCH", asks for logos and icons plus the blackout attributes, applies the
 * channel map filter, and recomputes cacheKey last. On delivery, the list goes to
 * super.deliverResult before each channel is compacted in place.
 */
package com.melvero.mca.gvpclient.request.paginated.content.children;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.itaas.ItaasLiveChannel;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

public class LiveChannelRequest extends ChildrenBaseRequest<GVPPaginatedList<ItaasLiveChannel>> {

	private static final String logTag = "d";


	public LiveChannelRequest() {
		super();
	}

	/**
	 * super.deliverResult sees the list before ItaasLiveChannel.compactChannel runs on each entry.
	 * Null or empty lists skip compaction.
	 */
	@Override
	public final void deliverResult(Object object) {
		@SuppressWarnings("unchecked")
		GVPPaginatedList<ItaasLiveChannel> castedObject = (GVPPaginatedList<ItaasLiveChannel>)object;
		super.deliverResult(castedObject);
		if (castedObject != null && castedObject.list != null
				&& castedObject.list.size()>0) {
			for (ItaasLiveChannel item : castedObject.list) {
				ItaasLiveChannel.compactChannel(item);
			}
		}
	}

	public LiveChannelRequest(GvpConfiguration config, long parentId,
			int limit) {
		super(config, "SUB" + parentId, limit);

		String[] fields = {"pid", "title", "name", 
				"images.Logo", "images.Icon"};
		params.put("fields", ChannelIdParser.join(fields));
		// The content type is a literal string here, while the catalog requests map
		// ItaasContentType constants through value().
		params.put("contentTypes","LCH");
		
        //include extra attributes
        String[] includedAttributes = { 
            "ca_blackout_target", "ca_blackout_areas"
        };
        params.put("includeAttributes", ChannelIdParser.join(includedAttributes));
        
        // Added after every other param so that the cacheKey recomputed next is taken last.
        addChannelMapFilter();
        cacheKey = getDescription();
	}

	@Override
	public final Type getResponseType() {
		return new TypeReference<GvpResponse<GVPPaginatedList<ItaasLiveChannel>>>(){}.getType();
	}
}
