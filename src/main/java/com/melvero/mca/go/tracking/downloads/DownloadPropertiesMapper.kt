/*
 * Builds the parameter map shared by all download action events. A base map of content fields is
 * extended through a chain: an action-specific flag, the channel, price params for priced TVOD
 * content, movie-category params for movies, and season/episode params for series. Each step works
 * on the map produced by the step before it, and the last result is what the method returns.
 */
package com.melvero.mca.go.tracking.downloads

import com.melvero.mca.go.analytics3.ContentType
import com.melvero.mca.go.analytics3.GlobalContent
import com.melvero.mca.go.analytics3.ContentPrices.hasPrice
import com.melvero.mca.go.analytics4.AnalyticsHelper
import com.melvero.mca.go.utils.ValueUtils.putAllFrom
import com.melvero.mca.go.utils.ValueUtils.putAllIf
import com.melvero.mca.gvpclient.model.itaas.ItaasCommercializationType

class DownloadPropertiesMapper {

    /**
     * Genres are joined with ":", so [Drama, Comedy] gives "Drama:Comedy" and an empty list gives
     * "". "descargable" is always "si". Only the five known action strings get a pn_ flag; any
     * other action adds nothing at that step.
     */
    fun buildProperties(content: GlobalContent, action: String): MutableMap<String, Any?> =
            mutableMapOf<String, Any?>(
                    "eventName" to action,
                    "item_id" to content.contentId,
                    "item_name" to content.title,
                    "provider" to content.provider,
                    "tipoVisionado" to AnalyticsHelper.getPlaybackModeLabel(content),
                    "categoria" to content.genres.joinToString(separator = ":"),
                    "clasificacion" to content.ageRating,
                    "year" to content.year,
                    "descargable" to "si",
                    "comercializacion" to content.commercialization,
                    "duracion" to content.duration
            ).putAllFrom {
                // Flag for the specific download action
                when (action) {
                    "descarga_eliminar" -> mutableMapOf(
                            "pn_descargar_eliminar" to "1"
                    )
                    "contenido_descargar" -> mutableMapOf(
                            "pn_descargar" to "1"
                    )
                    "descarga_reintentar" -> mutableMapOf(
                            "pn_descarga_reintentar" to "1"
                    )
                    "contenido_descargar_ko" -> mutableMapOf(
                            "pn_descargar_ko" to "1"
                    )
                    "descarga_opciones" -> mutableMapOf(
                            "pn_descarga_opciones" to "1"
                    )
                    else -> mutableMapOf()
                }
            }.putAllFrom {
                // The channel is supplied for every action, including when content.channel is
                // null.
                mutableMapOf(
                        "canal" to content.channel
                )
            }.putAllIf(
                    hasPrice(content) && content.commercialization == ItaasCommercializationType.TVOD.value().toLowerCase()
            ) {
                // Price params are only built when hasPrice holds and commercialization equals the
                // lowercased TVOD value. The comparison does not lowercase
                // content.commercialization, so a value in any other case will not match.
                AnalyticsHelper.buildPriceParams(content.price)
            }.putAllIf(content.type == ContentType.MOVIE) {
                // Copies the shared movieCategoryParams into a fresh map instead of handing over
                // that map object itself.
                mutableMapOf<String, Any?>().putAllFrom(AnalyticsHelper.movieCategoryParams).toMutableMap()
            }.putAllIf(content.type == ContentType.SERIES) {
                // The movie and series checks test the same type field, so at most one of them
                // applies to a given content.
                AnalyticsHelper.buildSeasonEpisodeParams(content).toMutableMap()
            }
}
