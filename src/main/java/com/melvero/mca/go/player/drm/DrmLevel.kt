package com.melvero.mca.go.player.drm

/**
 * What the DRM check at start found about the device: not tested yet, safe, the agent could not
 * be personalised, the device is rooted, or it is not secure enough for protected playback.
 */
enum class DrmLevel {
    UNTESTED,
    SAFE,
    PERSONALISATION,
    ROOTED,
    INSECURE
}
