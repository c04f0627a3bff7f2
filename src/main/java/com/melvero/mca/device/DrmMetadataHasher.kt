/*
 * Replaces the DRM metadata's contentIds with a map from each source key's hashCode to its URL, or
 * an empty map when the sources are null.
 */
package com.melvero.mca.device

import com.melvero.mca.drm.model.MediaSource
import com.melvero.mca.playback.DrmMetadata

internal object DrmMetadataHasher {

    @JvmStatic
    fun buildHashedMetadata(drmMetadata: DrmMetadata?, metadata: LinkedHashMap<String, MediaSource>?) {
        if (drmMetadata == null)
            return

        val hashMap = HashMap<Int, String>()
        metadata?.keys?.forEach {
            val url = metadata[it]?.url ?: ""
            // Keys with equal hash codes overwrite earlier entries, and a missing URL is stored as
            // empty.
            hashMap[it.hashCode()] = url
        }

        drmMetadata.contentIds = hashMap
    }
}
