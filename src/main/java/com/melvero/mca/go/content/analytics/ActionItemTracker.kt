/*
 * Turns a list or share action on a content item into analytics events, keeping no state between
 * calls. One action_item event with legacy params is always emitted, then a second add_to_wishlist
 * or share event for ToggleSection or PinSection.
 */
package com.melvero.mca.go.content.analytics

import com.melvero.mca.go.analytics4.AnalyticsHelper
import com.melvero.mca.go.settings.SettingsSection
import com.melvero.mca.go.analytics3.ContentPrices
import com.melvero.mca.go.analytics3.ContentType
import com.melvero.mca.go.analytics3.GlobalEvent
import com.melvero.mca.go.utils.ValueUtils.isNotNull
import com.melvero.mca.go.utils.ValueUtils.putAllFrom
import com.melvero.mca.go.utils.ValueUtils.putAllIf

class ActionItemTracker : AnalyticsEventProvider {

    override fun buildEvents(event: GlobalEvent): List<AnalyticsEventData> {
        val action = event.actionType
        val events = mutableListOf<AnalyticsEventData>()

        // ToggleSection gives contenido_anadir_lista, ListSection gives contenido_quitar_lista,
        // any PinSection gives compartir, and every other action, null included, gives an empty
        // string.
        val deprecated = mutableMapOf<String, Any?>(
            "eventName" to when {
                action == SettingsSection.ToggleSection -> "contenido_anadir_lista"
                action == SettingsSection.ListSection -> "contenido_quitar_lista"
                // PinSection is matched by type, the other two by equality.
                action is SettingsSection.PinSection -> "compartir"
                else -> ""
            }
        )

        // Without content the params hold only eventName and the flag.
        event.content?.let { content ->
            deprecated.putAllFrom {
                // Genres are joined with colons, so Drama and Comedia give Drama:Comedia;
                // downloadable becomes yes or no.
                val basic = mutableMapOf<String, Any?>().putAllFrom {
                    mapOf<String, Any?>(
                        "item_category" to AnalyticsHelper.getContentKindLabel(content),
                        "item_id" to content.contentId,
                        "item_name" to content.title,
                        "provider" to content.provider,
                        "tipoVisionado" to AnalyticsHelper.getPlaybackModeLabel(content),
                        "categoria" to content.genres.joinToString(":"),
                        "clasificacion" to content.ageRating,
                        "year" to content.year,
                        "descargable" to if (content.downloadable) "yes" else "no",
                        "comercializacion" to content.commercialization,
                        "duracion" to content.duration
                    ).toMutableMap()
                }

                // Price params are requested only when ContentPrices.hasPrice is true, and season
                // and episode params only for SERIES.
                basic.putAllIf(ContentPrices.hasPrice(content)) {
                    AnalyticsHelper.buildPriceParams(content.price).toMutableMap()
                }.putAllIf(content.type == ContentType.SERIES) {
                    AnalyticsHelper.buildSeasonEpisodeParams(content).toMutableMap()
                }.toMutableMap()
            }
        }

        // A non-null action adds one flag key set to 1, such as pn_anadir_lista for ToggleSection;
        // any other non-null action gets an empty-string key.
        deprecated.putAllIf(isNotNull(action)) {
            mutableMapOf<String, Any?>(
                when (event.actionType) {
                    SettingsSection.ToggleSection -> "pn_anadir_lista"
                    SettingsSection.ListSection -> "pn_quitar_lista"
                    is SettingsSection.PinSection -> "pn_compartir"
                    else -> ""
                } to "1"
            )
        }

        events.add(AnalyticsEventData(eventName = "action_item", params = deprecated))

        // The second event's item_id falls back to -1 when there is no content; ListSection and
        // other actions yield just one event.
        when (action) {
            SettingsSection.ToggleSection -> {
                events.add(
                    AnalyticsEventData(
                        eventName = "add_to_wishlist",
                        params = mapOf("item_id" to (event.content?.contentId ?: "-1"))
                    )
                )
            }
            is SettingsSection.PinSection -> {
                events.add(
                    AnalyticsEventData(
                        eventName = "share",
                        params = mapOf("item_id" to (event.content?.contentId ?: "-1"))
                    )
                )
            }
            else -> {}
        }

        return events
    }
}
