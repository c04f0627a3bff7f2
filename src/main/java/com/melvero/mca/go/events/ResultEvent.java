package com.melvero.mca.go.events;

/**
 * Evento con un resultado
 */
public final class ResultEvent {

    /// Member vars ---------------------------------------------------------------------------------------


    public final int resultCode;
    /**
     * Holds the second constructor argument as given.
     */
    public final int detail;


    /// Constructor ---------------------------------------------------------------------------------------

    public ResultEvent(int code, int code2) {
        resultCode = code;
        detail = code2;
    }

}
