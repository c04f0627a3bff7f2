/*
 * Handles the result of fetching content by id. A found item goes to the remote-control check with
 * a CanControlRemoteVodListener, which later reads this object's activity and media type. A
 * failure makes the activity prepare for navigation.
 */
package com.melvero.mca.go.common.activities

import com.melvero.mca.go.common.media.ContentItem
import com.melvero.mca.go.analytics.Analytics
import com.melvero.mca.go.send2tv.usecases.GetContentByIDUseCaseListener
import com.melvero.mca.gvpclient.model.type.MediaType

internal class GetContentByIdListener(
        val activity: BaseActivity,
        val id: Long,
        val mediaType: MediaType
) : GetContentByIDUseCaseListener {
    override fun onResultSuccess(content: ContentItem) {
        // The remote-control use case is given the item as its playable VoD and invoked with a
        // listener that holds this object and the content.
        Analytics.canControlRemoteContent().setVoDPlayableItem(content).invoke(CanControlRemoteVodListener(this, content))
    }

    override fun onResultError() {
        // The error handling is posted to the UI thread before it touches the activity.
        activity.runOnUiThread {
            handleContentError()
        }
    }

    private fun handleContentError() {
        activity.prepareForNavigation()
    }
}
