package com.melvero.mca.gvpclient

import android.content.Context
import com.melvero.mca.go.di2.CommonModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

/** Koin as the app starts it for the client: the Android context and the configuration module. */
object KoinStarter {
    @JvmStatic
    fun start(context: Context) {
        startKoin {
            androidContext(context)
            modules(CommonModule.createModule())
        }
    }

    @JvmStatic
    fun stop() = stopKoin()
}
