package com.melvero.mca.aura.model

/**
 * A Direct Line activity: a message, a typing notice or the end of a conversation. The channel
 * data is what the app sends (ChannelDataRequest) or what the bot answers (ChannelDataResponse).
 */
data class Activity<T>(
    val type: String?,
    val id: String? = null,
    val timestamp: String? = null,
    val from: From? = null,
    val conversation: Conversation? = null,
    val locale: String? = null,
    val text: String? = null,
    val attachments: List<Attachment>? = null,
    val channelData: T? = null
)
