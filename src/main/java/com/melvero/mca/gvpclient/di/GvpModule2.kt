/*
 * Registers the three standard coroutine dispatchers under named qualifiers, plus three coroutine
 * scopes that each look up their dispatcher from this same module by qualifier. Consumers can then
 * ask for a scope by name instead of building one.
 */
package com.melvero.mca.gvpclient.di

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import org.koin.core.module.Module
import org.koin.core.qualifier.named

internal object GvpModule2 : KoinModuleProvider {
    @JvmField
    val ioDispatcherQualifier = named("NAMED_GVP_IO_DISPATCHER")
    @JvmField
    val mainDispatcherQualifier = named("NAMED_GVP_MAIN_DISPATCHER")
    @JvmField
    val defaultDispatcherQualifier = named("NAMED_GVP_DEFAULT_DISPATCHER")

    @JvmField
    val defaultScopeQualifier = named("NAMED_GVP_DEFAULT_SCOPE")
    @JvmField
    val mainScopeQualifier = named("NAMED_GVP_MAIN_SCOPE")
    @JvmField
    val ioScopeQualifier = named("NAMED_GVP_IO_SCOPE")

    /**
     * The getter builds a new Koin module on every read, so each access returns a separate module
     * object with the same definitions.
     */
    override val module: Module get() = org.koin.dsl.module {
        factory(ioDispatcherQualifier) { Dispatchers.IO }

        factory(mainDispatcherQualifier) { Dispatchers.Main }

        factory(defaultDispatcherQualifier) { Dispatchers.Default }

        // Each resolution creates a fresh scope, and CoroutineScope adds its own Job when the
        // context has none, so cancelling one injected scope leaves the others running.
        factory(defaultScopeQualifier) {
            kotlinx.coroutines.CoroutineScope(get<kotlinx.coroutines.CoroutineDispatcher>(defaultDispatcherQualifier))
        }

        factory(mainScopeQualifier) {
            // The lookup type must be MainCoroutineDispatcher, the declared type of
            // Dispatchers.Main, so that it matches the type the main dispatcher factory above is
            // registered under.
            kotlinx.coroutines.CoroutineScope(get<kotlinx.coroutines.MainCoroutineDispatcher>(mainDispatcherQualifier))
        }

        factory(ioScopeQualifier) {
            kotlinx.coroutines.CoroutineScope(get<kotlinx.coroutines.CoroutineDispatcher>(ioDispatcherQualifier))
        }
    }
}
