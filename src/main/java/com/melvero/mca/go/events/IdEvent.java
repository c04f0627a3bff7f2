/*
 * Event holding a single long id; ContentActions.cancelRecording posts it with its argument.
 */
package com.melvero.mca.go.events;

/**
 * Evento con un ID
 */
public final class IdEvent {

    public final long id;


    /// Constructor ---------------------------------------------------------------------------------------

    public IdEvent(final long _id) {
        this.id = _id;
    }

}
