/*
 * Requests the seasons under a series id, with episode, media and ProductDependencies relations
 * and device-type attributes. The id is prefixed with "SER", and cacheKey is recomputed after the
 * params. On delivery, the list goes to super.deliverResult before each season is compacted in
 * place.
 */
package com.melvero.mca.gvpclient.request.paginated.content.children;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.itaas.ItaasSeason;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

public class SeasonRequest extends ChildrenBaseRequest<GVPPaginatedList<ItaasSeason>> {
	private static final String logTag = "c";

	public SeasonRequest() {
		super();
	}

	/**
	 * The superclass gets the list first, and each season is compacted afterwards. A null object,
	 * null list or empty list is left alone.
	 */
	@Override
	public final void deliverResult(Object object) {
		@SuppressWarnings("unchecked")
		GVPPaginatedList<ItaasSeason> castedObject = (GVPPaginatedList<ItaasSeason>)object;
		super.deliverResult(castedObject);
		if (castedObject != null && castedObject.list != null
				&& castedObject.list.size()>0) {
			for (ItaasSeason item : castedObject.list) {
				ItaasSeason.compact(item);
			}
		}
	}

	public SeasonRequest(GvpConfiguration config, long parentId,
			int limit) {
		// A parentId of 3 gives "content/SER3/children". No fields or contentTypes params are set
		// here.
		super(config, "SER" + parentId, limit);
        String[] includeAttributes = { 
                "ca_devicetypes", "CA_DeviceTypes_Qualities"
            };
	      params.put("includeAttributes", ChannelIdParser.join(includeAttributes));
	      String[] includeRelations = { 
	                "episode", "media", "ProductDependencies"
	            };
        params.put("includeRelations", ChannelIdParser.join(includeRelations));

		// Overwrites the base key, which predates the attribute and relation params.
		cacheKey = getDescription();
	}

	@Override
	public final Type getResponseType() {
		return new TypeReference<GvpResponse<GVPPaginatedList<ItaasSeason>>>(){}.getType();
	}
}
