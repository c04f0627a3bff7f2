/*
 * Receives the outcome of a remote-control check for a fetched VoD item. Success posts
 * CastPlayingVodRunnable to the UI thread, which reads the content from here and the media type
 * from the outer listener. An error makes the activity prepare for navigation.
 */
package com.melvero.mca.go.common.activities

import com.melvero.mca.go.common.media.ContentItem
import com.melvero.mca.go.send2tv.usecases.canControlRemoteContent.CanControlRemoteListener
import com.melvero.mca.go.send2tv.view.error.ErrorState

internal class CanControlRemoteVodListener(
        val outer: GetContentByIdListener,
        val content: ContentItem
) : CanControlRemoteListener {
    override fun success() {
        outer.activity.runOnUiThread(CastPlayingVodRunnable(this))
    }

    override fun error(error: ErrorState) {
        outer.activity.prepareForNavigation()
    }
}
