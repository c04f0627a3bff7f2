package com.melvero.mca.go.common.config

/**
 * The Chromecast receiver and language the app casts with.
 */
interface ChromeCastConfiguration {
    fun setCastLanguage(castLanguage: String?)
    fun getCastLanguage(): String
    fun getCastId(): String
    fun isChromecastEnabled(): Boolean
}
