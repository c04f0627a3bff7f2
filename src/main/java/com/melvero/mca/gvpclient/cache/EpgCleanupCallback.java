/*
 * Continues the sync after CleanupTask. On success it records the remote version and starts the
 * channel download; on error it reports a GvpException to the listener, if one was given.
 */
package com.melvero.mca.gvpclient.cache;

import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.async.LoadCallback;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

final class EpgCleanupCallback implements LoadCallback {
    final EpgManager manager;
    final long version;
    final GvpSession session;
    final GvpRequestListener listener;

    EpgCleanupCallback(final EpgManager manager, long epgVersion, GvpSession session, GvpRequestListener listener) {
        this.manager = manager;
        this.version = epgVersion;
        this.session = session;
        this.listener = listener;
    }

    @Override
    public void onError() {
        if (listener != null) {
            listener.onGvpRequestFailure(new GvpException("Error cleaning EPG"));
        }
    }

    @Override
    public void onSuccess(Object result) {
        // The version must be set before updateLiveChannels, because LiveStreamsResultCallback
        // later stores the channels tagged with manager.epgVersion.
        manager.epgVersion = version;
        manager.updateLiveChannels(session, listener);
    }
}
