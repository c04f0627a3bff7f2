package com.melvero.mca.gvpclient.model.param;

/**
 * Components of the remote configuration (key values). The name is the one sent in the
 * components parameter and the key of the component in the response.
 */
public enum KeyValuesComponent {
    GLOBAL,
    GVPPLAYER,
    GVPNOTIFICATIONS,
    ANDROIDTV,
    SPHANDROID,
    TABANDROID
}
