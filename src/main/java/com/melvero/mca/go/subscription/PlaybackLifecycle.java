/*
 * Callbacks a playback owner uses to start, stop and reset playback.
 */
package com.melvero.mca.go.subscription;

public interface PlaybackLifecycle {

    void onStart();

    void onStop();

    void reset();
}
