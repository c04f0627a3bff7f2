/*
 * Singleton disconnect command builder that implements NeedsAccount but, unlike Connect, not
 * ContentLauncher.
 */
package com.melvero.mca.go.send2tv.data.player.connectsdk.graphene

import com.melvero.mca.go.send2tv.api.builder.CommandBuilderImpl
import com.melvero.mca.go.send2tv.api.builder.SimpleCommandBuilder
import com.melvero.mca.go.send2tv.api.builder.graphene.launcher.CommandKey
import com.melvero.mca.go.send2tv.api.builder.graphene.launcher.NeedsAccount

/** Represents Disconnect command. */
object Disconnect : SimpleCommandBuilder by CommandBuilderImpl(), NeedsAccount {
  /**
   * Runs once on first access; every caller shares the resulting map.
   */
  init {
    commandMap[CommandKey.COMMAND.value] = "disconnect"
  }
}
