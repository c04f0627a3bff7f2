package com.melvero.mca.go.send2tv.data.configuration.graphene

import arrow.core.Option
import arrow.core.Try
import arrow.core.getOrElse

import com.melvero.mca.go.send2tv.api.builder.ConfigurationBuilder
import com.melvero.mca.go.send2tv.api.builder.graphene.configuration.STBConfiguration
import com.melvero.mca.go.send2tv.error.AccountNotLoggedOnTV
import com.melvero.mca.go.send2tv.error.ConfigurationError
import com.melvero.mca.go.send2tv.error.DifferentUserLogged
import com.melvero.mca.go.send2tv.log.Logger
import com.melvero.mca.go.send2tv.repository.configurator.Configurator
import com.melvero.mca.go.send2tv.utils.getLogger

import java.util.concurrent.TimeUnit

/**
 * Send2TV configuration class for a Graphene device.
 *
 * Manages the [configure] operation, validating that the config passed as parameter is a valid [STBConfiguration].
 * Also check that the user configured in app is the same logged on TV side by calling the [checkValidUser] operation.
 */
internal class GrapheneConfiguration : Configurator, Logger by getLogger() {

    companion object {
        private val TAG = GrapheneConfiguration::class.java.simpleName
    }

    /**
     * These stay empty until configure succeeds.
     */
    var userId: Option<String> = Option.empty()
    var deviceName: Option<String> = Option.empty()
    var pollingInterval: Option<Long> = Option.empty()
    var pollingIntervalTimeUnit: Option<TimeUnit> = Option.empty()

    /**
     * Any builder other than STBConfiguration yields a Failure wrapping ConfigurationError and
     * leaves all four fields unchanged.
     */
    override fun <T : ConfigurationBuilder> configure(builder: T): Try<Unit> {
        return Try {
            val configuration = builder as? STBConfiguration
                ?: throw ConfigurationError("[GrapheneConfiguration] builder $builder is not valid")
            userId = configuration.getAccountId()
            deviceName = configuration.getDeviceName()
            pollingInterval = configuration.getTime()
            pollingIntervalTimeUnit = configuration.getTimeUnit()
        }
    }

    /**
     * Checks if the current user instance logged into Send2TV library is the same as the user account in the remote (TV).
     * If the account in the remote does not exists throws [AccountNotLoggedOnTV].
     * If the account in the remote does not correspond to the account we logged into Send2TV throws [DifferentUserLogged].
     *
     * @param accountId to check.
     */
    fun checkValidUser(accountId: Option<String>): Try<Unit> =
        Try {

            // An empty account becomes "-1". If userId was never configured but the TV reports an
            // account, the check fails with DifferentUserLogged rather than AccountNotLoggedOnTV.
            val user = userId.getOrElse { "-1" }
            val acc = accountId.getOrElse { "-1" }

            debug(
                TAG, "[checkValidUser] user is $user and tv_user is $acc"
            )

            // A TV account of literally "-1" is treated the same as no account.
            when (acc) {
                "-1" -> throw AccountNotLoggedOnTV("There is not valid account on remote")
                else ->
                    if (user != acc) throw DifferentUserLogged("Your are logged with different account")
            }

        }

}
