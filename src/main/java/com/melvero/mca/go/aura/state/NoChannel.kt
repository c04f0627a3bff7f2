/*
 * Singleton channel state whose channel is null, standing for no channel.
 */
package com.melvero.mca.go.aura.state

object NoChannel : ChannelState(null)
