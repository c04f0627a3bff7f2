/*
 * Requests SUB content flagged with ca_isservice, asking only for the banner image and the
 * ProductDependencies relation, as a paged list of ItaasSubscription. When results come back,
 * deliverResult hands each subscription to ItaasSubscription.compact, skipping a null or empty
 * page.
 */
package com.melvero.mca.gvpclient.request.contents;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.itaas.ItaasSubscription;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

/**
 * @see ContentsRequest
 */
public class SubscriptionRequest extends ContentsRequest<ItaasSubscription> {
	
	@SuppressWarnings("unused")
	private static final String logTag = "j";
	
	
	/**
	 * The raw payload must be a GVPPaginatedList, or the cast throws ClassCastException.
	 */
	@Override
    public final void deliverResult(Object rawResult) {
		@SuppressWarnings("unchecked")
		GVPPaginatedList<ItaasSubscription> result = (GVPPaginatedList<ItaasSubscription>) rawResult;
		if (result != null && result.list != null && result.list.size() > 0) {
			for (ItaasSubscription subscription : result.list) {
				ItaasSubscription.compact(subscription);
			}
		}
	}
	
	
	public SubscriptionRequest() {
	}
	
	public SubscriptionRequest(GvpConfiguration configuration, int callMode) {
		// Unlike the user-type variant, there is no commercial offer, user type or ca_type filter.
		super(configuration, "SUB", callMode);
		
		params.put("ca_isservice", "True");
		String[] includeRelations = { "ProductDependencies" };
		params.put("includeRelations", ChannelIdParser.join(includeRelations));
		String[] fields = { "images.Banner" };
	    params.put("fields", ChannelIdParser.join(fields));
	    
		cacheKey = getDescription();
	}

	@Override
	public final Type getResponseType() {
		return new TypeReference<GvpResponse<GVPPaginatedList<ItaasSubscription>>>(){}.getType();
	}

}
