package com.melvero.mca.gvpclient.model.type;

/**
 * Which playbacks the EPG streams are loaded for.
 */
public enum PlaybackType {
    Both
}
