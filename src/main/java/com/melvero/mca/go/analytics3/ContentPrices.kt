package com.melvero.mca.go.analytics3

/**
 * A collection of utilities related to content prices.
 */
object ContentPrices {

    /**
     * Zero counts as a price; only values at or below -1 don't.
     */
    @JvmStatic
    fun hasPrice(content: GlobalContent) = content.price > -1
}
