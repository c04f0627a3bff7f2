package com.melvero.mca.gvpclient.request;

import com.google.api.client.util.Key;

/**
 * The generic GVP Response class to handle all its responses providing its content object for further processing.
 */

public class GvpResponse<C> {

    /**
     * A ZERO value represents all the correct; anything different represents an specific ExceptionCode
     * DEFAULT VALUE = -1
     */
    @Key("StatusCode")
    public int statusCode = -1;

    @Key("Content")
    public C mContent;

    @Key("Severity")
    public int severity;

    @Key("StatusMessage")
    public String statusMessage;

    @Override
    public String toString() {
        return "statusCode=" + statusCode + ", severity=" + severity + ", statusMessage=" + statusMessage + ", content=" + mContent;
    }

    /**
     * Shallow copy: both responses share the same content object afterwards.
     */
    public final void copyFrom(GvpResponse<C> response) {
        this.statusCode = response.statusCode;
        this.mContent = response.mContent;
        this.severity = response.severity;
        this.statusMessage = response.statusMessage;
    }
}
