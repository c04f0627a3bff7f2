package com.melvero.mca.go.send2tv.analytics

/**
 * A TV found or paired for send-to-TV, as analytics reports it.
 */
data class AnalyticsSend2TVDevice(
    val manufacturer: String?,
    val modelName: String?,
    val udn: String?
)
