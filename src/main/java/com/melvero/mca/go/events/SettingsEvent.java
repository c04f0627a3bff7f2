package com.melvero.mca.go.events;

/**
 * Evento para acceso a configuración
 */
public final class SettingsEvent {

    /**
     * Carries no data. The type alone is the signal.
     */
    public SettingsEvent() {

    }

}
