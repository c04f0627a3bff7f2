/*
 * Declares the callback the channel list uses to report a tapped channel.
 */
package com.melvero.mca.go.player.channels

import com.melvero.mca.gvpclient.model.LiveChannel
import com.melvero.mca.gvpclient.model.LiveSchedule

interface ChannelSelectListener {
    fun onChannelClick(channel: LiveChannel, currentProgram: LiveSchedule?, adapterPosition: Int)
}
