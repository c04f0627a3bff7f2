package com.melvero.mca.gvpclient.epg.callback;

import com.melvero.mca.gvpclient.cache.callback.EpgUpdateCallback;
import com.melvero.mca.gvpclient.epg.UpdateStatus;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

/**
 * Request listener of an EPG update step whose failure is reported to the step's callback as a
 * request error; subclasses handle the success.
 */
@SuppressWarnings("rawtypes")
public abstract class EpgErrorCallback extends GvpRequestListener {
    protected final EpgUpdateCallback callback;

    protected EpgErrorCallback(EpgUpdateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onGvpRequestFailure(GvpException e) {
        if (callback != null) {
            callback.onError(UpdateStatus.REQUEST_ERROR);
        }
    }
}
