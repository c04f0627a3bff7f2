/*
 * Maps content type strings to constants, and any text that matches no value falls back to
 * UNKNOWN.
 */
package com.melvero.mca.aura.model.type

/**
 * Enumeration with the possible values for content types
 */
enum class ContentType(val value: String) {
    VOD("vod"),
    SERIES("vod_series"),
    SEASON("vod_season"),
    EPISODE("vod_episode"),
    LIVE_SCHEDULE("live_schedule"),
    LIVE_EPISODE("live_episode"),
    UNKNOWN("");

    companion object {
        /**
         * An empty string matches UNKNOWN directly, and a case mismatch such as "VOD" also ends in
         * UNKNOWN because matching is exact.
         */
        fun fromString(value: String) = ContentType.values().filter { it.value == value }.getOrElse(0, { UNKNOWN })
    }
}
