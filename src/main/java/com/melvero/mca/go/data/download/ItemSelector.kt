package com.melvero.mca.go.data.download

object ItemSelector {

    // -1 picks the highest bitrate; otherwise an exact match, else the highest below the target, else the lowest
    @JvmStatic
    fun selectNearest(tracks: List<DrmDownloader.Track.VideoTrack>, targetBitrate: Int): DrmDownloader.Track.VideoTrack? {
        if (targetBitrate == -1) return tracks.maxByOrNull { it.bitrate }

        // With an empty list, every branch returns null. Example: for tracks 500, 1000 and 2000, a
        // target of 1500 gives 1000 and a target of 400 gives 500.
        return tracks.firstOrNull { it.bitrate == targetBitrate }
            ?: tracks.sortedByDescending { it.bitrate }.firstOrNull { it.bitrate < targetBitrate }
            ?: tracks.minByOrNull { it.bitrate }
    }
}
