package com.melvero.mca.go.send2tv.di

import arrow.core.Try

import com.melvero.mca.go.send2tv.api.Send2TV
import com.melvero.mca.go.send2tv.api.Send2TVImpl
import com.melvero.mca.go.send2tv.api.discover.Send2TVDiscoverer

import org.koin.core.module.Module

/**
 * [KoinModuleProvider] for api module subsystem.
 */
object ApiModule : KoinModuleProvider {

    /**
     * [module] for API module.
     */
    override fun module(): Module = org.koin.dsl.module {
        /**
         * [Send2TV] bean.
         */
        single<Send2TV> { Send2TVImpl() }

        /**
         * Expose [Send2TVDiscoverer] as [Try].
         */
        single<Try<Send2TVDiscoverer>> {
            // Created once as a single, so every consumer gets the same Try, including a failure
            // from discoverer().
            get<Send2TV>().discoverer()
        }
    }
}
