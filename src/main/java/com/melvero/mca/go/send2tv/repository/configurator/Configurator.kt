package com.melvero.mca.go.send2tv.repository.configurator

import arrow.core.Try
import com.melvero.mca.go.send2tv.api.builder.ConfigurationBuilder

/**
 * Takes the configuration for one kind of device.
 */
interface Configurator {
    fun <T : ConfigurationBuilder> configure(builder: T): Try<Unit>
}
