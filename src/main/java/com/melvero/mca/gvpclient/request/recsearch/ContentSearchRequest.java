/*
 * Builds a generic catalog search for a recommendation service. The private constructor creates a
 * GenericCatalogSearchRequest through its factory, copies its URL and parameters, and then adds
 * UXR, device, optional personal ordering and optional content id. The two static factories are
 * the only public way to set these values, and deliverResult passes each item to
 * ItaasGenericCatalogItem.compact.
 */
package com.melvero.mca.gvpclient.request.recsearch;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.itaas.ItaasGenericCatalogItem;
import com.melvero.mca.gvpclient.model.itaas.ItaasSortType;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.search.GenericCatalogSearchRequest;
import com.melvero.mca.gvpclient.request.itaas2.PaginatedListRequest;
import com.melvero.mca.gvpclient.request.itaas2.RecommType;

import java.lang.reflect.Type;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class ContentSearchRequest extends PaginatedListRequest<ItaasGenericCatalogItem>
{
	private static final String LOG_TAG = "e";

	/**
	 * All three defaults are null, so when they are passed on, the matching optional value is
	 * omitted or left null.
	 */
	private static final String DEFAULT_SORT = null;
	private static final String DEFAULT_CONTENT_ID = null;
	private static final String DEFAULT_ORDER = null;

	/**
	 * The cast is unchecked, so a payload of another class throws ClassCastException; null or
	 * empty lists are skipped.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public final void deliverResult(final Object data)
	{
		final GVPPaginatedList<ItaasGenericCatalogItem> response = (GVPPaginatedList<ItaasGenericCatalogItem>) data;
		if (response != null && response.list != null && response.list.size() > 0)
		{
			for (ItaasGenericCatalogItem currItem : response.list)
			{
				ItaasGenericCatalogItem.compact(currItem); // NOSONAR
			}
		}
	}

	public ContentSearchRequest()
	{
		super();
	}

	private ContentSearchRequest(GvpConfiguration config, RecommType recommType, String searchTerm, String sortBy, String[] fields, boolean reverse, String UXR, String contentId, long userId, String commercialOffer, String subscriptions, int limit, int offset)
	{
		super(config);

		// The sort, reverse, limit and offset values are handed to the helper; this class only
		// reuses sortBy below for px_order.
		GenericCatalogSearchRequest request = GenericCatalogSearchRequest.create(config, searchTerm, fields, sortBy, reverse, commercialOffer, subscriptions, limit, offset);
		this.url = request.getUrl();
		this.serviceName = recommType.value;

		if (userId > 0)
		{
			this.addHeader("User_Id", userId + "");
		}
		Map<String, String> genericParams = request.getParams();
		// The helper parameters are copied first, so px_uxr and px_device_type overwrite keys of
		// the same name.
		params.putAll(genericParams);

		params.put("px_uxr", config.buildResourceKey(UXR));
		params.put("px_device_type", String.valueOf(config.deviceType));
		
		// px_order is sent only when sortBy matches the PERSONAL value ignoring case, and it is
		// sent in the caller's own casing; any other sort adds nothing here.
		if(sortBy != null && sortBy.toLowerCase().equals(ItaasSortType.PERSONAL.value().toLowerCase()))
			params.put("px_order", sortBy);
			
		// A null or empty contentId leaves px_content_id out.
		if(contentId != null && !contentId.equals(""))
			params.put("px_content_id", contentId);
		this.cacheKey = getDescription();
	}

	@Override
	public final Type getResponseType()
	{
		return new TypeReference<GvpResponse<GVPPaginatedList<ItaasGenericCatalogItem>>>() {}.getType();
	}

	/**
	 * This factory always passes reverse false, null subscriptions and limit 0, and it uses the
	 * service name of the given recommType.
	 */
	public static ContentSearchRequest createWithType(GvpConfiguration config, RecommType recommType, String searchTerm, String[] fields, String sortBy, String UXR, String contentId, long userId, String commercialOffer, int offset)
	{
		return new ContentSearchRequest(config, recommType, searchTerm, sortBy, fields, false, UXR, contentId, userId, commercialOffer, DEFAULT_ORDER, 0, offset);
	}
	
	/**
	 * This factory always targets REC_SEARCH and passes no content id, so px_content_id is never
	 * sent.
	 */
	public static ContentSearchRequest createSearch(GvpConfiguration config, String searchTerm, String[] fields, String sortBy, boolean reverse, String UXR, long userId, String commercialOffer, String subscriptions, int limit, int offset)
	{
		return new ContentSearchRequest(config, RecommType.REC_SEARCH, searchTerm, sortBy, fields, reverse, UXR, DEFAULT_CONTENT_ID, userId, commercialOffer, subscriptions, limit, offset);
	}
}
