/*
 * Builds a personalised VOD recommendation request for one channel. The URL and child-listing
 * parameters come from a VodChildrenRequest, and the constructor adds user, UXR, subscription and
 * ordering parameters to them. deliverResult passes every returned catalog item to
 * ItaasVodCatalogItem.compact.
 */
package com.melvero.mca.gvpclient.request.recommend;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.itaas.ItaasSortType;
import com.melvero.mca.gvpclient.model.itaas.ItaasVodCatalogItem;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.paginated.content.children.VodChildrenRequest;
import com.melvero.mca.gvpclient.request.itaas2.PaginatedListRequest;
import com.melvero.mca.gvpclient.request.itaas2.RecommType;

import java.lang.reflect.Type;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class RecommendVodRequest extends PaginatedListRequest<ItaasVodCatalogItem>
{
	private static final String LOG_TAG = "a";

	/**
	 * The cast is unchecked, so a payload of another class throws ClassCastException; a null
	 * response or a null or empty list is skipped.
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

	public RecommendVodRequest()
	{
		super();
	}

	public RecommendVodRequest(GvpConfiguration config, long channelId, String UXR, long userId)
	{
		super(config);

		// This helper is used only to borrow its URL and parameter map.
		VodChildrenRequest request = new VodChildrenRequest(config, channelId);
		this.url = request.getUrl();
		this.serviceName = RecommType.RECOMM.value;

		if (userId > 0)
		{
			this.addHeader("User_Id", userId + "");
		}

		params.put("px_uxr", config.buildResourceKey(UXR));
		// The channel id is prefixed as a string; for example, channelId 7 gives "SUB7".
		params.put("px_sub", "SUB" + channelId);
		params.put("px_device_type", String.valueOf(config.deviceType));
		// The order is always the lowercased PERSONAL sort value.
		params.put("px_order", ItaasSortType.PERSONAL.value().toLowerCase());

		Map<String, String> childrenParams = request.getParams();
		// The child parameters are copied after the px_ values, so any key they share replaces the
		// px_ value set above.
		params.putAll(childrenParams);

		this.cacheKey = getDescription();
	}

	@Override
	public final Type getResponseType()
	{
		return new TypeReference<GvpResponse<GVPPaginatedList<ItaasVodCatalogItem>>>() {}.getType();
	}
}
