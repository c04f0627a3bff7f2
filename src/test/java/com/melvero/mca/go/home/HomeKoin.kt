package com.melvero.mca.go.home

import com.melvero.mca.go.application.ActivityLifecycleTracker
import com.melvero.mca.go.common.imageloader.GlideImageLoader
import com.melvero.mca.go.common.imageloader.ImageLoader
import com.melvero.mca.go.common.location.LocationRepository
import com.melvero.mca.go.common.location.PostalCodeProvider
import com.melvero.mca.go.di2.DispatcherModule
import com.melvero.mca.go.di2.FeatureFlagsModule
import com.melvero.mca.go.user.UserManagerImpl
import com.melvero.mca.go.user.UserRepository
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module

/**
 * The app's Koin pieces the home screens reach, as the app module binds them: dispatchers, the
 * user and the image loader. Blackouts are off, as the stand-in's configuration has them, with no set-top box paired.
 */
object HomeKoin {
    @JvmStatic
    fun start() = loadKoinModules(listOf(DispatcherModule.createModule(), module {
        single { ActivityLifecycleTracker() }
        single<PostalCodeProvider> { LocationRepository() }
        single<UserRepository> { UserManagerImpl() }
        factory<Boolean>(FeatureFlagsModule.blackoutEnabledKey) { false }
        single<ImageLoader> { GlideImageLoader(get()) }
    }))
}
