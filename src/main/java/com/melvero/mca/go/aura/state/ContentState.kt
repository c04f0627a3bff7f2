/*
 * Sealed root of content states, such as ChannelContent, EpisodeContent, NoContent.
 */
package com.melvero.mca.go.aura.state

sealed class ContentState
