/*
 * Requests LCH content restricted to a catch-up device type and the channel map filter, with pid,
 * logo, icon and CallLetter fields. deliverResult passes each returned ItaasLiveChannel to
 * ItaasLiveChannel.compactChannel; unlike the CHA channel requests, no client is passed along.
 */
package com.melvero.mca.gvpclient.request.contents;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.itaas.ItaasLiveChannel;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.lang.reflect.Type;
import java.util.Arrays;

import org.codehaus.jackson.type.TypeReference;

/**
 * @see ContentsRequest
 */
public final class LiveChannelCatchupRequest extends ContentsRequest<ItaasLiveChannel> {
	
	/**
	 * A null page, null list or empty list means nothing is compacted; a payload of another type
	 * fails the cast.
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
	

	public LiveChannelCatchupRequest() {
	}

	public LiveChannelCatchupRequest(GvpConfiguration configuration, int callMode) {
		super(configuration, Arrays.asList("LCH"), callMode);
		
		// Appends the suffix to the configured device type, e.g. a deviceType of "tv" yields
		// "tv_1".
		String caDeviceTypesForCatchUp = configuration.deviceType + "_1";
		params.put("ca_devicetypes_iscatchup", caDeviceTypesForCatchUp);

		String[] fields = { "pid", "images.Logo", "images.Icon", "CallLetter" };
		params.put("fields", ChannelIdParser.join(fields));

		// Called before cacheKey is recomputed below.
		addChannelMapFilter();
		
		cacheKey = getDescription();
	}

	@Override
	public final Type getResponseType() {
		return new TypeReference<GvpResponse<GVPPaginatedList<ItaasLiveChannel>>>(){}.getType();
	}

}
