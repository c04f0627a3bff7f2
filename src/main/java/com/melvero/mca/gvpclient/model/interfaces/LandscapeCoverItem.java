package com.melvero.mca.gvpclient.model.interfaces;

/**
 * An item that has a landscape (16:9) cover image.
 */
public interface LandscapeCoverItem extends Item {

    String getLandscapeCoverImageUrl();
}
