/*
 * Checks that a string is exactly four digits, like "0123".
 */
package com.melvero.mca.go.utils.validation

fun String.isFourDigits(): Boolean {
    val regex = "^[0-9]{4}$".toRegex()

    return regex.matches(this)
}
