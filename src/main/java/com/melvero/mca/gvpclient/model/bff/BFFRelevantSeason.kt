/*
 * Models a season, with its pricings, episodes and trailers, as an Item. Payment and
 * commercialization are kept as raw Int codes, and the paymentType extension turns the payment
 * code into a PaymentType.
 */
package com.melvero.mca.gvpclient.model.bff

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.melvero.mca.gvpclient.model.interfaces.Item
import com.melvero.mca.gvpclient.model.type.CommercializationType
import com.melvero.mca.gvpclient.model.type.PaymentType
import com.melvero.mca.gvpclient.util.ChannelIdParser

/**
 * Unknown JSON properties are ignored. The empty-list defaults for episodes and trailers apply
 * only when the argument is omitted, so an explicit null stays null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class BFFRelevantSeason(
        val pid: String?,
        val availableFrom: Long?,
        val availableUntil: Long?,
        val payment: Int = PaymentType.UNKNOWN.value(),
        val commercializationType: Int = CommercializationType.UNKNOWN.value(),
        val pricings: List<BFFPricing>?,
        val episodes: List<BFFVoDItem>? = listOf(),
        val trailers: List<BFFMedia>? = listOf(),
        val seasonNumber: Int
) : Item {
    override val id: Long
        get() = ChannelIdParser.parseId(pid)
}

/**
 * Converts the stored payment code on every call instead of keeping the enum.
 */
fun BFFRelevantSeason.paymentType(): PaymentType = PaymentType.fromInt(payment)
