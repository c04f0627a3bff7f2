package com.melvero.mca.gvpclient.model.bff

import com.melvero.mca.gvpclient.model.type.CatalogItemType
import com.melvero.mca.gvpclient.model.type.MovieType
import com.melvero.mca.gvpclient.model.type.PaymentType
import com.melvero.mca.gvpclient.model.type.ProductType
import com.melvero.mca.gvpclient.util.ChannelIdParser

/**
 * Each check re-derives the type from pid, so at most one of these four is true.
 */
val BFFVoDItem.isMovieType get() = MovieType.fromPid(pid) == MovieType.MOVIE
val BFFVoDItem.isSeriesType get() = MovieType.fromPid(pid) == MovieType.SERIES
val BFFVoDItem.isSeasonType get() = MovieType.fromPid(pid) == MovieType.SEASON
val BFFVoDItem.isEpisodeType get() = MovieType.fromPid(pid) == MovieType.EPISODE

fun BFFVoDItem.movieType(): MovieType = MovieType.fromPid(pid)

/**
 * Product and catalog types both follow from the same pid-derived movie type.
 */
fun BFFVoDItem.productType(): ProductType = ProductType.fromMovieType(MovieType.fromPid(pid))

fun BFFVoDItem.catalogItemType(): CatalogItemType = CatalogItemType.fromMovieType(MovieType.fromPid(pid))

fun BFFVoDItem.paymentType(): PaymentType = PaymentType.fromInt(payment)

val BFFVoDItem.descriptorsAsString: String get() = ChannelIdParser.descriptorsToString(descriptors)

/**
 * Needs isDtp on the item and on at least one playback media; a null playback or medias gives
 * false.
 */
val BFFVoDItem.isDownloadable: Boolean
    get() = isDtp && (playback?.medias?.any { it.isDtp } ?: false)
