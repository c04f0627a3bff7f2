package com.melvero.mca.gvpclient.model.interfaces;

/**
 * An item shown with its portrait cover image.
 */
public interface CoverItem {

    long getId();

    String getCoverImageUrl();
}
