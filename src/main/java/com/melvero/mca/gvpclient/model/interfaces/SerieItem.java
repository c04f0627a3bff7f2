package com.melvero.mca.gvpclient.model.interfaces;

/**
 * A series, season or episode of the catalogue, as the purchase flows and their analytics take it.
 */
public interface SerieItem extends VoDItem {

    String getSerieName();

    int getSeasonNumber();

    /** The episode's number in its season. */
    int getOrderEpisode();

    /** The seasons of a series, the episodes of a season. */
    int getChildrenCount();
}
