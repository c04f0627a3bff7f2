/*
 * Requests the movies and series directly under a subscription id as one page of 15 items. The
 * constructor prefixes the id with "SUB", excludes PIN-protected content, sets fields, relations
 * and content types, then recomputes cacheKey. On delivery, the list goes to super.deliverResult
 * before each item is compacted in place.
 */
package com.melvero.mca.gvpclient.request.paginated.content.children;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.itaas.ItaasVodCatalogItem;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

public class VodChildrenRequest extends ChildrenBaseRequest<GVPPaginatedList<ItaasVodCatalogItem>> {

	private static final String logTag = "e";

	public VodChildrenRequest() {
		super();
	}

	/**
	 * The superclass gets the list first, and ItaasVodCatalogItem.compact runs afterwards. Null or
	 * empty lists skip compaction.
	 */
	@Override
	public final void deliverResult(Object object) {
		@SuppressWarnings("unchecked")
		GVPPaginatedList<ItaasVodCatalogItem> castedObject = (GVPPaginatedList<ItaasVodCatalogItem>)object;
		super.deliverResult(castedObject);
		if (castedObject != null && castedObject.list != null
				&& castedObject.list.size()>0) {
			for (ItaasVodCatalogItem item : castedObject.list) {
				ItaasVodCatalogItem.compact(item);
			}
		}
	}

	/*
	 * Movies and series under the subscription.
	 */
	public VodChildrenRequest(GvpConfiguration config, long parentId) {
		// The page size is fixed at 15 and the page at 0, and the constructor has no parameter to
		// change either.
		super(config, "SUB" + parentId, 15);

		params.put("CA_RequiresPin", "False");
		String[] fields = {"pid", "title", "duration",
				"CommercializationType",
				"images.Banner", "images.Cover", "images.LandscapeCover", "images.PortraitArt",
				"images.VideoFrame"};
		params.put("fields", ChannelIdParser.join(fields));
		String[] relations = {"ProductDependencies", "Genre", "provider"};
		params.put("includeRelations", ChannelIdParser.join(relations));
		// Literal codes joined with join, unlike CatalogBaseRequest, which maps enum constants and
		// uses joinList.
		String[] contentTypes = {"MOV",  "SER"};
		params.put("contentTypes", ChannelIdParser.join(contentTypes));

		// Recomputed so the key includes the params added above, not just the base device-type
		// param.
		this.cacheKey = getDescription();
	}

	@Override
	public final Type getResponseType() {
		return new TypeReference<GvpResponse<GVPPaginatedList<ItaasVodCatalogItem>>>(){}.getType();
	}
}
