/*
 * Handles the time reply in getOrCreateSession: it stores the server time, then requests a
 * trusted-device token and passes itself to TokenCallback, which reads its listener and context.
 * Unlike TimeSyncListener, a failed time request ends the flow and reports the error to the
 * listener.
 */
package com.melvero.mca.gvpclient;

import android.content.Context;

import com.melvero.mca.gvpclient.model.AccessToken;
import com.melvero.mca.gvpclient.request.GvpRequest;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.request.auth.LoginTrustedDeviceRequest;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

final class TimeSyncCallback extends GvpRequestListener<Long> {
    final GvpSessionListener listener;
    final Context context;

    TimeSyncCallback(GvpSessionListener listener, Context context) {
        super();
        this.listener = listener;
        this.context = context;
    }

    public void onGvpRequestSuccess(Long result) {
        PdiLog.d(GVPClient.TAG, "");
        GvpConfiguration.setServerTimeOffset(result.longValue());
        GvpRequest<AccessToken> request = new LoginTrustedDeviceRequest(GVPClient.configuration);
        GVPClient.executeWithListener(request, new TokenCallback(this));
    }

    @Override
    public void onGvpRequestFailure(GvpException exception) {
        PdiLog.d(GVPClient.TAG, "");
        this.listener.onSessionError(exception);
    }
}
