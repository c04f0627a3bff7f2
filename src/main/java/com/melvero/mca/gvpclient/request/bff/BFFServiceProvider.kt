/*
 * Supplies a BFFRequest service instance to whoever needs one.
 */
package com.melvero.mca.gvpclient.request.bff

internal interface BFFServiceProvider {
    fun getService(): BFFRequest
}
