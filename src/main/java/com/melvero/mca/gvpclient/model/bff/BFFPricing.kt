/*
 * Maps a pricing record from JSON onto the PriceItem interface. Jackson fills the underscored
 * private fields by their JSON names. Each interface property converts its raw value when read, so
 * the stored values stay as they were received.
 */
package com.melvero.mca.gvpclient.model.bff

import com.fasterxml.jackson.annotation.JsonProperty
import com.melvero.mca.gvpclient.model.interfaces.PriceItem
import com.melvero.mca.gvpclient.model.type.QualityType
import com.melvero.mca.gvpclient.model.type.RecurrenceType
import com.melvero.mca.gvpclient.model.type.UserType
import com.melvero.mca.gvpclient.util.ChannelIdParser

data class BFFPricing(
        val pid: String?,
        @JsonProperty("isRecurring") private val _isRecurring: Boolean,
        @JsonProperty("price") private val _price: Double,
        @JsonProperty("quality") private val _quality: Int,
        @JsonProperty("recurrenceType") private val _recurrenceType: Int,
        @JsonProperty("recurrenceDays") private val _recurrenceDays: Int
) : PriceItem {
    /**
     * Derived from pid through ChannelIdParser on every read; the result is not cached.
     */
    override val id: Long
        get() = ChannelIdParser.parseId(pid)

    override val isRecurring: Boolean
        get() = _isRecurring

    /**
     * Narrowed from Double to Float, so digits beyond Float precision are lost.
     */
    override val price: Float
        get() = _price.toFloat()

    override val quality: QualityType
        get() = QualityType.fromInt(_quality)

    /**
     * Always UNKNOWN, because no constructor field feeds it.
     */
    override val userType: UserType
        get() = UserType.UNKNOWN

    override val recurrenceType: RecurrenceType
        get() = RecurrenceType.fromInt(_recurrenceType)

    override val recurrenceDays: Int
        get() = _recurrenceDays

}
