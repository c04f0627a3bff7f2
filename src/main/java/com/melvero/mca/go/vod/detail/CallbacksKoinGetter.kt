/*
 * Lazily supplies a CardBuilder: each invoke looks it up again in the Koin root scope reached from
 * the wrapped component.
 */
package com.melvero.mca.go.vod.detail

import android.content.ComponentCallbacks
import com.melvero.mca.go.home.cards.CardBuilder
import org.koin.android.ext.android.getKoin

/**
 * Resolves the [CardBuilder] through Koin from the given component.
 */
class CallbacksKoinGetter(private val callbacks: ComponentCallbacks) : Function0<Any?> {
    /**
     * Typed Nothing?, so it can only be null.
     */
    private val parameters: Nothing? = null
    private val function: Nothing? = null

    override fun invoke(): Any? = callbacks.getKoin().rootScope.get(CardBuilder::class, parameters, function)
}
