/*
 * Turns content, subscription, error and device state into the labels and parameter maps that
 * analytics events carry. Device values such as user id, connection and orientation resolve an
 * Android Context from the Koin global container on each call, so Koin must already be started
 * with one registered. Each builder returns a fresh map.
 */
package com.melvero.mca.go.analytics4

import android.content.Context
import android.content.res.Configuration
import com.melvero.mca.go.analytics3.AnalyticsGlobalSubscription
import com.melvero.mca.go.analytics3.ContentSource
import com.melvero.mca.go.analytics3.GlobalContent
import com.melvero.mca.go.analytics3.ContentType as GlobalContentType
import com.melvero.mca.go.content.analytics.AnalyticsEventData
import com.melvero.mca.go.tracking.filter.CatalogFilter
import com.melvero.mca.go.content.sort.ContentSortOrder
import com.melvero.mca.go.settings.ContentType
import com.melvero.mca.go.common.util.NetworkUtils
import com.melvero.mca.go.preferences.AppPreferences
import com.melvero.mca.go.utils.ValueUtils
import com.melvero.mca.gvpclient.model.type.ChannelType
import com.melvero.mca.gvpclient.util.ChannelIdParser
import org.koin.core.context.GlobalContext
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Labels and param maps shared by the analytics event providers.
 */
object AnalyticsHelper {

/** The shared movie category params, as a block for putAllFrom. */
val movieCategoryParams: () -> Map<String, Any> = MovieCategoryParams

// --- Preference value ---

fun getPreferenceValue(): String {
    // A missing encrypted user id becomes an empty string, so the result is never null.
    return AppPreferences.getEncryptedUserId(GlobalContext.get().koin.get<Context>()) ?: ""
}

// --- Day type ---

fun getDayType(): String {
    // Calendar numbers days from Sunday as 1 to Saturday as 7, so 2..6 is Monday to Friday.
    val day = getDayOfWeek()
    return when {
        day in 2..6 -> "week"
        // This range also covers 2..6, so it must stay after the weekday branch; only 1 (Sunday)
        // and 7 (Saturday) get here, e.g. 7 gives "weekend".
        day in 1..7 -> "weekend"
        else -> ""
    }
}

// --- Connection type ---

fun getConnectionType(): String {
    val context = GlobalContext.get().koin.get<Context>()
    return when {
        NetworkUtils.isWifiConnected(context) -> "wifi"
        // Wi-Fi is checked first, so a device with both links reports "wifi"; any mobile
        // connection is labelled "3g" whatever its generation.
        NetworkUtils.isMobileConnected(context) -> "3g"
        else -> ""
    }
}

// --- Orientation name ---

fun getOrientationName(): String {
    // Orientations other than portrait or landscape, such as undefined, give an empty label.
    return when (getOrientation()) {
        Configuration.ORIENTATION_PORTRAIT -> "vertical"
        Configuration.ORIENTATION_LANDSCAPE -> "horizontal"
        else -> ""
    }
}

// --- Content type mapping ---

@JvmStatic
fun toContentType(channelType: ChannelType): ContentType =
    when (channelType) {
        // Channel types other than these three map to UNKNOWN.
        ChannelType.VOD -> ContentType.VOD
        ChannelType.LIVE -> ContentType.LIVE
        ChannelType.L7D -> ContentType.L7D
        else -> ContentType.UNKNOWN
    }

fun toCatalogFilter(contentType: ContentType): CatalogFilter =
    when (contentType) {
        // UNKNOWN and any other type fall back to ALL.
        ContentType.VOD -> CatalogFilter.VOD
        ContentType.LIVE -> CatalogFilter.LIVE
        ContentType.L7D -> CatalogFilter.L7D
        else -> CatalogFilter.ALL
    }

// --- Item params builder ---

fun buildItemParams(event: GlobalContent): MutableMap<String, Any?> =
    mutableMapOf<String, Any?>(
        "item_id" to event.contentId,
        "item_name" to event.title,
        "provider" to event.provider,
        "tipoVisionado" to getPlaybackModeLabel(event),
        "categoria" to event.genres.joinToString(":"),
        "clasificacion" to event.ageRating,
        "year" to event.year,
        "descargable" to if (event.downloadable) "yes" else "no",
        "comercializacion" to event.commercialization,
        "duracion" to event.duration
    )

// --- Error params ---

fun buildErrorParams(event: GlobalContent): Map<String, Any> {
    val params = mutableMapOf<String, Any>()
    // Each error key is added only when its text is non-blank, so an event with no error details
    // yields an empty map.
    if (event.errorCode.isNotBlank()) {
        params["errorCodigo"] = event.errorCode
    }
    if (event.errorDescription.isNotBlank()) {
        params["errorDescriptivo"] = event.errorDescription
    }
    return params
}

// --- Playback mode label ---
// Maps ContentSource to a Spanish label
fun getPlaybackModeLabel(event: GlobalContent): String =
    when (event.viewingType) {
        // The result is the tipoVisionado value in buildItemParams; any other viewing type gives
        // an empty label.
        ContentSource.LIVE -> "en vivo"
        ContentSource.ONDEMAND -> "on demand"
        ContentSource.UXD -> "uxd"
        else -> ""
    }

// --- Subscription params ---
fun buildSubscriptionParams(event: AnalyticsGlobalSubscription): Map<String, Any?> {
    val params = mutableMapOf<String, Any?>()
    // The map accepts null values, so id and name are stored as given; the category is always
    // "suscripcion".
    params["item_id"] = event.id
    params["item_category"] = "suscripcion"
    params["item_name"] = event.name
    return params
}

// --- Content kind label ---
// Maps GlobalContentType to a Spanish label.

fun getContentKindLabel(event: GlobalContent): String =
    when (event.type) {
        // Types other than series, movie or live give an empty string.
        GlobalContentType.SERIES -> "serie"
        GlobalContentType.MOVIE -> "pelicula"
        GlobalContentType.LIVE -> "programa"
        else -> ""
    }

// --- Price / value params ---

fun buildPriceParams(price: Float): Map<String, Any> =
    mutableMapOf("price" to price, "currency" to "clp")

/**
 * Same shape and "clp" currency as buildPriceParams; only the amount key differs, value instead of
 * price.
 */
fun buildValueParams(value: Float): Map<String, Any> =
    mutableMapOf("value" to value, "currency" to "clp")

// --- Classification label ---

fun getClassificationLabel(indexRating: Int?): String =
    ContentSortOrder.getValueForIndex(indexRating)

/**
 * A commercialization type given by its name is labelled in lower case, as the content mapper
 * reports it.
 */
fun getClassificationLabel(commercialization: String?): String = toLowerCaseSafe(commercialization)

// --- Lowercase safe ---
// Lowercases the value with the default locale; null becomes an empty string.

fun toLowerCaseSafe(value: String?): String =
    value?.lowercase(Locale.getDefault()) ?: ""

// --- Season/episode params ---
// Series category, plus season and episode numbers when present.

fun buildSeasonEpisodeParams(content: GlobalContent): Map<String, Any?> = with(ValueUtils) {
    // Starts an insertion-ordered map with the series category block, so item_category comes
    // first; season and episode keys follow only when their numbers are non-null, e.g. season 2
    // with no chapter gives {item_category=serie, numeroTemporada=2}.
    LinkedHashMap<String, Any?>().putAllFrom(SeriesCategoryParams)
        .putAllIf(isNotNull(content.seasonNumber)) { mutableMapOf("numeroTemporada" to content.seasonNumber) }
        .putAllIf(isNotNull(content.chapterNumber)) { mutableMapOf("numeroCapitulo" to content.chapterNumber) }
}

// --- Item list truncation ---
// Limits screen name and params to 100 and user properties to 36.

fun List<AnalyticsEventData>.truncateItems(): List<AnalyticsEventData> =
    map { truncateItem(it) }

/**
 * copy keeps every other field; a null screen name stays null and one of 100 characters or fewer
 * passes unchanged, while params and user properties are cut to 100 and 36.
 */
private fun truncateItem(event: AnalyticsEventData): AnalyticsEventData =
    event.copy(
        screenName = event.screenName?.take(100),
        params = with(ValueUtils) { event.params.truncateValues(100) },
        userProperties = with(ValueUtils) { event.userProperties.truncateValues(36) },
    )

// --- Private helpers ---

private fun getDayOfWeek(): Int {
    val calendar = Calendar.getInstance()
    // The date comes from ChannelIdParser's current time rather than the device clock, read in the
    // default time zone.
    calendar.time = Date(ChannelIdParser.getCurrentTime())
    return calendar[Calendar.DAY_OF_WEEK]
}

/**
 * Reads the current configuration's orientation on each call rather than caching it.
 */
private fun getOrientation(): Int =
    GlobalContext.get().koin.get<Context>().getResources().getConfiguration().orientation
}
