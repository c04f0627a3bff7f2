/*
 * Login details for an analytics event; every text field defaults to an empty string.
 */
package com.melvero.mca.go.analytics3

data class AnalyticsGlobalLogin(
        var userId: String? = "",
        var subscriptionsFilter: String = "",
        var method: String? = "",
        var errorCode: String? = "",
        var errorDescription: String = ""
)
