/*
 * Mutable record of the content fields that analytics builders read. Price defaults to -1f, which
 * ContentPrices.hasPrice treats as no price, and numeric fields default to 0. Unlike the other
 * text fields, errorCode and errorDescription are non-null.
 */
package com.melvero.mca.go.analytics3

data class GlobalContent(
    var contentId: Int = 0,
    var type: ContentType? = ContentType.UNDEFINED,
    var title: String? = "",
    var provider: String? = "",
    var viewingType: ContentSource? = ContentSource.UNDEFINED,
    var genres: List<String> = emptyList(),
    var ageRating: String? = "",
    var year: Int = 0,
    var downloadable: Boolean = false,
    var commercialization: String? = "",
    var duration: Int = 0,
    var price: Float = -1f,
    var priceQuality: String? = "",
    var channel: String? = "",
    var seasonNumber: Int = 0,
    var chapterNumber: Int = 0,
    var errorCode: String = "",
    var errorDescription: String = ""
)
