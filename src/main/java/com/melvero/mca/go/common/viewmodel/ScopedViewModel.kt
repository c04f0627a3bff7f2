/*
 * A base ViewModel that is itself a CoroutineScope on the Default dispatcher, so subclasses launch
 * coroutines directly and those coroutines are cancelled when the ViewModel is cleared.
 */
package com.melvero.mca.go.common.viewmodel

import androidx.annotation.CallSuper
import androidx.lifecycle.ViewModel
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel

abstract class ScopedViewModel : ViewModel(), CoroutineScope {
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Default)

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    @CallSuper
    public override fun onCleared() {
        // Cancels the scope's Job; a subclass overriding onCleared must call super, or its
        // coroutines keep running.
        cancel()
        super.onCleared()
    }
}
