/*
 * Callback contract for a generic catalog item fetch for one channel: success carries the channel
 * and its items, failure only the channel.
 */
package com.melvero.mca.go.home.managers.catalog.callback;

import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;
import com.melvero.mca.gvpclient.model.itaas.ItaasGenericCatalogItem;

import java.util.List;

public interface ChannelCatalogCallback {
	void onGenericCatalogItemsSuccess(ItaasChannel channel, List<ItaasGenericCatalogItem> items);
	void onGenericCatalogItemsFailure(ItaasChannel channel);
}
