/*
 * Wraps a one-argument Kotlin function as an RxJava Consumer, ignoring its result.
 */
package io.reactivex.g

import io.reactivex.functions.Consumer

internal class c_2<T>(private val a: (T) -> Any?): Consumer<T> {

    override fun accept(t: T) {
        a(t)
    }
}
