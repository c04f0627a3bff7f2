/*
 * Supplies a new map tagging item_category as "serie" per call.
 */
package com.melvero.mca.go.analytics4

internal object SeriesCategoryParams : () -> Map<String, Any> {

    override fun invoke(): Map<String, Any> =
        mutableMapOf("item_category" to "serie")
}
