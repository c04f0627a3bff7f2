/*
 * Suspending postal-code lookup, plus a flag for whether the last fetch refreshed it.
 */
package com.melvero.mca.go.common.location

interface PostalCodeProvider {

    suspend fun fetchPostalCode(): String?
    fun isUpdated(): Boolean
}
