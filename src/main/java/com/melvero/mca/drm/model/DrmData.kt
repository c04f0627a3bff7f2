package com.melvero.mca.drm.model

import com.melvero.mca.drm.model.type.DrmType

/**
 * Model storing the data used to initialize a DRM player.
 *
 * @property type The type of the DRM system.
 * @property hboDrmData HBO specific DRM data.
 * @property licenseServerUrl The URL of the server from where to issue the DRM license requests;
 *           null leaves it to the content (a PlayReady header names its own).
 * @property authenticationHeader The authentication header attached to the DRM license requests.
 * @property customData Special attribute issued with the DRM license request.
 */
data class DrmData(
        @JvmField val type: DrmType,
        @JvmField val hboDrmData: HboDrmData?,
        @JvmField val licenseServerUrl: String?,
        @JvmField val authenticationHeader: String,
        @JvmField var customData: String?) {
    /**
     * Constructor for non-HBO data: hboDrmData is null, so buildCustomData sends customData as is,
     * without Base64.
     */
    constructor(type: DrmType, licenseServerUrl: String?, authenticationHeader: String, customData: String?) : this(type, null, licenseServerUrl, authenticationHeader, customData)

    /**
     * The output uses the labels DRMData and licenseServerURL, which differ from the class and
     * property names.
     */
    override fun toString(): String {
        return "DRMData(type=$type, hboDrmData=$hboDrmData, licenseServerURL=$licenseServerUrl, authenticationHeader=$authenticationHeader, customData=$customData)"
    }
}
