/*
 * Joins a live launch and a seek into one sequential command: the channel goes to the launch step
 * and the start time goes to the seek step.
 */
package com.melvero.mca.go.send2tv.api.builder.graphene.launcher

import com.melvero.mca.go.send2tv.api.builder.SequentialCommandBuilder
import com.melvero.mca.go.send2tv.api.builder.SimpleCommandBuilder
import com.melvero.mca.go.send2tv.data.player.connectsdk.graphene.Seek

class LaunchLive : SequentialCommandBuilder {

    private val launchLive: LaunchSimpleLive = LaunchSimpleLive()
    private val seek: Seek = Seek()

    /**
     * The launch step is listed before the seek step; both builders are created once and mutated
     * by the setters below.
     */
    override val commandsBuilderList: List<SimpleCommandBuilder> = listOf(launchLive, seek)

    fun setChannelId(channelId: String): LaunchLive {
        launchLive.setChannelId(channelId)
        return this
    }

    /**
     * The start time is not written to the launch command; it becomes the seek step's position.
     */
    fun setStart(start: Long): LaunchLive {
        seek.setPosition(start)
        return this
    }
}
