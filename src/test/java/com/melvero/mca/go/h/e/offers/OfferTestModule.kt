package com.melvero.mca.go.h.e.offers

import com.melvero.mca.go.application.ActivityLifecycleTracker
import com.melvero.mca.go.di2.DispatcherModule
import com.melvero.mca.go.di2.FeatureFlagsModule
import com.melvero.mca.go.user.UserManagerImpl
import com.melvero.mca.go.user.UserRepository
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module

/** The user services of the app's modules the offers need, with blackout checks off. */
object OfferTestModule {
    @JvmStatic
    fun load() = loadKoinModules(listOf(DispatcherModule.createModule(), module {
        single { ActivityLifecycleTracker() }
        single<UserRepository> { UserManagerImpl() }
        factory(FeatureFlagsModule.blackoutEnabledKey) { false }
    }))
}
