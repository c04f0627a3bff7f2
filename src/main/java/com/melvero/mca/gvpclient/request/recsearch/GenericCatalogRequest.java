/*
 * Builds a general catalog search over the shared search base with no type filter. The static
 * factory supplies a fixed list of relations and a wide field list that covers VOD, live and image
 * attributes. deliverResult passes each item to ItaasGenericCatalogItem.compact, and
 * getResponseType declares the concrete item type.
 */
package com.melvero.mca.gvpclient.request.recsearch;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.itaas.ItaasGenericCatalogItem;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.itaas2.PxFilter;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

public class GenericCatalogRequest extends BaseSearchRequest<ItaasGenericCatalogItem>
{
	private static final String LOG_TAG = "a";

	/**
	 * The cast is unchecked, so a payload of another class throws ClassCastException; a null
	 * response or a null or empty list is ignored.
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

	public GenericCatalogRequest()
	{
		super();
	}

	/**
	 * The constructor is private, so instances come only from the factory or the no-argument
	 * constructor.
	 */
	private GenericCatalogRequest(GvpConfiguration config, String searchTerm, PxFilter filter, String UXR, long userId, String[] fields, String[] relations, String commercialOffer, String subscriptions, int page)
	{
		super(config, searchTerm, filter, UXR, userId, fields, relations, commercialOffer, subscriptions, page);
	}

	/**
	 * Because the factory passes PX_FILTER_NONE, the base constructor omits px_filter and the
	 * search is not limited to one content type.
	 */
	public static GenericCatalogRequest createGenericCatalog(GvpConfiguration config, String searchTerm, String UXR, long userId, String commercialOffer, String subscriptions, int page)
	{
		String[] relations =
		{ "ProductDependencies", "Genre", "provider" };
		// Every name in this array is sent in the fields parameter, and the image entries use a
		// dotted prefix.
		String[] fields =
		{ "pid",  "title",
		  	      		"duration", "CommercializationType",
		  	      		"distributor", "releasedate",
						"Start", "End", "LiveProgramPid",
						"liveChannelPid",
						"ChannelName",
						"images.PortraitArt", "images.Cover", "images.VideoFrame", "images.LandscapeCover",
		  	      		"images.Banner", "AgeRatingPid" };
		 return new GenericCatalogRequest(config, searchTerm, PxFilter.PX_FILTER_NONE, UXR, userId, fields, relations, commercialOffer, subscriptions, page);
	}

	@Override
	public final Type getResponseType()
	{
		return new TypeReference<GvpResponse<GVPPaginatedList<ItaasGenericCatalogItem>>>() {}.getType();
	}
}
