/*
 * Returns the fixed string "-1" each time it is invoked.
 */
package com.melvero.mca.go.di

internal object EmptyIdFactory : () -> String {
    override fun invoke(): String = "-1"
}
