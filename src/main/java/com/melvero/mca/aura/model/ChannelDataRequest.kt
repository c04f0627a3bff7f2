package com.melvero.mca.aura.model

import com.melvero.mca.aura.model.ui.UIDataRequest

/**
 * The app's channel data: who asks (channel, device, client, locale) and the request itself.
 */
data class ChannelDataRequest(
    val channel: String,
    val channelType: String,
    val language: String,
    val locale: String,
    val country: String,
    val version: String,
    val deviceId: String,
    val deviceType: String,
    val clientId: String,
    val request: UIDataRequest?
)
