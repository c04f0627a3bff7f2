package com.melvero.mca.go.settings

/**
 * The kind of content a screen or tab shows, carried to analytics and between screens as value.
 */
enum class ContentType(@JvmField val value: String) {
    ALL("all"),
    LIVE("live"),
    VOD("vod"),
    L7D("l7d"),
    UNKNOWN("unknown");

    companion object {
        /**
         * Unmatched or null values map to UNKNOWN.
         */
        @JvmStatic
        fun fromValue(value: String?): ContentType = values().firstOrNull { it.value == value } ?: UNKNOWN
    }
}
