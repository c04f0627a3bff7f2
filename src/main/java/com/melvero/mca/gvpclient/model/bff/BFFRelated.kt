/*
 * Models a related item as an Item whose id is derived from pid by ChannelIdParser on each read.
 */
package com.melvero.mca.gvpclient.model.bff

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.melvero.mca.gvpclient.model.interfaces.Item
import com.melvero.mca.gvpclient.model.type.CommercializationType
import com.melvero.mca.gvpclient.util.ChannelIdParser

/**
 * Unknown JSON properties are skipped. commercializationType stays a raw Int code that defaults to
 * the value of CommercializationType.UNKNOWN, and distributor has its own default, when those
 * arguments are omitted.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class BFFRelated(
        val pid: String?,
        val title: String?,
        val image: BFFImage?,
        val releaseDate: Long,
        val producer: BFFProducer?,
        val uxReference: String?,
        val trackId: String?,
        val rights: BFFRight?,
        val commercializationType: Int = CommercializationType.UNKNOWN.value(),
        val duration: Int,
        val distributor: String? = ""
) : Item {
    override val id: Long
        get() = ChannelIdParser.parseId(pid)
}
