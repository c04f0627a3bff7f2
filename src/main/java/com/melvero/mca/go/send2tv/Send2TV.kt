/*
 * Starts Koin on the first call only, then resolves Send2TV from it; any exception becomes a
 * failed Try. The flag is set only after initializeKoin returns, so a failed start is retried on
 * the next call.
 */
package com.melvero.mca.go.send2tv

import arrow.core.Try
import com.melvero.mca.go.send2tv.api.Send2TV
import com.melvero.mca.go.send2tv.di.initializeKoin
import com.melvero.mca.go.send2tv.utils.getKoin

private var isKoinInitialized = false

fun send2TV(): Try<Send2TV> =
    Try {
        if (!isKoinInitialized) {
            initializeKoin()
            isKoinInitialized = true
        }
        getKoin().get<Send2TV>()
    }
