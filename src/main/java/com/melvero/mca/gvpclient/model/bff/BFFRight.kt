/*
 * Viewing right: a watch flag that defaults to false, plus an optional end date string.
 */
package com.melvero.mca.gvpclient.model.bff

data class BFFRight(
        val canWatch: Boolean = false,
        val endDate: String?
)
