/*
 * Receives the outcome of a remote-control check for live content with the given id. Success posts
 * LivePlaybackRunnable to the UI thread, and an error makes the activity prepare for navigation.
 */
package com.melvero.mca.go.common.activities

import com.melvero.mca.go.send2tv.usecases.canControlRemoteContent.CanControlRemoteListener
import com.melvero.mca.go.send2tv.view.error.ErrorState

internal class CanControlRemoteLiveListener(
        val activity: BaseActivity,
        val id: Long
) : CanControlRemoteListener {
    override fun success() {
        activity.runOnUiThread(LivePlaybackRunnable(this))
    }

    override fun error(error: ErrorState) {
        activity.prepareForNavigation()
    }
}
