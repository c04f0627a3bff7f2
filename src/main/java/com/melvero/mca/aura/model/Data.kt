package com.melvero.mca.aura.model

/**
 * One content of the AuraCustomData card, in the bot's snake_case names: a live schedule (an id
 * with "LSC") or an on-demand content.
 */
data class Data(
    val id: String,
    val title: String?,
    val synopsis: String?,
    val duration: Int,
    val content_type: String?,
    val age_rating: String?,
    val start: String?,
    val end: String?,
    val release_date: String?,
    val channel: Named?,
    val video_formats: List<Named>?,
    val images: List<Image>?,
    val commercialization_type: String?,
    val roles: List<Role>?,
    val genres: List<Named>?,
    val packages: List<Named>?,
    val distributors: List<Named>?,
    val providers: List<Named>?,
    val tracking_info: TrackingInfo?,
    val series_title: String?,
    val series_id: String?,
    val season_number: String?
) {
    data class Named(val id: String?, val name: String?)

    data class Image(val type: String?, val url: String?)

    data class Role(val role: String?, val name: String?, val id: String?)

    data class TrackingInfo(val id: String?, val type: String?)
}
