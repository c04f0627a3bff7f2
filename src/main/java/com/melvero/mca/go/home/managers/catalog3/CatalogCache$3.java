package com.melvero.mca.go.home.managers.catalog3;

import com.melvero.mca.go.common.util.ChannelReferences;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;
import com.melvero.mca.gvpclient.model.itaas.ItaasVodCatalogItem;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

import java.util.ArrayList;
import java.util.List;

final class CatalogCache$3
        extends GvpRequestListener {
    CatalogCache$3(CatalogCache cache, ItaasChannel channel) {
        this.cache = cache;
        this.channel = channel;
    }

    final CatalogCache cache;

    final ItaasChannel channel;

    @Override
    public final void onGvpRequestSuccess(Object object) {
        GVPPaginatedList gvpPaginatedList = (GVPPaginatedList) object;
        List<ItaasVodCatalogItem> items;
        // A null response becomes an empty list so notifyOnSuccess can size it; the listener then
        // gets an empty load, unlike sections, which pass null.
        if (gvpPaginatedList != null) {
            items = gvpPaginatedList.list;
        } else {
            items = new ArrayList<ItaasVodCatalogItem>();
        }
        CatalogCache catalogCache = this.cache;
        ItaasChannel itaasChannel = channel;
        ChannelReferences.getHighlightLayout(channel);
        catalogCache.notifyOnSuccess(itaasChannel, items);
    }

    @Override
    public final void onGvpRequestFailure(GvpException exception) {
        String message = "[notifyOnFailure] channel[" + channel.title + "-" + channel.id + "]";
        // Same handling as a session error: empty cache entry, then onChannelSelected.
        cache.vodItemsByChannel.put(channel.id, new ArrayList<ItaasVodCatalogItem>());
        if (cache.listener != null) {
            if (cache.listener.get() != null) {
                cache.listener.get().onChannelSelected(channel);
            }
        }
    }
}
