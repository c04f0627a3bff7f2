package com.melvero.mca.aura.model.configuration

import com.melvero.mca.aura.chat.AuthType

/**
 * How the app reaches Aura: the credentials of the auth type (API key and token URL, or the
 * secret) and what it tells the bot about itself.
 */
data class AuraConfiguration(
    val language: String,
    val secret: String,
    val apiKeyValue: String?,
    val endPointToken: String?,
    val type: AuthType,
    val channel: String,
    val channelType: String,
    val locale: String,
    val deviceId: String,
    val deviceType: String,
    val version: String,
    val clientId: String,
    val clientSecret: String,
    val country: String
)
