package com.melvero.mca.go.send2tv.api.configurator

import arrow.core.Try
import com.melvero.mca.go.send2tv.api.builder.ConfigurationBuilder

/**
 * Configures the library, for example with the account and polling interval of the set-top box.
 */
interface Send2TVConfigurator {
    fun <T : ConfigurationBuilder> configure(builder: T): Try<Unit>
}
