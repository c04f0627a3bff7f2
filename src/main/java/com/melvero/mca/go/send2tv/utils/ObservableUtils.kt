/*
 * Reads the current value of a BehaviorSubject holding an Option, treating "no value yet" the same
 * as an empty Option. fold and ignoreEmpty dispatch on that value, while getOrThrow maps it or
 * throws the given exception.
 */
package com.melvero.mca.go.send2tv.utils

import arrow.core.Option
import arrow.core.extensions.option.monad.flatten
import arrow.core.toOption
import io.reactivex.subjects.BehaviorSubject

/**
 * Folds the current value, a missing value counting as an empty option.
 */
fun <T> BehaviorSubject<Option<T>>.fold(ifEmpty: () -> Unit, block: (T) -> Unit) = value.toOption()
        .flatten()
        .fold(
                { ifEmpty() },
                { block(it) }
        )

fun <T> BehaviorSubject<Option<T>>.ignoreEmpty(block: (T) -> Unit) = fold(
        { },
        block
)

fun <T, R> BehaviorSubject<Option<T>>.getOrThrow(e: Throwable, function: (T) -> R) = value.toOption()
        .flatten()
        .fold(
                { throw e },
                { function(it) }
        )
