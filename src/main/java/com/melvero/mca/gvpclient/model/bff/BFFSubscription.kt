/*
 * Maps a subscription entry onto SubscriptionItem, turning the pid into a numeric id through
 * ChannelIdParser.
 */
package com.melvero.mca.gvpclient.model.bff

import com.fasterxml.jackson.annotation.JsonProperty
import com.melvero.mca.gvpclient.model.interfaces.SubscriptionItem
import com.melvero.mca.gvpclient.util.ChannelIdParser

/**
 * Subscriptions item type from BFF
 */
data class BFFSubscription(val pid: String?,

                       @JsonProperty("title") private val _title: String?,

                       val image: BFFImage?) : SubscriptionItem {

    /**
     * Reads the private field that JSON fills from the title key.
     */
    override val title: String?
        get() = _title

    override val id: Long
        get() = ChannelIdParser.parseId(pid)
}
