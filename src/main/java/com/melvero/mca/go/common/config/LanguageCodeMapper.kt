package com.melvero.mca.go.common.config

/**
 * Cast language and receiver id given at build time; null when the build gives none.
 */
object LanguageCodeMapper {
    @JvmField
    var castLanguage: String? = null
    @JvmField
    var castId: String? = null
}
