package com.melvero.mca.aura.utils.network

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.melvero.mca.aura.model.AdaptiveCard
import com.melvero.mca.aura.model.Alfred
import com.melvero.mca.aura.model.Attachment
import com.melvero.mca.aura.model.AuraCustomData
import com.melvero.mca.aura.model.TokenInfo
import com.melvero.mca.aura.model.deserializer.TokenDeserializer
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/**
 * The Gson and HTTP clients of the Aura services.
 */
internal object ClientFactory {

    /**
     * Reads tokens with TokenDeserializer and each attachment's content as the class its content
     * type and name say: an adaptive card, the Alfred help or the AuraCustomData results. Any
     * other content is left out.
     */
    val gson: Gson = GsonBuilder()
        .registerTypeAdapter(TokenInfo::class.java, TokenDeserializer())
        .registerTypeAdapter(Attachment::class.java, JsonDeserializer { json, _, context ->
            val jsonObject = json.asJsonObject
            val contentType = jsonObject.get("contentType")?.takeIf { it.isJsonPrimitive }?.asString
            val name = jsonObject.get("name")?.takeIf { it.isJsonPrimitive }?.asString
            val content = jsonObject.get("content")?.takeIf { it.isJsonObject }
            val type = when {
                content == null -> null
                contentType == AdaptiveCard.CONTENT_TYPE -> AdaptiveCard::class.java
                name == Alfred.ALFRED_NAME -> Alfred::class.java
                name == AuraCustomData.AURA_CUSTOM_DATA_NAME -> AuraCustomData::class.java
                else -> null
            }
            Attachment(contentType, name, type?.let { context.deserialize(content, it) })
        })
        .create()

    fun createClientBuilder(): OkHttpClient.Builder = OkHttpClient.Builder()
        .connectTimeout(TIMEOUT, TimeUnit.SECONDS)
        .readTimeout(TIMEOUT, TimeUnit.SECONDS)

    private const val TIMEOUT = 30L
}
