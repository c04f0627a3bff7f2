/*
 * Pairs an optional channel with a navigation type that defaults to grid.
 */
package com.melvero.mca.go.analytics3

import com.melvero.mca.gvpclient.model.itaas.ItaasChannel

data class GlobalChannel(
    val channel: ItaasChannel? = null,
    val navigationType: String? = "grid"
)
