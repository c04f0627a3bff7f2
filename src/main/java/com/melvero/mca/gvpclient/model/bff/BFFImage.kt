/*
 * Pairs an image's type label with its URL, both nullable.
 */
package com.melvero.mca.gvpclient.model.bff

data class BFFImage(
        val type: String?,
        val url: String?
)
