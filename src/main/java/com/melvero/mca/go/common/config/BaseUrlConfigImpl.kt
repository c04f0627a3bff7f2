/*
 * Caches the resolved base url and forwards every ConfigProvider getter to the provider held by
 * Koin, so url resolution runs against that shared configuration.
 */
package com.melvero.mca.go.common.config

import android.content.Context
import com.melvero.mca.gvpclient.GvpConfiguration
import com.melvero.mca.gvpclient.model.InstanceSettings
import com.melvero.mca.gvpclient.model.config.AndroidKeyValues
import com.melvero.mca.gvpclient.model.config.Global
import com.melvero.mca.gvpclient.model.config.KeyValues
import com.melvero.mca.gvpclient.model.config.PlayerSettings
import org.koin.core.context.GlobalContext

class BaseUrlConfigImpl : ConfigProvider, BaseUrlConfig {

    /**
     * Null means not yet resolved; it is filled either directly by setBaseUrl or lazily by
     * getBaseUrl.
     */
    private var baseUrl: String? = null

    /********************************************************************/
    /************************* DEPENDENCIES *****************************/
    /********************************************************************/

    private val config: ConfigProvider = GlobalContext.get().koin.get()

    /********************************************************************/
    /************************** PUBLIC METHODS **************************/
    /********************************************************************/

    override fun resolveBaseUrl(fallback: String?)       = super.resolveBaseUrl(fallback)
    /**
     * Replaces the cached url, so later getBaseUrl calls return it without resolving.
     */
    override fun setBaseUrl(baseUrl: String)                    { this.baseUrl = baseUrl }
    /**
     * Resolves once with no fallback and keeps the result, so later changes to the debug
     * preference are not seen until setBaseUrl replaces it.
     */
    override fun getBaseUrl(): String? {
        if (baseUrl == null) {
            baseUrl = resolveBaseUrl(null)
        }
        return baseUrl
    }

    /**
     * Each getter below delegates to the provider taken from Koin's global context at
     * construction, so Koin must be started before this class is built.
     */
    override fun setClient(client: GvpConfiguration)            =   config.setClient(client)
    override fun getContext2(): Context                         =   config.getContext2()
    override fun getClient(): GvpConfiguration?                 =   config.getClient()
    override fun getKeyValues(): KeyValues?                     =   config.getKeyValues()
    override fun getGlobal(): Global?                           =   config.getGlobal()
    override fun getInstanceSettings(): InstanceSettings?       =   config.getInstanceSettings()
    override fun getAndroidKeyValues(): AndroidKeyValues?       =   config.getAndroidKeyValues()
    override fun getPlayerSettings(): PlayerSettings?           =   config.getPlayerSettings()
    override fun getAppVersion(): String?                       =   config.getAppVersion()
    override fun isDebuggable(): Boolean                        =   config.isDebuggable()
}
