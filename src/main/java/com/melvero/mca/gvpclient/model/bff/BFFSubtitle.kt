package com.melvero.mca.gvpclient.model.bff

/**
 * Subtitle type from BFF
 */
data class BFFSubtitle(val pid: String?,

                       val contentType: String?,

                       val isoLanguageCode: String?,

                       val url: String?)
