package com.melvero.mca.go.channels.callback;

/**
 * Simple callback for tracking the state of the channel loading.
 */
public interface ChannelsCallback {
    void onLoaded();

    /**
     * Signals that channel loading did not complete; no data is passed.
     */
    void onLoadFailed();
}
