/*
 * Playback outcomes: one allowed value plus reasons playback was refused.
 */
package com.melvero.mca.go.utils.playback

enum class PlayStatus {
    Allowed,
    NoDataPlayError,
    WifiPlayError,
    MNPlayError,
    WifiAndMNPlayError,
    BlackoutTargetPlayError,
    BlackoutAreaPlayError,
    Send2TVPlayError,
}
