/*
 * Answers dial queries from the Android key values by delegating configuration access to a
 * ConfigExtension that is fetched from the global Koin context when each instance is built, so
 * Koin must be started first.
 */
package com.melvero.mca.go.common.config

import org.koin.core.context.GlobalContext

class DefaultSettings2 : DialSettings, ConfigExtension by GlobalContext.get().koin.get<ConfigExtension>() {
    override fun isGrapheneEnabled(): Boolean = DialSettings.DialHelper.isGrapheneEnabled(this)
    /**
     * Available when either the dial flag or graphene is on.
     */
    override fun isDialAvailable(): Boolean = isDialEnabled || DialSettings.DialHelper.isGrapheneEnabled(this)

    override fun getUnsupportedManufacturers(): Array<String> = this.androidKeyValues?.dial?.unsupportedManufacturers ?: emptyArray()
    override fun getUnsupportedModelNames(): Array<String> = this.androidKeyValues?.dial?.unsupportedModelNames ?: emptyArray()
    override fun getDialPollingTime(): Long = this.androidKeyValues?.dial?.dialPollingTime ?: 1000L
}
