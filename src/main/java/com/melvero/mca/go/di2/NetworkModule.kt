/*
 * Registers in Koin two shared LiveData holders, for connection status and connection type, plus a
 * ConnectivityManager fetched from the system.
 */
package com.melvero.mca.go.di2

import android.content.Context
import android.net.ConnectivityManager
import androidx.lifecycle.MutableLiveData
import com.melvero.mca.go.common.util.ConnectionType
import com.melvero.mca.go.utils.network.ConnectionStatus
import kotlin.jvm.JvmField
import org.koin.core.qualifier.named
import org.koin.dsl.module

object NetworkModule : ModuleProvider {

    @JvmField
    val networkLiveDataKey = named("NAMED_NETWORK_LIVEDATA")

    @JvmField
    val networkUpdateTypeLiveDataKey = named("NAMED_NETWORK_UPDATE_TYPE_LIVEDATA")

    override fun createModule() = module {
        // Singles, so the code that posts updates and every observer get the same holder; its
        // value stays null until the first post.
        single<MutableLiveData<ConnectionStatus>>(networkLiveDataKey) { MutableLiveData() }
        single<MutableLiveData<ConnectionType>>(networkUpdateTypeLiveDataKey) { MutableLiveData() }
        // Resolves Context from the graph on each request, so a Context definition must exist
        // before this is requested.
        factory { (get<Context>().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager) }
    }
}
