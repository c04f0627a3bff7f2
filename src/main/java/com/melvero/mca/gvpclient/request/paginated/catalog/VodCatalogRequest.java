/*
 * Requests one page of movies and series under a channel node, filtered by commercialization type.
 * Its create overloads choose between two variants. The variant with isMobile picks catch-up or
 * content types and a wider field set. The variant without it uses the network catch-up types, a
 * narrower field set and the cachetime param. The shorter overloads default to page 0 with no
 * subscriptions filter. The private constructor adds the chosen lists to the base params and
 * recomputes cacheKey.
 */
package com.melvero.mca.gvpclient.request.paginated.catalog;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.itaas.ItaasContentType;
import com.melvero.mca.gvpclient.model.itaas.ItaasVodCatalogItem;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.paginated.RequestConstants;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

public class VodCatalogRequest extends CatalogBaseRequest<GVPPaginatedList<ItaasVodCatalogItem>> {

	private static final String logTag = "d";

	public VodCatalogRequest() {
		super();
	}

	/**
	 * Compacts each ItaasVodCatalogItem in place and skips a null object, null list or empty list.
	 * The object is not passed to super.deliverResult.
	 */
	@Override
	public final void deliverResult(Object object) {
		@SuppressWarnings("unchecked")
		GVPPaginatedList<ItaasVodCatalogItem> castedObject = ((GVPPaginatedList<ItaasVodCatalogItem>)object);
		if (castedObject != null && castedObject.list != null
				&& castedObject.list.size()>0) {
			for (ItaasVodCatalogItem item : castedObject.list) {
				ItaasVodCatalogItem.compact(item);
			}
		}
	}

	private VodCatalogRequest(GvpConfiguration config, long parentId, ItaasContentType[] contentTypes,
			String sortBy, String[] fields, String[] commercializationTypes, 
			String[] types, int pageNum, int limit, boolean startedUsingSeparateQueries,
			String commercialOffer, String subscriptions) {
		super (config, parentId, contentTypes, sortBy, commercialOffer, subscriptions, pageNum, limit);

		// The types array holds relation names, not content types, which are handled by the base
		// constructor.
		params.put("includeRelations",  ChannelIdParser.join(types));
		// Commercialization types are joined with "|" as the separator, whereas fields and
		// relations use the default join.
		params.put("ca_commercializationtype", ChannelIdParser.joinWithSeparator(commercializationTypes, "|"));
		params.put("fields", ChannelIdParser.join(fields));
		// only this variant sends the cachetime param
		if (startedUsingSeparateQueries)
			copyInternal();

		// Recomputed after the optional cachetime param, so the key covers whichever variant was
		// built.
		this.cacheKey = getDescription();
	}

	/**
	 * isMobile true selects RequestConstants.CATCHUP_TYPES and false selects CONTENT_TYPES. This
	 * variant passes false for startedUsingSeparateQueries, so no cachetime param is sent.
	 */
	public static VodCatalogRequest create(GvpConfiguration config, long parentId, String sortBy,
	        String commercialOffer, String subscriptions, boolean isMobile, int pageNum, int limit) {
		ItaasContentType[] contentTypes = {ItaasContentType.MOVIE, ItaasContentType.SERIE};
		String[] fields = {"pid", "title",
				"duration", "CommercializationType", 
				"images.Banner", "images.Cover", "images.LandscapeCover", "images.PortraitArt"};
		String[] commercializationTypes = isMobile ? RequestConstants.CATCHUP_TYPES : RequestConstants.CONTENT_TYPES;
		// Asks for three relations, while the network catch-up variant asks only for
		// ProductDependencies.
		String[] types = {"ProductDependencies", "Genre", "provider"};
		return new VodCatalogRequest(config, parentId, contentTypes, sortBy, fields, commercializationTypes, 
				types, pageNum, limit, false, commercialOffer, subscriptions);
	}

	/**
	 * Same as the isMobile variant, starting at page 0 with the inherited null
	 * defaultSubscriptions, so ca_subscriptions is omitted.
	 */
	public static VodCatalogRequest create(GvpConfiguration config, long parentId, String sortBy,
            String commercialOffer, boolean isMobile, int limit) {
	    return create(config, parentId, sortBy, commercialOffer, defaultSubscriptions, isMobile, 0, limit);
    }

	/**
	 * The network catch-up variant, chosen by the absence of isMobile. It always uses
	 * NETWORK_CATCHUP_TYPES and passes true, so copyInternal adds cachetime.
	 */
	public static VodCatalogRequest create(GvpConfiguration config, long parentId, String sortBy,
			String commercialOffer, String subscriptions, int pageNum, int limit) {
		ItaasContentType[] contentTypes = {ItaasContentType.MOVIE, ItaasContentType.SERIE};
		String[] types = {"ProductDependencies"};
		
		String[] fields = {
				"releasedate",
				"distributor",
				"pid",
				"title",
				"CommercializationType",
				"images.VideoFrame",
				"images.Banner"
		};
		String[] commercializationTypes = RequestConstants.NETWORK_CATCHUP_TYPES;
		return new VodCatalogRequest(config, parentId, contentTypes, sortBy, fields, commercializationTypes, 
				types, pageNum, limit, true, commercialOffer, subscriptions);
	}

	/**
	 * With an int as the last argument, this resolves to the network catch-up variant at page 0,
	 * not to the isMobile overload.
	 */
	public static VodCatalogRequest create(GvpConfiguration config, long parentId, String sortBy,
            String commercialOffer, int limit) {
        return create(config, parentId, sortBy, commercialOffer, defaultSubscriptions, 0, limit);
    }

	@Override
	public final Type getResponseType() {
		return new TypeReference<GvpResponse<GVPPaginatedList<ItaasVodCatalogItem>>>(){}.getType();
	}
}
