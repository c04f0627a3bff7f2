package com.melvero.mca.drm.model.type

/**
 * The DRM system of a stream; DrmTechnologyStrategy picks its licence setup from it.
 */
enum class DrmType {
    PLAYREADY,
    WIDEVINE
}
