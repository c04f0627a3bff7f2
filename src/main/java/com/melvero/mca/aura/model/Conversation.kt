package com.melvero.mca.aura.model

import com.google.gson.annotations.SerializedName

/**
 * A Direct Line conversation: its id, its token and the web socket URL of its stream. Every
 * property has a default, so Gson builds it through the no-argument constructor and receivedAt
 * holds the moment the answer was read.
 */
data class Conversation(
    val conversationId: String? = null,
    @SerializedName("token") val tokenInfo: String = "",
    @SerializedName("expires_in") val expiresIn: Int = 0,
    val streamUrl: String? = null
) {
    @Transient
    val receivedAt: Long = System.currentTimeMillis()
}

/**
 * The conversation token is valid while it is set and its lifetime has not run out.
 */
fun Conversation.isConversationTokenValid(): Boolean =
    tokenInfo.isNotEmpty() && System.currentTimeMillis() < receivedAt + expiresIn * 1000L
