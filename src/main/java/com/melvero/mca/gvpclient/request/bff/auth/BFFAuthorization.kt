package com.melvero.mca.gvpclient.request.bff.auth

/**
 * Container for the BFF authorization data.
 */
data class BFFAuthorization(val token: String, val signature: String, val type: AuthType2)
