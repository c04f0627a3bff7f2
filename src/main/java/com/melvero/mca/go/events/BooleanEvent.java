package com.melvero.mca.go.events;

/**
 * Evento con un flag
 */
public final class BooleanEvent {

    /// Member vars -------------------------------------------------------------------------------------------

    public final boolean enabled;


    public BooleanEvent(boolean value) {
        // Stores the flag as given.
        enabled = value;
    }

}
