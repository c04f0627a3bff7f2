/*
 * Turns a token JSON object into a TokenInfo, converting the relative lifetime in seconds into an
 * absolute expiry date measured from the moment of parsing.
 */
package com.melvero.mca.aura.model.deserializer

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.melvero.mca.aura.model.TokenInfo
import java.lang.reflect.Type
import java.util.Calendar
import java.util.Date

/**
 * Class for Deserialization of Token information in TokenInfo
 */
class TokenDeserializer : JsonDeserializer<TokenInfo> {

    companion object {
        private val JSON_KEY_TOKEN = "token"
        private val JSON_EXPIREDIN = "expires_in"
    }

    override fun deserialize(jsonElement: JsonElement, type: Type, jsonDeserializationContext: JsonDeserializationContext): TokenInfo {

        val jsonObject = jsonElement.asJsonObject
        // Both "expires_in" and "token" must be present, because a missing key gives null and
        // reading a number or string from it throws; "expires_in" must also hold a number.
        val expiredIn = jsonObject.get(JSON_EXPIREDIN).asInt
        val instance: Calendar = Calendar.getInstance()
        // Adding seconds to the current time rolls over into minutes, hours and days, so parsing
        // at 10:00:00 with 3600 gives 11:00:00, and a negative value gives a past date.
        instance.add(Calendar.SECOND, expiredIn)
        val expiredDate = Date(instance.timeInMillis)

        return TokenInfo(
                jsonObject.get(JSON_KEY_TOKEN).asString,
                expiredIn, expiredDate)
    }
}
