/*
 * Requests COR content with title, pid, quality, availability, price and recurrence fields plus
 * the ca_userTypes attribute, typed as a paged list of ItaasPricingModel; results get no per-item
 * compacting here.
 */
package com.melvero.mca.gvpclient.request.contents;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.itaas.ItaasPricingModel;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.lang.reflect.Type;
import java.util.Arrays;

import org.codehaus.jackson.type.TypeReference;

/**
 * @see ContentsRequest
 */
public class PricingModelRequest extends ContentsRequest<ItaasPricingModel> {
	
	@SuppressWarnings("unused")
	private static final String logTag = "g";
	
	
	public PricingModelRequest() {
	}
	
	public PricingModelRequest(GvpConfiguration configuration, int callMode) {
		super(configuration, Arrays.asList("COR"), callMode);

		// Eight field names are sent in this order as one joined fields param.
		String[] fields = { "title", "pid", "quality", "availableuntil", "PricingModelPrice", "RecurrenceType", "IsRecurring", "RecurrenceDays" };
		params.put("fields", ChannelIdParser.join(fields));
		
		// ca_userTypes is asked for as an attribute here, not used as a filter as in the
		// subscription-by-user-type request.
		String[] includeAttributes = { "ca_userTypes" };
	    params.put("includeAttributes", ChannelIdParser.join(includeAttributes));
	    
		cacheKey = getDescription();
	}

	@Override
	public final Type getResponseType() {
		return new TypeReference<GvpResponse<GVPPaginatedList<ItaasPricingModel>>>(){}.getType();
	}

}
