/*
 * On the UI thread, starts hidden VoD playback of the checked content with the activity's pending
 * VoD track id and UX reference.
 */
package com.melvero.mca.go.common.activities

import com.melvero.mca.go.settings.PlayerEventType

internal class CastPlayingVodRunnable(
        private val listener: CanControlRemoteVodListener
) : Runnable {
    override fun run() {
        // Playback is requested only when no VoD player is already active; otherwise the run does
        // nothing.
        if (!listener.outer.activity.isVodPlayerActive()) {
            listener.outer.activity.setPlayerHidden(true)
            listener.outer.activity.handleVoDRequest(
                    listener.content,
                    listener.outer.mediaType,
                    listener.outer.activity.pendingVodTrackId,
                    listener.outer.activity.pendingVodUxReference,
                    PlayerEventType.UNKNOWN
            )
        }
    }
}
