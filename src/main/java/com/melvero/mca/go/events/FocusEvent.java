package com.melvero.mca.go.events;

/**
 * Evento de paso de Foco UI/fragments
 */
public final class FocusEvent {

    /// Member vars ---------------------------------------------------------------------------------------

    public final boolean active;

    public FocusEvent() {
        // Always true. No constructor can produce an inactive FocusEvent.
        active = true;
    }

}
