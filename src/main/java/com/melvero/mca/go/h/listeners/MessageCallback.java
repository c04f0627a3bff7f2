package com.melvero.mca.go.h.listeners;

/**
 * Callback to show messages.
 */
public interface MessageCallback {

    /**
     * Shows the given message text; no rule on null or empty text is set here.
     */
    void showMessage( String message );

}
