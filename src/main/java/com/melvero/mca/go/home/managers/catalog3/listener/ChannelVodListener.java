package com.melvero.mca.go.home.managers.catalog3.listener;

import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;
import com.melvero.mca.gvpclient.model.itaas.ItaasVodCatalogItem;

import java.util.List;

/**
 * Callbacks for a channel's VOD catalog load and its failure.
 */
public interface ChannelVodListener
{
    void onVodCatalogLoaded (ItaasChannel channel, List<ItaasVodCatalogItem> playlists);

    void onVodCatalogFailed (ItaasChannel channel);
}
