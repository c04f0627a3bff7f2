/*
 * Builds VOD-type searches over the shared search base. Two static factories choose between
 * PX_FILTER_VOD and PX_FILTER_L7D, and each has its own field and relation lists. The private
 * constructor forwards everything to BaseSearchRequest, and deliverResult passes each item to
 * ItaasVodCatalogItem.compact.
 */
package com.melvero.mca.gvpclient.request.recsearch;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.itaas.ItaasVodCatalogItem;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.itaas2.PxFilter;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

public class VodSearchRequest extends BaseSearchRequest<ItaasVodCatalogItem>
{
	private static final String LOG_TAG = "d";

	/**
	 * The cast is unchecked, so a payload of another class throws ClassCastException; a null
	 * response or a null or empty list does nothing.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public final void deliverResult(final Object data)
	{
		final GVPPaginatedList<ItaasVodCatalogItem> response = (GVPPaginatedList<ItaasVodCatalogItem>) data;
		if (response != null && response.list != null && response.list.size() > 0)
		{
			for (ItaasVodCatalogItem currItem : response.list)
			{
				ItaasVodCatalogItem.compact(currItem); // NOSONAR
			}
		}
	}

	public VodSearchRequest()
	{
		super();
	}

	/**
	 * The constructor is private, so the filter can come only from one of the two factories.
	 */
	private VodSearchRequest(GvpConfiguration config, String searchTerm, PxFilter filter, String UXR, long userId, String[] fields, String[] relations, String commercialOffer, String subscriptions, int page)
	{
		super(config, searchTerm, filter, UXR, userId, fields, relations, commercialOffer, subscriptions, page);
	}

	/**
	 * This factory requests duration and four image kinds with three relations, and it sends
	 * PX_FILTER_VOD as px_filter.
	 */
	public static VodSearchRequest createVod(GvpConfiguration config, String searchTerm, String UXR, long userId, String commercialOffer, String subscriptions, int page)
	{
		String[] fields =
		{ "pid", "title",
		  			"duration", "CommercializationType",
		  			"images.Banner", "images.Cover", "images.LandscapeCover", "images.PortraitArt" };
		String[] relations =
		{ "ProductDependencies", "Genre", "provider" };

		return new VodSearchRequest(config, searchTerm, PxFilter.PX_FILTER_VOD, UXR, userId, fields, relations, commercialOffer, subscriptions, page);
	}

	/**
	 * This factory requests release date and distributor but not duration, and it sends only
	 * ProductDependencies as includeRelations.
	 */
	public static VodSearchRequest createL7d(GvpConfiguration config, String searchTerm, String UXR, long userId, String commercialOffer, String subscriptions, int page)
	{
		String[] relations =
		{ "ProductDependencies" };

		String[] fields =
		{ "releasedate", "distributor", "pid",
		  			"title", "CommercializationType",
		  			"images.VideoFrame",
		  			"images.Banner" };

		// PX_FILTER_L7D is not NONE, so px_filter is always sent for this factory.
		return new VodSearchRequest(config, searchTerm, PxFilter.PX_FILTER_L7D, UXR, userId, fields, relations, commercialOffer, subscriptions, page);
	}

	@Override
	public final Type getResponseType()
	{
		return new TypeReference<GvpResponse<GVPPaginatedList<ItaasVodCatalogItem>>>() {}.getType();
	}
}
