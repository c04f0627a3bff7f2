/*
 * Builds click analytics events for opened content and hands them to the EventListener registered
 * in Koin. buildEvent turns a breadcrumb's item list into a CLICK builder with section name,
 * position and list type. The track functions and the three content event classes then add content
 * data. sendEvent runs the supplier, builds the event and dispatches it, and a breadcrumb without
 * an item list yields null, so nothing is sent.
 */
package com.melvero.mca.go.analytics4

import com.melvero.mca.go.analytics.Breadcrumb
import com.melvero.mca.go.analytics.BreadcrumbItemList
import com.melvero.mca.go.analytics.EventListener
import com.melvero.mca.go.analytics3.AnalyticsGlobalBuilder
import com.melvero.mca.go.analytics3.AnalyticsGlobalEvent
import com.melvero.mca.go.analytics3.AnalyticsGlobalListData
import com.melvero.mca.go.analytics3.ContentSource
import com.melvero.mca.go.analytics3.ContentType
import com.melvero.mca.go.analytics3.GlobalContent
import com.melvero.mca.go.analytics3.GlobalContentMapper
import com.melvero.mca.go.common.media.ContentItem
import com.melvero.mca.go.search.SearchMode
import com.melvero.mca.go.utils.catalog.CatalogUtils
import com.melvero.mca.gvpclient.cache.ProducerCache
import com.melvero.mca.gvpclient.database.EpgDatabase
import com.melvero.mca.gvpclient.model.LiveSchedule
import com.melvero.mca.gvpclient.model.interfaces.BannerItem
import com.melvero.mca.gvpclient.model.interfaces.L7DItem
import com.melvero.mca.gvpclient.model.interfaces.VoDItem
import com.melvero.mca.gvpclient.model.type.CatalogItemType
import org.koin.core.context.GlobalContext

/**
 * Sends the analytics click events of the content actions: what was opened, from which list.
 */
object AnalyticsTracker {

@JvmStatic
fun trackLiveSchedule(liveSchedule: LiveSchedule, breadcrumb: Breadcrumb) {
    // The channel lookup runs before sendEvent, so it happens even when the breadcrumb produces no
    // event.
    val epgDatabase = GlobalContext.get().koin.get<EpgDatabase>()
    val liveChannel = epgDatabase.getChannelById(liveSchedule.channelId)
    sendEvent { buildEvent(breadcrumb)?.setLiveContent(liveSchedule, liveChannel) }
}

@JvmStatic
fun trackSearchItem(item: ContentItem, breadcrumb: Breadcrumb) {
    sendEvent { buildEvent(breadcrumb)?.setContent(item) }
}

/**
 * Returns null when the breadcrumb or its item list is missing, and every caller relies on that
 * null to skip sending.
 */
fun buildEvent(breadcrumb: Breadcrumb?): AnalyticsGlobalBuilder? {
    if (breadcrumb == null) {
        return null
    }
    val itemList = breadcrumb.itemList ?: return null
    val builder = AnalyticsGlobalBuilder().setEvent(AnalyticsGlobalEvent.CLICK)
    // Search sections are named after the search result kind, the list title and the query
    val sectionName = when (itemList.sectionType) {
        is BreadcrumbItemList.SectionType.Search -> {
            val query = (itemList.sectionType as BreadcrumbItemList.SectionType.Search).query
            // Example: section name "peliculas", query "abc" and FUZZY status give
            // "sin_resultados_peliculas_abc"; any other status gives the "con_resultados_" prefix
            // instead.
            if ((itemList.sectionType as BreadcrumbItemList.SectionType.Search).searchStatus == SearchMode.FUZZY) {
                String.format("sin_resultados_%s_%s", itemList.sectionName, query)
            } else {
                String.format("con_resultados_%s_%s", itemList.sectionName, query)
            }
        }
        // Empty sections are reported under the fixed name "carrousel" rather than their own
        // section name.
        BreadcrumbItemList.SectionType.Empty -> "carrousel"
        else -> itemList.sectionName
    }
    // The Search list type's flag is true for every status except FUZZY, matching the con/sin
    // prefix chosen for the section name above.
    builder.listData = AnalyticsGlobalListData(
            sectionName,
            itemList.position,
            when (val sectionType = itemList.sectionType) {
                BreadcrumbItemList.SectionType.Default -> AnalyticsGlobalListData.ListType.AllListType
                is BreadcrumbItemList.SectionType.Search -> AnalyticsGlobalListData.ListType.Search(
                        sectionType.query,
                        sectionType.searchStatus != SearchMode.FUZZY
                )
                BreadcrumbItemList.SectionType.Empty -> AnalyticsGlobalListData.ListType.OtherListType
            }
    )
    return builder
}

/**
 * Supplies a VoD click event lazily: pass an instance to sendEvent, which invokes it and sends the
 * result, or sends nothing when the breadcrumb yields no builder.
 */
class VodContentEvent(
        private val breadcrumb: Breadcrumb,
        private val item: VoDItem
) : () -> AnalyticsGlobalBuilder? {
    override fun invoke(): AnalyticsGlobalBuilder? {
        return buildEvent(breadcrumb)?.apply {
            contentData = GlobalContent().apply {
                contentId = item.id.toInt()
                title = item.title
                type = GlobalContentMapper.toContentType(item.movieType)
                commercialization =
                        CatalogUtils.toItaasCommercializationType(item.commercializationType).value().let { AnalyticsHelper.toLowerCaseSafe(it) }
                viewingType = ContentSource.ONDEMAND
                // Missing genres become an empty list, and a producer not found in ProducerCache
                // leaves the provider as an empty string.
                genres = item.genres?.map { it.name } ?: emptyList()
                val producer = ProducerCache.getProducer(item.providerId)
                provider = producer?.title ?: ""
            }
        }
    }
}

/**
 * Works like VodContentEvent for an L7DItem, but tags the UXD source, takes the distributor as
 * provider and sets no genres.
 */
class L7dContentEvent(
        private val breadcrumb: Breadcrumb,
        private val item: L7DItem
) : () -> AnalyticsGlobalBuilder? {
    override fun invoke(): AnalyticsGlobalBuilder? {
        return buildEvent(breadcrumb)?.apply {
            contentData = GlobalContent().apply {
                contentId = item.id.toInt()
                title = item.title
                type = GlobalContentMapper.toContentType(item.movieType)
                commercialization =
                        CatalogUtils.toItaasCommercializationType(item.commercializationType).value().let { AnalyticsHelper.toLowerCaseSafe(it) }
                viewingType = ContentSource.UXD
                provider = item.distributor
            }
        }
    }
}

/**
 * Type and viewing source both come from the banner's catalog item type, but the mappings differ:
 * SEASON, EPISODE, VOD_SUBSCRIPTION and VOD_CHANNEL give an UNDEFINED type yet an ONDEMAND source.
 * No commercialization or provider is set.
 */
class BannerEvent(
        private val breadcrumb: Breadcrumb,
        private val item: BannerItem
) : () -> AnalyticsGlobalBuilder? {
    override fun invoke(): AnalyticsGlobalBuilder? {
        return buildEvent(breadcrumb)?.apply {
            contentData = GlobalContent().apply {
                contentId = item.bannerId.toInt()
                title = item.name
                type = when (item.catalogItemType) {
                    CatalogItemType.MOVIE -> ContentType.MOVIE
                    CatalogItemType.SERIE -> ContentType.SERIES
                    CatalogItemType.LIVECHANNEL, CatalogItemType.LIVEPROGRAM, CatalogItemType.LIVESUBSCRIPTION -> ContentType.LIVE
                    else -> ContentType.UNDEFINED
                }
                viewingType = when (item.catalogItemType) {
                    CatalogItemType.MOVIE, CatalogItemType.VOD_SUBSCRIPTION, CatalogItemType.SERIE, CatalogItemType.SEASON, CatalogItemType.EPISODE, CatalogItemType.VOD_CHANNEL -> ContentSource.ONDEMAND
                    CatalogItemType.LIVEPROGRAM, CatalogItemType.LIVESUBSCRIPTION, CatalogItemType.LIVECHANNEL -> ContentSource.LIVE
                    else -> ContentSource.UNDEFINED
                }
            }
        }
    }
}

/**
 * The supplier runs at once on the caller's thread. A null result sends nothing; otherwise the
 * builder is built once and passed to the EventListener resolved from Koin at call time.
 */
@JvmStatic
fun sendEvent(builderFunc: () -> AnalyticsGlobalBuilder?) {
    builderFunc()?.let {
        GlobalContext.get().koin.get<EventListener>().onEvent(it.build())
    }
}
}
