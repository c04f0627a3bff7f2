/*
 * Converts between a LanguageOrder and a JSON string with audioLanguage and subtitlesLanguage
 * keys; building ignores JSON errors, and parsing returns null for null, malformed or incomplete
 * input.
 */
package com.melvero.mca.go.player.tvsession

import com.melvero.mca.gvpclient.model.config.LanguageOrder
import org.json.JSONException
import org.json.JSONObject

object TvSessionUtils {

    private val TAG: String = TvSessionUtils::class.java.simpleName

    fun buildOrderJson(audioLanguage: String?, subtitlesLanguage: String?): String {
        val jsonObject = JSONObject()
        try {
            // In org.json, putting null removes the key, so a null language yields a string that
            // parseOrderJson later rejects with null.
            jsonObject.put("audioLanguage", audioLanguage)
            jsonObject.put("subtitlesLanguage", subtitlesLanguage)
        } catch (e: JSONException) {
            // ignored; the partially built object is returned
        }
        return jsonObject.toString()
    }

    fun parseOrderJson(value: Any?): LanguageOrder? {
        if (value == null) return null
        try {
            val jsonObject = JSONObject(value.toString())
            val newA: String = jsonObject.getString("audioLanguage")
            val newS: String = jsonObject.getString("subtitlesLanguage")

            return LanguageOrder(newA, newS)
        } catch (e: JSONException) {
            // value is not valid JSON or lacks a language key
            return null
        }
    }
}
