/*
 * Builds the shared query for paginated listings of the children of a channel node. The
 * constructor derives the URL from the numeric parent id and fills params with the content types,
 * the ordering and the CA filters. It then fixes cacheKey from getDescription. Subclasses call
 * this constructor, add their own params, and recompute cacheKey once their params are complete.
 * They also override getResponseType to name their concrete item type.
 */
package com.melvero.mca.gvpclient.request.paginated.catalog;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.itaas.ItaasContentType;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.paginated.PaginatedRequest;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class CatalogBaseRequest <T> extends PaginatedRequest<T> {

	private static final String logTag = "b";
	
	protected static final String defaultCommercialOffer = null;
	protected static final String defaultSubscriptions = null;
	
	public CatalogBaseRequest() {
		super();
	}
	
	public CatalogBaseRequest(GvpConfiguration config, long parentId, ItaasContentType[] contentTypes,
			String sortBy, String commercialOffer, String subscriptions, int pageNum, int limit) {
		super(config, pageNum, limit);
		// The numeric id gets a "CHA" prefix, so a parentId of 42 gives "content/CHA42/children".
		url = "content/CHA" + parentId + "/children";
		
		// The orderBy param is left out entirely when sortBy is null or empty, rather than sent
		// blank.
		if (sortBy != null && !sortBy.isEmpty())
			params.put("orderBy", sortBy);
		
		List<String> types = new ArrayList<String>();
		// Each enum constant is mapped through value() before joining, and a null contentTypes
		// array throws here.
		for (ItaasContentType type : contentTypes)
			types.add(type.value());
		
		params.put("contentTypes",ChannelIdParser.joinList(types,true));
		params.put("CA_RequiresPin", "False");
		params.put("ca_devicetypes",config.getCaDeviceTypes());
		// The two filters are checked differently: commercialOffer is skipped when null or empty,
		// but subscriptions only when null, so an empty subscriptions string is still sent.
		if (commercialOffer != null && !commercialOffer.isEmpty())
		    params.put("ca_commercialoffer",commercialOffer);
		if (subscriptions != null)
		    params.put("ca_subscriptions",subscriptions);
		
		// This key reflects only the base params, and subclasses overwrite it after adding theirs.
		this.cacheKey = getDescription();
		setPriority(0);
	}
	
	/**
	 * The base constructor does not call this, so each subclass that wants cachetime in its query
	 * calls it after super(...).
	 */
	protected final void copyInternal() {
		params.put("cachetime", getCacheTimeParam());
	}

	@SuppressWarnings("rawtypes")
    @Override
	public Type getResponseType() {
		return new TypeReference<GvpResponse<GVPPaginatedList>>(){}.getType();
	}
}
