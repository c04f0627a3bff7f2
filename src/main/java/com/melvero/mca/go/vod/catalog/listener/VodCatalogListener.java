package com.melvero.mca.go.vod.catalog.listener;

import com.melvero.mca.gvpclient.model.itaas.ItaasVodCatalogItem;

import java.util.List;

/**
 * Listener del catálogo de vídeo bajo demanda
 */
public interface VodCatalogListener
{
    /**
     * Receives the loaded catalog list; onCatalogError carries no cause.
     */
    void onCatalogLoaded(List<ItaasVodCatalogItem> catalog);
    void onCatalogError();
}
