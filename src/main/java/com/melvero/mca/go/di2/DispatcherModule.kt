/*
 * Registers Koin factories for the IO, Main and Default coroutine dispatchers and a CoroutineScope
 * on each, every entry keyed by a named qualifier from this object's fields. Each scope factory
 * looks up its dispatcher in the same container by the matching qualifier.
 */
package com.melvero.mca.go.di2

import kotlin.jvm.JvmField
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

internal object DispatcherModule: ModuleProvider {

    @JvmField
    val ioDispatcherQualifier = named("NAMED_IO_DISPATCHER")
    @JvmField
    val mainDispatcherQualifier = named("NAMED_MAIN_DISPATCHER")
    @JvmField
    val defaultDispatcherQualifier = named("NAMED_DEFAULT_DISPATCHER")

    @JvmField
    val defaultScopeQualifier = named("NAMED_DEFAULT_SCOPE")
    @JvmField
    val mainScopeQualifier = named("NAMED_MAIN_SCOPE")
    @JvmField
    val ioScopeQualifier = named("NAMED_IO_SCOPE")

    override fun createModule(): Module {
        return module {
            // Dispatchers.IO is a shared instance, so this factory hands back the same object on
            // every lookup.
            factory<CoroutineDispatcher>(qualifier = ioDispatcherQualifier) { Dispatchers.IO }
            // Bound as MainCoroutineDispatcher, so lookups must ask for that type, as the main
            // scope factory does.
            factory<MainCoroutineDispatcher>(qualifier = mainDispatcherQualifier) { Dispatchers.Main }
            factory<CoroutineDispatcher>(qualifier = defaultDispatcherQualifier) { Dispatchers.Default }

            // Each scope is built on the dispatcher registered under the matching qualifier
            factory<CoroutineScope>(qualifier = defaultScopeQualifier) {
                // No Job is passed, so CoroutineScope adds a fresh one, and each lookup yields an
                // independent scope.
                CoroutineScope(context = get<CoroutineDispatcher>(qualifier = defaultDispatcherQualifier))
            }
            factory<CoroutineScope>(qualifier = mainScopeQualifier) {
                CoroutineScope(context = get<MainCoroutineDispatcher>(qualifier = mainDispatcherQualifier))
            }
            factory<CoroutineScope>(qualifier = ioScopeQualifier) {
                CoroutineScope(context = get<CoroutineDispatcher>(qualifier = ioDispatcherQualifier))
            }
        }
    }
}
