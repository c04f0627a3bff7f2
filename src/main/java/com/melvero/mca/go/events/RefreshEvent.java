package com.melvero.mca.go.events;

/**
 * Evento para refrescar contenidos
 */
public final class RefreshEvent {

    /**
     * Carries no data. The type alone is the signal.
     */
    public RefreshEvent() {

    }
}
