package com.melvero.mca.gvpclient.model.interfaces

/**
 * A season of a series.
 */
interface SeasonItem {
    val id: Long
    val seasonNumber: Int
    val childrenCount: Int
}
