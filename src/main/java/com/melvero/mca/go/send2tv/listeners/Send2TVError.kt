/*
 * Exposes a stream of errors from the Send2TV layer.
 */
package com.melvero.mca.go.send2tv.listeners

import io.reactivex.Observable

interface Send2TVError {
    fun getError(): Observable<Throwable>
}
