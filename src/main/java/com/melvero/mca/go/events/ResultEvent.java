/*
 * Event holding two ints for an info alert. BaseActions.postResult fills title from its resultCode
 * and message from its data argument.
 */
package com.melvero.mca.go.events;

/**
 * Evento con un resultado
 */
public final class ResultEvent {

    /// Member vars ---------------------------------------------------------------------------------------


    public final int title;
    public final int message;


    /// Constructor ---------------------------------------------------------------------------------------

    public ResultEvent(int title, int message) {
        this.title = title;
        this.message = message;
    }

}
