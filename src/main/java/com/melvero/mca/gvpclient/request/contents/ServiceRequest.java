/*
 * Requests CHA content flagged with ca_isservicetype, asking for title, pid and the banner image,
 * and maps it to ItaasService. On delivery each service is passed to ItaasService.compactService,
 * but only when the page and its list are non-null and non-empty.
 */
package com.melvero.mca.gvpclient.request.contents;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.itaas.ItaasService;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

/**
 * @see ContentsRequest
 */
public class ServiceRequest extends ContentsRequest<ItaasService> {
	
	@SuppressWarnings("unused")
	private static final String logTag = "i";

    @Override
    public final void deliverResult(Object rawResult) {
    	@SuppressWarnings("unchecked")
    	GVPPaginatedList<ItaasService> result = (GVPPaginatedList<ItaasService>) rawResult;
		if (result != null && result.list != null && result.list.size() > 0) {
			for (ItaasService itaasService : result.list) {
				ItaasService.compactService(itaasService);
			}
		}
	}
    
    public ServiceRequest() {
	}
	
	/**
	 * No device-type filter, retry policy or priority is set, unlike the channel requests built on
	 * the same CHA type.
	 */
	public ServiceRequest(GvpConfiguration configuration, int callMode) {
		super(configuration, "CHA", callMode);
		
		params.put("ca_isservicetype", "True");
		
		String[] fields = { "title", "pid", "images.Banner" };
		params.put("fields", ChannelIdParser.join(fields));
		
		// Overwrites the base key after the two params above are added.
		cacheKey = getDescription();
	}

	@Override
	public final Type getResponseType() {
		return new TypeReference<GvpResponse<GVPPaginatedList<ItaasService>>>(){}.getType();
	}

}
