/*
 * On the UI thread, starts hidden live playback of the listener's id with the activity's pending
 * track id, UX reference and current timestamp in milliseconds.
 */
package com.melvero.mca.go.common.activities

import com.melvero.mca.go.settings.PlayerEventType

internal class LivePlaybackRunnable(
        private val listener: CanControlRemoteLiveListener
) : Runnable {
    override fun run() {
        // Nothing happens while a live player is already active.
        if (!listener.activity.isLivePlayerActive()) {
            listener.activity.setPlayerHidden(true)
            listener.activity.handleLiveRequest(
                    listener.id,
                    listener.activity.pendingTrackId,
                    listener.activity.pendingUxReference,
                    listener.activity.currentTimestampMs,
                    PlayerEventType.UNKNOWN
            )
        }
    }
}
