package com.melvero.mca.go.send2tv.usecases

/**
 * Whether the service asked about is enabled.
 */
interface IsServiceEnabledListener {
    fun onResult(isEnabled: Boolean)
}
