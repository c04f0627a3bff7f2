package com.melvero.mca.go.events;

import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

/**
 * Evento con un error de la API
 */
public final class ErrorEvent {

    /// Member vars -------------------------------------------------------------------------------------------

    public GvpException error;

}
