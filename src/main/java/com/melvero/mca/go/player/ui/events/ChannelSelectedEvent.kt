/*
 * Holds a LiveChannel that may be null, so whatever reads it must handle absence.
 */
package com.melvero.mca.go.player.ui.events

import com.melvero.mca.gvpclient.model.LiveChannel

data class ChannelSelectedEvent(
        val liveChannel: LiveChannel?
)
