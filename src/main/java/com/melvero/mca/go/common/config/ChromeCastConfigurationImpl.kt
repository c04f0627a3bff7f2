/*
 * Supplies Chromecast settings: the cast language and receiver app id are resolved on first
 * request and cached, and Chromecast enablement comes from the Android key values. Each
 * ConfigProvider member forwards to a ConfigProvider taken from Koin's root scope when the object
 * is built. Debuggable builds read language and id from AppPreferences, while other builds use
 * LanguageCodeMapper's values when non-empty and fixed fallbacks otherwise.
 */
package com.melvero.mca.go.common.config

import android.content.Context
import com.melvero.mca.go.preferences.AppPreferences
import com.melvero.mca.gvpclient.GvpConfiguration
import com.melvero.mca.gvpclient.model.InstanceSettings
import com.melvero.mca.gvpclient.model.config.AndroidKeyValues
import com.melvero.mca.gvpclient.model.config.Global
import com.melvero.mca.gvpclient.model.config.KeyValues
import com.melvero.mca.gvpclient.model.config.PlayerSettings

class ChromeCastConfigurationImpl : ConfigProvider, ChromeCastConfiguration {

    /**
     * Looked up once at construction, so Koin must already be started with a ConfigProvider
     * binding before this class is created, or construction fails.
     */
    private val configuration = org.koin.core.context.GlobalContext.get().koin.rootScope.get<ConfigProvider>(ConfigProvider::class, null, null)

    /**
     * Null means not resolved yet; the getter fills it on first call and setCastLanguage can
     * overwrite it or reset it to null.
     */
    private var castLanguage: String? = null
    private var castId : String? = null

    companion object {

        private val TAG = ChromeCastConfigurationImpl::class.java.simpleName

    }

    override fun setCastLanguage(castLanguage: String?) { this.castLanguage = castLanguage }


    /**
     * Example: in a non-debuggable build with an empty mapper language the result is es_CL, and
     * that value is returned until setCastLanguage replaces it.
     */
    override fun getCastLanguage(): String {
        var castLanguage = castLanguage
        if (castLanguage == null) {
            castLanguage = if (isDebuggable()) {
                AppPreferences.getInstanceLanguage(getContext2())
            } else if (!LanguageCodeMapper.castLanguage.isNullOrEmpty() && LanguageCodeMapper.castLanguage!!.isNotEmpty()) {
                LanguageCodeMapper.castLanguage!!
            } else {
                "es_CL"
            }
            this.castLanguage = castLanguage
        }
        return castLanguage
    }


    override fun getCastId(): String {
        var castId = castId
        if (castId == null) {
            // Only debuggable builds consult preferences; a null from there falls through to the
            // mapper id and then the fixed default.
            castId = if (isDebuggable()) AppPreferences.getCastAppId(getContext2()) else null
            if (castId != null) {
                val message = "[initCastId]: CIConfig - Cast Id from ant parameters..." + castId
            } else if (!LanguageCodeMapper.castId.isNullOrEmpty() && LanguageCodeMapper.castId!!.isNotEmpty()) {
                castId = LanguageCodeMapper.castId!!
            } else {
                castId = "YOUR_CAST_APP_ID"
            }
            this.castId = castId
        }
        return castId
    }

    /**
     * Reads GvpConfigManager directly rather than the delegated configuration; missing key values
     * or default settings yield false.
     */
    override fun isChromecastEnabled(): Boolean {
        val androidKeyValues = GvpConfigManager.getAndroidKeyValues()
        return androidKeyValues?.defaultSettings?.enableChromecast ?: false
    }

    /**
     * Each override from here on forwards unchanged to the Koin-provided configuration, so
     * setClient changes that shared instance.
     */
    override fun getContext2(): Context {
        return configuration.getContext2()
    }

    override fun getClient(): GvpConfiguration? {
        return configuration.getClient()
    }

    override fun getKeyValues(): KeyValues? {
        return configuration.getKeyValues()
    }

    override fun getGlobal(): Global? {
        return configuration.getGlobal()
    }

    override fun getInstanceSettings(): InstanceSettings? {
        return configuration.getInstanceSettings()
    }

    override fun getAndroidKeyValues(): AndroidKeyValues? {
        return configuration.getAndroidKeyValues()
    }

    override fun getPlayerSettings(): PlayerSettings? {
        return configuration.getPlayerSettings()
    }

    override fun getAppVersion(): String? {
        return configuration.getAppVersion()
    }

    override fun isDebuggable(): Boolean {
        return configuration.isDebuggable()
    }

    override fun setClient(client: GvpConfiguration) {
        configuration.setClient(client)
    }

}
