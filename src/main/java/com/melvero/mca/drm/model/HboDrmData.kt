package com.melvero.mca.drm.model

/**
 * Model storing the HBO specific DRM data.
 *
 * @property operator The operator the player is associated with.
 * @property country The country code the player is associated with.
 * @property keyId The KeyId of the currently playing Media.
 */
data class HboDrmData(
        @JvmField val operator: String,
        @JvmField val country: String,
        @JvmField var keyId: String? = null) {
    /**
     * keyId stays null until assigned, and buildCustomData then sends an empty keyid.
     */
    override fun toString(): String {
        return "HBODRMData(operator=$operator, country=$country, keyId=$keyId)"
    }
}
