/*
 * Names the three BFF authorization schemes, each with its header label.
 */
package com.melvero.mca.gvpclient.request.bff.auth

/**
 * Supported BFF auth types
 * */
enum class AuthType2(val label: String) {

    BASIC(label = "Basic"),
    REFRESH(label = "Refresh"),
    BEARER(label = "Bearer")

}
