/*
 * Binds the ErrorPoster interface to one shared SubjectErrorPoster, so every injection point
 * receives the same instance.
 */
package com.melvero.mca.go.send2tv.di

import com.melvero.mca.go.send2tv.error.ErrorPoster
import com.melvero.mca.go.send2tv.error.SubjectErrorPoster
import org.koin.dsl.module

object ErrorModule : KoinModuleProvider{
    override fun module() = module {
        //Error poster
        single<ErrorPoster> {
            SubjectErrorPoster()
        }
    }
}
