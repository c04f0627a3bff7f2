package com.melvero.mca.go.common.util

import com.melvero.mca.gvpclient.model.Media

object MediaUtils {

    /**
     * The media that stream: the download-to-play copies are left out.
     */
    @JvmStatic
    fun filterMedia(media: List<Media>?): List<Media> = media.orEmpty().filter { !it.dtp }
}
