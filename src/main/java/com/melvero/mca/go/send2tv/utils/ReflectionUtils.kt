/*
 * Reads a declared field of any object by reflection, returning failures inside Try.
 */
package com.melvero.mca.go.send2tv.utils

import arrow.core.Try

@Suppress("UNCHECKED_CAST")
fun <T> Any.fieldValue(fieldName: String): Try<T> = Try {
    val field = javaClass.getDeclaredField(fieldName)
    field.isAccessible = true
    field.get(this) as T
}
