package com.melvero.mca.gvpclient.model.interfaces

/**
 * A channel or distributor shown with its logo.
 */
interface ChannelItem {
    val id: Long
    val title: String?
    val callLetter: String?
    val channelImageUrl: String?
}
