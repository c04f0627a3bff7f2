/*
 * Picks the HTML base url from, in order, a debug preference override, the caller's fallback, the
 * build-time CI value and a fixed default.
 */
package com.melvero.mca.go.common.config

import android.util.Log
import com.melvero.mca.go.preferences.AppPreferences

interface BaseUrlConfig : ConfigProvider {

    fun getBaseUrl(): String?
    fun setBaseUrl(baseUrl: String)

    /**
     * Any non-null fallback is returned as is, even an empty string, while the CI value is skipped
     * when empty; with no override, a null fallback and an empty CI value, the default is
     * returned.
     */
    fun resolveBaseUrl(fallback: String?): String {
        // A debug override stored in the preferences wins over every other source
        if (isDebuggable()) {
            AppPreferences.getHtmlOverride(getContext2())?.let {
                logDebugBaseUrl(it)
                return it
            }
        }

        fallback?.let { return it }

        // Base url injected at build time
        CIConfig.BASE_URL?.let {
            if (it.isNotEmpty()) {
                logCIGOBaseUrl(it)
                return it
            }
        }

        // Reached only when every earlier source is null or, for the CI value, empty.
        return DEFAULT_BASE_URL
    }

    companion object {
        private val TAG = BaseUrlConfig::class.java.simpleName
        const val DEFAULT_BASE_URL = "http://play.vendor.example/GO/es/android/develop/"
    }

    /********************************************************************/
    /********************************* LOG **********************************/
    /********************************************************************/

    private fun logCIGOBaseUrl(baseUrl: String) {
        Log.d(TAG, "[initHtmlBaseUrl]: CIConfig - Config BASE URL from ant parameters... $baseUrl")
    }

    private fun logDebugBaseUrl(baseUrl: String) {
        Log.d(TAG, "[initHtmlBaseUrl]: DEBUG - Config BASE URL from shared preferences...$baseUrl")
    }

}
