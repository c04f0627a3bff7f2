package com.melvero.mca.gvpclient.model.itaas;

/**
 * An episode of a series in the ITAAS catalogue.
 */
public class ItaasEpisode extends ItaasVodCatalogItem {

    public static void compact(ItaasEpisode episode) {
        ItaasVodCatalogItem.compact(episode);
    }
}
