/*
 * Groups a playback's provider code, audio languages, subtitles, media streams, resume point and
 * closing-credits start; list fields default empty yet still accept null.
 */
package com.melvero.mca.gvpclient.model.bff

data class BFFPlayback(
        val transparentProvider: Int,
        val audioIsoCodes: List<String>? = ArrayList(),
        val subtitles: List<BFFSubtitle>? = ArrayList(),
        val medias: List<BFFMedia>? = ArrayList(),
        val resume: BFFResume?,
        val defaultLanguageOrders: String?,
        val closingCreditsStartTime: Int?
)
