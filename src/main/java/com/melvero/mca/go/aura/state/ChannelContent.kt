/*
 * Content state that wraps a channel state, which may be NoChannel.
 */
package com.melvero.mca.go.aura.state

class ChannelContent (val channel :ChannelState) : ContentState()
