package com.melvero.mca.gvpclient.throwables;

import java.io.IOException;

/**
 * The server answered with an HTTP error status (400 or more) instead of a GVP response.
 */
public class GVPServerResponseException extends IOException {
    private final int statusCode;

    public GVPServerResponseException(int statusCode) {
        super("HTTP " + statusCode);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /** 4xx: the request itself was refused, so sending it again cannot succeed. */
    public boolean isClientError() {
        return statusCode >= 400 && statusCode < 500;
    }
}
