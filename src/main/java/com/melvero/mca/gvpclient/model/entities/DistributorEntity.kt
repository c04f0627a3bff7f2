/*
 * A plain immutable ChannelItem holding an id, title, call letter and image URL.
 */
package com.melvero.mca.gvpclient.model.entities

import com.melvero.mca.gvpclient.model.interfaces.ChannelItem

class DistributorEntity(override val id: Long, override val title: String?, override val callLetter: String?, override val channelImageUrl: String?): ChannelItem
