/*
 * Holds the shared construction for typed searches on the REC_SEARCH "search" path. It fixes the
 * page size, adds the term, filter, field and relation lists and the optional offer and
 * subscription values, then calls addChannelMapFilter before taking the cache key. Subclasses
 * choose the filter and field lists in static factories and override getResponseType with their
 * concrete item type.
 */
package com.melvero.mca.gvpclient.request.recsearch;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.itaas2.PaginatedListRequest;
import com.melvero.mca.gvpclient.request.itaas2.PxFilter;
import com.melvero.mca.gvpclient.request.itaas2.RecommType;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

public class BaseSearchRequest<T> extends PaginatedListRequest<T>
{
	public BaseSearchRequest()
	{
		super();
	}

	public BaseSearchRequest(GvpConfiguration config, String searchTerm, PxFilter filter, String UXR, long userId, String[] fields, String[] relations, String commercialOffer, String subscriptions, int page)
	{
		super(config);
		this.url = "search";
		this.serviceName = RecommType.REC_SEARCH.value;

		if (userId > 0)
		{
			this.addHeader("User_Id", userId + "");
		}

		// The limit is always 100, and the offset is the page argument as given, not page
		// multiplied by the limit.
		params.put("limit", String.valueOf(100));
		params.put("offset", String.valueOf(page));
		params.put("term", searchTerm);
		params.put("px_search_related", "True");

		params.put("px_uxr", config.buildResourceKey(UXR));
		params.put("px_device_type", String.valueOf(config.deviceType));

		// A null filter or PX_FILTER_NONE leaves px_filter out entirely.
		if (filter != null && filter != PxFilter.PX_FILTER_NONE)
		{
			params.put("px_filter", filter.value + "");
		}

		params.put("CA_RequiresPin", "False");

		params.put("includeRelations", ChannelIdParser.join(relations));
		params.put("fields", ChannelIdParser.join(fields));

		if (commercialOffer != null && !commercialOffer.isEmpty())
		{
			params.put("ca_commercialoffer", commercialOffer);
		}

		// Unlike commercialOffer, only null is skipped here, so an empty subscriptions string is
		// still sent.
		if (subscriptions != null)
		{
			params.put("ca_subscriptions", subscriptions);
		}

		// This runs after every parameter is set and before the cache key is taken.
		addChannelMapFilter();

		this.cacheKey = getDescription();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Type getResponseType()
	{
		// This returns a raw list type; the concrete subclasses override it with their item type.
		return new TypeReference<GvpResponse<GVPPaginatedList>>() {}.getType();
	}
}
