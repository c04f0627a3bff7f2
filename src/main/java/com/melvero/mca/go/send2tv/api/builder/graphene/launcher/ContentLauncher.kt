/*
 * Adds channel and position fields to any simple command builder, writing them as strings into the
 * shared command map and returning the builder for chaining.
 */
package com.melvero.mca.go.send2tv.api.builder.graphene.launcher

import com.melvero.mca.go.send2tv.api.builder.SimpleCommandBuilder

interface ContentLauncher: SimpleCommandBuilder {
    /**
     * getValue throws NoSuchElementException when no channel has been set yet.
     */
    val channelId: String get() = commandMap.getValue(CommandKey.CHANNEL.value)
    fun setChannelId(channelId: String): ContentLauncher {
        commandMap[CommandKey.CHANNEL.value] = channelId
        return this
    }

    fun setPosition(position: Long): ContentLauncher {
        commandMap[CommandKey.POSITION.value] = position.toString()
        return this
    }
}
