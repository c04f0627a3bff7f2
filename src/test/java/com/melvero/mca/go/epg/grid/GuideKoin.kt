package com.melvero.mca.go.epg.grid

import android.content.Context
import com.melvero.mca.go.common.imageloader.GlideImageLoader
import com.melvero.mca.go.common.imageloader.ImageLoader
import com.melvero.mca.go.di2.CommonModule
import com.melvero.mca.go.utils.AppInitializer
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module

/** The app's Koin pieces the guide's covers reach, as the app module binds them: the image loader. */
object GuideKoin {
    @JvmStatic
    fun start() = loadKoinModules(module {
        single<ImageLoader> { GlideImageLoader(get<Context>()) }
    })

    /** The app's own modules, over the client's that GvpBackendHarness starts: for the screens. */
    @JvmStatic
    fun loadApp() = loadKoinModules(AppInitializer.modules.filter { it != CommonModule }.map { it.createModule() })
}
