package com.melvero.mca.gvpclient.request.bff.auth

/**
 * Container for the HTTP request data.
 *
 * Should be used within the context of a request
 */
data class BFFAuthHTTPData(val httpMethod: String,
                           val url: String,
                           val authParameters: Map<String, String> = emptyMap())
