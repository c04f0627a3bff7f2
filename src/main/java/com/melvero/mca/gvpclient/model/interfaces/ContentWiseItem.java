package com.melvero.mca.gvpclient.model.interfaces;

/**
 * An item that the recommendation engine tracks by its track id.
 */
public interface ContentWiseItem {

    String getTrackID();
}
