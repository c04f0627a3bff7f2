/*
 * Supplies a new map tagging item_category as "pelicula" per call.
 */
package com.melvero.mca.go.analytics4

internal object MovieCategoryParams : () -> Map<String, Any> {

    override fun invoke(): Map<String, Any> =
        mutableMapOf("item_category" to "pelicula")
}
