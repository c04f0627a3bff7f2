package com.melvero.mca.go.send2tv.api.launcher

import arrow.core.Try
import com.melvero.mca.go.send2tv.api.builder.CommandBuilder

/**
 * Launches content on the paired TV.
 */
interface Send2TVLauncher {
    suspend fun <T : CommandBuilder> launch(builder: T): Try<Unit>
}
