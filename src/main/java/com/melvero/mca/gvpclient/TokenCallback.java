/*
 * Ends getOrCreateSession's flow: a returned token becomes a new saved session built from the
 * owner's context and the shared configuration, which is given to the owner's listener, while a
 * failure goes on as a session error. No sessionListener is set on the session and updateSession
 * is not called.
 */
package com.melvero.mca.gvpclient;

import com.melvero.mca.gvpclient.model.AccessToken;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

final class TokenCallback extends GvpRequestListener<AccessToken> {
    final TimeSyncCallback owner;
    TokenCallback(TimeSyncCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onGvpRequestSuccess(AccessToken result) {
        PdiLog.d(GVPClient.TAG, "");
        GvpSession gvpSession = new GvpSession(owner.context, GVPClient.configuration);
        gvpSession.setAccessToken(result);
        gvpSession.saveSession();
        owner.listener.onSessionReady(gvpSession);
    }

    @Override
    public void onGvpRequestFailure(GvpException exception) {
        PdiLog.d(GVPClient.TAG, "");
        owner.listener.onSessionError(exception);
    }
}
