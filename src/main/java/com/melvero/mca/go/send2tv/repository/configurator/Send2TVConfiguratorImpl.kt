/*
 * Routes a configuration builder to a matching Configurator from Koin, runs it and reports the
 * outcome as a Try. configure first resolves the configurator through initializeConfigurator. A
 * Failure from that step is passed straight back; otherwise the builder goes to the resolved
 * configurator. Only STBConfiguration builders have a configurator here, and any other builder
 * type yields a Failure carrying ConfigurationError.
 */
package com.melvero.mca.go.send2tv.repository.configurator

import arrow.core.NonFatal
import arrow.core.Try
import arrow.core.fix
import com.melvero.mca.go.send2tv.api.builder.ConfigurationBuilder
import com.melvero.mca.go.send2tv.api.builder.graphene.configuration.STBConfiguration
import com.melvero.mca.go.send2tv.api.configurator.Send2TVConfigurator
import com.melvero.mca.go.send2tv.di.STBModule
import com.melvero.mca.go.send2tv.error.ConfigurationError
import com.melvero.mca.go.send2tv.log.Logger
import com.melvero.mca.go.send2tv.utils.getLogger
import org.koin.core.KoinComponent
import org.koin.core.get

internal class Send2TVConfiguratorImpl : Send2TVConfigurator, Logger by getLogger(), KoinComponent {

    companion object {
        private val TAG = Send2TVConfiguratorImpl::class.java.simpleName
    }

    override fun <T : ConfigurationBuilder> configure(builder: T): Try<Unit> {

        debug(TAG, "[configure] configure for builder ${builder::class.java.simpleName}")

        return when (val configurator = initializeConfigurator(builder)) {

            is Try.Failure -> configurator

            is Try.Success -> {
                debug(TAG, "[configure] ${configurator.value::class.java.simpleName} " +
                        "configured for ${builder::class.java.simpleName}")

                // fix() narrows the configurator's higher-kinded result back to a Try, so its
                // success or failure becomes this call's result.
                configurator.value.configure(builder).fix()
            }
        }
    }

    private fun <T : ConfigurationBuilder> initializeConfigurator(builder: T): Try<Configurator> =
        try {
            when (builder) {
                is STBConfiguration -> {
                    val configurator : Configurator = get(STBModule.NAMED_CONFIGURATOR_GRAPHENE)
                    Try.Success(configurator)
                }

                else -> {
                    throw ConfigurationError("Unknown/unsupported configurator" +
                            " for type ${builder::class.java.simpleName}")
                }

            }
        } catch (error: Throwable) {
            // Non-fatal throwables, such as the ConfigurationError above or an error from the Koin
            // lookup, become a Failure, while fatal ones are rethrown rather than wrapped.
            if (NonFatal(error)) Try.Failure(error) else throw error
        }
}
