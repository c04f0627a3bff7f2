/*
 * Wraps a RequestListener so that a successful response is first processed by a task run through
 * GVPClient.runTask and then forwarded unchanged to the wrapped listener. Failures are forwarded
 * directly. A null wrapped listener turns both notifications into no-ops, though the task still
 * runs.
 */
package com.melvero.mca.gvpclient;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.melvero.mca.gvpclient.async.LoadCallback;
import com.melvero.mca.gvpclient.async.ValueLoader;
import com.melvero.mca.gvpclient.request.GvpRequest;
import com.melvero.mca.gvpclient.request.GvpResponse;

import java.io.IOException;

/**
 * Request listener that, on success, runs a task handing the response content to its request and then
 * notifies the original listener with the response.
 */
final class OfflineRequestListener<T> implements RequestListener<GvpResponse<T>> {
    static final String TAG = "f";
    final GvpRequest<T> request;
    final RequestListener<GvpResponse<T>> listener;

    /**
     * Constructor.
     *
     * @param listener The original request listener.
     */
    public OfflineRequestListener(GvpRequest<T> req, final RequestListener<GvpResponse<T>> listener) {
        super();
        this.listener = listener;
        request = req;
    }

    @Override
    public final void onRequestFailure(SpiceException spiceException) {
        if (listener != null) {
            listener.onRequestFailure(spiceException);
        }
    }

    @Override
    public final void onRequestSuccess(final GvpResponse response) {

        // Both LoadCallback methods forward the same original response as a success. The wrapped
        // listener therefore sees onRequestSuccess whichever of the two runTask invokes.
        LoadCallback resultCallback = new LoadCallback<T>(){

            @Override
            public void onSuccess(Object data) {
                if (listener != null) {
                        listener.onRequestSuccess(response);
                }
            }
            @Override
            public void onError() {
                if (listener != null) {
                    listener.onRequestSuccess(response);
                }
            }

        };
        GVPClient.runTask(new ValueLoader<GvpResponse<T>>(){

            @Override
            public GvpResponse<T> load() {
                return proccessOfflineRequestMethod();

            }

            private GvpResponse<T> proccessOfflineRequestMethod() {
                long start = System.currentTimeMillis();
                // The content goes to request.deliverResult only when statusCode is 0. Any other
                // status skips delivery, and the same response is still returned and passed on.
                if(response instanceof GvpResponse) {
                    if ((response.statusCode == 0)) {
                        if(request != null) {
                            try {
                                if (false) throw new IOException();
                                request.deliverResult(response.mContent);
                            } catch (IOException e) {
                            }
                        }
                    }

                }
                long end = System.currentTimeMillis();
                String endMessage = "[" + "proccessOfflineRequestMethod" + "] END " + request + " delay=" + (end - start);
                return response;
            }
        }, resultCallback);

    }
}
