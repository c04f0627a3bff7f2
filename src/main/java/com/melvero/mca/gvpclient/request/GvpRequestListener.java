/*
 * Adapts RoboSpice callbacks to GVP hooks. A response counts as success only when it is non-null
 * and its statusCode is 0; its content is then handed to onGvpRequestSuccess. Everything else,
 * including transport failures, reaches onGvpRequestFailure.
 */
package com.melvero.mca.gvpclient.request;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

public class GvpRequestListener<R> implements RequestListener {

    protected String lastStatusMessage = "";

    @Override
    public void onRequestSuccess(Object response) {
        GvpResponse r = (GvpResponse) response;

        // A null response fails without touching lastStatusMessage. Since statusCode defaults to
        // -1, a response whose JSON lacks StatusCode also fails.
        if (response == null) {
            onGvpRequestFailure(new GvpException(null));

        } else if (r.statusCode != 0) {
            // gvp status problem
            lastStatusMessage = r.statusMessage;

            onGvpRequestFailure(new GvpException(r.statusMessage, r.statusCode));

        } else {
            // success
            lastStatusMessage = r.statusMessage;
            try {


                // The cast to R is unchecked and erased, so a content type mismatch surfaces as a
                // ClassCastException from a subclass's typed override, which is caught below.
                R returnObj = (R) r.mContent;
                onGvpRequestSuccess(returnObj);
            } catch (ClassCastException e) {
                onGvpRequestFailure(new GvpException(e.getMessage(), r.statusCode));
            }
        }
    }

    /**
     * Page failure hook
     */
    public void onGvpPageFailure() {
    }

    /**
     * Page result hook
     */
    public void onGvpPageSuccess(R result) {
    }

    /**
     * Gvp error hook
     */
    public void onGvpRequestFailure(GvpException e) {
    }

    /**
     * Gvp result hook
     */
    public void onGvpRequestSuccess(R result) {
    }

    /**
     * Request failure hook
     */
    @Override
    public void onRequestFailure(SpiceException e) {
        String log = "[onRequestFailure] " + e.getMessage().toString() + " (" + this + ")";
        onGvpRequestFailure(new GvpException(e.getMessage(), e));
    }
}
