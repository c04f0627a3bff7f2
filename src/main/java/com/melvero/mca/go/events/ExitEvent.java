package com.melvero.mca.go.events;

/**
 * Evento de salida de la aplicación
 */
public final class ExitEvent {
    /**
     * Carries no data. The type alone is the signal.
     */
    public ExitEvent() {

    }
}
