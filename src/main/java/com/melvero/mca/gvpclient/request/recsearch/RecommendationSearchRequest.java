/*
 * Builds recommendation requests by first creating a VOD catalog search request and taking over
 * its URL and parameters, then adding px_* recommendation parameters, an optional User_Id header
 * and a cache key. The public constructor takes a recommendation type and full search criteria.
 * create and createAlt both use REC_SEARCH as the service name and differ only in which factory
 * builds the inner search: createFiltered or create. deliverResult compacts each returned catalog
 * item in place.
 */
package com.melvero.mca.gvpclient.request.recsearch;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.itaas.ItaasContentType;
import com.melvero.mca.gvpclient.model.itaas.ItaasSortType;
import com.melvero.mca.gvpclient.model.itaas.ItaasVodCatalogItem;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.itaas2.PaginatedListRequest;
import com.melvero.mca.gvpclient.request.itaas2.PxFilter;
import com.melvero.mca.gvpclient.request.itaas2.RecommType;
import com.melvero.mca.gvpclient.request.search.VodCatalogSearchRequest;

import java.lang.reflect.Type;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class RecommendationSearchRequest extends PaginatedListRequest {
    protected static final String DEFAULT_FILTER = null;
    /**
     * Passed as the country by the public constructor, which takes no country argument.
     */
    protected static final String DEFAULT_COUNTRY = null;
    private static final String TAG = "h";

    @Override
    @SuppressWarnings("unchecked")
    public final void deliverResult(Object result) {
        // The cast expects the paginated catalog-item list described by getResponseType.
        GVPPaginatedList<ItaasVodCatalogItem> data = (GVPPaginatedList<ItaasVodCatalogItem>) result;
        // A null or empty result is left untouched.
        if (data != null && data.list != null && data.list.size() > 0) {
            for (ItaasVodCatalogItem item : data.list) {
                ItaasVodCatalogItem.compact(item);
            }
        }
    }

    public RecommendationSearchRequest() {
        super();
    }

    public RecommendationSearchRequest( GvpConfiguration pConfiguration, RecommType type, ItaasContentType[] flavors, String term, String order, String[] genre, String[] genreId, String[] categories, PxFilter filter, String uxr_list, String contentId, long user_id, String lang, int limit )
    {
        this( pConfiguration, type, flavors, term, order, genre, genreId, categories, filter, uxr_list, contentId, user_id, lang, DEFAULT_COUNTRY, limit);
    }

    private RecommendationSearchRequest( GvpConfiguration pConfiguration, RecommType type, ItaasContentType[] flavors, String term, String order, String[] genre, String[] genreId, String[] categories, PxFilter filter, String uxr_list, String contentId, long user_id, String lang, String country, int limit )
    {
        super(pConfiguration);

        // The inner search is built only to supply url and params; it always starts at index 0
        // with the caller's limit.
        VodCatalogSearchRequest req = new VodCatalogSearchRequest( pConfiguration, flavors, term, order, genre, genreId, null, categories, false, lang, country, 0, limit );
        url = req.getUrl();
        serviceName = type.value;

        // A null or empty content id adds no px_content_id.
        if(contentId != null && !contentId.equals("")) {
            params.put("px_content_id", contentId);
        }
        // put USER_ID header
        if (user_id > 0) {
            // A user id of 0 or below sends no User_Id header.
            this.addHeader("User_Id", user_id + "");
        }

        // copy params from the VodCatalogSearchRequest
        Map<String, String> paramsSearch = req.getParams();
        // Order matters: search params copied here overwrite a same-named px_content_id set above,
        // while the px_* values put afterwards override any same-named search params.
        params.putAll(paramsSearch);

        // put recommendations parameters
        params.put("px_uxr", pConfiguration.buildResourceKey( uxr_list));
        params.put("px_device_type", String.valueOf(pConfiguration.deviceType));
        // px_order is sent only when order equals the PERSONAL sort value, ignoring case; other
        // orders reach the server only through the copied search params.
        if (order != null && order.toLowerCase().equals(ItaasSortType.PERSONAL.value().toLowerCase())) {
            params.put("px_order", order);
        }

        // Both null and PX_FILTER_NONE mean that no px_filter is sent.
        if (filter != null && filter != PxFilter.PX_FILTER_NONE) {
            params.put("px_filter", filter.value + "");
        }

        // Taken after all params and headers are set; later changes to params do not update the
        // stored key.
        this.cacheKey = getDescription();
    }

    @Override
    public final Type getResponseType() {
        // The anonymous TypeReference subclass keeps the full generic type, so the response can be
        // read as a paginated list of catalog items.
        return new TypeReference<GvpResponse<GVPPaginatedList<ItaasVodCatalogItem>>>() {}.getType();
    }

    public static RecommendationSearchRequest create(GvpConfiguration pConfiguration, String preferences, String[] categories, String personalised, boolean flag, PxFilter tags_terms, String uxrList, long user_id, String content_id, String lang, int startIndex, int limit)
    {
        // The last argument, false, selects createFiltered for the inner search.
        return new RecommendationSearchRequest(pConfiguration, preferences, personalised, categories, flag, tags_terms, uxrList, user_id, content_id, lang, startIndex, limit, false);
    }

    public static RecommendationSearchRequest createAlt(GvpConfiguration pConfiguration, String preferences, String[] categories, String personalised, boolean flag, PxFilter tags_terms, String uxrList, long user_id, String content_id, String lang, int startIndex, int limit)
    {
        // The last argument, true, selects the plain create factory for the inner search.
        return new RecommendationSearchRequest(pConfiguration, preferences, personalised, categories, flag, tags_terms, uxrList, user_id, content_id, lang, startIndex, limit, true);
    }

    private RecommendationSearchRequest( GvpConfiguration pConfiguration, String preferences, String personalised, String[] categories, boolean flag, PxFilter tags_terms, String uxrList, long user_id, String content_id, String lang, int startIndex, int limit, boolean alt)
    {
        super(pConfiguration);

        VodCatalogSearchRequest req;

        // The createFiltered call adds a fixed false argument that create does not take; the other
        // arguments are passed the same way to both.
        if(!alt) {
            req = VodCatalogSearchRequest.createFiltered(pConfiguration, preferences, categories, personalised, flag, content_id, lang, false, startIndex, limit);
        } else {
            req =  VodCatalogSearchRequest.create(pConfiguration, preferences, categories, personalised, flag, content_id, lang, startIndex, limit);
        }
        url = req.getUrl();
        // The service name is always REC_SEARCH here, whatever recommendation type other
        // constructors use.
        serviceName = RecommType.REC_SEARCH.value;

        // put USER_ID header
        if (user_id > 0) {
            this.addHeader("User_Id", user_id + "");
        }

        // copy params from the VodCatalogSearchRequest
        Map<String, String> paramsSearch = req.getParams();
        params.putAll(paramsSearch);

        params.put("px_uxr", pConfiguration.buildResourceKey( uxrList));
        params.put("px_device_type", String.valueOf(pConfiguration.deviceType));
        // Only a personalised value equal to the PERSONAL sort value, ignoring case, becomes
        // px_order.
        if (personalised != null && personalised.toLowerCase().equals(ItaasSortType.PERSONAL.value().toLowerCase())) {
            params.put("px_order", personalised);
        }

        if (tags_terms != null && tags_terms != PxFilter.PX_FILTER_NONE) {
            params.put("px_filter", tags_terms.value + "");
        }

        // Set last, for the same reason as in the other constructor, so the key is built from the
        // complete parameter set.
        this.cacheKey = getDescription();
    }

}
