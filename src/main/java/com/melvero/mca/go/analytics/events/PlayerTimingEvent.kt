package com.melvero.mca.go.analytics.events

/**
 * The steps of a playback start that the players time: media URLs, dialogs, licence, DRM,
 * preparation, buffering and first render. value() is the constant's name.
 */
enum class PlayerTimingEvent : PerformanceEventType {
    GET_MEDIA_URL_START, GET_MEDIA_URL_END,
    DIALOG_NETWORK_START, DIALOG_NETWORK_END,
    DIALOG_PIN_START, DIALOG_PIN_END,
    DIALOG_RESUME_START, DIALOG_RESUME_END,
    LICENSE_START, LICENSE_END,
    DRM_START, DRM_END,
    PREPARE_START, PREPARE_END,
    BUFFERING_START, BUFFERING_END,
    RENDER_START;

    override fun value(): String = name
}
