/*
 * Requests CMP content from contents/all, limited to the pid and the icon and logo images, typed
 * as a paged list of ItaasCompanyProducer.
 */
package com.melvero.mca.gvpclient.request.contents;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.itaas.ItaasCompanyProducer;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.lang.reflect.Type;
import java.util.Arrays;

import org.codehaus.jackson.type.TypeReference;

/**
 * @see ContentsRequest
 */
public class CompanyProducerRequest extends ContentsRequest<ItaasCompanyProducer> {
	
	@SuppressWarnings("unused")
	private static final String logTag = "c";
	
	
    public CompanyProducerRequest() {
	}
	
	public CompanyProducerRequest(GvpConfiguration configuration, int callMode) {
		// The single type code goes through the list constructor, which joins it into contentTypes
		// just as the single-string form would.
		super(configuration, Arrays.asList("CMP"), callMode);
		
		String[] fields = { "pid", "images.Icon", "images.Logo" };
		params.put("fields", ChannelIdParser.join(fields));
		
		// Taken again after fields is put, overwriting the key the base constructor set.
		cacheKey = getDescription();
	}

	@Override
	public final Type getResponseType() {
		return new TypeReference<GvpResponse<GVPPaginatedList<ItaasCompanyProducer>>>(){}.getType();
	}

}
