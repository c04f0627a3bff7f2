/*
 * Singleton command whose map holds just the command entry "backToLive"; it adds no parameters.
 */
package com.melvero.mca.go.send2tv.data.player.connectsdk.graphene

import com.melvero.mca.go.send2tv.api.builder.CommandBuilderImpl
import com.melvero.mca.go.send2tv.api.builder.SimpleCommandBuilder
import com.melvero.mca.go.send2tv.api.builder.graphene.launcher.CommandKey
import com.melvero.mca.go.send2tv.api.builder.graphene.launcher.NeedsAccount

object Stop : SimpleCommandBuilder by CommandBuilderImpl(), NeedsAccount
{
    init
    {
        // Runs once in the object's init, so every use shares this one map.
        commandMap[CommandKey.COMMAND.value] = "backToLive"
    }
}
