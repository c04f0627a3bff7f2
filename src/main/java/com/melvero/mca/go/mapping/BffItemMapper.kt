/*
 * Converts a BFF VoD detail model into a ContentItem for playback, filling in identity, age
 * rating, type, media, subtitles, images, rights and download info. toPlayableItem is the entry
 * point. It passes the playback media and the trailers to toMedias, which builds each Media
 * through toMedia and attaches languages through toLanguage. Playback media get one Language per
 * audio ISO code, while trailers get none. The mapper holds no state, and each call builds new
 * objects.
 */
package com.melvero.mca.go.mapping

import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.common.media.ContentItem
import com.melvero.mca.go.common.util.DeviceUtils
import com.melvero.mca.go.data.download2.DownloadItemInfo
import com.melvero.mca.gvpclient.model.AgeRating
import com.melvero.mca.gvpclient.model.Distributor
import com.melvero.mca.gvpclient.model.Image
import com.melvero.mca.gvpclient.model.Language
import com.melvero.mca.gvpclient.model.Media
import com.melvero.mca.gvpclient.model.MediaUrl
import com.melvero.mca.gvpclient.model.Subtitle
import com.melvero.mca.gvpclient.model.bff.BFFMedia
import com.melvero.mca.gvpclient.model.bff.BFFVoDItem
import com.melvero.mca.gvpclient.model.bff.isEpisodeType
import com.melvero.mca.gvpclient.model.bff.isMovieType
import com.melvero.mca.gvpclient.model.bff.isSeasonType
import com.melvero.mca.gvpclient.model.bff.isSeriesType
import com.melvero.mca.gvpclient.model.type.CommercializationType
import com.melvero.mca.gvpclient.model.type.ImageType
import com.melvero.mca.gvpclient.model.type.ItemType
import com.melvero.mca.gvpclient.model.type.MediaType
import com.melvero.mca.gvpclient.model.type.MovieType
import com.melvero.mca.gvpclient.model.type.QualityType
import com.melvero.mca.gvpclient.model.type.TransparentProviderType
import com.melvero.mca.gvpclient.util.ChannelIdParser
import java.util.Locale

object BffItemMapper {

    /**
     * startTime and endTime default to -1 and path defaults to null. They are stored on the result
     * unchanged.
     */
    @JvmOverloads
    @JvmStatic
    fun toPlayableItem(item: BFFVoDItem, downloadInfo: DownloadItemInfo, startTime: Long = -1L, endTime: Long = -1L, path: String? = null): ContentItem {
        val contentItem = ContentItem()
        contentItem.id = ChannelIdParser.parseId(item.pid)
        contentItem.title = item.title
        contentItem.ageRating = item.ageRating?.let { bff ->
            AgeRating().apply {
                id = ChannelIdParser.parseId(bff.pid)
                code = bff.code
                icon = bff.image?.let { image ->
                    Image().apply {
                        this.url = image.url
                        // An image with no type, or whose upper-cased type names no ImageType
                        // constant, makes this line throw.
                        this.type = ImageType.valueOf(image.type!!.uppercase(Locale.getDefault())).value()
                    }
                }
                age = bff.age

                // The display name comes from the config's age rating with the same code, or is
                // empty when none matches.
                var name = GvpConfigManager.getAgeRatingByCode(bff.code)?.name ?: ""
                this.name = name
            }
        }
        contentItem.description = item.description
        contentItem.duration = item.duration
        // Checks run in order and the first true one sets both movieType and itemType. An item
        // matching none becomes UNKNOWN with item type NONE.
        when {
            item.isMovieType -> {
                contentItem.movieType = MovieType.MOVIE
                contentItem.itemType = ItemType.MOV
            }
            item.isSeriesType -> {
                contentItem.movieType = MovieType.SERIES
                contentItem.itemType = ItemType.SER
            }
            item.isSeasonType -> {
                contentItem.movieType = MovieType.SEASON
                contentItem.itemType = ItemType.SEA
            }
            item.isEpisodeType -> {
                contentItem.movieType = MovieType.EPISODE
                contentItem.itemType = ItemType.EPI
            }
            else -> {
                contentItem.movieType = MovieType.UNKNOWN
                contentItem.itemType = ItemType.NONE
            }
        }
        // Medias stay null when playback or its media list is missing, whereas trailers and
        // subtitles fall back to empty lists. Missing audio codes leave each media with no
        // languages.
        contentItem.medias = item.playback?.medias?.let { toMedias(it, MediaType.MOVIE, item.playback?.audioIsoCodes ?: emptyList()) }
        contentItem.trailers = toTrailers(item.trailers ?: emptyList(), MediaType.TRAILER)
        contentItem.subtitles = item.playback?.subtitles?.map { bff ->
            Subtitle().apply {
                id = ChannelIdParser.parseId(bff.pid)
                url = bff.url
                extension = bff.contentType
                language = Language().also {
                    it.isoCode = bff.isoLanguageCode
                    it.title = DeviceUtils.getLanguageName(bff.isoLanguageCode)
                }
            }
        } ?: emptyList()
        contentItem.commercializationType = CommercializationType.fromInt(item.commercializationType)
        // With no playback data the provider is read from 0.
        contentItem.transparentProvider = TransparentProviderType.fromInt(item.playback?.transparentProvider ?: 0)
        // Only one image URL is set, chosen by comparing the type to the enum name while ignoring
        // case. For example, type "cover" sets coverImageUrl, and an unmatched type sets none.
        when {
            item.image?.type?.equals(ImageType.COVER.name, ignoreCase = true) == true -> contentItem.coverImageUrl = item.image?.url
            item.image?.type?.equals(ImageType.LANDSCAPE_COVER.name, ignoreCase = true) == true -> contentItem.landscapeImageUrl = item.image?.url
            item.image?.type?.equals(ImageType.BANNER.name, ignoreCase = true) == true -> contentItem.editorialImageUrl = item.image?.url
        }
        // Missing rights or end date gives 0.
        contentItem.rightsEndDate = item.rights?.endDate?.toLong() ?: 0L
        contentItem.availableUntil = item.availableUntil ?: 0L
        // Both quality fields are fixed at FULLHD, whatever the individual media report.
        contentItem.quality = QualityType.FULLHD.value()
        contentItem.defaultQuality = QualityType.FULLHD.value()
        contentItem.distributor = Distributor().also {
            // The distributor id is always 1, and only the title comes from the item.
            it.id = 1L
            it.title = item.distributor
        }
        // -1 marks an item with no producer pid.
        contentItem.producerId = item.producer?.pid?.let { ChannelIdParser.parseId(it) } ?: -1L
        item.actors
        contentItem.defaultLanguageOrders = ChannelIdParser.parseLanguageOrders(item.playback?.defaultLanguageOrders)
        contentItem.contentOrder = item.contentOrder
        contentItem.closingCreditsStartTime = item.playback?.closingCreditsStartTime ?: -1
        // Start time, end time and path are assigned after the download info, so they end up
        // holding the caller's values.
        contentItem.attachDownloadInfo(downloadInfo)
        contentItem.startTime = startTime
        contentItem.endTime = endTime
        contentItem.path = path
        contentItem.deviceTypesIsPlayback = ChannelIdParser.parseDeviceTypes(item.deviceTypes)
        return contentItem
    }

    /**
     * An empty ISO list is passed, so every trailer media gets an empty language list.
     */
    @JvmStatic
    fun toTrailers(list: List<BFFMedia>, type: MediaType): List<Media> = toMedias(list, type, emptyList())

    /**
     * Each media gets its own new Language list built from the same codes. For example, two media
     * with codes ["en","de"] give two Media, each holding two Languages.
     */
    private fun toMedias(list: List<BFFMedia>, type: MediaType, isoCodes: List<String>): List<Media> {
        return list.map {
            val media = toMedia(it)
            media.languages = isoCodes.map { toLanguage(it) }
            media.type = type.value()
            media
        }
    }

    private fun toLanguage(isoCode: String): Language {
        val language = Language()
        language.isoCode = isoCode
        language.title = DeviceUtils.getLanguageName(isoCode)
        return language
    }

    /**
     * Copies id, quality, DRM, URL and streaming type from the BFF media. Languages and type are
     * left for toMedias to fill in.
     */
    private fun toMedia(item: BFFMedia): Media {
        val media = Media()
        media.id = ChannelIdParser.parseId(item.pid)
        media.quality = item.quality.value()
        media.drm = item.drmType
        media.mediaUrl = MediaUrl().also {
            it.url = item.url
        }
        media.playType = item.realStreamingType
        return media
    }
}
