/*
 * Wraps a Kotlin function as an RxJava Action, discarding its return value.
 */
package io.reactivex.g

import io.reactivex.functions.Action

internal class b_2(private val a: () -> Any?): Action {

    override fun run() {
        a()
    }
}
