/*
 * Declares the shared access point to the GVP client configuration. A client is stored with
 * setClient, and the getters expose its key values, global, instance and player settings, app
 * version, Android context and debuggable flag.
 */
package com.melvero.mca.go.common.config

import android.content.Context
import com.melvero.mca.gvpclient.GvpConfiguration
import com.melvero.mca.gvpclient.model.InstanceSettings
import com.melvero.mca.gvpclient.model.config.AndroidKeyValues
import com.melvero.mca.gvpclient.model.config.Global
import com.melvero.mca.gvpclient.model.config.KeyValues
import com.melvero.mca.gvpclient.model.config.PlayerSettings

interface ConfigProvider {

    fun setClient(client: GvpConfiguration)

    fun getClient(): GvpConfiguration?

    fun getContext2(): Context

    fun getKeyValues(): KeyValues?

    fun getGlobal(): Global?

    fun getInstanceSettings(): InstanceSettings?

    fun getAndroidKeyValues(): AndroidKeyValues?

    fun getPlayerSettings(): PlayerSettings?

    fun getAppVersion(): String?

    fun isDebuggable(): Boolean
}
