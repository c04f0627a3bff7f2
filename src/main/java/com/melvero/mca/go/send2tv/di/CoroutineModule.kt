/*
 * Registers the IO coroutine dispatcher in a Koin module under a named qualifier, so any lookup
 * must pass that same qualifier to find it.
 */
package com.melvero.mca.go.send2tv.di

import kotlinx.coroutines.Dispatchers
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

object CoroutineModule : KoinModuleProvider {

    // Qualifiers as Named
    val NAMED_DISPATCHERS_IO = named("NAMED_COROUTINE_IO")

    override fun module(): Module = module {
        // Dispatchers
        factory(NAMED_DISPATCHERS_IO) { Dispatchers.IO }
    }

}
