/*
 * Requests CHA content flagged as menus for the configured device types, with title and menutype
 * fields and the child relation. deliverResult is not overridden, so results get the base class's
 * handling; like the catalog and extension requests it retries through DelayedRetryPolicy and runs
 * at priority 0.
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
public final class MenuChannelRequest extends ContentsRequest<ItaasChannel> {

	public MenuChannelRequest() {
	}

	public MenuChannelRequest(GvpConfiguration configuration, int callMode) {
		super(configuration, "CHA", callMode);
		
		params.put("ca_ismenu", "True");
		// A single attribute name is put directly, without going through join.
		params.put("includeAttributes", "ca_devicetypes");
		params.put("ca_devicetypes", configuration.getCaDeviceTypes());
		
		String[] fields = { "title", "menutype" };
		params.put("fields", ChannelIdParser.join(fields));
		
		String[] includeRelations = { "child" };
		params.put("includeRelations", ChannelIdParser.join(includeRelations));
		
		setRetryPolicy(new DelayedRetryPolicy(this.parentClient, 250L));
		
		cacheKey = getDescription();
		
		setPriority(0);
	}

	@Override
	public final Type getResponseType() {
		return new TypeReference<GvpResponse<GVPPaginatedList<ItaasChannel>>>(){}.getType();
	}

}
