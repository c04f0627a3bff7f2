package com.melvero.mca.go.events;

/**
 * Evento de pulsado el botón home
 */
public final class HomeEvent {

    /**
     * Carries no data. The type alone is the signal.
     */
    public HomeEvent() {
    }

}
