package com.melvero.mca.gvpclient.model.interfaces;

import com.melvero.mca.gvpclient.model.Genre;
import com.melvero.mca.gvpclient.model.type.CatalogItemType;
import com.melvero.mca.gvpclient.model.type.MovieType;

import java.util.List;

/**
 * An on-demand content of the catalogue (movie, series, season or episode) as the covers, the
 * detail and analytics show it.
 */
public interface VoDItem extends EditorialItem, CommercializationItem, ContentWiseItem, LandscapeCoverItem, CoverItem {

    String getPid();

    String getTitle();

    String getDescription();

    /** Seconds. */
    int getDuration();

    int getYear();

    MovieType getMovieType();

    CatalogItemType getCatalogItemType();

    List<Genre> getGenres();

    String getDistributor();

    long getProviderId();

    String getCoverImageUrl();

    String getLandscapeCoverImageUrl();

    /** A placeholder with no content behind it: its id could not be read (-1). */
    default boolean isEmpty() {
        return getId() == -1L;
    }
}
