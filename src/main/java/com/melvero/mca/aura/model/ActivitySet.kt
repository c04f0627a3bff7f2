package com.melvero.mca.aura.model

/**
 * The activities the stream hands over at once, with the watermark of the last one.
 */
data class ActivitySet(
    val activities: List<Activity<ChannelDataResponse>>?,
    val watermark: String?
)
