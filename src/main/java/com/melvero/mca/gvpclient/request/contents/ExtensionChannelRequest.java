/*
 * Fetches CHA content flagged as extension channels, with the PIN and slot attributes, ordered by
 * parent channel, content order and pid, and filtered by the configured device types. It retries
 * through a DelayedRetryPolicy and runs at priority 0. deliverResult compacts each returned
 * ItaasChannel with parentClient, skipping a null or empty page.
 */
package com.melvero.mca.gvpclient.request.contents;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.retry.DelayedRetryPolicy;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

/**
 * @see ContentsRequest
 */
public class ExtensionChannelRequest extends ContentsRequest<ItaasChannel> {
    
    @SuppressWarnings("unused")
    private static final String logTag = "b";
    
    
    @Override
    public final void deliverResult(Object rawResult) {
    	@SuppressWarnings("unchecked")
    	GVPPaginatedList<ItaasChannel> result = (GVPPaginatedList<ItaasChannel>) rawResult;
		if (result != null && result.list != null && result.list.size() > 0) {
			for (ItaasChannel ich : result.list) {
				ItaasChannel.compactChannel(ich, parentClient);
			}
		}
	}
    
    public ExtensionChannelRequest() {
	}
	
	public ExtensionChannelRequest(GvpConfiguration configuration, int callMode) {
		// Unlike the catalog request, no fields param is put here.
		super(configuration, "CHA", callMode);
		
		params.put("ca_isExtension", "True");
		
		String[] includeAttributes = { "CA_RequiresPin", "ca_slots" };
		params.put("includeAttributes", ChannelIdParser.join(includeAttributes));
		
		String[] orderBy = { "parentchannelid", "contentorder", "pid" };
		params.put("orderBy", ChannelIdParser.joinOrderBy(orderBy));
		
		params.put("ca_devicetypes", configuration.getCaDeviceTypes());
		
		setRetryPolicy(new DelayedRetryPolicy(this.parentClient, 250L));
		
		// Recomputed once every param above is in place; the base constructor's earlier key is
		// overwritten.
		cacheKey = getDescription();
		
		setPriority(0);
	}

	@Override
	public final Type getResponseType() {
		return new TypeReference<GvpResponse<GVPPaginatedList<ItaasChannel>>>(){}.getType();
	}

}
