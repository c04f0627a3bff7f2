/*
 * Starts video-on-demand playback of a content item through the player actions. The media type
 * defaults to movie and can be changed by the secondary constructor or the chained setter before
 * the launcher is invoked.
 */
package com.melvero.mca.go.send2tv.utils

import com.melvero.mca.go.common.media.ContentItem
import com.melvero.mca.go.actions.PlayerActions
import com.melvero.mca.gvpclient.model.type.MediaType

class PlayVoDLauncher(private val item: ContentItem) : LaunchPlayerBuilder() {
    private var mediaType = MediaType.MOVIE

    constructor(item: ContentItem, mediaType: MediaType) : this(item) {
        setMediaType(mediaType)
    }

    fun setMediaType(mediaType: MediaType): PlayVoDLauncher {
        this.mediaType = mediaType
        return this
    }

    override fun invoke() {
        PlayerActions.playContentOptions(item, mediaType, fromMiniplayer, breadcrumb)
    }
}
