/*
 * Binds the user data and recording repository interfaces to their implementations as factories,
 * so each injection gets a new repository object and consumers depend only on the interface types.
 */
package com.melvero.mca.gvpclient.di

import com.melvero.mca.gvpclient.repositories.recording.RecordingRepository
import com.melvero.mca.gvpclient.repositories.recording.RecordingScheduleRepository
import com.melvero.mca.gvpclient.repositories.user.UserDataRepository
import com.melvero.mca.gvpclient.repositories.user.UserDataRepository2
import org.koin.core.module.Module

object RepositoryModule : KoinModuleProvider {

    /**
     * The Koin module for the repositories
     */
    override val module: Module get() = org.koin.dsl.module {
        factory<UserDataRepository> { UserDataRepository2() }

        factory<RecordingRepository> { RecordingScheduleRepository() }
    }

}
