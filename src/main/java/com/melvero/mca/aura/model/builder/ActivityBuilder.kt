package com.melvero.mca.aura.model.builder

import com.melvero.mca.aura.model.Activity
import com.melvero.mca.aura.model.ChannelDataRequest
import com.melvero.mca.aura.model.From
import com.melvero.mca.aura.model.type.ActivityType

/**
 * Builds an activity from the user, with the channel data and, for a message, its text.
 */
class ActivityBuilder(
    private val userId: String,
    private val userName: String,
    private val channelData: ChannelDataRequest,
    private val type: ActivityType
) {
    private var text: String? = null

    fun setText(text: String): ActivityBuilder {
        this.text = text
        return this
    }

    fun build() = Activity(type = type.value, from = From(userId, userName), locale = channelData.locale,
        text = text, channelData = channelData)
}
