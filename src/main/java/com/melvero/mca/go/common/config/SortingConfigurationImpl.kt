/*
 * Implements MediaControl by forwarding configuration getters to the ConfigProvider held by Koin
 * and by deriving ordering rules from the global default ordering. A flag chosen once at
 * construction backs isReady, and setMuted can overwrite it. Whether order id 10 is offered
 * depends on isEnabled, which needs general recommendations active and no anonymous session.
 */
package com.melvero.mca.go.common.config

import android.content.Context
import com.melvero.mca.go.preferences.AppPreferences
import com.melvero.mca.gvpclient.GVPClient
import com.melvero.mca.gvpclient.GvpConfiguration
import com.melvero.mca.gvpclient.cache.EpgManager
import com.melvero.mca.gvpclient.model.InstanceSettings
import com.melvero.mca.gvpclient.model.config.AndroidKeyValues
import com.melvero.mca.gvpclient.model.config.Global
import com.melvero.mca.gvpclient.model.config.KeyValues
import com.melvero.mca.gvpclient.model.config.OrderDefinition
import com.melvero.mca.gvpclient.model.config.PlayerSettings
import org.koin.core.context.GlobalContext

class SortingConfigurationImpl : MediaControl, ConfigProvider {

    companion object {
        private val TAG = SortingConfigurationImpl::class.java.simpleName
    }

    /**
     * Must stay declared before init, since init calls isDebuggable and getContext2, which
     * delegate to this provider and would otherwise find it unset.
     */
    private val provider: ConfigProvider = GlobalContext.get().koin.get()

    private var epgEnabled: Boolean

    /**
     * A non-empty CI value wins and is parsed so that only "true", in any case, gives true;
     * otherwise a debuggable build reads the preference and other builds ask EpgManager.
     */
    init {
        epgEnabled = if (CIConfig.ENABLE_EPG_NON_SUBSCRIBED_CHANNELS.isNotEmpty()) {
            java.lang.Boolean.parseBoolean(CIConfig.ENABLE_EPG_NON_SUBSCRIBED_CHANNELS)
        } else if (isDebuggable()) {
            getContext2().let { AppPreferences.isEpgNonSubscribedChannelsEnabled(it) }
        } else {
            provider.getContext2().let { EpgManager.getInstance(it).isEnabled }
        }
    }

    /********************************************************************/
    /************************** PROPERTIES ******************************/
    /********************************************************************/

    override fun isReady(): Boolean {
        return epgEnabled
    }

    /**
     * Overwrites the construction-time flag that isReady returns.
     */
    override fun setMuted(muted: Boolean) {
        epgEnabled = muted
    }

    override fun getClient(): GvpConfiguration? = provider.getClient()

    override fun setClient(client: GvpConfiguration) { provider.setClient(client) }

    /********************************************************************/
    /************************** PUBLIC METHODS **************************/
    /********************************************************************/

    override fun isSupportedCode(code: Int): Boolean {
        // Order id 10 is only accepted while general recommendations are active
        return (isEnabled() || code != 10) && getGlobal()?.general?.defaultOrdering?.isValidOrder(code) == true
    }

    /**
     * Passes the millisecond value to the default ordering's getOrderValue, giving null when the
     * global, general or ordering section is absent.
     */
    override fun formatTime(durationInMillis: Long): String? {
        return getGlobal()?.general?.defaultOrdering?.getOrderValue(durationInMillis)
    }

    override fun isEnabled(): Boolean {
        // isSessionActive is true for an anonymous session, so an anonymous user always gets false
        // here.
        return !isSessionActive() && getGlobal().let { it != null && it.recommStatus?.generalRecommActive == true }
    }

    /**
     * Always removes id 0, and also removes id 10 when isEnabled is false; for ids 0, 1 and 10
     * this gives 1 and 10 when enabled, or only 1 when not.
     */
    override fun getDefaultOrderDefinitions(): MutableList<OrderDefinition>? {
        return getGlobal()?.general?.defaultOrdering?.defaultOrderingList?.let {
            if (isEnabled()) {
                it.filter { it.id != 0 }.toMutableList()
            } else {
                it.filter { it.id != 0 && it.id != 10 }.toMutableList()
            }
        }
    }

    /**
     * When enabled, the ordering list itself is returned unfiltered; otherwise a new list without
     * id 10 is built that keeps id 0, so ids 0, 1 and 10 become 0 and 1.
     */
    override fun getOrderDefinitions(): MutableList<OrderDefinition>? {
        return getGlobal()?.general?.defaultOrdering?.defaultOrderingList?.let {
            when (isEnabled()) {
                true -> it
                false -> it.filter { it.id != 10 }.toMutableList()
            }
        }
    }

    override fun getContext2(): Context = provider.getContext2()

    override fun getGlobal(): Global? = provider.getGlobal()

    override fun isAnonymousModeEnabled(): Boolean {
        return getAndroidKeyValues()?.defaultSettings?.anonymousModeEnabled ?: false
    }

    /**
     * Reads the static channel map only when a client is set, and gives -1 when there is no
     * client, no map or no root id.
     */
    override fun getAnonymousModeRootId(): Long {
        return getClient()?.let {
            GvpConfiguration.getChannelMap()?.anonymousModeRootId
        } ?: -1L
    }

    override fun getKeyValues(): KeyValues? = provider.getKeyValues()

    override fun getInstanceSettings(): InstanceSettings? = provider.getInstanceSettings()

    override fun getAndroidKeyValues(): AndroidKeyValues? = provider.getAndroidKeyValues()

    override fun getPlayerSettings(): PlayerSettings? = provider.getPlayerSettings()

    override fun getAppVersion(): String? = provider.getAppVersion()

    override fun isDebuggable(): Boolean = provider.isDebuggable()

    override fun isSessionActive(): Boolean = GVPClient.getSession()?.isAnonymousSession ?: false

}
