package com.melvero.mca.go.events;

/**
 * Evento gestionar el Logout
 */
public final class LogoutEvent {

    /**
     * Carries no data. The type alone is the signal.
     */
    public LogoutEvent() {

    }

}
