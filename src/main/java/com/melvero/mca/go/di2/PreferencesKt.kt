package com.melvero.mca.go.di2

import com.melvero.mca.gvpclient.helpers.logging.Logger2
import org.koin.core.context.GlobalContext

// Resolves the instance from the global Koin root scope
fun getPreferences(): Logger2 {
    // Throws if Koin is not started or Logger2 has no definition.
    return GlobalContext.get().koin.rootScope.get(Logger2::class, null, null)
}
