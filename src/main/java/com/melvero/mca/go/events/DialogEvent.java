package com.melvero.mca.go.events;

import android.content.DialogInterface;

/**
 * Evento de popup label/value
 */
public final class DialogEvent {

    /// Member vars ---------------------------------------------------------------------------------------

    public final int messageRes;
    public final int titleRes;
    public final int buttonRes;
    public final boolean cancelable;
    public final DialogInterface.OnClickListener listener;
    public final DialogInterface.OnCancelListener cancelListener;


    /// Constructor ---------------------------------------------------------------------------------------

    public DialogEvent(final int title, final int message, final int button, final boolean cancelable, final DialogInterface.OnClickListener listener) {
        // Parameters come in the order title, message, but the fields are declared in the reverse
        // order.
        this.titleRes = title;
        this.messageRes = message;
        this.buttonRes = button;
        this.cancelable = cancelable;
        this.listener = listener;
        // This constructor always leaves cancelListener null.
        this.cancelListener = null;
    }

}
