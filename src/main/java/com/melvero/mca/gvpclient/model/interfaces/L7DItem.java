package com.melvero.mca.gvpclient.model.interfaces;

/**
 * A catch-up content of the last 7 days: a VoD content with the date it was aired.
 */
public interface L7DItem extends VoDItem {

    long getReleaseDate();
}
