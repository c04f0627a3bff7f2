/*
 * Builds the custom data sent with a DRM license request. With HBO data present it wraps the value
 * with key, operator and country fields and Base64-encodes the result.
 */
package com.melvero.mca.device

import android.util.Base64
import com.melvero.mca.drm.model.DrmData

internal fun buildCustomData(drmData: DrmData): String {
    var response = ""
    if (drmData.hboDrmData != null) {
        val operatorID = drmData.hboDrmData.operator
        val countryID = drmData.hboDrmData.country
        val keyID = drmData.hboDrmData.keyId ?: ""
        // A missing keyId becomes empty, so operator op and country cc give
        // x|keyid=|operatorID=op|countryID=cc.
        val cdRaw = "${drmData.customData}|keyid=$keyID|operatorID=$operatorID|countryID=$countryID"
        response = Base64.encodeToString(cdRaw.toByteArray(), Base64.NO_WRAP)
    } else {
        response = drmData.customData ?: ""
    }
    return response
}
