/*
 * Reports a selected video URL, its index and isFirst; toString prints it as
 * OnSelectedVideoUrlChangedEvent.
 */
package com.melvero.mca.go.player.overlay.state.event

data class VideoUrlChangedEvent(val index: Int, val videoUrl: String?, val isFirst: Boolean) {
    override fun toString(): String {
        return "OnSelectedVideoUrlChangedEvent(index=$index, videoUrl=$videoUrl, isFirst=$isFirst)"
    }
}
