/*
 * Builds each listed provider's Koin module once, when this object initializes, then loads them
 * all into the global Koin context. The koin property reads that same global context for lookups.
 */
package com.melvero.mca.gvpclient.di

import org.koin.core.Koin
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.module.Module

object ModuleRegistry {

    private val modules: List<Module> =
        listOf(
            GvpModule,
            NetworkModule,
            BffAuthModule,
            GvpModule2,
            CryptoModule,
            JwtModule,
            RepositoryModule,
            PvrModule
        ).map { it.module }

    fun start() {
        loadKoinModules(modules)
    }

    @JvmStatic
    val koin: Koin get() = GlobalContext.get().koin
}
