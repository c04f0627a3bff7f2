/*
 * Passes each error from send2TVError to a callback, and the subscription is registered through
 * the shared disposables.
 */
package com.melvero.mca.go.send2tv.view.interfaces

import com.melvero.mca.go.send2tv.listeners.Send2TVError
import com.melvero.mca.go.utils.rx.subscribeOnIo

interface ErrorObserver : CompositeObservableContainer {

    val send2TVError: Send2TVError

    fun observeError(block: (Throwable) -> Unit) {
        send2TVError.getError().subscribeOnIo(disposables, block)
    }

}
