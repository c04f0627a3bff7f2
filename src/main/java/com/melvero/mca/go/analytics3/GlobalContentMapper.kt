/*
 * Builds GlobalContent analytics records either from a VOD catalogue item with its price list or
 * from a live schedule with its channel. Both paths start from an empty GlobalContent and fill
 * each field, replacing missing values with empty strings, empty lists or fixed numbers instead of
 * nulls. The catalogue path resolves provider, age rating and commercialization through caches and
 * config and keeps the cheapest price. The live path fixes type and viewing type to LIVE.
 */
package com.melvero.mca.go.analytics3

import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.analytics4.AnalyticsHelper
import com.melvero.mca.go.utils.catalog.CatalogUtils
import com.melvero.mca.gvpclient.cache.GenreCache
import com.melvero.mca.gvpclient.cache.ProducerCache
import com.melvero.mca.gvpclient.model.LiveChannel
import com.melvero.mca.gvpclient.model.LiveSchedule
import com.melvero.mca.gvpclient.model.interfaces.PriceItem
import com.melvero.mca.gvpclient.model.itaas.ItaasCommercializationType
import com.melvero.mca.gvpclient.model.itaas.ItaasVodCatalogItem
import com.melvero.mca.gvpclient.model.type.MovieType
import java.util.Locale

/**
 * Maps catalogue items and live schedules to the analytics content. Java calls the catalogue
 * mapping fromCatalogItem.
 */
object GlobalContentMapper {

@JvmStatic
@JvmName("fromCatalogItem")
fun toAnalyticsGlobalContent(item: ItaasVodCatalogItem, priceItems: List<PriceItem>?): GlobalContent = with(item) {
    val globalContent = GlobalContent()

    globalContent.contentId = this.id.toInt()
    globalContent.title = this.title
    globalContent.type = toContentType(this.movieType)

    // Network catch-up items are tagged UXD and take the provider from their distributor; other
    // items look up the producer by providerId, and an unknown producer gives an empty string.
    val isUXD = this.commercializationTypeStr == ItaasCommercializationType.NETWORK_CATCHUP.value()
    globalContent.viewingType = if (isUXD) ContentSource.UXD else ContentSource.ONDEMAND
    globalContent.provider = if (isUXD) {
        this.distributor ?: ""
    } else {
        ProducerCache.getProducer(this.providerId)?.title ?: ""
    }

    globalContent.genres =  this.genres?.map { it.name } ?: listOf()
    globalContent.ageRating = this.ageRatingPid
            ?.let { GvpConfigManager.getAgeRatingByStringId(it) }?.title ?: ""

    globalContent.year = this.year.toInt()

    globalContent.downloadable = CatalogUtils.isItaasDownloadable(this)

    // Duration is divided by 60, so 5400 becomes 90.
    globalContent.duration = (this.duration / 60)

    val businessModel = ItaasCommercializationType.fromString(this.commercializationTypeStr)
    globalContent.commercialization = AnalyticsHelper.toLowerCaseSafe(businessModel.value())

    // A null or empty price list gives price -1 and an empty quality; otherwise the lowest-priced
    // item supplies both, so prices 3.99 and 2.99 give 2.99.
    val lowestPrice = priceItems?.minByOrNull { it.price }
    globalContent.price = lowestPrice?.price ?: -1f
    globalContent.priceQuality = lowestPrice?.quality?.toString()?.lowercase(Locale.getDefault()) ?: ""

    globalContent
}

@JvmStatic
fun toAnalyticsLiveContent(schedule: LiveSchedule, channel: LiveChannel?): GlobalContent {
    val globalContent = GlobalContent()

    globalContent.contentId = schedule.id.toInt()
    globalContent.title = schedule.name ?: ""
    globalContent.type = ContentType.LIVE

    globalContent.provider = channel?.callLetter ?: ""
    globalContent.viewingType = ContentSource.LIVE
    globalContent.genres = GenreCache.getGenresFromPidString(schedule.epgProgramGenre)?.map { it.name } ?: listOf()
    globalContent.ageRating = GvpConfigManager.getAgeRating(schedule.ageRating)?.title ?: ""
    // A live schedule has no release year, download option or business model, so fixed neutral
    // values are used.
    globalContent.year = 0
    globalContent.downloadable = false
    globalContent.commercialization = ""
    // The time span is converted to Int before dividing by 60, so the division truncates: a span
    // of 3659 gives 60.
    globalContent.duration = (schedule.endTime - schedule.startTime).toInt() / 60

    globalContent.channel = channel?.callLetter ?: ""

    return globalContent
}

@JvmStatic
fun toContentType(type: MovieType): ContentType {
    return when(type) {
        // UNKNOWN is counted as MOVIE; series, season and episode all become SERIES; any other
        // type is UNDEFINED.
        MovieType.UNKNOWN,
        MovieType.MOVIE -> ContentType.MOVIE
        MovieType.SERIES,
        MovieType.SEASON,
        MovieType.EPISODE -> ContentType.SERIES
        else -> ContentType.UNDEFINED
    }
}
}
