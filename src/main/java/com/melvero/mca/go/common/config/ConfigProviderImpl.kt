/*
 * Holds the current GvpConfiguration client and serves configuration sections from
 * GvpConfiguration's static accessors. The stored client acts only as a gate, so every section
 * getter returns null until setClient has run. The Android context comes lazily from Koin.
 */
package com.melvero.mca.go.common.config

import android.content.Context
import android.content.pm.ApplicationInfo
import com.melvero.mca.gvpclient.GvpConfiguration
import com.melvero.mca.gvpclient.model.InstanceSettings
import com.melvero.mca.gvpclient.model.config.AndroidKeyValues
import com.melvero.mca.gvpclient.model.config.Global
import com.melvero.mca.gvpclient.model.config.KeyValues
import com.melvero.mca.gvpclient.model.config.PlayerSettings
import org.koin.core.KoinComponent
import org.koin.core.get
import org.koin.core.inject

class ConfigProviderImpl : ConfigProvider, KoinComponent {

    private var client: GvpConfiguration? = null
    override fun getClient(): GvpConfiguration? { return client }
    /**
     * Clears the main menu selection through Koin before storing the new client, so a selection
     * from the earlier configuration is not kept.
     */
    override fun setClient(client: GvpConfiguration) {
        get<MainMenuConfig>().setMainMenuSelection(null)
        this.client = client
    }

    /********************************************************************/
    /************************** LAZY INSTANCES **************************/
    /********************************************************************/

    private val contextLazy: Lazy<Context> = this.inject<Context>()

    /********************************************************************/
    /************************** PUBLIC METHODS **************************/
    /********************************************************************/

    override fun getKeyValues(): KeyValues? {
        // Reads the static key values rather than anything on the client instance.
        return client?.let { GvpConfiguration.getKeyValues() }
    }

    override fun getGlobal(): Global? {
        return getKeyValues()?.global
    }

    override fun getInstanceSettings(): InstanceSettings? {
        return client?.let { GvpConfiguration.getInstanceSettings() }
    }

    override fun getAndroidKeyValues(): AndroidKeyValues? {
        return client?.let {
            return GvpConfiguration.getKeyValues()?.androidKeyValues
        }
    }

    override fun getPlayerSettings(): PlayerSettings? {
        return getKeyValues()?.player
    }

    /**
     * Gives the client's device type string, or null before setClient.
     */
    override fun getAppVersion(): String? {
        return client?.deviceTypeString
    }

    override fun isDebuggable(): Boolean {
        // True when the application was built with the debuggable flag set.
        return getContext2().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
    }

    /**
     * The context is resolved on the first call, not at construction.
     */
    override fun getContext2(): Context = contextLazy.value

}
