/*
 * Returns every element after the first, so an empty or single-element collection gives an empty
 * list.
 */
package com.melvero.mca.go.send2tv.utils

fun <T> Collection<T>.rest() = drop(1)
