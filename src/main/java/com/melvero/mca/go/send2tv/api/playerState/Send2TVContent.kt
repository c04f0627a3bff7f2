package com.melvero.mca.go.send2tv.api.playerState

import arrow.core.Option

/**
 * Represents the content of the player
 */
data class Send2TVContent(
    /**
     * Title of the content
     */
    val title: Option<String>,

    /**
     * Content identifier
     */
    val content: Option<String>,

    /**
     * List of available audio streams
     */
    val audioList: List<String> = emptyList(),

    /**
     * Currently selected audio stream
     */
    val currentAudio: Option<String>,

    /**
     * Current position
     */
    val currentPosition: Option<Long>,

    /**
     * List of available subtitles
     */
    val subtitleList: List<String> = emptyList(),

    /**
     * Currently selected subtitle
     */
    val currentSubtitle: Option<String>,

    /**
     * Set when the current player item is a trailer
     */
    val isTrailer: Boolean,

    /**
     * Content duration
     */
    val duration: Option<Long>,

    /**
     * Content quality being played
     */
    val quality: Option<String>,

    /**
     * The device THIS player is playing in
     */
    val deviceType: Option<String>,

    /**
     * Time when current content event will end
     */
    val eventEndTime: Option<Long>,

    /**
     * Time when current content event started
     */
    val eventStartTime: Option<Long>,

    val contentMode: Option<ContentMode>

) {

    /**
     * NONE is also the fallback the Option helpers in Send2TVContentKt use when contentMode is
     * empty, so an absent mode and an explicit NONE read the same. Only audioList and subtitleList
     * have defaults; every other field must be passed.
     */
    enum class ContentMode {
        LIVE, VOD, REC, APP, ATV, NONE
    }

}
