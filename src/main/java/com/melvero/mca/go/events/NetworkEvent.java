/*
 * Event wrapping an Android NetworkInfo for connectivity changes. The info is stored as passed,
 * null included, in a private final field.
 */
package com.melvero.mca.go.events;

import android.net.NetworkInfo;

/**
 * Evento de conexión
 */
public final class NetworkEvent {

    /// Member vars ---------------------------------------------------------------------------------------

    private final NetworkInfo networkInfo;


    /// Constructor ---------------------------------------------------------------------------------------

    public NetworkEvent(final NetworkInfo info) {
        networkInfo = info;
    }

}
