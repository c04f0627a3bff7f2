/*
 * Maps a season entry from JSON onto SeasonItem, ignoring unknown fields. It exposes the season
 * number, the pid parsed by ChannelIdParser into a numeric id, and the episode count as the
 * children count.
 */
package com.melvero.mca.gvpclient.model.bff

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.melvero.mca.gvpclient.model.interfaces.SeasonItem
import com.melvero.mca.gvpclient.util.ChannelIdParser

/**
 * Season item type from BFF
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class BFFSeason(val pid: String?,
                     @JsonProperty("seasonNumber") private val _seasonNumber: Int,
                     val episodesCount: Int,
                     val isRelevant: Boolean) : SeasonItem {

    /**
     * Reads the private field so JSON binds through the seasonNumber key.
     */
    override val seasonNumber: Int
        get() = _seasonNumber

    override val id: Long
        get() = ChannelIdParser.parseId(pid)

    override val childrenCount: Int
        get() = episodesCount
}
