/*
 * Tells live streams from on-demand ones when buffering settings are parsed.
 */
package com.melvero.mca.go.common.config

enum class StreamType2 {
    LIVE,
    VOD,
}
