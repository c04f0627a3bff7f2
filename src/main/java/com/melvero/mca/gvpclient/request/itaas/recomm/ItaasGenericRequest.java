package com.melvero.mca.gvpclient.request.itaas.recomm;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.itaas.ItaasGenericCatalogItem;
import com.melvero.mca.gvpclient.model.itaas.ItaasSortType;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.itaas2.PaginatedListRequest;
import com.melvero.mca.gvpclient.request.itaas2.RecommType;
import com.melvero.mca.gvpclient.request.paginated.catalog.GenericCatalogRequest;

import java.lang.reflect.Type;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

/**
 * ItaasGenericRequest instantiates an ITAAS generic request encapsulating the {@link GenericCatalogRequest} request.
 * The request consumes the {@link GVPPaginatedList<ItaasGenericCatalogItem>>} entry.
 * 
 * <br /><br />Use the static method {@link ItaasGenericRequest#create} for creating request objects.
 *
 */
public class ItaasGenericRequest extends PaginatedListRequest<ItaasGenericCatalogItem> {
	
	protected final static String defaultKeyword = null;
	protected final static String defaultCategory = null;

	/**
	 * Creates a generic ITaaS request.
	 * 
	 * @param parent configuration reference object
	 * @param type kind of request
	 * @param channelId search ITaaS expand by channel ID
	 * @param userResourceKey specify personal resource uxr
	 * @param userId Configured in the recommendation profile, set to 0 if there is no profile
	 * @param sort Specify a sort order based on ItaasSortType Values
	 * @param keyword Optional search filter by keyword
	 * @param category Optional search filter by category (For legacy compatibility)
	 * @param offset Sets the pagination offset (0 based for first entry)
	 * @param limit Maximum number of entries to collect
	 * @return ItaasGenericRequest instance
	 */
	public static ItaasGenericRequest create(GvpConfiguration parent, RecommType type, long channelId, String userResourceKey, long userId, String sort,
			String keyword, String category, int offset, int limit) {
		return new ItaasGenericRequest(parent, type, channelId, userResourceKey, userId, sort, keyword, category, offset, limit);
	}

	/**
	 * Creates a generic ITaaS request.
	 * See {@link ItaasGenericRequest#create(GvpConfiguration, RecommType, long, String, long, String, String, String, int, int)} for documentation.
	 * Identical, but the category parameter is defaulted to null.
	 */
	public static ItaasGenericRequest create(GvpConfiguration parent, RecommType type, long channelId, String userResourceKey, long userId, String sort,
			String keyword, int limit) {
		// Defaults offset to 0 and category to null.
		return create(parent, type, channelId, userResourceKey, userId, sort, keyword, defaultCategory, 0, limit);
	}
	
	private ItaasGenericRequest(GvpConfiguration parent, RecommType type, long channelId, String userResourceKey, long userId, String sort,
			String keyword, String category, int offset, int limit) {
		super(parent);

		// The wrapped catalog request supplies the path and base params; only those are reused.
		GenericCatalogRequest genericCatalogRequest = GenericCatalogRequest.create(parent, channelId, sort, keyword, category, offset, limit);
		
		url = genericCatalogRequest.getUrl();
		// Selects the ITaaS endpoint that buildUrl resolves through resolveCwResource.
		serviceName = type.value;
		
		// The header is sent only for positive ids; 0 or negative means no profile.
		if(userId > 0)
			addHeader("User_Id", ""+userId);
		Map<String,String> map = genericCatalogRequest.getParams();
		// Catalog params go in first so the px_ entries below win on any clash.
		params.putAll(map);
		params.put("px_uxr", parent.buildResourceKey(userResourceKey));
		// The channel is sent with a prefix, e.g. channelId 42 gives "CHA42".
		params.put("px_channel", "CHA" + channelId);
		params.put("px_device_type", String.valueOf(parent.deviceType));
		// px_order is sent only when sort equals PERSONAL ignoring case, keeping the caller's
		// casing.
		if(sort!=null && sort.toLowerCase().equals(ItaasSortType.PERSONAL.value().toLowerCase()))
			params.put("px_order", sort);
		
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
		GVPPaginatedList<ItaasGenericCatalogItem> webResult = (GVPPaginatedList<ItaasGenericCatalogItem>)response;
		
		if(webResult != null && webResult.list != null && webResult.list.size()>0) {
			for(ItaasGenericCatalogItem catalogItem : webResult.list) {
				// Each item is passed to compact; the list itself is kept.
				ItaasGenericCatalogItem.compact(catalogItem);
			}
		}
	}

	/**
	 * This override instructs the client library to supply {@link GVPPaginatedList<ItaasGenericCatalogItem>} objects to the request handler. 
	 */
	@Override
	public final Type getResponseType() {
		// The anonymous subclass keeps the full generic type for Jackson.
		return new TypeReference<GvpResponse<GVPPaginatedList<ItaasGenericCatalogItem>>>(){}.getType();
	}

	private static final String tag = "a";
}
