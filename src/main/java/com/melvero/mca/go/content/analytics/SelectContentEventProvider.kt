/*
 * Builds a single "select_content" event for the event's content. When content is present, its
 * parameters describe the item, add list name and position when list data exists, and add filter
 * keys from the filter properties. Without content, the event is still returned, but its
 * parameters are null.
 */
package com.melvero.mca.go.content.analytics

import com.melvero.mca.go.tracking.filter.CatalogFilter
import com.melvero.mca.go.analytics3.AnalyticsGlobalListData
import com.melvero.mca.go.analytics3.GlobalEvent
import com.melvero.mca.go.analytics4.AnalyticsHelper
import com.melvero.mca.go.utils.ValueUtils.isNotNull
import com.melvero.mca.go.utils.ValueUtils.putAllFrom
import com.melvero.mca.go.utils.ValueUtils.putAllIf

class SelectContentEventProvider: AnalyticsEventProvider {
    private val helper = ScreenTracker()

    override fun buildEvents(event: GlobalEvent): List<AnalyticsEventData> {
        var selectData: MutableMap<String, Any?>? = null
        val itaasProduct = event.content
        if (itaasProduct != null) {
            val filterProperties = event.filterProperties
            val listData = event.listData
            // "categoria" joins the genres with colons, e.g. [Drama, Comedia] becomes
            // "Drama:Comedia".
            selectData = mutableMapOf(
                "eventName" to when {
                    // Only a search list splits by whether it had results; any other list type, or
                    // missing list data, gives "click_producto".
                    listData != null && listData.type is AnalyticsGlobalListData.ListType.Search ->
                        if (listData.type.withResults)
                            "click_con_resultados"
                        else "click_sin_resultados"
                    else -> "click_producto"
                },
                "item_category" to AnalyticsHelper.getContentKindLabel(itaasProduct),
                "item_id" to itaasProduct.contentId,
                "item_name" to itaasProduct.title,
                "provider" to itaasProduct.provider,
                "tipoVisionado" to AnalyticsHelper.getPlaybackModeLabel(itaasProduct),
                "categoria" to itaasProduct.genres.joinToString(":"),
                "clasificacion" to itaasProduct.ageRating
            )

            // Position is reported plus one, so an item at index 0 is sent as "posicion" 1.
            listData?.let {
                selectData.putAllFrom {
                    mutableMapOf(
                        "listado" to it.productListName,
                        "posicion" to (it.position + 1)
                    ).toMutableMap()
                }
            }

            // Without filter properties, or when they add nothing, the event is marked as unfiltered
            filterProperties?.let { filter ->
                selectData.putAllFrom {
                    val filterMap = mutableMapOf<String, Any?>()

                    // The content filter counts only when it is set and is not CatalogFilter.ALL,
                    // so choosing ALL reads as no content filter.
                    filterMap.putAllIf(isNotNull(filter.content) && filter.content != CatalogFilter.ALL) {
                        mutableMapOf("filtroContenido" to filter.content?.value!!)
                    }

                    // Sort and genre count only when they are non-blank.
                    filterMap.putAllIf(!filter.sort.isNullOrBlank()) {
                        mutableMapOf("filtroOrdenacion" to (filter.sort ?: ""))
                    }

                    filterMap.putAllIf(!filter.genre.isNullOrBlank()) {
                        mutableMapOf("filtroGenero" to (filter.genre ?: ""))
                    }

                    // Each condition is evaluated on the map as the call before it left it, so the
                    // "si" check sees only the three filter keys and the "no" check then sees
                    // whatever that check added.
                    filterMap.putAllIf(filterMap.isNotEmpty()) {
                        mutableMapOf("filtro" to "si")
                    }

                    filterMap.putAllIf(filterMap.isEmpty()) {
                        mutableMapOf("filtro" to "no")
                    }

                    filterMap.toMutableMap()
                }
            } ?: selectData.putAllFrom { mutableMapOf("filtro" to "no") }

        }

        val selectContentEvent = AnalyticsEventData(
            eventName = "select_content",
            params = selectData
        )

        return listOf(selectContentEvent)
    }
}
