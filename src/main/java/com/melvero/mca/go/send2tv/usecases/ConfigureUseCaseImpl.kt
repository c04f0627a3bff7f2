/*
 * Configures the Send2TV component with a polling interval and a device name, and adds the local
 * user's account id when a user exists. The call suspends until a background coroutine has applied
 * the configuration. It then resumes with true if an account id was set and false otherwise. If
 * the Send2TV instance or its configurator cannot be obtained, the caller is resumed with that
 * exception instead. Koin injects both dependencies lazily, on first access.
 */
package com.melvero.mca.go.send2tv.usecases

import arrow.core.None
import arrow.core.Some
import arrow.core.Try
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.common.user.UserProvider
import com.melvero.mca.go.di2.Send2TVModule
import com.melvero.mca.go.send2tv.api.Send2TV
import com.melvero.mca.go.send2tv.api.builder.Send2TVBuilder
import com.melvero.mca.go.send2tv.api.builder.graphene.configuration.STBConfiguration
import com.melvero.mca.gvpclient.GVPClient
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.koin.core.KoinComponent
import org.koin.core.inject
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class ConfigureUseCaseImpl: ConfigureUseCase, KoinComponent {
    private val TAG = this.javaClass.simpleName

    private val send2TV: Try<Send2TV> by inject(qualifier = Send2TVModule.SEND2TV_QUALIFIER)

    private val getLocalUserUseCase: UserProvider by inject()

    /**
     * The suspendCoroutine block returns right after launching. The caller stays suspended until
     * the launched coroutine calls resume.
     */
    override suspend fun invoke(): Boolean = suspendCoroutine { continuation ->
        when (val send2TV: Try<Send2TV> = this.send2TV) {
            is Try.Success -> {
                when (val send2TVConfigurator = send2TV.value.configurator()) {

                    is Try.Success -> {
                        val send2TVConfigurator = send2TVConfigurator.value

                        // GlobalScope is tied to no caller lifecycle, so cancelling the caller
                        // does not stop this configuration work.
                        GlobalScope.launch {
                            when (val user = getLocalUserUseCase()) {
                                is None -> {
                                    // With no local user, the configuration is applied without an
                                    // account id and the result is false.
                                    val configuration = getSTBConfiguration()
                                    send2TVConfigurator.configure(configuration)
                                    continuation.resume(false)
                                }
                                is Some -> {
                                    val configuration = getSTBConfiguration()
                                    // The account id must be set before configure is called so
                                    // that the configurator receives it.
                                    configuration.setAccountId(user.t.id.toString())
                                    send2TVConfigurator.configure(configuration)
                                    continuation.resume(true)
                                }
                            }
                        }
                    }

                    is Try.Failure -> {
                        continuation.resumeWithException(send2TVConfigurator.exception)
                    }
                }

            }


            is Try.Failure -> {
                continuation.resumeWithException(send2TV.exception)
            }
        }
    }

    /**
     * Builds a new configuration on each call. The polling time from GvpConfigManager is read as
     * milliseconds, and the device name is the GVP client's configured model.
     */
    private fun getSTBConfiguration(): STBConfiguration {

        val configuration = Send2TVBuilder.forConfiguration<STBConfiguration>().setPollingInterval(
            GvpConfigManager.getDialPollingTime(),
            TimeUnit.MILLISECONDS
        ).setDeviceName(GVPClient.getConfiguration().model)

        return configuration

    }
}
