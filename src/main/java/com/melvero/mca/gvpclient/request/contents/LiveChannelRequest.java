/*
 * Requests active LCH channels that do not require a PIN, for the live-channel device types,
 * ordered by contentorder. Field, attribute and relation lists come ready-made from AttributeNames
 * rather than being joined here. deliverResult compacts each returned ItaasLiveChannel, skipping a
 * null or empty page.
 */
package com.melvero.mca.gvpclient.request.contents;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.itaas.ItaasLiveChannel;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.util.AttributeNames;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

/**
 * @see ContentsRequest
 */
public final class LiveChannelRequest extends ContentsRequest<ItaasLiveChannel> {
	
	/**
	 * Same cast and guard as the other channel requests; a payload that is not a paged list throws
	 * ClassCastException.
	 */
	@Override
    public final void deliverResult(Object rawResult) {
		@SuppressWarnings("unchecked")
    	GVPPaginatedList<ItaasLiveChannel> result = (GVPPaginatedList<ItaasLiveChannel>) rawResult;
		if (result != null && result.list != null && result.list.size() > 0) {
			for (ItaasLiveChannel ich : result.list) {
				ItaasLiveChannel.compactChannel(ich);
			}
		}
	}
	

	public LiveChannelRequest() {
	}

	public LiveChannelRequest(GvpConfiguration configuration, int callMode) {
		super(configuration, "LCH", callMode);
		
		params.put("ca_devicetypes", configuration.getCaDeviceTypesForLiveChannels());
		// Filter values go as the literal strings "True" and "False".
		params.put("ca_active", "True");
		params.put("CA_RequiresPin", "False");
		params.put("fields", AttributeNames.getChannelAttributeNames());
		params.put("includeAttributes", AttributeNames.getCustomAttributeNames());
		params.put("includeRelations", AttributeNames.getProductAttributeNames());
		params.put("orderBy", "contentorder");
		
		cacheKey = getDescription();
	}

	@Override
	public final Type getResponseType() {
		return new TypeReference<GvpResponse<GVPPaginatedList<ItaasLiveChannel>>>(){}.getType();
	}

}
