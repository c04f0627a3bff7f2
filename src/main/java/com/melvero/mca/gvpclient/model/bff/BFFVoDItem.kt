/*
 * Describes a VoD catalog entry as read from JSON. Many fields have defaults, so missing values
 * fall back to empty, false, zero or UNKNOWN codes. The class itself only derives its numeric id
 * from the pid. The extension members below classify the entry by passing the same pid to
 * MovieType.fromPid, then map that result onto product and catalog item types. Payment and
 * commercialization are kept as raw ints, and paymentType turns the former back into an enum.
 */
package com.melvero.mca.gvpclient.model.bff

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.melvero.mca.gvpclient.model.interfaces.Item
import com.melvero.mca.gvpclient.model.type.CatalogItemType
import com.melvero.mca.gvpclient.model.type.CommercializationType
import com.melvero.mca.gvpclient.model.type.MovieType
import com.melvero.mca.gvpclient.model.type.PaymentType
import com.melvero.mca.gvpclient.model.type.ProductType
import com.melvero.mca.gvpclient.util.ChannelIdParser

/**
 * Extra JSON fields are dropped instead of failing the read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class BFFVoDItem(

        val requestId: String? = "",

        val pid: String? = "",
        val title: String? = "",
        val description: String? = "",
        val duration: Int = 0,
        val isDtp: Boolean = false,
        val commercializationType: Int = CommercializationType.UNKNOWN.value(),
        val year: Int = 0,
        val availableFrom: Long?,
        val availableUntil: Long?,
        val releaseDate: Long?,
        val distributor: String?,
        val actors: List<String>? = emptyList(),
        val directors: List<String>? = emptyList(),
        val producer: BFFProducer?,
        val ageRating: BFFAgeRating?,
        val genres: List<String>? = emptyList(),
        val pricings: List<BFFPricing>?,
        val tags: BFFTags?,
        val subscriptions: List<BFFSubscription>?,
        val show7dAgreement: Boolean = false,
        val payment: Int = PaymentType.UNKNOWN.value(),
        val related: List<BFFRelated>? = emptyList(),
        val image: BFFImage?,
        val rights: BFFRight?,
        val playback: BFFPlayback?,
        val seasons: List<BFFSeason>?,
        val relevantSeason: BFFRelevantSeason?,
        val externalCatchupUrl: String?,
        val trailers: List<BFFMedia>? = emptyList(),

        val buttons: BFFButtons? = BFFButtons(),
        val bars: BFFBars? = BFFBars(),
        val errors: List<BFFError>? = emptyList(),
        val deviceTypes: List<String>? = emptyList(),
        val contentOrder: Int = 0,
        val isRelevant: Boolean = false,

        val descriptors: List<String>? = emptyList()
) : Item {

    override val id: Long
        get() = ChannelIdParser.parse(pid)
}

/**
 * Each check parses the pid again on every access, so the kind comes from the pid, not from a
 * stored field.
 */
val BFFVoDItem.isMovieType get() = MovieType.fromPid(pid) == MovieType.MOVIE
val BFFVoDItem.isSeriesType get() = MovieType.fromPid(pid) == MovieType.SERIES
val BFFVoDItem.isSeasonType get() = MovieType.fromPid(pid) == MovieType.SEASON
val BFFVoDItem.isEpisodeType get() = MovieType.fromPid(pid) == MovieType.EPISODE

fun BFFVoDItem.movieType(): MovieType = MovieType.fromPid(pid)

fun BFFVoDItem.productType(): ProductType = ProductType.fromMovieType(MovieType.fromPid(pid))

fun BFFVoDItem.catalogItemType(): CatalogItemType = CatalogItemType.fromMovieType(MovieType.fromPid(pid))

/**
 * Converts the stored payment int, which defaults to PaymentType.UNKNOWN's value.
 */
fun BFFVoDItem.paymentType(): PaymentType = PaymentType.fromInt(payment)

val BFFVoDItem.descriptorsAsString: String get() = ChannelIdParser.descriptorsToString(descriptors)

/**
 * Needs the item flag and at least one playback media flagged DTP. Null playback, null medias or
 * an empty list give false; for example, isDtp true with media flags [false, true] gives true.
 */
val BFFVoDItem.isDownloadable: Boolean
    get() = isDtp && (playback?.medias?.any { it.isDtp } ?: false)
