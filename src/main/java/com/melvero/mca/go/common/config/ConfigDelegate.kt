/*
 * Forwards every ConfigProvider call to a provider taken from the global Koin container, and keeps
 * its own boolean for ConfigurationFlags. Only setFlag and isFlagSet have their own logic; the
 * rest pass straight through.
 */
package com.melvero.mca.go.common.config

import com.melvero.mca.gvpclient.GvpConfiguration
import org.koin.core.context.GlobalContext

class ConfigDelegate : ConfigProvider, ConfigurationFlags {

    /**
     * Resolved when the object is constructed, so Koin must already be started and hold a
     * ConfigProvider binding before any ConfigDelegate is created.
     */
    private val config: ConfigProvider = GlobalContext.get().koin.get()

    /**
     * The flag lives in this instance only, starts false and is not passed to the delegated
     * provider.
     */
    private var enabled = false

    override fun setFlag(flag: Boolean)  { enabled = flag}
    override fun isFlagSet()             = enabled

    override fun setClient(client: GvpConfiguration) = config.setClient(client)
    override fun getContext2()           = config.getContext2()
    override fun getClient()             = config.getClient()
    override fun getKeyValues()          = config.getKeyValues()
    override fun getGlobal()             = config.getGlobal()
    override fun getInstanceSettings()   = config.getInstanceSettings()
    override fun getAndroidKeyValues()   = config.getAndroidKeyValues()
    override fun getPlayerSettings()     = config.getPlayerSettings()
    override fun getAppVersion()         = config.getAppVersion()
    override fun isDebuggable()          = config.isDebuggable()

}
