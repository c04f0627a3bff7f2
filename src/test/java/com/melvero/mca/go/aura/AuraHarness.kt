package com.melvero.mca.go.aura

import android.app.Application
import com.melvero.mca.go.di2.CommonModule
import com.melvero.mca.go.utils.AppInitializer
import com.melvero.mca.gvpclient.GvpBackendHarness
import com.melvero.mca.stubs.directline.DirectLineServer
import org.koin.core.context.loadKoinModules

/**
 * The app as it starts, signed in against the backend and Direct Line stand-ins: Koin holds the
 * app's modules in AppInitializer's order (the client harness has loaded CommonModule already).
 */
object AuraHarness {

    fun start(): Application {
        DirectLineServer.start()
        val app = GvpBackendHarness.start()
        GvpBackendHarness.signIn(app)
        loadKoinModules(AppInitializer.modules.filter { it != CommonModule }.map { it.createModule() })
        return app
    }

    fun stop() = GvpBackendHarness.stop()
}
