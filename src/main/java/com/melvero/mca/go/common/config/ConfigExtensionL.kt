package com.melvero.mca.go.common.config

/**
 * Whether the app runs in anonymous mode.
 */
interface ConfigExtensionL : ConfigProvider {
    fun isAnonymousMode(): Boolean
}
