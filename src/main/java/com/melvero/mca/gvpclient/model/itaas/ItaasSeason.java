package com.melvero.mca.gvpclient.model.itaas;

import com.google.api.client.util.Key;

/**
 * A season of a series in the ITAAS catalogue, with the number of its episodes.
 */
public class ItaasSeason extends ItaasVodCatalogItem implements com.melvero.mca.gvpclient.model.interfaces.SeasonItem {

    @Key("SeriesPid")
    public String seriesPid;

    @Key("ChildrenCount")
    public int childrenCount;

    public static void compact(ItaasSeason season) {
        ItaasVodCatalogItem.compact(season);
    }

    public int getChildrenCount() {
        return childrenCount;
    }

    /**
     * The name of the series the season belongs to.
     */
    public String getSerieName() {
        return seriesName;
    }
}
