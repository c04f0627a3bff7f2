/*
 * Registers a Koin factory that resolves the Android audio system service from the injected
 * Context.
 */
package com.melvero.mca.go.di2

import android.content.Context
import android.media.AudioManager
import org.koin.core.module.Module
import org.koin.dsl.module

internal object AudioModule: ModuleProvider {

    override fun createModule(): Module {
        return module {
            factory<AudioManager> {
                val context: Context = get()
                // A null service makes this cast throw.
                context.getSystemService("audio") as AudioManager
            }
        }
    }
}
