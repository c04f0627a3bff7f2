/*
 * Defines how errors are published to an observable stream, plus a property that resolves the
 * bound poster from Koin.
 */
package com.melvero.mca.go.send2tv.error

import com.melvero.mca.go.send2tv.utils.getKoin
import io.reactivex.Observable

interface ErrorPoster {

    fun postError(throwable: Throwable)

    fun Throwable.postAndThrow(): Nothing {
        postError(this)
        throw this
    }

    fun errorToObservable(): Observable<Throwable>

}

val errorPoster: ErrorPoster
    get() = getKoin().get()
