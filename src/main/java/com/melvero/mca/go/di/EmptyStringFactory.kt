/*
 * Returns an empty string on every call, wherever a () -> String fits.
 */
package com.melvero.mca.go.di

internal object EmptyStringFactory : () -> String {
    override fun invoke(): String = ""
}
