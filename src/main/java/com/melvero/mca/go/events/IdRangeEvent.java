package com.melvero.mca.go.events;

/**
 * Evento para acceso a detalles de los contenidos
 */
public final class IdRangeEvent {

    /// Member vars -------------------------------------------------------------------------------------------

    private long firstId = -1;
    private long secondId = -1;

    public IdRangeEvent(final long from, final long to) {
        // The constructor always replaces both -1 defaults.
        firstId = from;
        secondId = to;
    }

    public final long getFirstId() {
        return firstId;
    }

}
