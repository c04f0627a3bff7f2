/*
 * Builds a volume-setting command by writing entries into the commandMap of the delegated
 * CommandBuilderImpl, with a chained setter for the level.
 */
package com.melvero.mca.go.send2tv.data.player.connectsdk.graphene

import com.melvero.mca.go.send2tv.api.builder.CommandBuilderImpl
import com.melvero.mca.go.send2tv.api.builder.SimpleCommandBuilder
import com.melvero.mca.go.send2tv.api.builder.graphene.launcher.CommandKey
import com.melvero.mca.go.send2tv.api.builder.graphene.launcher.NeedsAccount

class SetVolume : SimpleCommandBuilder by CommandBuilderImpl(), NeedsAccount
{
    init
    {
        commandMap[CommandKey.COMMAND.value] = "setVolume"
    }

    fun setVolume(volume: Int): SetVolume
    {
        // Stored as a decimal string, so 30 becomes "30"; calling again overwrites the earlier
        // value.
        commandMap[CommandKey.VOLUME.value] = volume.toString()
        return this
    }
}
