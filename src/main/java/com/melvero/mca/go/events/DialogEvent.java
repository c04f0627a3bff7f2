/*
 * Fixed description of a one-button dialog posted on the bus by BaseActions. It holds string
 * resource ids for the title, message and positive label, a cancelable flag, and the positive
 * click listener.
 */
package com.melvero.mca.go.events;

import android.content.DialogInterface;

/**
 * Evento de popup label/value
 */
public final class DialogEvent {

    /// Member vars ---------------------------------------------------------------------------------------

    public final int messageRes;
    public final int title;
    public final int positiveText;
    public final boolean cancelable;
    public final DialogInterface.OnClickListener positiveListener;
    /** No dialog of the bus has a second button. */
    public final int negativeText = 0;
    public final DialogInterface.OnClickListener negativeListener = null;
    /**
     * Left null by the only constructor, so no cancel callback is ever carried.
     */
    public final DialogInterface.OnCancelListener cancelListener;


    /// Constructor ---------------------------------------------------------------------------------------

    public DialogEvent(final int title, final int message, final int button, final boolean cancelable, final DialogInterface.OnClickListener listener) {
        this.title = title;
        // Note the order: message is the second argument but is stored in messageRes, which is
        // declared before title.
        this.messageRes = message;
        this.positiveText = button;
        this.cancelable = cancelable;
        this.positiveListener = listener;
        this.cancelListener = null;
    }

}
