package com.melvero.mca.gvpclient.util

import com.melvero.mca.gvpclient.di.ModuleRegistry
import com.melvero.mca.gvpclient.timestamp.TimestampRequest

/**
 * Checks of the user's data timestamps: each call gives a new [TimestampRequest].
 */
object UserTimestampService {
    @JvmStatic
    fun getInstance(): TimestampRequest = ModuleRegistry.koin.get()
}
