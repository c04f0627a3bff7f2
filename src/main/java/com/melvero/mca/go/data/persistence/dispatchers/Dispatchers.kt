/*
 * Provides the coroutine contexts for UI work (Main) and background work (IO), each created lazily
 * on first access through a private supplier object. uiDispatcher unwraps its lazy, while
 * bgDispatcherLazy exposes the Lazy itself.
 */
package com.melvero.mca.go.data.persistence.dispatchers

import kotlinx.coroutines.Dispatchers as CoroutineDispatchers
import kotlin.coroutines.CoroutineContext

object Dispatchers {
    private val uiDispatcherLazy = lazy(UiDispatcherSupplier)
    val bgDispatcherLazy = lazy(BackgroundDispatcherSupplier)

    val uiDispatcher: CoroutineContext get() = uiDispatcherLazy.value

    private object UiDispatcherSupplier : () -> CoroutineContext {
        override fun invoke(): CoroutineContext {
            return CoroutineDispatchers.Main
        }
    }

    private object BackgroundDispatcherSupplier : () -> CoroutineContext {
        override fun invoke(): CoroutineContext {
            return CoroutineDispatchers.IO
        }
    }
}
