/*
 * Sealed root of channel states; NoChannel passes a null channel.
 */
package com.melvero.mca.go.aura.state

import com.melvero.mca.gvpclient.model.LiveChannel

sealed class ChannelState (val channel :LiveChannel?)
