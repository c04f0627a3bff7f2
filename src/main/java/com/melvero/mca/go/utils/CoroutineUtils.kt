package com.melvero.mca.go.utils

import com.melvero.mca.go.di2.DispatcherModule
import kotlinx.coroutines.CoroutineScope
import org.koin.core.KoinComponent
import org.koin.core.get

object CoroutineUtils : KoinComponent {

    /**
     * A new scope on the default dispatcher, as the dispatcher module binds it.
     */
    @JvmStatic
    fun getDefaultCoroutineScope(): CoroutineScope = get(DispatcherModule.defaultScopeQualifier)
}
