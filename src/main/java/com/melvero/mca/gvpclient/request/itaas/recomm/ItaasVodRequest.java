package com.melvero.mca.gvpclient.request.itaas.recomm;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.itaas.ItaasSortType;
import com.melvero.mca.gvpclient.model.itaas.ItaasVodCatalogItem;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.itaas2.PaginatedListRequest;
import com.melvero.mca.gvpclient.request.itaas2.PxFilter;
import com.melvero.mca.gvpclient.request.itaas2.RecommType;
import com.melvero.mca.gvpclient.request.paginated.catalog.VodCatalogRequest;

import java.lang.reflect.Type;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

/**
 * ItaasVodRequest instantiates an ITAAS VOD request encapsulating the {@link VodCatalogRequest} request.
 * The request consumes the {@link GVPPaginatedList<ItaasVodCatalogItem>>} entry.
 * 
 * <br /><br />Use the static method {@link ItaasVodRequest#create} for creating request objects.
 *
 */
public class ItaasVodRequest extends PaginatedListRequest<ItaasVodCatalogItem> {
	
	protected final static String defaultKeyword = null;
	protected final static String defaultCategory = null;

	/**
	 * Creates an ITaaS VOD request.
	 * 
	 * @param parent configuration reference object
	 * @param type kind of request
	 * @param channelId search ITaaS expand by channel ID
	 * @param userResourceKey specify personal resource uxr
	 * @param userId Configured in the recommendation profile, set to 0 if there is no profile
	 * @param sort Specify a sort order based on ItaasSortType Values
	 * @param pxFilter Optional px_filter value, not sent for PX_FILTER_NONE
	 * @param keyword Optional search filter by keyword
	 * @param category Optional search filter by category (For legacy compatibility)
	 * @param offset Sets the pagination offset (0 based for first entry)
	 * @param limit Maximum number of entries to collect
	 * @return ItaasVodRequest instance
	 */
	public static ItaasVodRequest create(GvpConfiguration parent, RecommType type, long channelId, String userResourceKey, long userId, String sort,
			PxFilter pxFilter, String keyword, String category, int offset, int limit) {
		// Passes filtered=false. The constructor takes offset and limit before keyword and
		// category.
		return new ItaasVodRequest(parent, type, channelId, userResourceKey, userId, sort, pxFilter, offset, limit, false, keyword, category);
	}

	/**
	 * Creates an ITaaS VOD request.
	 * See {@link ItaasVodRequest#create(GvpConfiguration, RecommType, long, String, long, String, PxFilter, String, String, int, int)} for documentation.
	 * Identical, but the category parameter is defaulted to null.
	 */
	public static ItaasVodRequest create(GvpConfiguration parent, RecommType type, long channelId, String userResourceKey, long userId, String sort,
			String keyword, int limit) {
		// Defaults: no px_filter, null category, offset 0.
		return create(parent, type, channelId, userResourceKey, userId, sort, PxFilter.PX_FILTER_NONE, keyword, defaultCategory, 0, limit);
	}
	
	/**
	 * Creates an ITaaS VOD request.
	 * 
	 * @param parent configuration reference object
	 * @param type kind of request
	 * @param channelId search ITaaS expand by channel ID
	 * @param userResourceKey specify personal resource uxr
	 * @param userId Configured in the recommendation profile, set to 0 if there is no profile
	 * @param sort Specify a sort order based on ItaasSortType Values
	 * @param pxFilter Optional px_filter value, not sent for PX_FILTER_NONE
	 * @param keyword Optional search filter by keyword
	 * @param category Optional search filter by category (For legacy compatibility)
	 * @param offset Sets the pagination offset (0 based for first entry)
	 * @param limit Maximum number of entries to collect
	 * @return ItaasVodRequest instance
	 */
	public static ItaasVodRequest createFiltered(GvpConfiguration parent, RecommType type, long channelId, String userResourceKey, long userId, String sort,
			PxFilter pxFilter, String keyword, String category, int offset, int limit) {
		// Passes filtered=true. It differs from create only in which VodCatalogRequest.create
		// overload is used.
		return new ItaasVodRequest(parent, type, channelId, userResourceKey, userId, sort, pxFilter, offset, limit, true, keyword, category);
	}

	/**
	 * Creates an ITaaS VOD request.
	 * See {@link ItaasVodRequest#createFiltered(GvpConfiguration, RecommType, long, String, long, String, PxFilter, String, String, int, int)} for documentation.
	 * Identical, but the category parameter is defaulted to null.
	 */
	public static ItaasVodRequest createFiltered(GvpConfiguration parent, RecommType type, long channelId, String userResourceKey, long userId, String sort,
			String keyword, int limit) {
		// Defaults: no px_filter, null category, offset 0.
		return createFiltered(parent, type, channelId, userResourceKey, userId, sort, PxFilter.PX_FILTER_NONE, keyword, defaultCategory, 0, limit);
	}
	
	/**
	 * keyword and category come last and are both String, so swapping them still compiles.
	 */
	private ItaasVodRequest(GvpConfiguration parent, RecommType type, long channelId, String userResourceKey, long userId, String sort,
			PxFilter pxFilter, int offset, int limit, boolean filtered, String keyword, String category) {
		super(parent);

		VodCatalogRequest genericCatalogRequest;
		// The unfiltered path calls the overload with an explicit false; the filtered path omits
		// that argument.
		if(!filtered)
			genericCatalogRequest = VodCatalogRequest.create(parent, channelId, sort, keyword, category, false, offset, limit);
		else
			genericCatalogRequest = VodCatalogRequest.create(parent, channelId, sort, keyword, category, offset, limit);
		
		url = genericCatalogRequest.getUrl();
		serviceName = type.value;
		
		if(userId > 0)
			addHeader("User_Id", ""+userId);
		// Catalog params go in first so the px_ entries below win on any clash.
		Map<String,String> map = genericCatalogRequest.getParams();
		params.putAll(map);
		params.put("px_uxr", parent.buildResourceKey(userResourceKey));
		// The channel is sent with a prefix, e.g. channelId 7 gives "CHA7".
		params.put("px_channel", "CHA" + channelId);
		params.put("px_device_type", String.valueOf(parent.deviceType));
		// px_order is sent only when sort equals PERSONAL ignoring case, keeping the caller's
		// casing.
		if(sort!=null && sort.toLowerCase().equals(ItaasSortType.PERSONAL.value().toLowerCase()))
			params.put("px_order", sort);
		// null and PX_FILTER_NONE both omit px_filter; e.g. PX_FILTER_L7D sends "4".
		if(pxFilter != null) {
			if(pxFilter != PxFilter.PX_FILTER_NONE) {
				params.put("px_filter", ""+pxFilter.value);
			}
		}
		
		// Set last, once url, serviceName, headers and params are final.
		cacheKey = getDescription();
	}	

	/**
	 * This override makes sure that size-reducing procedures are applied to the delivery object.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public final void deliverResult(Object response) {
		// A response of another type throws ClassCastException; null and empty lists are skipped.
		GVPPaginatedList<ItaasVodCatalogItem> webResult = (GVPPaginatedList<ItaasVodCatalogItem>)response;
		
		if(webResult != null && webResult.list != null && webResult.list.size()>0) {
			for(ItaasVodCatalogItem catalogItem : webResult.list) {
				// Each item is passed to compact; the list itself is kept.
				ItaasVodCatalogItem.compact(catalogItem);
			}
		}
	}

	/**
	 * This override instructs the client library to supply {@link GVPPaginatedList<ItaasVodCatalogItem>} objects to the request handler. 
	 */
	@Override
	public final Type getResponseType() {
		// The anonymous subclass keeps the full generic type for Jackson.
		return new TypeReference<GvpResponse<GVPPaginatedList<ItaasVodCatalogItem>>>(){}.getType();
	}

	private static final String tag = "c";
}
