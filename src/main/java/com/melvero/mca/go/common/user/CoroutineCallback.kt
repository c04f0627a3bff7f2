package com.melvero.mca.go.common.user

import kotlinx.coroutines.CoroutineScope

/**
 *  A utility interface with defines a function which provides a value asynchronously
 *  with a callback
 */
interface CoroutineCallback<T> {
    /**
     * Delivers the value through callback instead of suspending, within the caller's scope.
     */
    fun invoke(scope: CoroutineScope, callback: (T) -> Unit)
}
