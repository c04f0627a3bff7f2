package com.melvero.mca.gvpclient.model.interfaces;

import com.melvero.mca.gvpclient.model.type.MovieType;

/**
 * A content that can be shared: what the share text and the link to its details page are built
 * from.
 */
public interface SharedItem {

    long getId();

    String getTitle();

    MovieType getMovieType();

    String getSerieName();

    String getShortDescription();
}
