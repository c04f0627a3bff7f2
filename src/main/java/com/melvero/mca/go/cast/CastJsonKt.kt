/*
 * Builds flat JSON config objects: VoD and live playback settings tagged by "type", and a
 * "gvpConfig" wrapper whose "value" object carries client endpoints, instance data and device
 * fields. Each builder catches JSONException, prints it and still returns whatever was filled in.
 */
@file:JvmName("CastJsonKt")

package com.melvero.mca.go.cast

import com.melvero.mca.go.common.config.GvpConfigManager
import org.json.JSONException
import org.json.JSONObject

fun createVodConfig(audioCode: String, subtitleCode: Long, trailer: Boolean): JSONObject {
    val jsonObj = JSONObject()
    try {
        with(jsonObj) {
            put("type", "vod")
            put("audio", audioCode)
            put("subtitle", subtitleCode)
            put("isTrailer", trailer)
        }
    } catch (e: JSONException) {
        e.printStackTrace()
    }
    return jsonObj
}

fun createLiveConfig(liveStartTime: Long, requestPin: Boolean): JSONObject {
    val jsonObj = JSONObject()
    try {
        with(jsonObj) {
            put("type", "live")
            put("pinRequested", requestPin) // Si se requiere pin
            // Multiplied by 1000, so 90 becomes 90000; the product is not range-checked.
            put("liveStartTime", liveStartTime * 1000)
        }
    } catch (e: JSONException) {
        e.printStackTrace()
    }
    return jsonObj
}

fun createGvpConfig(deviceId: String, deviceName: String): JSONObject {

    val gvpHto = GvpConfigManager.getClient()
    val jsonObj = JSONObject()
    val jsonObjValue = JSONObject()

    try {
        with(jsonObjValue) {
            put("url", gvpHto?.apiUrl?.split(Regex("service"))?.dropLastWhile { it.isEmpty() }?.toTypedArray()?.get(0)) // gvp url without the "service" part
            // With no client the key is left out.
            put("caUrl", gvpHto?.baseUrlOverride?.let { "$it/" }) // ca
            put("instanceId", gvpHto?.instanceId)
            put("language", gvpHto?.instanceLanguage)
            put("deviceType", deviceName) // Device name
            put("deviceId", deviceId)
        }

        with(jsonObj) {
            put("type", "gvpConfig")
            put("value", jsonObjValue)
        }
    } catch (e: JSONException) {
        e.printStackTrace()
    }

    return jsonObj
}
