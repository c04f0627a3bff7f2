/*
 * Requests SUB content of type Normal that matches a user type and, optionally, a commercial
 * offer, with a display-oriented field set, six extra attributes and the PricingModel relation.
 * The user-type filter pairs the literal text "null" with the given type's value. deliverResult
 * compacts each returned ItaasSubscription when the page holds at least one.
 */
package com.melvero.mca.gvpclient.request.contents;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.itaas.ItaasSubscription;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.model.type.UserType;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

/**
 * @see ContentsRequest
 */
public class SubscriptionByUserTypeRequest extends ContentsRequest<ItaasSubscription> {
	
	
	@SuppressWarnings("unused")
	private static final String logTag = "k";
	

	@Override
    public final void deliverResult(Object rawResult) {
		@SuppressWarnings("unchecked")
		GVPPaginatedList<ItaasSubscription> result = (GVPPaginatedList<ItaasSubscription>) rawResult;
		// Nothing is compacted for a null page, a null list or an empty list.
		if (result != null && result.list != null && result.list.size() > 0) {
			String message = "[processOffline] compacting Subscription size=" + result.list.size();
			for (ItaasSubscription subscription : result.list) {
				ItaasSubscription.compact(subscription);
			}
		}
	}

	public SubscriptionByUserTypeRequest() {
	}
	
	/**
	 * The priority argument is forwarded as the base class's callMode parameter. userType must not
	 * be null, since its value() is called unconditionally.
	 */
	public SubscriptionByUserTypeRequest(GvpConfiguration configuration, int priority, UserType userType, String commercialOffer) {
		super(configuration, "SUB", priority);
		
		// fields
		String[] fields = { "pid", "title", "images.Banner", "description", "shortdescription",
				"IsOtt", "requirespin", };
		params.put("fields", ChannelIdParser.join(fields));
		
		// CA_CommercialOffer
		if (commercialOffer != null && !commercialOffer.isEmpty())
			params.put("ca_commercialoffer", commercialOffer);

		// IncludeAttributes
		String[] includeAttributes = { "ca_incompatible", "ca_purchaseType", "ca_userTypes", "ca_isvisible", "ca_status", "ca_devicetypes", };
		params.put("includeAttributes", ChannelIdParser.join(includeAttributes));

		// CA_UserTypes
		String[] caUserTypes = { "null", userType.value() };
		// The first entry is the four-letter string "null", not a Java null; both entries are
		// joined with an explicit pipe separator instead of the default join.
		params.put("ca_userTypes", ChannelIdParser.join(caUserTypes, "|"));
		
		// CA_Type
		params.put("ca_type", "Normal");

		// IncludeRelations
		String[] includeRelations = { "PricingModel" };
		params.put("includeRelations", ChannelIdParser.join(includeRelations));

		cacheKey = getDescription();
	}

	@Override
	public final Type getResponseType() {
		return new TypeReference<GvpResponse<GVPPaginatedList<ItaasSubscription>>>(){}.getType();
	}

}
