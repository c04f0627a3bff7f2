package com.melvero.mca.go.aura.detail

import com.melvero.mca.aura.model.Data
import com.melvero.mca.aura.model.type.ContentType
import com.melvero.mca.aura.model.type.ImageType
import com.melvero.mca.aura.model.type.RoleType
import com.melvero.mca.gvpclient.model.Genre
import com.melvero.mca.gvpclient.model.Staff
import com.melvero.mca.gvpclient.model.itaas.ItaasGenericCatalogItem
import com.melvero.mca.gvpclient.model.itaas.ItaasImage
import com.melvero.mca.gvpclient.model.itaas.ItaasImages
import com.melvero.mca.gvpclient.model.itaas.ItaasRelations
import com.melvero.mca.gvpclient.model.type.CatalogItemType
import com.melvero.mca.gvpclient.util.ChannelIdParser
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Turns the contents of Aura's AuraCustomData card into the catalogue items the result covers
 * and the detail show.
 */
object AuraDataMapper {

    private const val DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssXXX"
    private const val DEFAULT_IMAGE_CLASS = "0"

    fun mapContentType(contentType: String?): CatalogItemType = when (ContentType.fromString(contentType ?: "")) {
        ContentType.VOD -> CatalogItemType.MOVIE
        ContentType.SERIES -> CatalogItemType.SERIE
        ContentType.SEASON -> CatalogItemType.SEASON
        ContentType.EPISODE -> CatalogItemType.EPISODE
        ContentType.LIVE_SCHEDULE, ContentType.LIVE_EPISODE -> CatalogItemType.LIVEPROGRAM
        ContentType.UNKNOWN -> CatalogItemType.UNKNOWN
    }

    fun mapAgeRating(ageRating: String?): Long = ChannelIdParser.parseId(ageRating)

    /**
     * An ISO 8601 date in seconds since 1970, as the catalogue's start, end and release dates;
     * 0 when there is none or it can't be read.
     */
    fun parseDate(date: String?): Long = try {
        date?.let { SimpleDateFormat(DATE_FORMAT, Locale.ROOT).parse(it)?.time?.div(1000) } ?: 0L
    } catch (e: ParseException) {
        0L
    }

    fun mapMediaPids(formats: List<Data.Named>): List<String> = formats.mapNotNull { it.id }

    fun mapProviderPids(providers: List<Data.Named>): List<String> = providers.mapNotNull { it.id }

    fun mapSubscriptions(packages: List<Data.Named>): List<Long> = packages.map { ChannelIdParser.parseId(it.id) }

    fun mapGenres(genres: List<Data.Named>): List<Genre> = genres.map { Genre().apply { name = it.name } }

    /**
     * The people with a known role.
     */
    fun mapStaff(roles: List<Data.Role>): List<Staff> = roles.filter { RoleType.fromString(it.role ?: "") != RoleType.UNKNOWN }.map {
        Staff().apply {
            role = it.role
            person = Staff.Person().apply {
                pid = it.id
                title = it.name
            }
        }
    }

    /**
     * The images by kind; those of an unknown kind are left out.
     */
    fun mapImages(images: List<Data.Image>?): ItaasImages {
        val byType = images.orEmpty().groupBy { ImageType.fromString(it.type ?: "") }.mapValues { (type, list) ->
            list.map { image ->
                ItaasImage().apply {
                    url = image.url
                    this.type = type.value
                    imageClass = DEFAULT_IMAGE_CLASS
                }
            }
        }
        return ItaasImages().apply {
            covers = byType[ImageType.COVER]
            videoFrames = byType[ImageType.VIDEOFRAME]
            banners = byType[ImageType.BANNER]
            logos = byType[ImageType.LOGO]
            icons = byType[ImageType.ICON]
            landscapeCover = byType[ImageType.LANDSCAPE_COVER]
            portraitCover = byType[ImageType.PORTRAIT_COVER]
        }
    }

    /**
     * An on-demand content of the card as a catalogue item.
     */
    fun toCatalogItem(data: Data): ItaasGenericCatalogItem = ItaasGenericCatalogItem().apply {
        pid = data.id
        id = ChannelIdParser.parseId(data.id)
        title = data.title
        name = data.title
        duration = data.duration
        shortDescription = data.synopsis
        detailDescription = data.synopsis
        type = mapContentType(data.content_type)
        ageRatingPid = data.age_rating
        ageRating = mapAgeRating(data.age_rating)
        images = mapImages(data.images)
        coverImageUrl = data.images?.firstOrNull { it.type == ImageType.COVER.value }?.url
        videoFrameImageUrl = data.images?.firstOrNull { it.type == ImageType.VIDEOFRAME.value }?.url
        commercializationType = data.commercialization_type
        staff = data.roles?.let { mapStaff(it) }
        genres = data.genres?.let { mapGenres(it) }
        subscriptions = data.packages?.let { mapSubscriptions(it) } ?: emptyList()
        relations = ItaasRelations().apply {
            mediaPids = data.video_formats?.let { mapMediaPids(it) }
            productDependenciesPids = data.packages?.mapNotNull { it.id }
        }
        trackId = data.tracking_info?.id
        uxReference = data.tracking_info?.type
        seriesName = data.series_title
    }
}
