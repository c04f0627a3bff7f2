package com.melvero.mca.gvpclient.model

/**
 * Episode item containing id, number and title
 */
data class Episode(
    val id: String?,
    val number: Int?,
    val title: String?
)
