package com.melvero.mca.go.send2tv.repository.launcher

import arrow.core.Try
import com.melvero.mca.go.send2tv.api.builder.CommandBuilder

/**
 * Sends launch commands to one kind of paired device.
 */
interface Launcher {
    suspend fun <T : CommandBuilder> launch(commandBuilder: T): Try<Unit>
}
