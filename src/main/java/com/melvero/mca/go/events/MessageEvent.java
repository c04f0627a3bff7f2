/*
 * Event carrying a text message, posted by BaseActions.showMessage. The string is stored
 * unchecked, null included.
 */
package com.melvero.mca.go.events;

/**
 * Evento con un mensaje
 */
public final class MessageEvent {

    public String message = null;


    /// Constructor ---------------------------------------------------------------------------------------

    public MessageEvent(final String _msg) {
        message = _msg;
    }


}
