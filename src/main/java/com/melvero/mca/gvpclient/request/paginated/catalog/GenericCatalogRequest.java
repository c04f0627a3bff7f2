/*
 * Requests one page of movies, series and live schedules under a channel node, each with a fixed
 * set of fields and relations. create supplies those lists, and the private constructor adds them
 * on top of the base params. The constructor also adds cachetime, the blackout attributes and the
 * channel map filter, then recomputes cacheKey after the last param. When a result is delivered,
 * each item in the page is compacted in place.
 */
package com.melvero.mca.gvpclient.request.paginated.catalog;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.itaas.ItaasContentType;
import com.melvero.mca.gvpclient.model.itaas.ItaasGenericCatalogItem;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

public class GenericCatalogRequest extends CatalogBaseRequest<GVPPaginatedList<ItaasGenericCatalogItem>> {

	/**
	 * These hide the base class constants of the same name. A null subscriptions value makes the
	 * base constructor leave ca_subscriptions out.
	 */
	protected static final String defaultCommercialOffer = null;
	protected static final String defaultSubscriptions = null;
	private static final String logTag = "a";

	public GenericCatalogRequest() {
		super();
	}

	/**
	 * Compacts each item in place through ItaasGenericCatalogItem.compact. A null object, null
	 * list or empty list passes untouched, and the object is not handed to super.deliverResult.
	 */
	@Override
	public final void deliverResult(Object object) {
		@SuppressWarnings("unchecked")
		GVPPaginatedList<ItaasGenericCatalogItem> castedObject = ((GVPPaginatedList<ItaasGenericCatalogItem>)object);
		if (castedObject != null && castedObject.list != null
				&& castedObject.list.size()>0) {
			for (ItaasGenericCatalogItem item : castedObject.list) {
				ItaasGenericCatalogItem.compact(item);
			}
		}
	}

	private GenericCatalogRequest(GvpConfiguration config, long parentId, ItaasContentType[] contentTypes,
			String sortBy, String[] fields, String[] relations, String commercialOffer, String subscriptions,
			int pageNum, int limit) {
		super (config, parentId, contentTypes, sortBy, commercialOffer, subscriptions, pageNum, limit);

		// This runs right after super(...) so that cachetime is already in params when cacheKey is
		// recomputed at the end.
		copyInternal();

		// Relations and fields are joined with join here, while the base uses joinList(types,
		// true) for contentTypes.
		params.put("includeRelations",ChannelIdParser.join(relations));
		params.put("fields",ChannelIdParser.join(fields));

        //include extra attributes
        String[] includedAttributes = { 
            "ca_blackout_target", "ca_blackout_areas"
        };
        params.put("includeAttributes", ChannelIdParser.join(includedAttributes));
        
		// This comes after every other param and before the final getDescription call.
		addChannelMapFilter();
		// Overwrites the key the base constructor computed before any of this class's params
		// existed.
		this.cacheKey = getDescription();
	}

	/**
	 * The anonymous TypeReference subclass keeps the full generic type at runtime, so each list
	 * item is read as ItaasGenericCatalogItem.
	 */
	@Override
	public final Type getResponseType() {
		return new TypeReference<GvpResponse<GVPPaginatedList<ItaasGenericCatalogItem>>>(){}.getType();
	}

	/**
	 * Shortcut for the first page: pageNum is 0 and subscriptions is null, so no ca_subscriptions
	 * param is sent.
	 */
	public static GenericCatalogRequest create(GvpConfiguration config, long parentId, String sortBy,
	        String commercialOffer, int limit) {
	    return create(config, parentId, sortBy, commercialOffer, defaultSubscriptions, 0, limit);
	}

	public static GenericCatalogRequest create(GvpConfiguration config, long parentId, String sortBy,
			String commercialOffer, String subscriptions, int pageNum, int limit) {
		// These become the contentTypes param through each constant's value().
		ItaasContentType[] contentTypes = {ItaasContentType.MOVIE, ItaasContentType.SERIE, 
                ItaasContentType.LIVESCHEDULE};
		String[] fields = {
		        "pid", 
		        "title", 
		        "duration", 
		        "CommercializationType", 
		        "distributor",
		        "releasedate",
		        //schedule fields
		        "End",
		        "LiveProgramPid",
		        "liveChannelPid",
		        "ChannelName",
		        "Start",
		        //video fields
		        "images.Cover",
		        "images.VideoFrame",
		        "images.LandscapeCover",
		        "images.Banner",
		        "images.PortraitArt",
                "AgeRatingPid",
        };
		String[] relations = {
		        "ProductDependencies",
		        "Genre",
		        "provider"
		        };
		return new GenericCatalogRequest(config, parentId, contentTypes, sortBy, fields, relations, commercialOffer, subscriptions, pageNum, limit);
	}	
}
