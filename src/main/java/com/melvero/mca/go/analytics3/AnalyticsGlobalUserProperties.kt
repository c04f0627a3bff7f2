/*
 * Mutable holder of analytics user properties; every field has a default, and user starts null.
 */
package com.melvero.mca.go.analytics3

import com.melvero.mca.gvpclient.model.User

data class AnalyticsGlobalUserProperties(
        var instanceId: String? = "26",
        var country: String? = "cl",
        var user: User? = null,
        private var firstAccess: Boolean = false)
