/*
 * Gives each message kind the exact name it is matched by, with UNKNOWN as fallback.
 */
package com.melvero.mca.go.cast.message

enum class CastMessageType(val messageName : String) {
    REQUEST_PIN("requestPin"),
    EXPIRED_PIN_REQUEST("expiredRequestPin"),
    READY("readyToCast"),
    AUDIOS ("audios"),
    SUBTITLES("subtitles"),
    ERROR("error"),
    STREAM_PROGRESS("streamProgress"),
    UNKNOWN("unknown");
}
