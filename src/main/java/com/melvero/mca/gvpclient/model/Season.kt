package com.melvero.mca.gvpclient.model

/**
 * Season item containing id, number, title, completed flag and episode list
 */
data class Season(
    val title: String?,
    val id: String?,
    val number: Int?,
    val completed: Boolean,
    val episodes: List<Episode>?
)
