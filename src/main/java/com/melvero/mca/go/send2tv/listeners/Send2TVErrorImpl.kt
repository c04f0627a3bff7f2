/*
 * Hands out the error stream of the injected Send2TV.
 */
package com.melvero.mca.go.send2tv.listeners

import arrow.core.Try
import com.melvero.mca.go.di2.Send2TVModule
import com.melvero.mca.go.send2tv.LoggerSend2TV
import com.melvero.mca.go.send2tv.api.Send2TV
import io.reactivex.Observable
import java.io.IOException
import org.koin.core.KoinComponent
import org.koin.core.inject

class Send2TVErrorImpl : LoggerSend2TV, Send2TVError, KoinComponent {

    private val send2TV: Try<Send2TV> by inject(Send2TVModule.SEND2TV_QUALIFIER)

    override fun getError(): Observable<Throwable> {
        return when (val result = send2TV) {
            is Try.Failure -> {
                // When Send2TV could not be created, subscribers get one IOException and then the
                // stream completes, so they still see an error rather than silence.
                Observable.just<Throwable>(IOException("Initialization Error"))
            }
            is Try.Success -> result.value.error
        }
    }
}
