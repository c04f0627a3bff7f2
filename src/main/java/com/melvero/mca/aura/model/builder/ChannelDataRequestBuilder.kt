package com.melvero.mca.aura.model.builder

import com.melvero.mca.aura.model.ChannelDataRequest
import com.melvero.mca.aura.model.configuration.AuraConfiguration
import com.melvero.mca.aura.model.ui.UIDataRequest

/**
 * Builds the channel data of a request from the configuration and the request of the screen.
 */
class ChannelDataRequestBuilder(private val configuration: AuraConfiguration) {

    private var request: UIDataRequest? = null

    fun setDataRequest(request: UIDataRequest): ChannelDataRequestBuilder {
        this.request = request
        return this
    }

    fun build() = with(configuration) {
        ChannelDataRequest(channel, channelType, language, locale, country, version, deviceId, deviceType, clientId, request)
    }
}
