package com.melvero.mca.go.purchase

import com.melvero.mca.gvpclient.model.type.MediaType

/**
 * A helper class to wrap the info about the send to tv connection state and
 * the related content state.
 */
data class Send2TVInfo(
        // True if send to tv is connected, otherwise false
        var isConnected: Boolean = false,
        // The type of the connected device
        var deviceType: String? = "",
        // The id of the current playing cast content
        var playingContentId: Long = -1L,
        // The MediaType of the current playing cast content
        var playingMediaType: MediaType? = MediaType.UNKNOWN
) {
    /**
     * Matches the generated data-class format except that deviceType is quoted, so an empty type
     * shows as '' and a null one as 'null'.
     */
    override fun toString(): String =
        "Send2TVInfo(isConnected=$isConnected, deviceType='$deviceType', playingContentId=$playingContentId, playingMediaType=$playingMediaType)"
}
