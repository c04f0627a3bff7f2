package com.melvero.mca.gvpclient.throwables.gvp;

/**
 * Error of a GVP request or session step: the server's status code and message, or the failure
 * (network, parsing) that kept an answer from arriving.
 */
public class GvpException extends Exception {

    /** Code used when the error carries no server status code. */
    public static final int NO_CODE = -1;

    private final int errorCode;

    public GvpException(String message) {
        this(message, NO_CODE);
    }

    public GvpException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public GvpException(String message, Throwable cause) {
        super(message, cause);
        this.errorCode = NO_CODE;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getCode() {
        return errorCode;
    }

    /**
     * True when no server answer was read (the request failed on its way), so the session it ran
     * for is still good and a later try may succeed. A status code from the server is not.
     */
    public boolean isRecoverable() {
        return getCause() != null;
    }

    /** The server's message, or the fallback when the error has none. */
    public String getMessageOr(String fallback) {
        return isSilent() ? fallback : getMessage();
    }

    /** True when there is nothing to tell the user: the error has no message. */
    public boolean isSilent() {
        return getMessage() == null;
    }
}
