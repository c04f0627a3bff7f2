/*
 * Receives the outcome of a key ID lookup: either the ID or a failure.
 */
package com.melvero.mca.device

interface KeyIdCallback {
    fun onKeyId(keyId: String)
    fun onFailure()
}
