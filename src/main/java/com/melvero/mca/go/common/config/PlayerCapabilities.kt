package com.melvero.mca.go.common.config

import org.koin.core.KoinComponent

/**
 * Also a KoinComponent, so implementations can resolve dependencies through Koin.
 */
interface PlayerCapabilities : ConfigProvider, KoinComponent {
    fun supportsFeature(playerFeature: String): Boolean
    fun isEnabledFor(playerFeature: String): Boolean

    /** This device's type, as the per-device feature toggles are keyed. */
    val deviceType: String get() = getClient()?.deviceTypeString ?: ""
}
