/*
 * Channel state for a popular channel, built from a non-null live channel.
 */
package com.melvero.mca.go.aura.state

import com.melvero.mca.gvpclient.model.LiveChannel

class PopularChannel (liveChannel :LiveChannel) : ChannelState(liveChannel)
