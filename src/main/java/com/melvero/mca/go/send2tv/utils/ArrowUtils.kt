/*
 * Extension helpers for Arrow Option and Try. ignoreEmpty and onEmpty each run a callback for only
 * one side of an Option. onFailure runs a side effect on a Failure and returns the same Try for
 * chaining.
 */
package com.melvero.mca.go.send2tv.utils

import arrow.core.Option
import arrow.core.Try
import arrow.core.getOrElse

@PublishedApi internal const val DEFAULT_STRING_VALUE = ""
@PublishedApi internal const val DEFAULT_INT_VALUE = 0
@PublishedApi internal const val DEFAULT_LONG_VALUE = 0L

/**
 * T is reified so its class can be checked at runtime. The check runs before the option is looked
 * at, so any type other than String, Int or Long throws even when a value is present.
 */
inline fun <reified T> Option<T>.getOrDefault(): T = when (T::class) {
    String::class -> this.getOrElse { DEFAULT_STRING_VALUE as T }
    Int::class -> this.getOrElse { DEFAULT_INT_VALUE as T }
    Long::class -> this.getOrElse { DEFAULT_LONG_VALUE as T }
    else -> throw IllegalArgumentException("Did not find a getOrDefault for class ${T::class.qualifiedName}")
}

fun <T> Option<T>.ignoreEmpty(block: (T) -> Unit) = fold(
        { },
        block
)

fun <T> Option<T>.onEmpty(ifEmpty: () -> Unit) = fold(
        { ifEmpty() },
        { }
)

inline fun <T> Try<T>.onFailure(block: (Throwable) -> Unit): Try<T> = when (this) {
    is Try.Success<T> -> this
    is Try.Failure -> {
        block(this.exception)
        this
    }
}
